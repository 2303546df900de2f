/*
 * Estimates how many CPUs give useful parallel speedup by timing a fixed block of floating-point
 * work, first on one thread and then on two, three and more, with each run sharing the same total
 * work.
 */
package dogma.djm.util;

public class CPUDetect implements Runnable {
    private static final int PROB_SIZE = 4000;

    private static final double STOP_FACTOR = 0.8d;

    private static final boolean debug = false;

    private static int outerIterations;

    public static int detect() {
	System.out.println("in detect");
	CPUDetect ob = new CPUDetect();
	Thread[] threads;
	int i = 1;
	int ii;
	long total1;
	long total;
	boolean done = false;
	threads = new Thread[i];
	for (ii = 0; ii < i; ++ii)
	    threads[ii] = new Thread(ob);
	total = CPUDetect.test(threads);
	// Keep adding threads while the work still gets done close to proportionally faster.
	while (!done) {
	    ++i;
	    threads = new Thread[i];
	    for (ii = 0; ii < threads.length; ++ii)
		threads[ii] = new Thread(ob);
	    total1 = CPUDetect.test(threads);
	    // Efficiency is the one-thread time over i times the i-thread time: with 1000 ms alone,
	    // 500 ms on two threads gives 1.0 and continues, while 500 ms on three gives 0.67 and
	    // stops.
	    if (((double) total / ((double) i * (double) total1)) < STOP_FACTOR)
		done = true;
	}
	// The count that failed the test is dropped, so the example returns 2.
	i--;
	return i;
    }

    private static long test(Thread[] threads) {
	long start;
	int i;
	// Split the same total amount of work across all threads.
	outerIterations = PROB_SIZE / threads.length;
	start = System.currentTimeMillis();
	for (i = 0; i < threads.length; ++i)
	    threads[i].start();
	try {
	    for (i = 0; i < threads.length; ++i)
		threads[i].join();
	} catch (InterruptedException ignored) {
	}
	return System.currentTimeMillis() - start;
    }

    public void run() {
	int loop;
	double[] a = new double[PROB_SIZE];
	for (loop = 0; loop < outerIterations; ++loop)
	    for (int i = 1; i < a.length; ++i) {
		if (i % 2 == 0)
		    a[i] = a[i] - 10 + i;
		else
		    a[i] = a[i] - .1 + i;
	    }
    }

    public static void main(String[] args) {
	System.out.println(detect());
    }
}
