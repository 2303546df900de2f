package dogma.djm;

public class CreationException extends DJMException {
    Exception subException;
    String msg;

    //Prints only the message, followed by the wrapped exception's trace if any
    public void printStackTrace() {
	System.out.println(msg);
	if (subException != null) {
	    System.err.println("SubException: ");
	    subException.printStackTrace();
	}
    }
    
    public CreationException(String msg) {
	this.msg = msg;
    }
    public CreationException(String msg, Exception subException) {
	this.msg = msg;
	this.subException = subException;
    }

}
