/*
 * MPIApplication whose MPIMain only prints two messages.
 */
package gmj.test.mpi;

import mpij.MPIApplication;

public class Test extends MPIApplication {
    public void MPIMain(String args[]) {
        out.println("in main");
        out.println("out main");
    }
}
