package examples;

import java.io.InputStream;
import java.net.URL;

import mpij.Datatype;
import mpij.MPIApplication;
import mpij.MPIException;
import mpij.Status;
import mpij.stdop.Sum;

/**
 * MPIJ example: the sum of the squares of 1..n over all ranks, and the size of a file.
 * Arguments: n, and the URL of the file (a file parameter). Rank 0 broadcasts n, each rank sums
 * the squares of its share of 1..n, reduce adds the shares up on rank 0; a token passed around
 * the ring of ranks adds up their numbers.
 */
public class SquareSum extends MPIApplication {
    public void MPIMain(String[] args) throws MPIException {
        int rank = COMM_WORLD.rank(), size = COMM_WORLD.size();
        long[] n = new long[1], part = new long[1], sum = new long[1];
        int[] token = new int[1];
        if (rank == 0)
            n[0] = Long.parseLong(args[0].trim());
        COMM_WORLD.bcast(n, 0, 1, Datatype.LONG, 0);
        for (long i = rank + 1; i <= n[0]; i += size)
            part[0] += i * i;
        COMM_WORLD.reduce(part, 0, sum, 0, 1, Datatype.LONG, new Sum(), 0);
        if (rank > 0)
            COMM_WORLD.recv(token, 0, 1, Datatype.INT, rank - 1, 1, new Status());
        token[0] += rank;
        COMM_WORLD.send(token, 0, 1, Datatype.INT, (rank + 1) % size, 1);
        out.println("rank " + rank + " of " + size + ": squares sum to " + part[0]);
        if (rank > 0)
            return;
        COMM_WORLD.recv(token, 0, 1, Datatype.INT, size - 1, 1, new Status());
        out.println("sum of squares 1.." + n[0] + " = " + sum[0] + ", ring of " + size + " ranks: " + token[0]);
        try (InputStream in = new URL(args[1]).openStream()) {
            byte[] bytes = in.readAllBytes();
            out.println("file " + args[1] + ": " + bytes.length + " bytes, " + new String(bytes).lines().count() + " lines");
        } catch (Exception e) {
            out.println("cannot read " + args[1] + ": " + e);
        }
    }
}
