package dogma.djm;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

public class DJMClassLoader extends ClassLoader {
	
    static private DJMClassLoader djmClassLoader;


    private static final int BUF_SIZE = 1024;
    private static final boolean debug = false;
    private static final boolean trace = false;

    //classCache -- a very basic hashtable for classCache. Contains fully-qualified class name as key
    //to the classes
    private Hashtable cache = new Hashtable();
    
    //Normal Root CodeBase -- fallback from where classes will be loaded
    private String defaultCodeBase;

    //Absolute Path from which the next class(es) will be loaded
    private String currentCodebase;

    //LoadedJars -- a hash to indicate if a jar file has previously been loaded
    //reference is ----- String ----> byte[]
    private Hashtable loadedJars = new Hashtable();
    private Vector jarBufs = new Vector();
    

    static synchronized public DJMClassLoader getDJMClassLoader(String defaultCodeBase) {
	
	if (djmClassLoader != null)	    
	    System.out.println("PANIC in getDJMClassLoader");

	djmClassLoader = new DJMClassLoader();
	djmClassLoader.defaultCodeBase = defaultCodeBase;
	return djmClassLoader;
    }

    static synchronized public DJMClassLoader getDJMClassLoader2() {	
	return djmClassLoader;
    }
    
  
    synchronized public Class loadClass(String name) throws ClassNotFoundException {
	return loadClass(name, true);
    }

    synchronized public Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
	try {
	    return loadClass(currentCodebase,name,resolve);
	} catch (Exception e) {	    
	    return loadClass(defaultCodeBase,name,resolve);	
	}
    }
	
    synchronized public Class loadClass(String codebase, String name) throws ClassNotFoundException, MalformedURLException {	
	currentCodebase = codebase;	
	if (!DJMApplet.runningAsApplet())
	    return loadClass(codebase, name, true);
	else
	    return null;
    }

    private Class loadClass(String codebase, String name,boolean resolve) throws ClassNotFoundException {
	Class c = (Class)cache.get(name);	
	if (c != null) {
	    return c;
	}
		
	try {
	 
	    //System classes are always tried first
	    if (true) {
		c = null;
		try {
		    c = findSystemClass(name);
		} catch (ClassNotFoundException e) {
		}
		
		if (c != null) {
		    return c;
		}

	    }

	    if (codebase.endsWith("/")) { //codebase is a plain classfile	
		try {
		  
		    return loadDJMClassFromURLCodebase(codebase,name,resolve);
		} catch (ClassNotFoundException e) {
		    try {
			String resourcePath = name.replace('.', '/');		     		
		    
			return loadDJMClass(new URL(defaultCodeBase + resourcePath + ".class"),name,resolve);
		    } catch (MalformedURLException er) {
			throw new ClassNotFoundException("MalformedURL");
		    } 
		}
	    } else { //codebase is a JAR or Zipfile
		return loadDJMClassFromJarCodebase(codebase,name,resolve);		
	    }
				
	} catch (ClassNotFoundException ce) {
	    return findSystemClass(name);
	} catch (Exception se) {
	    // Thrown on, so that loadClass(name, resolve) falls back to the default codebase
	    se.printStackTrace();
	    throw new ClassNotFoundException(name, se);
	}

    }

    //For URL codebase, we use standard Classloader goodies to read DataInputStream
    private Class loadDJMClassFromURLCodebase(String codebase, String name, boolean resolve) throws ClassNotFoundException {
	try {
	    String resourcePath = name.replace('.', '/');
	    return loadDJMClass(new URL(codebase + resourcePath + ".class"),name,resolve);
	} catch (MalformedURLException me) {
	    throw new ClassNotFoundException("MalformedURL");
	}
    }
  

    //For JAR/ZIP Codebase, we have to do our own thing to collect the class buffer
    private Class loadDJMClassFromJarCodebase(String codebase, String name, boolean resolve) throws ClassNotFoundException {
	try {		
	    Class c;
	    
	    String entryName = name.replace('.', '/')+".class";	    	    
	    byte[] jBuf = (byte[]) loadedJars.get(codebase);
	    if (jBuf == null) {
		jBuf = loadJar(codebase); //codebase is a URI to the Jar file
	    } 		    
	    
	    JarInputStream in = new JarInputStream(new ByteArrayInputStream(jBuf));
	    ZipEntry entry;
	    
	    for (entry = in.getNextJarEntry(); (entry != null) && 
		 (!entryName.equals(entry.getName())); 
		 entry = in.getNextJarEntry()); //get the .class file   
	    
	    if (entry != null) {
		byte[] cbuf = readData(in);
		
		c = defineClass(name, cbuf,0,cbuf.length);
		
		cache.put(name,c);		
		if (resolve) {
		    try {
		       resolveClass(c);		      
		    } catch (java.lang.NoClassDefFoundError ne) {
			ne.printStackTrace();
			throw ne;

		    }
		}		
		
		return c;
	    } else {
		throw new ClassNotFoundException("no such class in jar: " + entryName);
	    }
	    
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new ClassNotFoundException("Exception loading jar");
	}
	
    }


    
    //Reads the current jar entry into the reusable jarBufs chunks, then copies them into one array
    private byte[] readData(JarInputStream in) throws IOException {
	boolean done = false;
	int bToRead = 0, bRead, totalRead = 0, curBufIdx = 0, curBufPos = 0;
	byte[] cbuf;
	    
	if (curBufIdx >= jarBufs.size()) {
	    cbuf = new byte[BUF_SIZE];
	    jarBufs.addElement(cbuf);
	} else
	    cbuf = (byte[])jarBufs.elementAt(curBufIdx);
	
	do  {
             
	    bToRead = cbuf.length - curBufPos;
	    bRead = in.read(cbuf, curBufPos, bToRead);
	    
	    if (bRead > 0) {
		totalRead += bRead;
		curBufPos += bRead;
		
		if (curBufPos >= cbuf.length) {
		    curBufPos = 0;
		    curBufIdx++;
		    if (curBufIdx >= jarBufs.size()) {
			cbuf = new byte[BUF_SIZE];
			jarBufs.addElement(cbuf);
		    } else 
			cbuf = (byte[])jarBufs.elementAt(curBufIdx);			
		}
	    }
	    
	    if (bRead < 0)
		done = true;
	    
         
	}  while (!done);

	byte[] result = new byte[totalRead];
	int pos = 0; 	
	for (int i=0; pos < totalRead; ++i) {
	    byte[] buf = (byte[])jarBufs.elementAt(i);
	    int toCopy = Math.min(totalRead - pos, BUF_SIZE);
	    System.arraycopy(buf, 0, result, pos, toCopy);
	    pos += toCopy;
	}
	
	return result;
    }
    
  
    
    
    private byte[] loadJar(String jarName) throws Exception {
	byte[] buf ;

	try {
	    URL url = new URL(jarName);
	    URLConnection con = url.openConnection();
	    con.connect();
	    try (DataInputStream dis = new DataInputStream(con.getInputStream())) {
		// read to the end, as a server may send no length
		buf = dis.readAllBytes();
	    }
	    loadedJars.put(jarName, buf); // store a copy in our local hash
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new Exception("Exception loading jar");
	}
	
	return buf;
	
    }


    //Used when codebase is just to a file in URL format
    private Class loadDJMClass(URL url, String name,boolean resolve) throws ClassNotFoundException {    
	Class c = (Class)cache.get(name);    
	
	if (c == null) {
	    byte[] b = loadClassData(url);    
	    c = defineClass(name, b, 0, b.length);
	    cache.put(name,c);
	}
	
	if (resolve) {
	    try {
		resolveClass(c);
	    } catch (java.lang.NoClassDefFoundError ne) {
		ne.printStackTrace();
		throw ne;
	    }
	}
	return c;
    }

    //Used when the class is a local file
    private Class loadDJMClass(File f, String name,boolean resolve) throws ClassNotFoundException {	
	Class c = (Class)cache.get(name);
	
	if (c == null) {
	    byte[] b = loadClassData(f);
	    c = defineClass(name, b, 0, b.length);
	    cache.put(name,c);
	}

	if (resolve) {
	    try {
		resolveClass(c);
	    } catch (java.lang.NoClassDefFoundError ne) {
		ne.printStackTrace();
		throw ne;
	    }
	}
	return c;
    }


    private byte[] loadClassData(URL url) throws ClassNotFoundException {

	byte[] data;
	try {
	    URLConnection con = url.openConnection();
	    con.connect();
	
	    try (DataInputStream dis = new DataInputStream(con.getInputStream())) {
		// read to the end, as a server may send no length
		data = dis.readAllBytes();
	    }
	} catch(FileNotFoundException f) {	
	    throw new ClassNotFoundException(url.toString());
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	    throw new ClassNotFoundException(url.toString(), ioe);
	}

	return data;
    }
    
    private byte[] loadClassData(File f) throws ClassNotFoundException {

	byte[] data;
	try {
	    try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
		data = new byte[(int)f.length()];	
		dis.readFully(data);	
	    }
	} catch(FileNotFoundException f2) {	
	    throw new ClassNotFoundException(f.toString());
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	    throw new ClassNotFoundException(f.toString(), ioe);
	}

	return data;
    }

 
    private DJMClassLoader() {
    }
}
