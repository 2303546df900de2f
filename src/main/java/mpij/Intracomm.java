package mpij;

import java.util.Hashtable;
import java.util.Vector;

/**
 *  Collective communications for process groups.
 */
public class Intracomm extends Comm
{
    private static final boolean debug = false;

    private static final boolean debugSplit = false;
    private static final boolean debugBarrier = false;
    private static final boolean tracePublic = debug || debugSplit || debugBarrier;
    private static final boolean debugReduce = false;
    private static final boolean trace = debug || debugReduce;

    /**
     *  Number of cube dimensions
     */
    int numDimensions;

    /**
     * Message sent in barrier()
     */
    byte barrierMsg[];

    /**
     *  Status object for recv() in barrier()
     */
    Status bStatus;

    /**
     *  Status object for internal use
     */
    Status icStatus;

    private int callCount;

    /**
     *  Processes to host mapping.
     *  nodeGroups[i] is a list of processes on node i where all
     *  processes in the list are also in this group.
     */
    int nodeGroups[][];

    /**
     *  Number of node groups (hosts) in this group
     */
    int numNodeGroups;

    /**
     *  Communication partners in the inter-node logically complete
     *  graph when all local processes can participate in collective
     *  operations.
     *  The local process with the lowest rank assumes the role of the
     *  representative for a node group in the inter-node collective operation.
     */
    int logAllCommPartner[];

    /**
     *  Communication partners in the inter-node logically complete
     *  graph per node group (= host)
     */
    int logCommPartner[][];

    /**
     *  TOWARDS_ROOT or AWAY_FROM_ROOT
     */
    int logCommPartnerDirection[][];

    /**
     *  Value when that node group has no partner in the inter-node
     *  logically complete graph
     */
    private static final int NO_PARTNER = -1;

    /**
     *  Value for logCommPartnerDirection[][]
     */
    private static final int TOWARDS_ROOT = 1;
    /**
     * TOWARDS_ROOT marks a partner with a lower node group number, AWAY_FROM_ROOT a higher one.
     */
    private static final int AWAY_FROM_ROOT = 2;


    /**
     *  Node group number (index in nodeGroups) of this
     */
    int myNodeGroupNum;

    /**
     *  Number of logical cube dimensions spanning the node groups
     */
    int numNodeGroupDimensions;

    /**
     *  Number of local processes in this group with equal local host
     */
    private int numLocalProcs;

    /**
     *  Counter for the local barrier, shared by all local processes.
     *  Also used as the monitor of the local barrier.
     */
    private int localBarrierCount[];

    /**
     *  Phase of the local barrier, set by the local root.
     */
    private int phase[];

    /**
     *  Buffer shared by all local processes of this communicator
     */
    private Object sharedBuf1[];

    /**
     *  Buffer shared by all local processes of this communicator
     */
    private Object sharedBuf2[];

    /**
     *  Buffer shared by all local processes of this communicator
     */
    private Object sharedBuf3[];

    /**
     *  Buffer holders shared by all local processes of this communicator
     */
    private BufferHolder bufHolders1[];

    /**
     *  Buffer holders shared by all local processes of this communicator
     */
    private BufferHolder bufHolders2[];

    /**
     *  Buffer holders shared by all local processes of this communicator
     */
    private BufferHolder bufHolders3[];

    /**
     *  Hashtable keyed on communicator contexts.
     *  Holds an object per communicator
     *  which holds the shared memory buffers
     *  for that context.
     *  The key is a java.lang.Integer
     *  holding the context id
     */
    private static Hashtable sharedBufHash = new Hashtable();


    /**
     *  Rank of local process in this group with lowest rank
     */
    private static int lowestRankedLocalProc;

    private static final boolean debugSharedMemComm = false;
    private static final boolean debugLocalBarrier = false;
    private static final boolean debugLogComm      = false;


    /**
     * Return a duplicate of this communicator with a new context.
     * Collectively called on all processes in the group of this Intracomm.
     * @return New communicator, a duplicate of this communicator with a new context.
     */
    public Intracomm dup() throws MPIException
    {
        // The barrier makes every member enter dup() before rank 0 hands out the new context id.
        barrier();
        short contextId = getNewContexts( 1 );
        return new Intracomm( communicator,
                              myGroup,
                              contextId );
    }


    /**
     * Create a new intracommunicator.
     * Collectively called on all processes in the group of this Intracomm.
     *
     */
    public Intracomm create(Group group) throws MPIException
    {
        // Context allocation comes before the membership test: every member must receive rank 0's
        // context id, including processes that then get null.
        short contextId = getNewContexts( 1 );

        if( !group.containsWorldRank(myGroup.myWorldRank()) )
            return null;
        else // this process is in group
            return new Intracomm( communicator,
                                  group,
                                  contextId );
    }


    /**
     *  Allocate new contexts.
     *  Rank 0 allocates them and distributes the context id
     *  to all group members.
     *  Called when collectively splitting/ duplicating communicators.
     *  @param numNewContexts Number of new contexts to allocate.
     *  @return Allocated context id that may be used for this sub communicator.
     */
    private short getNewContexts( int numNewContexts ) throws MPIException
    {
        // One-element array, because send and recv transfer arrays.
        short context[] = new short[ 1 ];
        // Only rank 0 asks the owning communicator, so every member ends up with the same id. It
        // sends to ranks 1..size-1 in order with tag -6.
        if( myGroup.myRank == 0 ) {

            context[ 0 ] = communicator.getNewContexts( numNewContexts );

            // distribute next context id over whole group
            for( int p = 1; p < myGroup.size; p++ )
                send( context, MPIJ.SHORT, p, -6 );
        } else
            // receive next context from master
            recv( context, MPIJ.SHORT, 0, -6, icStatus );

        // 0 means the context counter wrapped. Every member received the same value, so all of
        // them throw together.
        if( context[ 0 ] == 0 )
            throw new MPIException( "nextContext wrapped to 0." +
                                    " Out of contexts" );
        return context[ 0 ];
    }

    /**
     *  Split this communicator into new ones depending on the color.<br>
     *  Collectively called on all processes in the group of this Intracomm.<br>
     *  Ranks in new communicators are ordered in ascending order
     *  of key, or for equal keys
     *  according to their rank in this communicator of origin.
     *
     *  @param color Processes with the same color form a new communicator.
     *         If color is -30 (undefined), null is returned.
     *  @param key Determines the new rank.
     *  @return the new split sub communicator
     */

    public Intracomm split( int color, int key ) throws MPIException
    {
        // allColourKeys holds one (colour, key) pair per rank: the colour at 2*r and the key at
        // 2*r+1.
        int colourKey[] = new int[ 2 ],
            allColourKeys[] = new int[ 2 * myGroup.size ],
            sameCount,
            s, r, pos,
            keys[], ranks[];
        int worldRank;

        colourKey[ 0 ] = color;

        colourKey[ 1 ] = key;

        // All processes in group have to call split().
        // The following is equivalent to a gather followed by a broadcast
        // from and to rank 0.
        allGather( colourKey, 0, colourKey.length, Datatype.INT,
                   allColourKeys, 0, colourKey.length, Datatype.INT );

        Group group;
        int myNewRank;

        // The undefined colour still calls getNewContexts with the same count as the other branch.
        // Rank 0 sends the context id to every member, and each member has to receive it.
        if( color == -30 ) {
            // Even if this process remains with no Group,
            // the system has to get it's next context
            // since this is a collective call.
            getNewContexts( myGroup.size );
            return null;
        } else {
            // Calculate size of the new communicator with same colour
            for( sameCount = 0, r = 0; r < myGroup.size; r++ )
                if( allColourKeys[ 2 * r ] == color ) sameCount++;

            // Arrays for world ranks
            // with same colours as myself.
            // Sorting according to key is done on the fly.
            ranks = new int[ sameCount ];
            keys  = new int[ sameCount ];

            // Insertion sort into keys and ranks. The search stops at the first strictly larger
            // key, so equal keys keep ascending old-rank order. Example: ranks 0, 1, 2 with keys
            // 5, 3, 5 give the order 1, 0, 2.
            for( pos = 0, r = 0; r < myGroup.size; r++ ) {
                if( allColourKeys[ 2 * r ] == color ) {
                    // The key parameter is reused here; this process's own key was already
                    // published through colourKey.
                    key = allColourKeys[ 2 * r + 1 ];
                    // ranks stores world ranks, which is what the new Group is built from.
                    worldRank = rank2WorldRank[ r ];

                    // Find place to store in ranks array according to key
                    for( s = 0; s < pos; s++ )
                        if( key < keys[ s ]) break;
                    // Shifts slots s..sameCount-2 up by one. Slots at or past pos hold no entries
                    // yet, so moving them loses nothing.
                    for( int t = sameCount - 2; t >= s; t-- ) {
                        keys [ t + 1 ] = keys [ t ];
                        ranks[ t + 1 ] = ranks[ t ];
                    }
                    keys [ s ] = key;
                    ranks[ s ] = worldRank;
                    pos++;
                }
            }

            // Determine new rank in same-coloured processes
            // Create the new Group.
            myNewRank = -1;

            // The position of this process's world rank in the sorted list becomes its new rank.
            for( r = 0; (myNewRank == -1) && (r < ranks.length); r++ ) {
                if( myGroup.rank2WorldRank[ myGroup.myRank ] == ranks[ r ] )
                    myNewRank = r;
            }

            group = new Group( ranks, myNewRank );

            // Determine the new context id: r becomes the rank in this group of the first
            // process of the new group.
            for( r = 0; rank2WorldRank[ r ] != ranks[ 0 ]; r++ );

            // Get N = myGroup.size context ids in a collective call and
            // add the rank of the first process of the new group.
            short contextId = (short)( getNewContexts( myGroup.size ) + r );

            // Every colour draws from the block of myGroup.size ids taken in one collective
            // getNewContexts call, then adds the rank in this group of its first member, which is
            // below myGroup.size. Colours have different first members, so they get different
            // offsets. Example: base 40 with groups led by ranks 0 and 3 gives contexts 40 and 43.
            // The sum is cut to a short.
            return new Intracomm( communicator,
                                  group,
                                  contextId);
        }
    }

    /**
     * Barrier synchronization. Collectively called on all processes in the
     * group of this Intracomm.
     *
     *  MPI_BARRIER:  Completes only after all processes in group have called it.
     */
    public void barrier() throws MPIException
    {
        // All local processes must arrive before the local root acts for its host. Non-roots then
        // wait in the second localBarrier until the inter-host exchange is done.
        localBarrier();

        // With one host the local barrier alone covers the whole group.
        if( numNodeGroups == 1 ) return;

        if( isLocalRoot() ) {


            // Only local roots run the inter-host part, using row 0 of the partner tables. The
            // sending dimension is the lowest set bit of the node group number, and all receiving
            // dimensions lie below it. So in this first pass each node group hears from all its
            // higher-numbered partners before it sends one byte towards node group 0.
            for( int dim = 0; dim < numNodeGroupDimensions; dim++ )
                if( logCommPartner[ 0 ][ dim ] != NO_PARTNER ) {
                    if( logCommPartnerDirection[ 0 ][ dim ] == TOWARDS_ROOT )
                        // real synchronization
                        send( barrierMsg,
                              MPIJ.BYTE,
                              logCommPartner[ 0 ][ dim ],
                              -2 );
                    else
                        recv( barrierMsg,
                              MPIJ.BYTE,
                              logCommPartner[ 0 ][ dim ],
                              -2,
                              bStatus );
                }

            // Second pass with every direction reversed: messages flow from node group 0 back out,
            // again with tag -2. The dimensions go from the highest down, so each node group hears
            // from the partner towards node group 0 before it releases its higher partners.
            for( int dim = numNodeGroupDimensions - 1; dim >= 0; dim-- )
                if( logCommPartner[ 0 ][ dim ] != NO_PARTNER ) {
                    if( logCommPartnerDirection[ 0 ][ dim ] == TOWARDS_ROOT )
                        recv( barrierMsg,
                              MPIJ.BYTE,
                              logCommPartner[ 0 ][ dim ],
                              -2,
                              bStatus );
                    else
                        // real synchronization
                        send( barrierMsg,
                              MPIJ.BYTE,
                              logCommPartner[ 0 ][ dim ],
                              -2);
                }
        }

        localBarrier();
    }

    /**
     * Broadcast a message from the process with rank "root" to all other processes
     * of the group.
     * Collectively called on all processes in the group of this Intracomm.
     * @param buf  Buffer array
     * @param offset  Initial offset in buffer
     * @param count  Number of items in buffer
     * @param type  Data type of each item in buffer
     * @param root  Rank of broadcast root
     */
    public void bcast( Object buf,
                       int    offset,
                       int    count,
                       Datatype type,
                       int    root ) throws MPIException
    {
        // Linear broadcast: the root sends to every other rank in rank order with tag -3, so the
        // root's cost grows with group size.
        if( myGroup.myRank == root ) {

            // send to all other processes
            for( int i = 0; i < myGroup.size; i++ )
                if( i != root )
                    send( buf, offset, count, type, i, -3 );

        } else
            recv( buf, offset, count, type, root, -3, icStatus );
    }

    /**
     * Each process sends the contents of its send buffer to the root process.
     * Collectively called on all processes in the group of this Intracomm.
     * Sent size and type of data must be identical on each node.
     * @param sendBuf  Function argument, send buffer array
     * @param sendOffset  Function argument, initial offset in send buffer
     * @param sendCount  Function argument, number of items to send
     * @param sendType  Function argument, data type of each item in send buffer
     * @param recvBuf  Result argument, receive buffer
     * @param recvOffset  Argument ignored for all but root process,
     *                    stating the offset when data is inserted into
     *                    receive buffer.
     * @param recvCount  Argument ignored for all but root process,
     *                   stating the number of items inserted.
     * @param recvType  Data type ignored for all but root process,
     *                  stating the data type of each item in receive buffer
     */
    public void gather( Object sendBuf,
                        int    sendOffset,
                        int    sendCount,
                        Datatype sendType,
                        Object recvBuf,
                        int    recvOffset,
                        int    recvCount,
                        Datatype recvType,
                        int    root ) throws MPIException
    {
        // The type check compares Datatype references, and only on the root. The root places rank
        // k's recvCount items at recvOffset + k*recvCount, and copies its own part from sendBuf
        // instead of messaging itself. sendCount is not used on the root. Example: recvCount 4
        // puts rank 2's items at recvOffset + 8.
        if( myGroup.myRank == root ) {
            if( sendType != recvType )
                throw new MPIException( "Diff. types not impl. for gather()" );


            int  chunk = recvCount, r = recvOffset;

            // receive from all other processes
            for( int k = 0; k < myGroup.size; k++, r += chunk )
                if( k != root )
                    recv( recvBuf,
                          r,
                          chunk,
                          recvType,
                          k,
                          -3,
                          icStatus );

                else
                    copyBuf( sendBuf,
                             sendOffset,
                             recvBuf,
                             r,
                             chunk );
            return;
        } else
            send( sendBuf,
                  sendOffset,
                  sendCount,
                  sendType,
                  root,
                  -3);
    }

    /**
     * Reverse of gather(). The root sends the sendCount items starting at sendOffset + k*sendCount
     * to rank k and copies its own part into recvBuf; other ranks receive recvCount items.
     * Example: sendCount 3 gives rank 2 the items from sendOffset + 6.
     */
    public void scatter( Object sendBuf,
                         int    sendOffset,
                         int    sendCount,
                         Datatype sendType,
                         Object recvBuf,
                         int    recvOffset,
                         int    recvCount,
                         Datatype recvType,
                         int    root) throws MPIException
    {
        if( myGroup.myRank == root ) {

            if( sendType != recvType )
                throw new MPIException( "Diff. types not impl. for scatter()" );

            // chunk is sendCount, so recvCount is not used on the root.
            int  chunk = sendCount;

            // send a chunk to each other process
            for( int k = 0, r = sendOffset; k < myGroup.size; k++, r += chunk )
                if( k != root )
                    send( sendBuf,
                          r,
                          chunk,
                          sendType,
                          k,
                          -3 );
                else
                    copyBuf( sendBuf,
                             r,
                             recvBuf,
                             recvOffset,
                             chunk );
            return;
        } else
            recv( recvBuf,
                  recvOffset,
                  recvCount,
                  recvType,
                  root,
                  -3,
                  icStatus );
    }

    /**
     * Similar to gather(), but all processes receive the result.
     * Collectively called on all processes in the group of this Intracomm.
     * Sent size and type of data must be identical on each node.
     * @param sendBuf  Function argument, send buffer array
     * @param sendOffset  Function argument, initial offset in send buffer
     * @param sendCount  Function argument, number of items to send
     * @param sendType  Function argument, data type of each item in send buffer
     * @param recvBuf  Result argument, receive buffer array
     * @param recvOffset  Result argument, initial offset in receive buffer
     * @param recvCount  Result argument, number of items inserted
     * @param recvType  Result argument, data type of each item in receive buffer
     */
    public void allGather( Object sendBuf,
                           int    sendOffset,
                           int    sendCount,
                           Datatype sendType,
                           Object recvBuf,
                           int    recvOffset,
                           int    recvCount,
                           Datatype recvType) throws MPIException
    {
        // Gather to rank 0, then broadcast the whole assembled block; recvCount is the per-rank
        // count. Example: 4 ranks with recvCount 2 broadcast 8 items from recvOffset.
        gather( sendBuf,
                sendOffset,
                sendCount,
                sendType,
                recvBuf,
                recvOffset,
                recvCount,
                recvType,
                0);

        bcast( recvBuf,
               recvOffset,
               recvCount * myGroup.size,
               recvType,
               0);
    }

    /**
     * All processes send data to and receive data from all other processes.
     *
     * Collectively called on all processes in the group of this Intracomm.
     * Sent/ received size and type of data must be identical on each node.
     * @param sendBuf   send buffer array
     * @param sendOffset  initial offset in send buffer
     * @param sendCount  number of items to send
     * @param sendType  data type of each item in send buffer
     * @param recvBuf   receive buffer array
     * @param recvOffset  first index of the first array's receive extent
     * @param recvCount  number of items to receive
     * @param recvType  data type of each item in receive buffer
     */
    public void allToAll( Object sendBuf,
                          int    sendOffset,
                          int    sendCount,
                          Datatype sendType,
                          Object recvBuf,
                          int    recvOffset,
                          int    recvCount,
                          Datatype recvType) throws MPIException
    {
        // One scatter per root rank. In round r, rank r scatters its own sendBuf from sendOffset,
        // and every process stores its part at recvOffset + recvCount*r. Example: recvCount 2 puts
        // rank 3's part at recvOffset + 6. All processes run the rounds in the same order.
        for( int rank = 0; rank < myGroup.size; rank++ )
            scatter( sendBuf,
                     sendOffset,
                     sendCount,
                     sendType,
                     recvBuf,
                     recvOffset + recvCount * rank,
                     recvCount,
                     recvType,
                     rank );
    }

    /**
     * Same as allToAll() but with variable extent of data items.
     *
     * @param sendBuf   send buffer array
     * @param sendCount  number of items to send to process[i]
     * @param sendDispls  First index of extent of data items to send to process[i]
     * @param sendType  data type of each item in send buffer
     * @param recvBuf   receive buffer array
     * @param recvCount  number of items to receive from process
     * @param recvDispls  First index of extent of data items to receive from process
     * @param recvType  data type of each item in receive buffer
     */
    public void allToAllv( Object sendBuf,
                           int    sendCount[],
                           int    sendDispls[],
                           Datatype sendType,
                           Object recvBuf,
                           int    recvCount[],
                           int    recvDispls[],
                           Datatype recvType) throws MPIException
    {
        // publish own send buffer and displacements to the local processes
        bufHolders1[ myGroup.myRank ].set( sendBuf, nodeGroups[ myNodeGroupNum ].length );
        // The own send buffer and displacements are published in this rank's holders, set for the
        // number of local processes, so local peers copy directly instead of exchanging messages.
        // The localBarrier makes every local process publish before any of them reads.
        bufHolders2[ myGroup.myRank ].set( sendDispls, nodeGroups[ myNodeGroupNum ].length );
        localBarrier();

        int k;
        Object remoteSendBuf  = null;
        // Requests exist only for non-local ranks; local entries stay null and are skipped when
        // waiting.
        Request[] sendReq = new Request[ myGroup.size ];
        Request[] recvReq = new Request[ myGroup.size ];
        int remoteDispls[];

        // Set up send and receive requests for non-local procs
        for( k = 0; k < myGroup.size; k++ )
            if( !communicator.isLocal( rank2WorldRank[ k ] )) {
                sendReq[ k ] = new Request();
                recvReq[ k ] = new Request();
            }

        // All non-local sends are started non-blocking before any receive is posted, so starting a
        // send never waits for the partner's receive.
        for( k = 0; k < myGroup.size; k++ ) {
            if( !communicator.isLocal( rank2WorldRank[ k ] ))
                isend( sendBuf,
                       sendDispls[ k ],
                       sendCount[ k ],
                       sendType,
                       k,
                       -3,
                       sendReq[ k ] );
        }

        for( k = 0; k < myGroup.size; k++ ) {
            if( !communicator.isLocal( rank2WorldRank[ k ] )) {
                irecv( recvBuf,
                       recvDispls[ k ],
                       recvCount[ k ],
                       recvType,
                       k,
                       -3,
                       recvReq[ k ] );
            } else {
                // copy directly from the send buffer of the local process
                remoteDispls  = (int[]) bufHolders2[ k ].get( myGroup.myRank );
                // remoteDispls[myRank] is where local rank k's data for this process starts in k's
                // send buffer; recvCount[k] items are copied from there.
                remoteSendBuf = bufHolders1[ k ].get( myGroup.myRank );


                // perform data copy
                copyBuf( remoteSendBuf,
                         remoteDispls[ myGroup.myRank ],
                         recvBuf,
                         recvDispls[ k ],
                         recvCount[ k ] );

                // release the buffers of the local process
                bufHolders1[ k ].release( myGroup.myRank );
                // Releasing tells rank k that this process is finished with its buffers.
                bufHolders2[ k ].release( myGroup.myRank );
            }
        }

        // wait until all local processes have copied from own buffers
        bufHolders1[ myGroup.myRank ].waitForRelease();

        // Both holders must be released before returning, because the caller may reuse sendBuf and
        // sendDispls once this method ends.
        bufHolders2[ myGroup.myRank ].waitForRelease();

        // Completes every non-local send and receive. icStatus is overwritten each time, so
        // afterwards it holds only the last status.
        for( k = 0; k < myGroup.size; k++ ) {
            if( sendReq[ k ] != null )
                sendReq[ k ].waitFor( icStatus );
            if( recvReq[ k ] != null )
                recvReq[ k ].waitFor( icStatus );
        }
    }

    /**
     * Similar to scatter().
     * Collectively called on all processes in the group of this Intracomm.
     * @param sendBuf  send buffer array
     * @param sendCounts  Integer array specifying the number of
     *                    elements to send to each process
     * @param displs  Integer array specifying the displacement relative to sendbuf from which
     *                to take the outgoing data for process 'i'
     * @param sendType  Send buffer's data type
     * @param recvBuf   receive buffer array
     * @param recvOffset  Initial offset in receive buffer
     * @param recvCount  Number of items in receive buffer
     * @param recvType  Receive buffer's data type
     */
    public void scatterv( Object sendBuf,
                          int    sendCounts[],
                          int    displs[],
                          Datatype sendType,
                          Object recvBuf,
                          int    recvOffset,
                          int    recvCount,
                          Datatype recvType,
                          int    root ) throws MPIException
    {
        // Lengths are checked on every rank before any message is sent, so all ranks throw
        // together.
        if( sendCounts.length != myGroup.size )
            throw new MPIException( "sendCounts.length != group size" );
        if( displs.length != myGroup.size )
            throw new MPIException( "displacements.length != group size" );

        // The root also sends its own piece to itself. Every rank, root included, then takes its
        // piece with the receive below.
        if( myGroup.myRank == root )
            for( int i = 0; i < myGroup.size; i++ )
                send( sendBuf, displs[ i ], sendCounts[ i ], sendType, i, -3 );

        recv( recvBuf, recvOffset, recvCount, recvType, root, -3, icStatus );
    }

    /**
     * Combine elements in input buffer of each process
     * using the reduce operation, and return the combined value in the output
     * buffer of the root process.
     * Collectively called on all processes in the group of this Intracomm.
     *
     * @param sendBuf   Buffer array
     * @param sendOffset
     * @param recvBuf  Receive buffer
     * @param recvOffset
     * @param count  Number of items in buffer
     * @param datatype  Data type of each item in buffer
     * @param op  Reduce operation (only predefines)
     * @param root  Rank of root process
     */
    public void reduce( Object  sendBuf,
                        int     sendOffset,
                        Object  recvBuf,
                        int     recvOffset,
                        int     count,
                        Datatype  datatype,
                        Op      op,
                        int     root ) throws MPIException
    {
        // When Op.commutative is set, the tree reduction goes straight to root. Otherwise it
        // reduces to rank 0, which forwards the result to any other root with tag -3.
        if( Op.commutative )
            commutativeReduce( sendBuf,
                               sendOffset,
                               recvBuf,
                               recvOffset,
                               count,
                               datatype,
                               op,
                               root );
        else {
            Status status = new Status();
            if( myGroup.size > 0 ) {
                commutativeReduce( sendBuf,
                                   sendOffset,
                                   recvBuf,
                                   recvOffset,
                                   count,
                                   datatype,
                                   op,
                                   0 );
                // With root 0 the result is already in place and nothing is sent.
                if( myGroup.myRank == 0 && root != 0 )
                    send( recvBuf,
                          recvOffset,
                          count,
                          datatype,
                          root,
                          -3);
                else
                    if( myGroup.myRank == root && root != 0 )
                        recv( recvBuf,
                              recvOffset,
                              count,
                              datatype,
                              0,
                              -3,
                              status );
            }
        }
    }

    /**
     * Binomial-tree reduction over ranks rotated so that root becomes 0. At step k, a process
     * whose low k bits are all zero does one of two things. If bit k is set, it sends its partial
     * result to the rank with bit k cleared, and mask then keeps it out of all later steps.
     * Otherwise it receives from the rank with bit k set, if that rank exists, and combines.
     * Example with 4 processes and root 0: step 0 sends 1 to 0 and 3 to 2, and step 1 sends 2 to
     * 0.
     */
    private void commutativeReduce( Object sendBuf,
                                    int    sendOffset,
                                    Object recvBuf,
                                    int    recvOffset,
                                    int    count,
                                    Datatype datatype,
                                    Op    op,
                                    int    root ) throws MPIException
    {
        // recvBuf is the first working buffer on every process, so its items at recvOffset are
        // overwritten on non-root ranks too. tmpBuf is created only at the first receive, so
        // processes that only send never allocate it.
        Object tmpBuf = null,
               curBuf = recvBuf,
               swapBuf;
        // tid and cid are the item offsets within tmpBuf and curBuf. They are swapped together
        // with the buffers.
        int tid = 0, cid = recvOffset, tmpOffset;

        // start with own data in the working buffer
        copyBuf( sendBuf, sendOffset, curBuf, cid, count );

        // calculate ranks shifted by root
        int mate,
            mask = 0,
            idShifted = id2ShiftedId( myGroup.myRank, root );
        // numDimensions is ceil(log2(size)); with 5 to 8 processes the loop runs 3 steps.
        for( int k = 0; k < numDimensions; k++ ) {
            if( (idShifted & mask) == 0 ) {
                if( (idShifted & (1 << k)) != 0 ) {
                    mate = idShifted ^ (1 << k);
                    if( mate < myGroup.size )
                        send( curBuf, cid, count, datatype,
                              shiftedId2Id( mate, root ), -3 );
                } else {
                    mate = idShifted ^ (1 << k);
                    if( mate < myGroup.size ) {
                        if( tmpBuf == null )
                            tmpBuf = createSameTypeBuf( sendBuf, count );

                        // Receives land at tid: 0 in the freshly created buffer, otherwise the
                        // offset of the buffer swapped out last.
                        recv( tmpBuf, tid, count, datatype,
                              shiftedId2Id( mate, root ), -3, icStatus );
                        op.apply( curBuf, cid, tmpBuf, tid, count, datatype );
                        // After combining, the buffer just received into becomes the working
                        // buffer, and the previous one takes the next receive. Later sends and the
                        // final copy read from the swapped-in buffer.
                        swapBuf   = curBuf; // swap buffers
                        tmpOffset = cid;
                        curBuf    = tmpBuf;
                        cid       = tid;
                        tmpBuf    = swapBuf;
                        tid       = tmpOffset;
                    }
                }
            }
            // mask collects bits 0..k, so from step k+1 on only processes whose low k+1 bits are
            // zero take part.
            mask ^= (1 << k);
        }

        // After an odd number of swaps the result lies in the temporary buffer at offset 0, so the
        // root copies it back. If curBuf is still recvBuf at recvOffset, the copy is onto itself
        // and changes nothing.
        if( myGroup.myRank == root )
            copyBuf( curBuf, cid, recvBuf, recvOffset, count );
    }

    /**
     * Like reduce but all processes receive the result.
     * Collectively called on all processes in the group of this Intracomm.
     *
     * @param sendBuf   Buffer array
     * @param sendOffset
     * @param recvBuf  Receive buffer
     * @param recvOffset
     * @param count  Number of items in buffer
     * @param type  Data type of each item in buffer
     * @param op    Reduce operation (only predefines)
     */
    public void allReduce( Object   sendBuf,
                           int      sendOffset,
                           Object   recvBuf,
                           int      recvOffset,
                           int      count,
                           Datatype type,
                           Op       op ) throws MPIException
    {
        // Reduce to rank 0, then broadcast from rank 0; recvBuf is written on every process.
        reduce( sendBuf,
                sendOffset,
                recvBuf,
                recvOffset,
                count,
                type,
                op,
                0);

        bcast( recvBuf,
               recvOffset,
               count,
               type,
               0);
    }

    /**
     *  Copy items from generic buf pointer
     */
    private void copyBuf( Object srcBuf,
                          int    srcOffset,
                          Object dstBuf,
                          int    dstOffset,
                          int    count ) throws MPIException
    {
        // Two-dimensional arrays are treated as one row-major sequence, so offsets and count are
        // in items, not rows. Row lengths come from row 0 of each array, and every row is taken to
        // have that length. An empty outer array fails at src[0], and rows of length zero make the
        // % below throw ArithmeticException.
        if( srcBuf instanceof Object[] ) {
            int i;

            // determine array size from the first array;
            // all arrays are assumed to have the same length
            Object src[]      = (Object[])srcBuf,
                   dst[]      = (Object[])dstBuf;

            int length, // number of whole arrays to copy
                srcSize,
                dstSize,
                srcLast, dstLast, // indices of the current arrays
                srcDrop, dstDrop; // positions within the current arrays

            // The source element type picks the branch. dstBuf is cast to the same type, so a
            // different destination type throws ClassCastException.
            if( srcBuf instanceof double[][] ) {
                srcSize = ((double[])src[ 0 ]).length;
                dstSize = ((double[])dst[ 0 ]).length;
            } else
                if( srcBuf instanceof float[][] ) {
                    srcSize = ((float[])src[ 0 ]).length;
                    dstSize = ((float[])dst[ 0 ]).length;
                } else
                    if( srcBuf instanceof long[][] ) {
                        srcSize = ((long[])src[ 0 ]).length;
                        dstSize = ((long[])dst[ 0 ]).length;
                    } else
                        if( srcBuf instanceof int[][] ) {
                            srcSize = ((int[])src[ 0 ]).length;
                            dstSize = ((int[])dst[ 0 ]).length;
                        } else
                            if( srcBuf instanceof short[][] ) {
                                srcSize = ((short[])src[ 0 ]).length;
                                dstSize = ((short[])dst[ 0 ]).length;
                            } else
                                if( srcBuf instanceof char[][] ) {
                                    srcSize = ((char[])src[ 0 ]).length;
                                    dstSize = ((char[])dst[ 0 ]).length;
                                } else
                                    if( srcBuf instanceof byte[][] ) {
                                        srcSize = ((byte[])src[ 0 ]).length;
                                        dstSize = ((byte[])dst[ 0 ]).length;
                                    } else
                                        if( srcBuf instanceof boolean[][] ) {
                                            srcSize = ((boolean[])src[ 0 ]).length;
                                            dstSize = ((boolean[])dst[ 0 ]).length;
                                       } else
                                            throw new MPIException( "Intracomm.copyBuf() doesn't handle" +
                                                                    " generic 0bjects yet" );
            // Fast path when both arrays have the same row length and the offsets and count fall
            // on row boundaries: whole rows are copied. Example: rows of 4 with srcOffset 8,
            // dstOffset 4 and count 12 copy source rows 2..4 to destination rows 1..3.
            if( (srcSize == dstSize)
                  && (srcOffset % srcSize == 0)
                  && (dstOffset % dstSize == 0)
                  && (count % srcSize == 0) ) {
                srcLast = srcOffset / srcSize;
                dstLast = dstOffset / dstSize;
                length  = count / srcSize;

                // Warning: if new types are added here,
                // do the same in below item-by-item copy
                if( srcBuf instanceof double[][] )
                    for( i = 0; i < length; i++ )
                        System.arraycopy( (double[])src[ srcLast + i ], 0,
                                          (double[])dst[ dstLast + i ], 0, srcSize );
                else
                    if( srcBuf instanceof float[][] )
                        for( i = 0; i < length; i++ )
                            System.arraycopy( (float[])src[ srcLast + i ], 0,
                                              (float[])dst[ dstLast + i ], 0, srcSize );
                    else
                        if( srcBuf instanceof long[][] )
                            for( i = 0; i < length; i++ )
                                System.arraycopy( (long[])src[ srcLast + i ], 0,
                                                  (long[])dst[ dstLast + i ], 0, srcSize );
                        else
                            if( srcBuf instanceof int[][] )
                                for( i = 0; i < length; i++ )
                                    System.arraycopy( (int[])src[ srcLast + i ], 0,
                                                      (int[])dst[ dstLast + i ], 0, srcSize );
                            else
                                if( srcBuf instanceof short[][] )
                                    for( i = 0; i < length; i++ )
                                        System.arraycopy( (short[])src[ srcLast + i ], 0,
                                                          (short[])dst[ dstLast + i ], 0, srcSize );
                                else
                                    if( srcBuf instanceof char[][] )
                                        for( i = 0; i < length; i++ )
                                            System.arraycopy( (char[])src[ srcLast + i ], 0,
                                                              (char[])dst[ dstLast + i ], 0, srcSize );
                                    else
                                        if( srcBuf instanceof byte[][] )
                                            for( i = 0; i < length; i++ )
                                                System.arraycopy( (byte[])src[ srcLast + i ], 0,
                                                                  (byte[])dst[ dstLast + i ], 0, srcSize );
                                        else
                                            if( srcBuf instanceof boolean[][] )
                                                for( i = 0; i < length; i++ )
                                                    System.arraycopy( (boolean[])src[ srcLast + i ], 0,
                                                                      (boolean[])dst[ dstLast + i ], 0, srcSize );
                                            else
                                                throw new MPIException( "Intracomm.copyBuf() doesn't handle" +
                                                                        " generic 0bjects yet" );
                return;
            }

            // differing array extents: copy item by item
            srcLast = srcOffset / srcSize;
            // Otherwise a (row, column) cursor is walked per array. Example: row length 4 and
            // offset 6 start at row 1, column 2, and the cursor moves to the next row after column
            // 3.
            dstLast = dstOffset / dstSize;
            srcDrop = srcOffset % srcSize;
            dstDrop = dstOffset % dstSize;

            if( srcBuf instanceof double[][] )
                for( i = 0; i < count; i++ ) {
                    ((double[][])dst)[ dstLast ][ dstDrop ]
                          = ((double[][])src)[ srcLast ][ srcDrop ];

                    if( ++srcDrop >= srcSize ) {
                        srcDrop = 0;
                        srcLast++;
                    }

                    if( ++dstDrop >= dstSize ) {
                        dstDrop = 0;
                        dstLast++;
                    }
                }
            else
                if( srcBuf instanceof float[][] )
                    for( i = 0; i < count; i++ ) {
                        ((float[][])dst)[ dstLast ][ dstDrop ]
                              = ((float[][])src)[ srcLast ][ srcDrop ];

                        if( ++srcDrop >= srcSize ) {
                            srcDrop = 0;
                            srcLast++;
                        }

                        if( ++dstDrop >= dstSize ) {
                            dstDrop = 0;
                            dstLast++;
                        }
                    }
                else
                    if( srcBuf instanceof long[][] )
                        for( i = 0; i < count; i++ ) {
                            ((long[][])dst)[ dstLast ][ dstDrop ]
                                  = ((long[][])src)[ srcLast ][ srcDrop ];

                            if( ++srcDrop >= srcSize ) {
                                srcDrop = 0;
                                srcLast++;
                            }

                            if( ++dstDrop >= dstSize ) {
                                dstDrop = 0;
                                dstLast++;
                            }
                        }
                    else
                        if( srcBuf instanceof int[][] )
                            for( i = 0; i < count; i++ ) {
                                ((int[][])dst)[ dstLast ][ dstDrop ]
                                      = ((int[][])src)[ srcLast ][ srcDrop ];

                                if( ++srcDrop >= srcSize ) {
                                    srcDrop = 0;
                                    srcLast++;
                                }

                                if( ++dstDrop >= dstSize ) {
                                    dstDrop = 0;
                                    dstLast++;
                                }
                            }
                        else
                            if( srcBuf instanceof short[][] ) {
                                for( i = 0; i < count; i++ ) {
                                    ((short[][])dst)[ dstLast ][ dstDrop ]
                                          = ((short[][])src)[ srcLast ][ srcDrop ];

                                    if( ++srcDrop >= srcSize ) {
                                        srcDrop = 0;
                                        srcLast++;
                                    }

                                    if( ++dstDrop >= dstSize ) {
                                        dstDrop = 0;
                                        dstLast++;
                                    }
                                }
                            } else
                                if( srcBuf instanceof char[][] )
                                    for( i = 0; i < count; i++ ) {
                                        ((char[][])dst)[ dstLast ][ dstDrop ]
                                              = ((char[][])src)[ srcLast ][ srcDrop ];

                                        if( ++srcDrop >= srcSize ) {
                                            srcDrop = 0;
                                            srcLast++;
                                        }

                                        if( ++dstDrop >= dstSize ) {
                                            dstDrop = 0;
                                            dstLast++;
                                        }
                                    }
                                else
                                    if( srcBuf instanceof byte[][] )
                                        for( i = 0; i < count; i++ ) {
                                            ((byte[][])dst)[ dstLast ][ dstDrop ]
                                                  = ((byte[][])src)[ srcLast ][ srcDrop ];

                                            if( ++srcDrop >= srcSize ) {
                                                srcDrop = 0;
                                                srcLast++;
                                            }

                                            if( ++dstDrop >= dstSize ) {
                                                dstDrop = 0;
                                                dstLast++;
                                            }
                                        }
                                    else
                                        if( srcBuf instanceof boolean[][] )
                                            for( i = 0; i < count; i++ ) {
                                                ((boolean[][])dst)[ dstLast ][ dstDrop ]
                                                      = ((boolean[][])src)[ srcLast ][ srcDrop ];

                                                if( ++srcDrop >= srcSize ) {
                                                    srcDrop = 0;
                                                    srcLast++;
                                                }

                                                if( ++dstDrop >= dstSize ) {
                                                    dstDrop = 0;
                                                    dstLast++;
                                                }
                                            }
                                        else
                                            throw new MPIException( "Intracomm.copyBuf() doesn't handle" +
                                                                    " generic 0bjects yet" );
        } else
            if( srcBuf instanceof double[] )
                System.arraycopy( (double[])srcBuf, srcOffset, (double[])dstBuf, dstOffset, count );
            else
                if( srcBuf instanceof float[] )
                    System.arraycopy( (float[])srcBuf, srcOffset, (float[])dstBuf, dstOffset, count );
                else
                    if( srcBuf instanceof long[] )
                        System.arraycopy( (long[])srcBuf, srcOffset, (long[])dstBuf, dstOffset, count );
                    else
                        if( srcBuf instanceof int[] )
                            System.arraycopy( (int[])srcBuf, srcOffset, (int[])dstBuf, dstOffset, count );
                        else
                            if( srcBuf instanceof short[] )
                                System.arraycopy( (short[])srcBuf, srcOffset, (short[])dstBuf, dstOffset, count );
                            else
                                if( srcBuf instanceof char[] )
                                    System.arraycopy( (char[])srcBuf, srcOffset, (char[])dstBuf, dstOffset, count );
                                else
                                    if( srcBuf instanceof byte[] )
                                        System.arraycopy( (byte[])srcBuf, srcOffset, (byte[])dstBuf, dstOffset, count );
                                    else
                                        if( srcBuf instanceof boolean[] )
                                            System.arraycopy( (boolean[])srcBuf, srcOffset, (boolean[])dstBuf, dstOffset, count );
                                        else
                                            throw new MPIException( "Intracomm.copyBuf() doesn't handle" +
                                                                    " generic 0bjects yet" );
    }

    /**
     *  Create a buffer of the same type as the template buffer.
     *  For one-dimensional buffers the new buffer has the given size,
     *  for two-dimensional buffers the extent of the template.
     */
    private Object createSameTypeBuf( Object buf, int size ) throws MPIException
    {
        Object newSharedBuf;

        // For one-dimensional buffers, size is the item count. For two-dimensional ones size is
        // ignored: the result has as many rows as the template, each as long as the template's row
        // 0.
        if( !(buf instanceof Object[]) ) {
            if( buf instanceof double[] )
                newSharedBuf = new double[ size ];
            else
                if( buf instanceof float[] )
                    newSharedBuf = new float[ size ];
                else
                    if( buf instanceof long[] )
                        newSharedBuf = new long[ size ];
                    else
                        if( buf instanceof int[] )
                            newSharedBuf = new int[ size ];
                        else
                            if( buf instanceof short[] )
                                newSharedBuf = new short[ size ];
                            else
                                if( buf instanceof char[] )
                                    newSharedBuf = new char[ size ];
                                else
                                    if( buf instanceof byte[] )
                                        newSharedBuf = new byte[ size ];
                                    else
                                        if( buf instanceof boolean[] )
                                            newSharedBuf = new boolean[ size ];
                                        else
                                            throw new MPIException( "Intracomm.dupBuf() doesn't handle" +
                                                                    " generic 0bjects yet" );
        } else {
            // determine array size
            Object buf1[] = (Object[])buf;
            int count, length;

            if( buf instanceof double[][] ) {
                count  = buf1.length;
                length = ((double[])buf1[ 0 ]).length;

                newSharedBuf = new double[ count ][ length ];
            } else
                if( buf instanceof float[][] ) {
                    count  = buf1.length;
                    length = ((float[])buf1[ 0 ]).length;

                    newSharedBuf = new float[ count ][ length ];
                } else
                    if( buf instanceof long[][] ) {
                        count  = buf1.length;
                        length = ((long[])buf1[ 0 ]).length;

                        newSharedBuf = new long[ count ][ length ];
                    } else
                        if( buf instanceof int[][] ) {
                            count  = buf1.length;
                            length = ((int[])buf1[ 0 ]).length;

                            newSharedBuf = new int[ count ][ length ];
                        } else
                            if( buf instanceof short[][] ) {
                                count  = buf1.length;
                                length = ((short[])buf1[ 0 ]).length;

                                newSharedBuf = new short[ count ][ length ];
                            } else
                                if( buf instanceof char[][] ) {
                                    count  = buf1.length;
                                    length = ((char[])buf1[ 0 ]).length;

                                    newSharedBuf = new char[ count ][ length ];
                                } else
                                    if( buf instanceof byte[][] ) {
                                        count  = buf1.length;
                                        length = ((byte[])buf1[ 0 ]).length;

                                        newSharedBuf = new byte[ count ][ length ];
                                    } else
                                        if( buf instanceof boolean[][] ) {
                                            count  = buf1.length;
                                            length = ((boolean[])buf1[ 0 ]).length;

                                            newSharedBuf = new boolean[ count ][ length ];
                                       } else
                                            throw new MPIException( "Intracomm.dupBuf() doesn't handle" +
                                                                    " generic 0bjects yet" );
        }

        return newSharedBuf;
    }

    // Arithmetics fixed with rank and root
    private int id2ShiftedId( int rank, int root )
    {
        // Rotates ranks so that root maps to 0, keeping results in [0, size) for inputs in that
        // range. Example with size 5 and root 3: rank 1 maps to 3 and rank 4 maps to 1.
        rank -= root;
        if( rank < 0 ) rank += myGroup.size;
        return rank;
    }

    private int shiftedId2Id( int shiftedId, int root )
    {
        // Inverse of id2ShiftedId. With size 5 and root 3, shifted id 3 maps back to rank 1.
        shiftedId += root;
        if( shiftedId >= myGroup.size ) shiftedId -= myGroup.size;
        return shiftedId;
    }


    /**
     *  Group the processes of this Intracomm by host.
     *  Node groups are ordered by the rank of their lowest ranked
     *  process, and each node group lists its processes in ascending rank.
     */

    private void createHostGroups()
    {
        // Hosts are listed in order of first appearance by rank. So node group 0 holds rank 0, and
        // every nodeGroups[i][0] is the lowest rank on that host. Host names must be equal strings
        // to count as one host.
        Vector hosts = new Vector();
        int i, j, k;

        // Determine different hosts
        for( i = 0; i < myGroup.size; i++ )
            if( !hosts.contains( hostname( i )) )
                hosts.addElement( hostname( i ));

        numNodeGroups     = hosts.size();
        nodeGroups        = new int[ numNodeGroups ][];
        // ceil(log2): 5 node groups give 3 dimensions.
        numNodeGroupDimensions = logBase2( numNodeGroups - 1 ) + 1;

        // for each host, collect the local ranks
        for( i = 0; i < numNodeGroups; i++ ) {
            // Determine entries for nodeGroups[i]
            for( j = 0, k = 0; k < myGroup.size; k++ )
                if( hostname( k ).equals((String)hosts.elementAt( i )) )
                    j++;

            // The first pass counts this host's ranks to size the row; the second fills it in
            // ascending rank.
            nodeGroups[ i ] = new int[ j ];

            // Assign entries to nodeGroups[i]
            for( j = 0, k = 0; k < myGroup.size; k++ )
                if( hostname( k ).equals((String)hosts.elementAt( i ))) {
                    nodeGroups[ i ][ j++ ] = k;
                    if( myGroup.myRank == k )
                        myNodeGroupNum = i;
                }
        }
    }

    /**
     * num is a rank in this group; it is mapped to a world rank before the lookup.
     */
    private String hostname( int num )
    {
        return communicator.getHostname( rank2WorldRank[ num ]);
    }

    private boolean isLocal( int num )
    {
        return communicator.isLocal( rank2WorldRank[ num ]);
    }

    private boolean sameHost( int rank1, int rank2 )
    {
        return communicator.getHostname( rank2WorldRank[ rank1 ])
                 .equals( communicator.getHostname( rank2WorldRank[ rank2 ]));
    }

    /**
     *  Initialise the communication partners of the
     *  inter-node log-comm patterns (local roots only).
     */
    private void initLogComm()
    {
        int k, mate;

        // Only local roots fill the partner tables. On other processes they stay null, and
        // barrier() reads them only on local roots.
        if( isLocalRoot() ) {
            int mask;

            // logically complete graph to all node groups
            logAllCommPartner =  new int[ numNodeGroupDimensions ];
            logCommPartner = new int[ numNodeGroups ][];
            logCommPartnerDirection = new int[ numNodeGroups ][];

            // The dimension-k partner is the node group whose number differs in bit k, represented
            // by its lowest rank. It is NO_PARTNER when that number is not below numNodeGroups.
            // Example with 3 node groups: group 1's dimension-0 partner is group 0.
            for( mask = 1, k = 0; k < numNodeGroupDimensions; k++, mask <<= 1 )
                if( (mate = myNodeGroupNum ^ mask) < numNodeGroups )
                    logAllCommPartner[ k ] = nodeGroups[ mate ][ 0 ];
                else
                    logAllCommPartner[ k ] = NO_PARTNER;

            // logically communicate through cube to node group 0

            initRootedLogComm( 0 );
        }
    }

    /**
     * Fills row SrcNodeIndex of the partner tables with a binomial tree over node group numbers,
     * directed towards node group 0.
     */
    private void initRootedLogComm( int SrcNodeIndex )
    {
        int mask, k, j, m;

        logCommPartner[ SrcNodeIndex ]          = new int[ numNodeGroupDimensions ];
        logCommPartnerDirection[ SrcNodeIndex ] = new int[ numNodeGroupDimensions ];

        for( mask = 1, k = 0, m = 0; k < numNodeGroupDimensions; k++ ) {
            j = myNodeGroupNum ^ mask;
            // m holds the bits below k. The two groups of a pair differ only in bit k, so both
            // tests agree: they pair in dimension k only when those low bits are all zero. The
            // lower-numbered side is nearer node group 0. Example with 4 groups: dimension 0 pairs
            // 1 with 0 and 3 with 2. Dimension 1 pairs 2 with 0, and groups 3 and 1 have no
            // partner there.
            if( j < numNodeGroups
                  && ((myNodeGroupNum & m) == 0 || (j & m) == 0) ) {
                logCommPartner[ SrcNodeIndex ][ k ] = nodeGroups[ j ][ 0 ];
                if( j < myNodeGroupNum ) // reverse roles of node group
                    logCommPartnerDirection[ SrcNodeIndex ][ k ] = TOWARDS_ROOT;
                else
                    logCommPartnerDirection[ SrcNodeIndex ][ k ] = AWAY_FROM_ROOT;
            } else {
                // NO_PARTNER (-1) in the direction table differs from both TOWARDS_ROOT and
                // AWAY_FROM_ROOT. barrier() checks the partner table before the direction.
                logCommPartner[ SrcNodeIndex ][ k ]          = NO_PARTNER;
                logCommPartnerDirection[ SrcNodeIndex ][ k ] = NO_PARTNER;
            }

            mask <<= 1;
            m |= (1 << k);
        }
    }

    // Log2 for integer
    private int logBase2( int num )
    {
        // Floor of log2, found by counting shifts until nothing is left: 1 gives 0, 6 gives 2, 8
        // gives 3, and 0 also gives 0. The unsigned shift makes a negative argument end the loop
        // too.
        for( int i = 0; ; i++ )
            if( (num >>>= 1) == 0 )
                return i;
    }

    /**
     *  Get shared memory for all processes on this node/ IP
     */
    private void initSharedMemComm()
    {
        // allocate shared resources between all processes on this node.
        int k;
        // Keyed on the context id, so communicators with different contexts get different shared
        // arrays. The table is static, so only processes sharing this class's static state can
        // meet here.
        Integer hashKey = new Integer( context );

        // createHostGroups must run first, because numLocalProcs, isLocalRoot() and the holder
        // count all read nodeGroups and myNodeGroupNum.
        createHostGroups(); // distribute nodeGroups and myNodeGroupNum

        numLocalProcs = nodeGroups[ myNodeGroupNum ].length;

        // The local root builds the shared arrays, and the other local processes take the very
        // same objects. The slot order 0..7 in deviceBuf must match the unpacking below.
        if( isLocalRoot() ) {

            // allocate resources shared by all processes in myGroup
            // that are on the same host
            Object deviceBuf[] = new Object[ 8 ];

            sharedBuf1 = new Object[ myGroup.size ];
            sharedBuf2 = new Object[ myGroup.size ];
            sharedBuf3 = new Object[ myGroup.size ];
            deviceBuf[ 0 ] = sharedBuf1;
            deviceBuf[ 1 ] = sharedBuf2;
            deviceBuf[ 2 ] = sharedBuf3;

            localBarrierCount = new int[ 1 ];
            deviceBuf[ 3 ]    = localBarrierCount;

            phase = new int[ 1 ];
            deviceBuf[ 4 ]    = phase;

            bufHolders1 = new BufferHolder[ myGroup.size ];
            bufHolders2 = new BufferHolder[ myGroup.size ];
            bufHolders3 = new BufferHolder[ myGroup.size ];
            for( k = 0; k < bufHolders1.length; k++ ) {
                // One holder per group rank, each read by children named by their group rank.
                bufHolders1[ k ] = new BufferHolder( bufHolders1.length );
                bufHolders2[ k ] = new BufferHolder( bufHolders1.length );
                bufHolders3[ k ] = new BufferHolder( bufHolders1.length );
            }
            deviceBuf[ 5 ] = bufHolders1;
            deviceBuf[ 6 ] = bufHolders2;
            deviceBuf[ 7 ] = bufHolders3;

            // make accessible by all processes that have the same context
            synchronized( sharedBufHash ) {
                // notifyAll also wakes processes waiting for other keys; they re-check and wait
                // again. Non-roots call localBarrier only after taking deviceBuf, so once the
                // root's localBarrier returns, the entry can be removed.
                sharedBufHash.put( hashKey, deviceBuf );
                sharedBufHash.notifyAll();
            }

            // make sure that all local processes have retrieved the data
            localBarrier();

            // no data waiting anymore
            sharedBufHash.remove( hashKey );
        } else { // receive the deviceBuffer from root
            Object deviceBuf[];

            synchronized( sharedBufHash ) {
                // Loops until the root's entry appears; wakeups for other keys, spurious wakeups
                // and swallowed interrupts only lead to a re-check. wait() releases the table's
                // monitor so the root can put its entry.
                do {
                    deviceBuf = (Object[])sharedBufHash.get( hashKey );
                    if( deviceBuf == null ) {
                        try {
                            sharedBufHash.wait();
                        } catch( InterruptedException e ) {}
                    }
                } while( deviceBuf == null );
            }

            sharedBuf1      = (Object[])deviceBuf[ 0 ];
            sharedBuf2      = (Object[])deviceBuf[ 1 ];
            sharedBuf3      = (Object[])deviceBuf[ 2 ];
            localBarrierCount = (int[])deviceBuf[ 3 ];
            phase           = (int[])deviceBuf[ 4 ];

            bufHolders1 = (BufferHolder[])deviceBuf[ 5 ];
            bufHolders2 = (BufferHolder[])deviceBuf[ 6 ];
            bufHolders3 = (BufferHolder[])deviceBuf[ 7 ];

            // Matches the root's localBarrier, after which the root removes the table entry.
            localBarrier();

        }
    }

    /**
     *  Returns true if this process is the lowest ranked process on its host.
     */
    private boolean isLocalRoot()
    {
        // nodeGroups rows are in ascending rank, so entry 0 is the lowest rank on this host.
        return nodeGroups[ myNodeGroupNum ][ 0 ] == myGroup.myRank;
    }
    /**
     *  Barrier among the processes of this group on the local host.
     *  Runs in two phases so that a process leaving the barrier cannot
     *  be confused with a process entering the next one.
     */
    private void localBarrier()
    {
        // wait until all local process have reached this barrier
        if( isLocalRoot() ) {
            // All counting and phase changes happen under the monitor of localBarrierCount, the
            // same object for every local process (deviceBuf slot 3). wait() releases the monitor
            // so others can get in. The root counts itself, so with one local process neither wait
            // loop blocks.
            synchronized( localBarrierCount ) {
                // The root counts itself in before opening phase 1.
                localBarrierCount[ 0 ] = 1;

                // let the other local processes enter
                phase[ 0 ] = 1;
                localBarrierCount.notifyAll();

                while( localBarrierCount[ 0 ] < numLocalProcs )
                    try {
                        localBarrierCount.wait();
                    } catch( InterruptedException e ) {}

                // all local processes are inside the barrier
                phase[ 0 ] = 2;
                // The count restarts at 1 to count processes leaving. The root returns only after
                // every local process has left. Otherwise it could enter the next barrier and set
                // phase back to 1 before a slow process saw phase 2, and that process would then
                // wait forever.
                localBarrierCount[ 0 ] = 1;
                localBarrierCount.notifyAll();

                // wait until all local processes have left
                while( localBarrierCount[ 0 ] < numLocalProcs )
                    try {
                        localBarrierCount.wait();
                    } catch( InterruptedException e ) {}

                // Phase 3 marks a finished barrier that neither wait loop accepts, so a process
                // re-entering early waits for the root's next phase 1.
                phase[ 0 ] = 3;
            }
        } else {
            // A non-root process counts itself in on phase 1 and out on phase 2. Each wait sits in
            // a loop, so spurious wakeups, swallowed interrupts and notifyAll calls meant for the
            // other phase only re-check the phase.
            synchronized( localBarrierCount ) {
                // wait for phase 1
                while( phase[ 0 ] != 1 )
                    try {
                        localBarrierCount.wait();
                    } catch( InterruptedException e ) {}

                // go into barrier
                localBarrierCount[ 0 ]++;
                localBarrierCount.notifyAll();

                // wait for phase 2
                while( phase[ 0 ] != 2 )
                    try {
                        localBarrierCount.wait();
                    } catch( InterruptedException e ) {}

                // leave barrier
                localBarrierCount[ 0 ]++;
                localBarrierCount.notifyAll();
            }
        }
    }

    /**
     *  Creates an intracommunicator for the given group and context,
     *  setting up the shared memory and the inter-node communication pattern.
     */
    Intracomm( Communicator owner,
               Group group,
               short contextId )
    {
        // Construction is collective among local processes: initSharedMemComm blocks in
        // localBarrier until every local process of the group has constructed its Intracomm with
        // this context.
        super( owner, group, contextId );
        numDimensions = logBase2( group.size - 1 ) + 1;
        bStatus       = new Status();
        icStatus      = new Status();
        barrierMsg    = new byte[ 1 ];

        // Find lowest ranked local process
        for( int i = 0; i < group.size; i++ )
            if( owner.isLocal( rank2WorldRank[ i ])) {
                lowestRankedLocalProc = i;
                break;
            }
        initSharedMemComm();
        // initLogComm reads nodeGroups and myNodeGroupNum, so it must follow initSharedMemComm.
        initLogComm();
    }
}
