package mpij;

import java.util.Arrays;

/**
 * An ordered set of processes: group rank i is world rank rank2WorldRank[i].
 */
public class Group {
    int size;
    /** Rank of this process in the group, -30 (undefined) when it is no member. */
    int myRank;
    int[] rank2WorldRank;
    private int myWorldRank;

    Group(int[] worldRanks, int myRank) {
        this(worldRanks, myRank, worldRanks[myRank]);
    }

    private Group(int[] worldRanks, int myRank, int myWorldRank) {
        size = worldRanks.length;
        rank2WorldRank = worldRanks;
        this.myRank = myRank;
        this.myWorldRank = myWorldRank;
    }

    /**
     * The group of the given ranks of this group, in that order (for Intracomm.create).
     */
    public Group incl(int[] ranks) {
        int[] worldRanks = new int[ranks.length];
        int rank = -30;
        for (int i = 0; i < ranks.length; i++) {
            worldRanks[i] = rank2WorldRank[ranks[i]];
            if (worldRanks[i] == myWorldRank)
                rank = i;
        }
        return new Group(worldRanks, rank, myWorldRank);
    }

    int myWorldRank() {
        return myWorldRank;
    }

    boolean containsWorldRank(int worldRank) {
        return rank(worldRank) >= 0;
    }

    /** The rank in this group of a world rank, -1 when it is no member. */
    int rank(int worldRank) {
        for (int i = 0; i < size; i++)
            if (rank2WorldRank[i] == worldRank)
                return i;
        return -1;
    }

    /**
     * -40 (identical) for the same processes in the same order, -42 (similar) for the same
     * processes in another order, else -43 (unequal).
     */
    public static int compare(Group g1, Group g2) {
        if (Arrays.equals(g1.rank2WorldRank, g2.rank2WorldRank))
            return -40;
        int[] a = g1.rank2WorldRank.clone(), b = g2.rank2WorldRank.clone();
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b) ? -42 : -43;
    }
}
