/*
 * Holds an inclusive range of integer work items from begin to end that can be drawn one at a time
 * or cut in two. getWork takes items from the front, and split moves a tail share into a new
 * SimpleWork. Both synchronize on the instance, so the two ends of the range change without
 * interleaving.
 */
package dogma.djm.dynamic;

import java.io.Serializable;

public class SimpleWork implements Serializable {
    
    public int begin;
    public int end;
    
    public synchronized SimpleWork split(double percent) {
        SimpleWork newWork;
        
        if (complete()) {
            return(null);
        }

        int size = getSize();
        int newSize;

        System.out.println("aaa");
        System.out.println("begin: " + begin);
        System.out.println("end: " + end);
        System.out.println("size: " + size);
        
        // Truncated toward zero, e.g. size 10, percent 0.3 gives newSize 3; the new work is 7..9
        // and this range shrinks to 0..6.
        newSize = (int) (((double) size) * percent);
        System.out.println("newSize: " + newSize);
        
        newWork = new SimpleWork(end - newSize + 1, end);
        end = begin + (size - newSize) - 1;

        System.out.println("newWork.begin: " + newWork.begin);
        System.out.println("newWork.end: " + newWork.end);
        System.out.println("begin: " + begin);
        System.out.println("end: " + end);

        return(newWork);
    }
    
    public synchronized int getSize() {
        return(end - begin + 1);
    }
    
    public boolean complete() {
        return(begin > end);
    }

    public synchronized int getWork() {
        if (complete()) {
            return(-1);
        }

        // Hands out the current item, then advances; -1 means the range is used up.
        return(begin++);
    }

    /**
     * Creates a new range of work.
     *
     * @param   b where the range begins.
     * @param   e where the range ends (inclusive).
     */
    public SimpleWork(int b, int e) {
	begin = b;
	end = e;
    }
}
