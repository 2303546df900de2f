/*
 * Security manager installed by init; apart from checkLink, each overridden check has an empty
 * body and so raises nothing, while checkLink defers to RMISecurityManager for every library
 * except JavaSystemQuery.
 */
package dogma.djm;

import java.io.FileDescriptor;
import java.rmi.RMISecurityManager;

public class DJMSecurityManager extends RMISecurityManager {

    /**
     * Once installed, DJMApplet.runningAsApplet returns false, so
     * DJMClassLoader.loadClass(codebase, name) loads classes instead of returning null.
     */
    static void init()  {
	System.out.println("Using DJMSecurityManager");
	System.setSecurityManager(new DJMSecurityManager());
    }

    public void checkConnect(String host,int port){ 
    }
    
    public void checkAccept(String host,int port){
    }
    
    public void checkRead(String file){
    }
    public void checkRead(String file,Object context){
    }
    public void checkWrite(String file){
    }
    public void checkWrite(FileDescriptor fd){
    }
    public void checkRead(FileDescriptor fd){
    }

    public void checkExec(String cmd){
    }

    public void checkLink(String lib) {
	// JavaSystemQuery passes without a check; any other library name gets the inherited check.
	if(!(lib.equals("JavaSystemQuery")))
	    super.checkLink(lib);
    }

    public void checkExit(int status) {
    }

    public void checkCreateClassLoader(){
    }

    public void checkListen(int port){
    }

    public void checkDelete(String file){
    }

    public synchronized void checkAccess(Thread t){
    }

    public void checkAccess(ThreadGroup tg) {
    }

    public void checkPropertyAccess(String key) {
    }

    public void checkConnect(String host, int port, Object context) {
    }
    public synchronized void checkAwtEventQueueAccess() {
    }
    
}
