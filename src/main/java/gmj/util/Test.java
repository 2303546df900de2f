/*
 * Runnable whose run method only prints one fixed message.
 */
package gmj.util;

public class Test implements Runnable {
    public void run() {
        System.out.println("going...Done");
    }
}
