package dogma.djm.process;

import dogma.djm.resource.NativeApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class NativeAppController {
	
	private static final boolean verbose = true;
	
	/** Size of byte buffers used. */
	private static final int BUF_SIZE = 1024;

	private String nativeAppDir;
	
	// names of native applications whose files
	// have already been checked in nativeAppDir,
	// so they are not checked against the server again
	private Vector installedApps;
	
	
	/**
	 * Once an app's name is recorded, its files are not checked again for the life of this
	 * controller. If any file fails, the exception propagates before the name is recorded, so the
	 * next call checks every file again.
	 */
	public void ensureNativeAppInstalled(NativeApp nativeApp) {
		if(installedApps.indexOf(nativeApp.getName()) >= 0) {
			// already installed. no need to check files
			return;
		}
		else {
			System.out.println("NativeApp not found in installed list.");
			System.out.println("Checking individual files...");
			
			String[] fileNames = nativeApp.getFileNames();
			for(int i = 0; i < fileNames.length; i++) {
				ensureFileExists(nativeApp, fileNames[i]);
			}
			
			installedApps.addElement(nativeApp.getName());
			System.out.println("done checking files.");
		}
			
	}
	
	private void ensureFileExists(NativeApp nativeApp, String fileName) {
		try {
			// The codebase and the file name are joined as they are, so the codebase must end with
			// "/" for the URL to fall inside it.
			String httpURL = nativeApp.getCodebase() + fileName;
			URL url = new URL(httpURL);
			URLConnection urlc = url.openConnection();
			
			
			
			// nativeAppDir always ends with "/", as set in the constructor.
			String absFileName = nativeAppDir + fileName;
			
			if(!isInsideAppDir(absFileName)) {
				throw new IOException("NativeApp file outside of native app directory: " + fileName);
			}
			
			File file = new File(absFileName);
			// Only the length is compared, so a changed file of the same size is kept.
			// getContentLength returns -1 when the server sends no length, which never equals a
			// real file length, so the file is downloaded again.
			if(file.exists() &&  
					urlc.getContentLength() == (int)file.length()) {	
				System.out.println("fileExists");
			}
			else {
				System.out.println("File doesn't exist: " + absFileName);
				
				// now ensure the path is ready
				// at this point we assume the name is correct
				ensureDirsExist(absFileName);
				
				// now load the file
				loadFileViaHttp(absFileName, file, urlc);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			// Every failure, including a name outside the app directory, becomes an unchecked
			// exception that carries only the file name.
			throw new RuntimeException("exception loading NativeApp file: " + fileName);
		}
	}
	
	private void loadFileViaHttp(String absFileName, File file, URLConnection urlc) throws Exception {

		byte[] byteBuf = new byte[BUF_SIZE];
		BufferedOutputStream bos = null;
		BufferedInputStream  in  = null;
		
		System.out.print("Loading: " + absFileName + "...");
	
		in  = new BufferedInputStream(urlc.getInputStream());
		
		// created only once the fetch has answered, so a failed one leaves no empty file
		bos = new BufferedOutputStream(new FileOutputStream(file));
		
		int tot = urlc.getContentLength();
		int bytes = 0;
		// The copy stops at the reported length or at end of stream. With no reported length, tot
		// is -1 and the copy runs to the end of the stream.
		try {
			while (tot < 0 || bytes < tot) {
			    int read = in.read(byteBuf, 0, byteBuf.length);

			    if (read < 0) {
					break;
				 }
			    if (read > 0) {
					bos.write(byteBuf, 0, read);
					bytes += read;
				 }
			}
		} finally {
			bos.close();
			in.close();
		}
		System.out.print("loaded.");
	
	}

	
	private void ensureDirsExist(String absFileName) throws IOException {
		
		String path = getPath(absFileName);
		
		System.out.println(absFileName + " -> " + path);
		File p = new File(path);
			
		if(!p.exists()) {
			System.out.println("creating path");
			// The result of mkdirs is only printed. A failure shows up later, when the
			// FileOutputStream cannot be opened.
			p.mkdirs();
			System.out.println("path.exists(): " + p.exists());
		}
		else {
			System.out.println("already exists");
		}
	}
	
	/**
	 * Canonical paths resolve ".." segments, so a name like "../x" is rejected before anything is
	 * written. Adding the trailing separator stops a sibling from matching: base "/opt/apps/" does
	 * not prefix "/opt/apps2/x".
	 */
	private boolean isInsideAppDir(String absFileName) throws IOException {
		String base = new File(nativeAppDir).getCanonicalPath();
		if(!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String target = new File(absFileName).getCanonicalPath();
		return target.startsWith(base);
	}
	
	/**
	 * Returns the directory part: "a\\b/c.txt" gives "a/b". A name with no slash gives ".", and a
	 * name already ending in "/" is returned unchanged.
	 */
	private String getPath(String fileName) {
		String path = fileName.replace('\\', '/');
		
		// remove last token
		if(!path.endsWith("/")) {
			int index = path.lastIndexOf('/');
			if(index < 0) {
				return ".";
			}
			else {
				path = path.substring(0, index);
			}
		}
		return path;
	}
	
	/**
	 * Normalizes to forward slashes with a trailing "/", so file names can be appended directly:
	 * "C:\\apps" becomes "C:/apps/".
	 */
	public NativeAppController(String appDir) {
		appDir = appDir.replace('\\', '/');
		if(!appDir.endsWith("/")) {
			appDir = appDir + "/";
		}
		this.nativeAppDir = appDir;
		this.installedApps = new Vector();
	}




}
