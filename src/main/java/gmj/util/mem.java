/*
 * Prints the JVM's total and free heap memory in bytes.
 */
package gmj.util;

public class mem {
    public static void main(String[] args) {
        System.out.println("Total memory: " + Runtime.getRuntime().totalMemory());
        System.out.println("Free memory: " + Runtime.getRuntime().freeMemory());
    }
}
