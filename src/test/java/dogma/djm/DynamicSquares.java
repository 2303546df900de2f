package dogma.djm;

import dynamic.Task;
import dynamic.TaskGroup;
import dynamic.TaskNode;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A dynamic application for the tests, loaded by the nodes from the test classes: the workers
 * square 0 .. n-1 (n the first argument, else 10), a fifth of a second each, and the root sums
 * the squares and prints the sum.
 */
public class DynamicSquares extends TaskNode {
    // The root's sum, once all squares are in
    long sum;

    public DynamicSquares() throws RemoteException {
        super();
    }

    public void main(String[] args) {
        if (!isRoot()) {
            super.main(args);
            return;
        }
        int n = (args != null && args.length > 0) ? Integer.parseInt(args[0]) : 10;
        Map<Integer, Object> results = new TreeMap<>();
        TaskGroup squares = new TaskGroup() {
            public synchronized void setTaskComplete(int id, Object result) {
                results.put(id, result);
                super.setTaskComplete(id, result);
            }
        };
        for (int i = 0; i < n; i++)
            squares.addWork(i);
        addTaskGroup(squares);
        super.main(args);
        for (Object square : results.values())
            sum += (Integer)square;
        System.out.println("DynamicSquares " + n + " = " + sum);
    }

    public Object doSingleTask(Task task) {
        int x = (Integer)task.getWork();
        System.out.println("square of " + x + " on " + djm.getHostname());
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) { }
        return x * x;
    }
}
