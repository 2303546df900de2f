/*
 * Named value that becomes a Double when its text parses as a number, otherwise stays the original
 * string.
 */
package dogma.djm.resource;

public class Attribute{

	private String name;
	private Object value;
	private int type;
	
	public String getName() {return name;}
	public Object getValue() {return value;}
	
	Attribute(String name, String value) {
		this.name = name;
		try  {
			this.value = new Double(value);
		}
		catch(Exception e) {
			this.value = value;
		}
		
	}
	

}
