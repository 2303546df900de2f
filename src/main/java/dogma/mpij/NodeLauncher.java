/*
 * Runs on each node to start an MPIJ application: start takes the node name list, the application
 * name and codebase, and this node's global index as tagged messages from CM. It then loads and
 * instantiates the application class and invokes its first public two-parameter "start" method in
 * getMethods() order, passing itself and the launch arguments. The application then messages other
 * nodes through this object and reads the node count, its own index and node names, which start
 * must set first.
 */
package dogma.mpij;

import dogma.djm.DJM;
import dogma.djm.DJMApplication;
import dogma.djm.ObjectController;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mpij.MPIJNodeLauncher;

/**
 * Called from DJM to start MPIJ Application on a node.
 * <p>
 */
public class NodeLauncher implements MPIJNodeLauncher, DJMApplication {
    
    DJM djm;
    String[] nodes;
    int globalNodeIndex;
    String[] appAndCodebase;

    public NodeLauncher() {
    }

    public void start(DJM dogma, String[] args) {
	Method startupMethod;

	djm = dogma;
	nodes = (String[])djm.receiveMessage("CM", "StaticJobNodes");
	appAndCodebase = (String[])djm.receiveMessage("CM", "AppAndCodebase");
	globalNodeIndex = ((Integer)djm.receiveMessage("CM", "GlobalNodeIndex")).intValue();
	//
	// Load Startup class and call start method.
	//
	try {
	    // Index 1 holds the codebase and index 0 the class name, as MPIJJobLauncher packs them.
	    Class startupClass = ObjectController.loadClass(
						    appAndCodebase[1], 
						    appAndCodebase[0]);
	    Object startupObj = startupClass.newInstance();
	    Method[] methods = startupClass.getMethods();
	    startupMethod = null;
	    // Pick the first public "start" method taking two parameters
	    for(int i = 0; i < methods.length; i++) {
		Class[] args2 = methods[i].getParameterTypes();
		if(methods[i].getName().equals("start") && args2.length == 2) {
		    startupMethod = methods[i];
		    break;
		}
	    }
	    Object[] starupArguments;
	    starupArguments = new Object[2];
	    starupArguments[0] = this;
	    starupArguments[1] = args;
	    try {
		startupMethod.invoke(startupObj, starupArguments);
	    } catch (InvocationTargetException e) {
		System.out.println("...");
		e.getTargetException().printStackTrace();
		System.out.println("......");
		// The rethrow reaches the outer catch, so start never lets an exception escape.
		throw e;
	    }
	    System.out.println("out Launcher.start()");
        } catch (Exception ex) {
	    ex.printStackTrace();
        }
    }


    public void send(Object message, String destination, Object tag) throws Exception{
	djm.sendMessage(message, destination, tag);
    }

    public void sendLocal(Object message, Object tag) throws Exception{
	djm.addMessage(message, djm.getHostname(), tag);
    }

    public Object receive(String source, Object tag) throws Exception{
	return djm.receiveMessage(source, tag);
    }

    public int getNumNodes() {
	// Names repeat once per SMP instance, so hosts a×2 and b×1 give 3.
	return nodes.length;
    }

    public int getMyNodeIndex() {
	return globalNodeIndex;
    }

    public String getNodeName(int index) {
	return nodes[index];
    }

    public OutputStream getOut() {
	return System.out;
    }

    public OutputStream getErr() {
	return System.err;
    }
}
