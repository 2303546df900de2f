/*
 * Base for named definitions read from a ResourceParser. A subclass's parse calls beginParse
 * first, which takes the name from startDef. It calls endParse last to close the definition.
 */
package dogma.djm.resource;

import java.io.IOException;
import java.io.Serializable;

public abstract class ResourceDef implements Serializable {
    
    private static final boolean debug = false;

    protected String name;
    
    ResourceDefStore store;
    
    /**
     * Only the name is written and read back, so a deserialized definition has a null store.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.writeObject(name);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        name = (String) in.readObject();
    }

    public String getName() {
        return(name);
    }

    public abstract void parse(ResourceParser p) throws ParseException;

    void beginParse(ResourceParser in) throws ParseException {
        name = in.startDef();
    }

    void endParse(ResourceParser in) throws ParseException {
        in.endDef();
    }
}
