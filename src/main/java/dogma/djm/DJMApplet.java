/*
 * Detects applet mode: a security manager is installed that is not a DJMSecurityManager.
 */
package dogma.djm;

public class DJMApplet {

    static public boolean runningAsApplet() {
	return (System.getSecurityManager() != null
		&& !(System.getSecurityManager() instanceof DJMSecurityManager));
    }

    public static void main(String args[]) {
	System.out.println(System.getSecurityManager());
    }
}
