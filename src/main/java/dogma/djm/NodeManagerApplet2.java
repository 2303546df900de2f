package dogma.djm;

import java.applet.Applet;

/**
 * The page that hosts a node running as an applet.
 */
public class NodeManagerApplet2 extends Applet {

    // A node starts once per class loader, so a shut-down node reloads its page
    void restartApplet() {
        getAppletContext().showDocument(getDocumentBase());
    }

    String getNativeAppDir() {
        String dir = getParameter("nativeAppDir");
        return (dir != null) ? dir : "NativeApps";
    }
}
