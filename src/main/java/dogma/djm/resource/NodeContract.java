package dogma.djm.resource;

import java.io.Serializable;

/**
 * A NodeContract defines the Duration of the node used to do work.
 */

public class NodeContract extends ResourceDef implements Serializable {

    /**
     * The values rise with length, so isMetBy can compare them with >=: volatile < limited <
     * permanent.
     */
    public static final int DUR_UNSPECIFIED = 0;
    public static final int DUR_VOLATILE = 1;
    public static final int DUR_LIMITED = 2;
    public static final int DUR_PERMANENT = 3;
    private int duration;

    /**
     * Returns the duration
     * @return duration
     */
    public int getDuration() {
        return(duration);
    }

    /**
     * Returns the duration as a String.
     * @return the duration as a String
     */
    public String getDurationString() {
        // Only the int constructor can store a value outside 0..3. Such a value is reported as
        // "Bad duration".
        switch (duration) {
            case DUR_UNSPECIFIED:
                return("unspecified");
            case DUR_PERMANENT:
                return("permanent");
            case DUR_VOLATILE:
                return("volatile");
            case DUR_LIMITED:
                return("limited");
        }
        return("Bad duration");
    }

    /**
     * Returns true if the contract passed in meets or exceeds the
     * duration required by this contract.
     *
     * @param      c  the contract offered by a node
     * @return     true if this contract's duration is unspecified or the
     * given contract's duration is at least as long, false otherwise
     */
    public boolean isMetBy(NodeContract c) {
        // An unspecified requirement accepts any offer, even null. Otherwise a null offer never
        // meets it.
        if (duration == DUR_UNSPECIFIED) {
            return(true);
        } else if (c == null) {
            return(false);
        } else {
            return(c.duration >= duration);
        }
    }

    public void parse(ResourceParser st) throws ParseException {
        String attribName;

        String durationType;

        beginParse(st);

        // Unlike some other definitions, an unknown attribute or duration word here aborts
        // parsing. A definition with no duration attribute stays unspecified.
        while (!st.endOfDefPending()) {
            attribName = st.parseWord();

            if (attribName.equals("duration")) {
                durationType = st.parseWord();
                st.parseChar(';');
                if (durationType.equals("permanent")) {
                    duration = DUR_PERMANENT;
                } else if (durationType.equals("volatile")) {
                    duration = DUR_VOLATILE;
                } else if (durationType.equals("limited")) {
                    duration = DUR_LIMITED;
                } else {
                    throw (new ParseException("Bad duration type: " + durationType + 
                    "must be either volatile|limited|permanent",st.getGenericTokenizer()));
                }
            } else {
                throw (new ParseException("UnkownAttrib: " + attribName, st.getGenericTokenizer()));
            }
        }
        endParse(st);
    }

    /**
     * Creates a NodeContract with an unspecified duration.
     */
    public NodeContract() {
        duration = DUR_UNSPECIFIED;
    }

    /**
     * Creates a NodeContract with the given duration.
     * @param con duration type
     */
    public NodeContract(int con) {
        this.duration = con;
    }
}
