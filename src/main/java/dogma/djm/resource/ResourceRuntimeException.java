package dogma.djm.resource;

/**
 * Thrown when a requirement cannot be compared with an attribute.
 */
public class ResourceRuntimeException extends RuntimeException {
	ResourceRuntimeException(String msg) {
		super(msg);
	}
}
