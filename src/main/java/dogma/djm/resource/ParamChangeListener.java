/*
 * Callback that receives the entry form whose value has changed.
 */
package dogma.djm.resource;

public interface ParamChangeListener {
	public void valueChanged(ParamEntryForm entryForm);
}
