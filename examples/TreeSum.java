package examples;

import java.io.OutputStream;
import java.rmi.RemoteException;

import dynamic.Task;
import dynamic.TaskGroup;
import dynamic.TaskNode;

/**
 * Dynamic example: the sum of the squares of 1..n, split into ranges that the root hands out as
 * tasks to the nodes that join the job. Arguments: n, the number of tasks, and the milliseconds
 * each task takes at least. The root checks the sum with the native app sumsq.sh, prints it and
 * writes it to io/TreeSum.out on the CM.
 */
public class TreeSum extends TaskNode {
    public TreeSum() throws RemoteException {
        super();
    }

    public void main(String[] args) {
        if (!isRoot()) {
            super.main(args);
            return;
        }
        long n = Long.parseLong(args[0].trim());
        int tasks = Integer.parseInt(args[1].trim());
        final long[] sums = new long[tasks];
        TaskGroup ranges = new TaskGroup() {
            public synchronized void setTaskComplete(int id, Object result) {
                sums[id] = (Long)result;
                super.setTaskComplete(id, result);
            }
        };
        for (int i = 0; i < tasks; i++)
            ranges.addWork(new long[] {n * i / tasks + 1, n * (i + 1) / tasks, Long.parseLong(args[2].trim())});
        addTaskGroup(ranges);
        // returns when every task is done and the workers have left
        super.main(args);
        long sum = 0;
        for (int i = 0; i < tasks; i++)
            sum += sums[i];
        String result = "sum of squares 1.." + n + " in " + tasks + " tasks = " + sum;
        try {
            Process check = djm.execProcess("sh NativeApps/sumsq.sh " + n);
            result += " (sumsq.sh: " + new String(check.getInputStream().readAllBytes()).trim() + ")";
            OutputStream file = djm.createCMOutputFile("TreeSum.out");
            file.write((result + "\n").getBytes());
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(result);
    }

    public Object doSingleTask(Task task) {
        long[] range = (long[])task.getWork();
        long sum = 0;
        for (long i = range[0]; i <= range[1]; i++)
            sum += i * i;
        try {
            Thread.sleep(range[2]);
        } catch (InterruptedException e) {
        }
        System.out.println("task " + task.getId() + ": squares of " + range[0] + ".." + range[1] + " sum to " + sum);
        return sum;
    }
}
