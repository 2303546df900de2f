/*
 * Sends every written byte to a TextOutputWin canvas inside a visible frame, sized to fit its rows
 * and columns plus a border.
 */
package gmj.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a window of its own; the no-argument constructor gives it an empty title.
 */
public class WinOutputStream extends OutputStream {
    Frame frame;
    Dimension frameSize;
    TextOutputWin textOutputWin;
    int xBorder = 24, yBorder = 27;
    int charHeight = 13, charWidth = 8;
    int rows = 30, columns = 70;

    public WinOutputStream() {
        this("");
    }

    public WinOutputStream(String name) {
        frame = new Frame(name);
        frame.setVisible(true);
        // With 70 columns of 8 pixels and 30 rows of 13 pixels, the frame is 584 by 417 pixels.
        frameSize = new Dimension(columns*charWidth + xBorder,
                                  rows*charHeight + yBorder);
        frame.setSize(frameSize);
        textOutputWin = new TextOutputWin(charHeight, charWidth,
                                          rows, columns);
        frame.add(textOutputWin);
    }

    public void write(int b) throws IOException {
        textOutputWin.addByte((byte)b);
    }
}
