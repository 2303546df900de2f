package dogma.djm;

import java.io.Serializable;

/**
 * The user who owns a job. It travels with the job's JobAttrib.
 */
public class UserAttrib implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private long uid;

    public long getUid() {
        return uid;
    }

    public UserAttrib(String name, long uid) {
        this.name = name;
        this.uid = uid;
    }
}
