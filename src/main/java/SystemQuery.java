/**
 * Native queries for processor load and session count, backed by the JavaSystemQuery library
 * loaded at class init.
 */
public class SystemQuery {

	static {
		System.loadLibrary("JavaSystemQuery");
	}

	public native double getSystemProcessorLoad();
	
	public native int getSessionCount();

}
