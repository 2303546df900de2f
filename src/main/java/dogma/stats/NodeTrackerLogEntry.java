/*
 * One parsed log line: a node's name, its time, and whether it started or stopped.
 */
package dogma.stats;

import java.util.Date;

class NodeTrackerLogEntry {
        static final int STOP  = 0;
        static final int START = 1;
        
        String name;
        Date time;
        int type;
        
}
