/*
 * Entry point an application implements, receiving the DJM system interface and arguments.
 */
package dogma.djm;

public interface DJMApplication {
    
    public void start(DJM sysIface, String[] args);

}
