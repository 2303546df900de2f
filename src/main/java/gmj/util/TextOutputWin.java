/*
 * AWT canvas that acts as a fixed-size text terminal. addByte places characters at a cursor in an
 * array of row buffers, wrapping at the column limit and scrolling when the rows run out, and
 * paint draws every row.
 */
package gmj.util;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;

public class TextOutputWin extends Canvas {
    /**
     * Pixel offset of the first row's baseline from the canvas corner.
     */
    int xBorder = 8, yBorder = 9;

    int charHeight, charWidth;
    int rows, columns;
    int cursorColumn, cursorRow;
    StringBuffer[] row;
    byte[] tmpByte;

    public TextOutputWin(int charHeight, int charWidth,
                         int rows, int columns) {
        this.charHeight = charHeight;
        this.charWidth = charWidth;
        this.rows = rows;
        this.columns = columns;
        row = new StringBuffer[rows];
        cursorColumn = 0;
        cursorRow = 0;
        tmpByte = new byte[1];
        for (int i = 0; i < rows; i++) {
            row[i] = new StringBuffer("");
        }
    }

    public synchronized void paint(Graphics g) {
        for (int i = 0; i < rows; i++) {
            g.drawString(row[i].toString(), xBorder, yBorder + i*charHeight);
        }
    }

    public synchronized boolean action(Event evt, Object what) {
        repaint();
        return false;
    }

    /**
     * Carriage returns are ignored, and line feeds move the cursor to the start of the next row.
     * When the cursor passes the last row, it stays there and the text scrolls up one line. With
     * 70 columns, the 70th character on a row wraps the cursor to column 0 of the next row.
     */
    public synchronized void addByte(byte b) {
        if (b == 13) {
            return;
        } else if (b == 10) {
            cursorColumn = 0;
            cursorRow++;
        } else {
            // Set char on current line
            setRowChar(cursorRow, cursorColumn, (char)b);
            tmpByte[0] = b;
            cursorColumn++;
            if (cursorColumn >= columns) {
                cursorColumn = 0;
                cursorRow++;
            }
        }
        if (cursorRow >= rows) {
            cursorRow = rows - 1;
            scroll();
        }
        repaint();
    }

    private void setRowChar(int row, int column, char c) {
        StringBuffer line = this.row[row];
        // Extending a short row with setLength pads the gap with null characters.
        if (line.length() <= column) {
            line.setLength(column+1);
        }
        line.setCharAt(column, c);
    }

    private void scroll() {
        // Recycle first line as last
        StringBuffer temp = row[0];
        for (int i = 0; i < rows-1; i++) {
            row[i] = row[i+1];
        }
        row[rows-1] = temp;
        row[rows-1].setLength(0);
    }
}
