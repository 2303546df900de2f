/*
 * Runs MPIJ jobs inside this JVM through MemoryLauncher. Ranks named on the same host share one
 * class loader, while messages to another host are copied through serialisation, so "a,a,a" and
 * "a,b,c" take different delivery paths. Each test passes a case name to Rank; the case method
 * asserts on its own rank's results, and MemoryLauncher.run rethrows a failure from any rank. A
 * run also fails if a rank is still alive after 20 seconds or if an "MPIJ pump" thread is left
 * over.
 */
package mpij;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import mpij.stdop.*;

/**
 * MPIJ jobs run by MemoryLauncher; node lists name one host per rank. Each case is a static
 * method that every rank runs on its world communicator (see Rank).
 */
class MPIJTest {
    /** The application of the cases: args[0] names the case. */
    public static class Rank extends MPIApplication {
        /**
         * A case name with no matching arm runs nothing, so the job ends with no assertions made.
         */
        public void MPIMain(String[] args) throws MPIException {
            switch (args[0]) {
            case "matching" -> matching(COMM_WORLD);
            case "modes" -> modes(COMM_WORLD);
            case "collectives" -> collectives(COMM_WORLD);
            case "reduce" -> reduce(COMM_WORLD);
            case "barrier" -> barrier(COMM_WORLD);
            case "ops" -> ops(COMM_WORLD);
            case "contexts" -> contexts(COMM_WORLD);
            }
        }
    }

    private static void run(String nodes, String testCase) throws Throwable {
        MemoryLauncher.run(nodes, Rank.class.getName(), testCase);
    }

    @Test
    void theExampleRunsOnEveryRank() throws Throwable {
        // The line separator is normalised so that the expected output holds on every platform.
        String[] out = MemoryLauncher.run("a,a,b", gmj.test.mpi.Test.class.getName());
        for (String o : out)
            assertEquals("in main\nout main\n", o.replace(System.lineSeparator(), "\n"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "a", "a,a,a", "a,b,c" })
    void pointToPointMatching(String nodes) throws Throwable {
        // With the single host "a" the size is 1, so only the self-send and the oversized receive
        // run on rank 0.
        run(nodes, "matching");
    }

    /** Order per sender, any source, any tag, a tag out of turn, send to self, 2-D buffers. */
    static void matching(Intracomm world) throws MPIException {
        int rank = world.rank(), size = world.size();
        Status s = new Status();
        int[] one = new int[1];
        // Offset 1 and count 1 send just the 42, to this rank itself.
        world.send(new int[] { -1, 42 }, 1, 1, Datatype.INT, rank, 3);
        world.recv(one, Datatype.INT, rank, 3, s);
        assertEquals(42, one[0]);
        assertEquals(rank, s.source);
        // Non-zero ranks send three tag-5 messages in order, then tag 7 before tag 8, then a 2-D
        // buffer.
        if (rank > 0) {
            for (int i = 0; i < 3; i++)
                world.send(new int[] { rank * 10 + i }, Datatype.INT, 0, 5);
            world.send(new int[] { 7 }, Datatype.INT, 0, 7);
            world.send(new int[] { 8 }, Datatype.INT, 0, 8);
            // The rows are flattened, so offset 2 and count 3 send 3, 4 and 5.
            world.send(new double[][] { { 1, 2, 3 }, { 4, 5, 6 } }, 2, 3, Datatype.DOUBLE, 0, 9);
        } else {
            int[] next = new int[size];
            // The next array counts messages per sender, so ANY_SOURCE may interleave senders but
            // each sender's values must arrive in order; for example, rank 2's second value must
            // be 21.
            for (int i = 0; i < 3 * (size - 1); i++) {
                world.recv(one, Datatype.INT, MPIJ.ANY_SOURCE, 5, s);
                assertEquals(s.source * 10 + next[s.source]++, one[0]);
            }
            for (int r = 1; r < size; r++) {
                // Tag 8 is taken first although tag 7 was sent before it; the ANY_TAG receive must
                // then find the waiting tag-7 message.
                world.recv(one, Datatype.INT, r, 8, s);
                assertEquals(8, one[0]);
                world.recv(one, Datatype.INT, r, MPIJ.ANY_TAG, s);
                assertEquals(7, s.tag);
                double[][] rows = new double[3][2];
                // Received at flattened offset 1 of a 3×2 buffer, the values fill positions 1 to
                // 3, giving {0,3},{4,5},{0,0}; count is 3, not the capacity of 4.
                world.recv(rows, 1, 4, Datatype.DOUBLE, r, 9, s);
                assertArrayEquals(new double[][] { { 0, 3 }, { 4, 5 }, { 0, 0 } }, rows);
                assertEquals(3, s.count);
            }
            // Two ints sent to itself must not fit the one-int receive, which has to throw
            // MPIException.
            world.send(new int[2], Datatype.INT, 0, 4);
            assertThrows(MPIException.class, () -> world.recv(one, Datatype.INT, 0, 4, s));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "a,a,a", "a,b,c" })
    void pointToPointModes(String nodes) throws Throwable {
        run(nodes, "modes");
    }

    /** ssend, bsend, isend and irecv, probe and iprobe between ranks 0 and 1 (2 and 0). */
    static void modes(Intracomm world) throws MPIException {
        // Only ranks 0, 1 and 2 take part; both node lists give exactly three ranks.
        Status s = new Status();
        long[] time = new long[1];
        int[] two = new int[2];
        // Rank 1's ssend must not return until rank 0, which sleeps 300 ms first, has posted the
        // receive; all threads share one clock, so the recorded times can be compared.
        if (world.rank() == 1) {
            world.ssend(new int[] { 5 }, Datatype.INT, 0, 1);
            long returned = System.currentTimeMillis();
            world.recv(time, Datatype.LONG, 0, 2, s);
            assertTrue(returned >= time[0], "ssend returned before its receive");
            // Offset 2 and count 2 buffer the values 3 and 4.
            world.bsend(new int[] { 1, 2, 3, 4 }, 2, 2, Datatype.INT, 0, 3);
            // Rank 1 waits here for rank 0's tag-4 message, so its tag-6 message cannot exist yet
            // when rank 0 calls iprobe.
            world.recv(two, 0, 1, Datatype.INT, 0, 4, s);
            world.send(new int[] { 6, 7, 8 }, Datatype.INT, 0, 6);
        } else if (world.rank() == 0) {
            sleep(300);
            time[0] = System.currentTimeMillis();
            world.recv(two, 0, 1, Datatype.INT, 1, 1, s);
            world.send(time, Datatype.LONG, 1, 2);
            world.recv(two, Datatype.INT, 1, 3, s);
            assertArrayEquals(new int[] { 3, 4 }, two);
            // The receive from rank 2 is posted before the tag-4 send that releases rank 2, so it
            // is pending when rank 2's isend happens.
            Request received = new Request();
            world.irecv(two, 0, 2, Datatype.INT, 2, 5, received);
            world.send(two, 0, 1, Datatype.INT, 2, 4);
            // waitFor fills the status: source 2 and count 2.
            received.waitFor(s);
            assertArrayEquals(new int[] { 9, 10 }, two);
            assertEquals(2, s.source);
            assertEquals(2, s.count);
            assertFalse(world.iprobe(1, 6, s));
            world.send(two, 0, 1, Datatype.INT, 1, 4);
            // probe blocks until rank 1's three-int message is queued and reports its count
            // without taking it, so the following iprobe still finds it.
            world.probe(1, 6, s);
            assertEquals(3, s.count);
            assertTrue(world.iprobe(MPIJ.ANY_SOURCE, MPIJ.ANY_TAG, s));
            world.recv(new int[3], Datatype.INT, 1, 6, s);
            // After the receive takes it, nothing from rank 1 is left under any tag.
            assertFalse(world.iprobe(1, MPIJ.ANY_TAG, s));
        } else {
            world.recv(two, 0, 1, Datatype.INT, 0, 4, s);
            Request sent = new Request();
            world.isend(new int[] { 9, 10 }, 0, 2, Datatype.INT, 0, 5, sent);
            // The status is not needed, so null is passed.
            sent.waitFor(null);
        }
    }

    @Test
    void collectivesOnTwoHostsWithTwoRanksEach() throws Throwable {
        run("a,a,b,b", "collectives");
    }

    /**
     * Runs with four ranks on two hosts, so the collectives mix same-host and cross-host
     * transfers.
     */
    static void collectives(Intracomm world) throws MPIException {
        int rank = world.rank();
        world.barrier();
        int[] buf = { rank, rank };
        // Only buf[1] is broadcast from root 2, so buf[0] keeps each rank's own value.
        world.bcast(buf, 1, 1, Datatype.INT, 2);
        assertArrayEquals(new int[] { rank, 2 }, buf);
        int[] all = new int[8];
        // Root 1 gathers two ints from each of the four ranks into all eight slots.
        world.gather(new int[] { rank, -rank }, 0, 2, Datatype.INT, all, 0, 2, Datatype.INT, 1);
        if (rank == 1)
            assertArrayEquals(new int[] { 0, 0, 1, -1, 2, -2, 3, -3 }, all);
        int[] part = new int[2];
        world.scatter(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 2, Datatype.INT, part, 0, 2,
                Datatype.INT, 3);
        assertArrayEquals(new int[] { 2 * rank, 2 * rank + 1 }, part);
        // The data equals its indices, so rank r's first item is displs[r]; for example, rank 3
        // receives 4 and 5.
        world.scatterv(new int[] { 0, 1, 2, 3, 4, 5 }, new int[] { 1, 2, 1, 2 },
                new int[] { 0, 1, 3, 4 }, Datatype.INT, part, 0, 2, Datatype.INT, 0);
        assertEquals(new int[] { 0, 1, 3, 4 }[rank], part[0]);
        // Gathered at offset 4, the four ranks fill all[4..7] and leave all[0..3] untouched.
        world.allGather(new int[] { rank }, 0, 1, Datatype.INT, all, 4, 1, Datatype.INT);
        assertArrayEquals(new int[] { 0, 1, 2, 3 }, java.util.Arrays.copyOfRange(all, 4, 8));
        int[] send = new int[4];
        for (int i = 0; i < 4; i++)
            send[i] = 10 * rank + i;
        // Rank r sends send[i] = 10r+i to rank i, so it receives 10i+r at position i.
        world.allToAll(send, 0, 1, Datatype.INT, all, 0, 1, Datatype.INT);
        for (int i = 0; i < 4; i++)
            assertEquals(10 * i + rank, all[i]);
        // rank r sends rank k the r+1 items 10r+k+1 from 10k; they arrive there at 10r
        int[] counts = new int[4], displs = new int[4], recvCounts = new int[4];
        int[] from = new int[40], got = new int[40];
        for (int k = 0; k < 4; k++) {
            counts[k] = rank + 1;
            displs[k] = 10 * k;
            recvCounts[k] = k + 1;
            for (int i = 0; i <= rank; i++)
                from[10 * k + i] = rank * 10 + k + 1;
        }
        world.allToAllv(from, counts, displs, Datatype.INT, got, recvCounts, displs, Datatype.INT);
        // The check covers each whole block of ten, so zeros after the first k+1 items show that
        // nothing past the count was written; for example, rank 2 gets got[10] = got[11] = 13 and
        // zeros up to got[19].
        for (int k = 0; k < 4; k++)
            for (int i = 0; i < 40; i++)
                if (i / 10 == k)
                    assertEquals(i % 10 <= k ? k * 10 + rank + 1 : 0, got[i], "at " + i);
        // Root 3 receives 0+1+2+3 = 6 at offset 1 of part.
        world.reduce(new int[] { rank }, 0, part, 1, 1, Datatype.INT, new Sum(), 3);
        if (rank == 3)
            assertEquals(6, part[1]);
        world.allReduce(new int[] { rank }, 0, part, 0, 1, Datatype.INT, new Max());
        assertEquals(3, part[0]);
    }

    @ParameterizedTest
    @ValueSource(strings = { "a,b,c", "a,a,b,b,c" })
    void reduceAndAllReduceOverThreeAndFiveRanks(String nodes) throws Throwable {
        run(nodes, "reduce");
    }

    static void reduce(Intracomm world) throws MPIException {
        // Each rank contributes rank+1, so the total is size(size+1)/2; for five ranks that is 15.
        int size = world.size(), sum = size * (size + 1) / 2;
        int[] result = new int[1];
        // Every rank serves as root once, and only the root checks the result.
        for (int root = 0; root < size; root++) {
            world.reduce(new int[] { world.rank() + 1 }, 0, result, 0, 1, Datatype.INT, new Sum(),
                    root);
            if (world.rank() == root)
                assertEquals(sum, result[0]);
        }
        world.allReduce(new int[] { world.rank() + 1 }, 0, result, 0, 1, Datatype.INT, new Sum());
        assertEquals(sum, result[0]);
        // an op that does not commute reduces to rank 0, which as root sends nothing to itself:
        // the next message from rank 0 to itself is its piece of a scatterv
        Op ordered = new Sum() {{ commutative = false; }};
        world.barrier();
        world.reduce(new int[] { world.rank() + 1 }, 0, result, 0, 1, Datatype.INT, ordered, 0);
        if (world.rank() == 0)
            assertEquals(sum, result[0]);
        int[] ranks = new int[size], ones = new int[size];
        for (int r = 0; r < size; r++) {
            ranks[r] = r;
            ones[r] = 1;
        }
        // With counts of 1 and displacements equal to the ranks, rank r receives the value r.
        world.scatterv(ranks, ones, ranks, Datatype.INT, result, 0, 1, Datatype.INT, 0);
        assertEquals(world.rank(), result[0]);
    }

    @ParameterizedTest
    @ValueSource(strings = { "a,b,c", "a,b,c,d" })
    void barrierOverSeveralHostsWaitsForAll(String nodes) throws Throwable {
        run(nodes, "barrier");
    }

    static void barrier(Intracomm world) throws MPIException {
        // Ranks 0 and 1 enter 300 ms late, so the others must wait inside the barrier.
        if (world.rank() < 2)
            sleep(300);
        long[] entered = { System.currentTimeMillis() }, all = new long[world.size()];
        world.barrier();
        long left = System.currentTimeMillis();
        // The entry times are gathered after the barrier; each rank checks that it left no earlier
        // than every rank entered.
        world.allGather(entered, 0, 1, Datatype.LONG, all, 0, 1, Datatype.LONG);
        for (long t : all)
            assertTrue(left >= t, "left the barrier before all entered it");
    }

    @Test
    void opsOnEveryElementType() throws Throwable {
        run("a,b,c", "ops");
    }

    static void ops(Intracomm world) throws MPIException {
        int r = world.rank();
        // The three ranks give 0.5+1.5+2.5 = 4.5, 1·2·3 = 6 for Prod, and for Min the smallest of
        // -1, 0 and 1.
        check(world, new Sum(), Datatype.DOUBLE, new double[] { r + 0.5 }, new double[] { 4.5 });
        check(world, new Prod(), Datatype.FLOAT, new float[] { r + 1 }, new float[] { 6 });
        // The multiplication binds tighter than the shift, so the ranks give 1, 2^40 and 1; the
        // maximum lies outside the int range.
        check(world, new Max(), Datatype.LONG, new long[] { 1L << 40 * (r % 2) },
                new long[] { 1L << 40 });
        check(world, new Min(), Datatype.INT, new int[] { r - 1 }, new int[] { -1 });
        // The bitwise results are 7&6&5 = 4, 1|2|4 = 7 and 5^6^7 = 4.
        check(world, new Band(), Datatype.SHORT, new short[] { (short) (7 - r) },
                new short[] { 4 });
        check(world, new Bor(), Datatype.CHAR, new char[] { (char) (1 << r) }, new char[] { 7 });
        check(world, new Bxor(), Datatype.BYTE, new byte[] { (byte) (r + 5) }, new byte[] { 4 });
        // The logical ops reduce each position across the three ranks; for example, Lxor gives
        // true^true^true = true in position 1.
        check(world, new Land(), Datatype.BOOLEAN, new boolean[] { true, r != 1 },
                new boolean[] { true, false });
        check(world, new Lor(), Datatype.BOOLEAN, new boolean[] { false, r == 1 },
                new boolean[] { false, true });
        check(world, new Lxor(), Datatype.BOOLEAN, new boolean[] { r == 0, true },
                new boolean[] { true, true });
        // Summing the 2-D buffers over r = 0, 1, 2 gives {3,3},{6,3}.
        check(world, new Sum(), Datatype.INT, new int[][] { { r, 1 }, { 2, r } },
                new int[][] { { 3, 3 }, { 6, 3 } });
        // Sum has no meaning for BOOLEAN, so applying it must throw.
        assertThrows(MPIException.class, () -> new Sum().apply(new boolean[1], 0, new boolean[1],
                0, 1, Datatype.BOOLEAN));
    }

    private static void check(Intracomm world, Op op, Datatype type, Object send, Object expected)
            throws MPIException {
        // Each result has the same element type and length as the input; a 2-D input gets a 2×2
        // int array.
        Object result = send instanceof Object[] ? new int[2][2]
                : Array.newInstance(send.getClass().getComponentType(), Array.getLength(send));
        world.allReduce(send, 0, result, 0, Util.getLength(send, type), type, op);
        // Wrapping both values in Object[] makes assertArrayEquals compare the nested arrays
        // deeply, so one call works for every element type.
        assertArrayEquals(new Object[] { expected }, new Object[] { result });
    }

    @Test
    void splitDupAndCreateGiveDistinctContexts() throws Throwable {
        run("a,a,b,b", "contexts");
    }

    /**
     * Splits the world into {0,1} and {2,3}, {2,3} into one communicator per rank, then dups;
     * ranks in status are those of the split communicator.
     */
    static void contexts(Intracomm world) throws MPIException {
        int rank = world.rank();
        // Colour rank/2 splits the world into {0,1} and {2,3}; key -rank orders each half by
        // descending world rank, so world ranks 1 and 3 become rank 0.
        Intracomm half = world.split(rank / 2, -rank);
        assertEquals(1 - rank % 2, half.rank());
        int[] sum = new int[1];
        half.allReduce(new int[] { rank }, 0, sum, 0, 1, Datatype.INT, new Sum());
        // The half sums are 0+1 = 1 and 2+3 = 5.
        assertEquals(rank < 2 ? 1 : 5, sum[0]);
        // status.source is the sender's rank in the communicator, for probe and irecv alike
        Status s = new Status();
        half.send(new int[] { rank }, Datatype.INT, 1 - half.rank(), 1);
        half.probe(MPIJ.ANY_SOURCE, 1, s);
        assertEquals(1 - half.rank(), s.source);
        Request received = new Request();
        // The irecv takes the message that probe only inspected.
        half.irecv(new int[1], 0, 1, Datatype.INT, MPIJ.ANY_SOURCE, 1, received);
        received.waitFor(s);
        assertEquals(1 - half.rank(), s.source);
        Set<Short> contexts = new HashSet<>();
        contexts.add(world.context);
        contexts.add(half.context);
        if (rank >= 2) {
            // Splitting by world rank leaves each rank alone in its communicator; together with
            // the dup, this must give four different contexts.
            Intracomm single = half.split(rank, 0), dup = half.dup();
            assertEquals(1, single.size());
            contexts.add(single.context);
            contexts.add(dup.context);
            assertEquals(4, contexts.size(), "contexts " + contexts);
            // Colour -30 must give no communicator.
            assertNull(half.split(-30, 0));
        }
        // The group lists world rank 3 first, so it becomes rank 0 and rank 1 becomes rank 1; even
        // ranks are outside and get null.
        Intracomm created = world.create(world.group().incl(new int[] { 3, 1 }));
        if (rank % 2 == 0)
            assertNull(created);
        else {
            assertEquals(rank == 3 ? 0 : 1, created.rank());
            assertNotEquals(world.context, created.context);
            // Root 0, world rank 3, holds 5 from its half sum; the broadcast overwrites rank 1's
            // value of 1.
            created.bcast(sum, 0, 1, Datatype.INT, 0);
            assertEquals(5, sum[0]);
        }
    }

    /**
     * An interruption ends the wait early and is ignored.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
