/*
 * Server-side dispatcher for remote calls on a ConfigManagerImpl. dispatch receives a call plus
 * either an operation number or a method hash, and resolves them to one of twenty-three
 * operations. For each operation it reads the arguments from the call's input stream in a fixed
 * order, releases that stream, calls the matching implementation method, then opens the result
 * stream and writes any return value. The static operations table lists the signatures in
 * operation-number order, and getOperations hands out a copy of it. Read failures become
 * UnmarshalException and write failures become MarshalException.
 */
package dogma.djm;

import dogma.djm.resource.NodeContract;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Vector;

/**
 * Holds no instance state: the signature table and interface hash are static, so every instance
 * behaves the same.
 */
public final class ConfigManagerImpl_Skel implements Skeleton {

  // Constructor
  public ConfigManagerImpl_Skel() {
  }

  /**
   * Resolves the operation number, checks it against the hash, then runs one case. The remote
   * object must be a ConfigManagerImpl, or the cast below throws ClassCastException. Exceptions
   * thrown by the implementation method itself are not caught here. They leave dispatch unchanged,
   * after the input stream has been released and before any result stream is opened.
   */
  public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
    // A negative operation number means the method is identified by its hash
    if (opnum < 0) {
      // Each accepted hash selects the operation number equal to its signature's index in the
      // operations array; for example, hash 7877250659563407735L selects 0, the addHttpServerAlias
      // entry. Adding or reordering operations means updating this chain, the switch and the array
      // together.
      if (hash == 7877250659563407735L) {
        opnum = 0;
      } else if (hash == -2330206049486929375L) {
        opnum = 1;
      } else if (hash == 168571950905313778L) {
        opnum = 2;
      } else if (hash == -2993137107308907926L) {
        opnum = 3;
      } else if (hash == -2317213772927571937L) {
        opnum = 4;
      } else if (hash == -2793321621455848809L) {
        opnum = 5;
      } else if (hash == -2481518004581586495L) {
        opnum = 6;
      } else if (hash == 8249282911196017017L) {
        opnum = 7;
      } else if (hash == -9007001240831099291L) {
        opnum = 8;
      } else if (hash == -495041693684791416L) {
        opnum = 9;
      } else if (hash == 409982133385491675L) {
        opnum = 10;
      } else if (hash == 3876492797840145167L) {
        opnum = 11;
      } else if (hash == 6914367941495037190L) {
        opnum = 12;
      } else if (hash == 8707491056410231340L) {
        opnum = 13;
      } else if (hash == -4120248357477717445L) {
        opnum = 14;
      } else if (hash == -4279621907633717138L) {
        opnum = 15;
      } else if (hash == 8683189935849286700L) {
        opnum = 16;
      } else if (hash == -2918983890092800956L) {
        opnum = 17;
      } else if (hash == -6652311813281688588L) {
        opnum = 18;
      } else if (hash == 3386301827079276373L) {
        opnum = 19;
      } else if (hash == -1730532462754375797L) {
        opnum = 20;
      } else if (hash == -3822874174298107997L) {
        opnum = 21;
      } else {
        // The last hash is tested negatively, so any hash the chain does not match throws here and
        // a negative number never reaches the switch.
        if (hash != -1660322954481774523L) {
          throw new UnmarshalException("invalid method hash");
        }

        opnum = 22;
      }
    } else if (hash != interfaceHash) {
      // With a non-negative operation number, the hash must instead equal the whole-interface
      // value in interfaceHash, so a caller built against a different set of signatures is
      // rejected before any argument is read.
      throw new SkeletonMismatchException("interface hash mismatch");
    }

    // Cast once so every case can call the implementation's methods directly.
    ConfigManagerImpl impl = (ConfigManagerImpl)remote;
    switch(opnum) {
      // Arguments are read in the order the caller wrote them. Reading them in another order, or
      // with another read method, puts the stream out of step and corrupts every later value.
      case 0:
        String aliasArg0;
        String aliasArg1;
        String aliasArg2;
        try {
          ObjectInput in = call.getInputStream();
          aliasArg0 = (String)in.readObject();
          aliasArg1 = (String)in.readObject();
          aliasArg2 = (String)in.readObject();
        } catch (IOException e) {
          // I/O failures and unknown classes met while reading are wrapped the same way, keeping
          // the cause.
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          // Released in finally so the input stream is freed whether the reads succeed, fail or
          // hit a bad cast.
          call.releaseInputStream();
        }

        // Called only after the input stream is released, with all arguments already read into
        // locals.
        impl.addHttpServerAlias(aliasArg0, aliasArg1, aliasArg2);

        try {
          // getResultStream(true) signals a normal return. Void operations still open it, so the
          // reply is an empty normal return rather than nothing.
          call.getResultStream(true);
          // The break sits inside the try. If opening the stream fails, the catch throws
          // MarshalException instead, so control never falls into the next case.
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 1:
        Object addMessageArg0;
        Object addMessageArg1;
        Object addMessageArg2;
        try {
          ObjectInput in = call.getInputStream();
          addMessageArg0 = in.readObject();
          addMessageArg1 = in.readObject();
          addMessageArg2 = in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.addMessage(addMessageArg0, addMessageArg1, addMessageArg2);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 2:
        ConfigManager addToJobManager;
        JobAttrib addToJobAttrib;
        int addToJobValue;
        try {
          ObjectInput in = call.getInputStream();
          // If the serialized object has another class, this cast throws ClassCastException, which
          // is neither caught nor wrapped; the finally block still releases the stream.
          addToJobManager = (ConfigManager)in.readObject();
          addToJobAttrib = (JobAttrib)in.readObject();
          // The int argument is a primitive, read with readInt rather than readObject. It must
          // come third, after the manager and the attribute.
          addToJobValue = in.readInt();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        int addToJobResult = impl.addToJob(addToJobManager, addToJobAttrib, addToJobValue);

        try {
          // addToJob returns an int, written as a primitive on the result stream.
          call.getResultStream(true).writeInt(addToJobResult);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 3:
        JobAttrib createAttrib;
        String createArg1;
        String createArg2;
        int createArg3;
        String[] createArgs;
        try {
          ObjectInput in = call.getInputStream();
          createAttrib = (JobAttrib)in.readObject();
          createArg1 = (String)in.readObject();
          createArg2 = (String)in.readObject();
          createArg3 = in.readInt();
          // The argument array arrives as one serialized String[] object after the int, not as
          // separate strings.
          createArgs = (String[])in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.createObjectOnAll(createAttrib, createArg1, createArg2, createArg3, createArgs);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 4:
        // getCMHostName takes no arguments, so the input stream is released at once without being
        // read.
        call.releaseInputStream();
        String cmHostName = impl.getCMHostName();

        try {
          call.getResultStream(true).writeObject(cmHostName);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 5:
        call.releaseInputStream();
        int fileIOControllerPort = impl.getFileIOControllerPort();

        try {
          call.getResultStream(true).writeInt(fileIOControllerPort);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 6:
        JobAttrib nodeNamesAttrib;
        try {
          ObjectInput in = call.getInputStream();
          nodeNamesAttrib = (JobAttrib)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        Vector jobNodeNames = impl.getJobNodeNames(nodeNamesAttrib);

        try {
          // The Vector is serialized whole, so every element must itself be serializable.
          // Otherwise writeObject fails with an IOException, which is reported as
          // MarshalException.
          call.getResultStream(true).writeObject(jobNodeNames);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 7:
        call.releaseInputStream();
        String localHostName = impl.getLocalHostName();

        try {
          call.getResultStream(true).writeObject(localHostName);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 8:
        String nodeManagerName;
        try {
          ObjectInput in = call.getInputStream();
          nodeManagerName = (String)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        NodeManager nodeManager = impl.getNodeManager(nodeManagerName);

        try {
          call.getResultStream(true).writeObject(nodeManager);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 9:
        call.releaseInputStream();
        int outStreamMasterPort = impl.getOutStreamMasterPort();

        try {
          call.getResultStream(true).writeInt(outStreamMasterPort);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 10:
        DynamicJobRequest dynamicJobRequest;
        int queueValue;
        ConfigManager queueManager;
        try {
          ObjectInput in = call.getInputStream();
          // The int sits between the two objects, so the read order is object, int, object.
          dynamicJobRequest = (DynamicJobRequest)in.readObject();
          queueValue = in.readInt();
          queueManager = (ConfigManager)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.queueDynamicJob(dynamicJobRequest, queueValue, queueManager);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 11:
        Object receiveArg0;
        Object receiveArg1;
        try {
          ObjectInput in = call.getInputStream();
          receiveArg0 = in.readObject();
          receiveArg1 = in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        // receiveMessage takes two untyped objects, and its untyped result is written back with
        // writeObject.
        Object receivedMessage = impl.receiveMessage(receiveArg0, receiveArg1);

        try {
          call.getResultStream(true).writeObject(receivedMessage);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 12:
        ConfigManager registeredManager;
        String registeredManagerName;
        try {
          ObjectInput in = call.getInputStream();
          // The manager reference comes first and its name second, both read as objects.
          registeredManager = (ConfigManager)in.readObject();
          registeredManagerName = (String)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.registerConfigManager(registeredManager, registeredManagerName);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 13:
        NodeManager registeredNodeManager;
        String registeredNodeName;
        NodeContract nodeContract;
        try {
          ObjectInput in = call.getInputStream();
          // A node registers with its manager, its name and its NodeContract, read in that order.
          registeredNodeManager = (NodeManager)in.readObject();
          registeredNodeName = (String)in.readObject();
          nodeContract = (NodeContract)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.registerNode(registeredNodeManager, registeredNodeName, nodeContract);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 14:
        String removedNodeName;
        JobAttrib removeAttrib;
        boolean removeFlag;
        try {
          ObjectInput in = call.getInputStream();
          removedNodeName = (String)in.readObject();
          removeAttrib = (JobAttrib)in.readObject();
          // The flag is a primitive boolean, read last with readBoolean.
          removeFlag = in.readBoolean();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.removeNodeFromJob(removedNodeName, removeAttrib, removeFlag);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 15:
        // requestShutdown takes no arguments. The empty normal return is opened only after the
        // method has returned.
        call.releaseInputStream();
        impl.requestShutdown();

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 16:
        Object sendArg0;
        Object sendArg1;
        Object sendArg2;
        Object sendArg3;
        try {
          ObjectInput in = call.getInputStream();
          // All four message arguments are read as untyped objects, so no cast can fail in this
          // case.
          sendArg0 = in.readObject();
          sendArg1 = in.readObject();
          sendArg2 = in.readObject();
          sendArg3 = in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.sendMessage(sendArg0, sendArg1, sendArg2, sendArg3);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 17:
        JobAttrib setNamesAttrib;
        Vector nodeNames;
        try {
          ObjectInput in = call.getInputStream();
          setNamesAttrib = (JobAttrib)in.readObject();
          // The node-name list arrives as a raw Vector, and its element types are not checked
          // here.
          nodeNames = (Vector)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.setJobNodeNames(setNamesAttrib, nodeNames);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 18:
        JobAttrib stopAttrib;
        try {
          ObjectInput in = call.getInputStream();
          stopAttrib = (JobAttrib)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.stopJob(stopAttrib);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 19:
        String unregisteredManagerName;
        try {
          ObjectInput in = call.getInputStream();
          unregisteredManagerName = (String)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.unregisterConfigManager(unregisteredManagerName);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 20:
        String unregisteredNodeName;
        try {
          ObjectInput in = call.getInputStream();
          unregisteredNodeName = (String)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.unregisterNode(unregisteredNodeName);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 21:
        String cmStateName;
        ConfigManagerState cmState;
        try {
          ObjectInput in = call.getInputStream();
          // The state object follows the name it belongs to, with the name read first.
          cmStateName = (String)in.readObject();
          cmState = (ConfigManagerState)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        impl.updateCMState(cmStateName, cmState);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      case 22:
        String nodeStateName;
        NodeState nodeState;
        try {
          ObjectInput in = call.getInputStream();
          nodeStateName = (String)in.readObject();
          nodeState = (NodeState)in.readObject();
        } catch (IOException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } catch (ClassNotFoundException e) {
          throw new UnmarshalException("error unmarshalling arguments", e);
        } finally {
          call.releaseInputStream();
        }

        // updateNodeState is the last operation. Its number, 22, matches the final entry of
        // operations and the hash tested at the end of the chain.
        impl.updateNodeState(nodeStateName, nodeState);

        try {
          call.getResultStream(true);
          break;
        } catch (IOException e) {
          throw new MarshalException("error marshalling return", e);
        }
      default:
        // Reached only for a non-negative operation number above 22 that passed the interface hash
        // check, because negative numbers are either mapped to 0 through 22 or rejected earlier.
        throw new UnmarshalException("invalid method number");
    }

  }

  /**
   * Returns a copy of the signature table so callers cannot replace its entries. The Operation
   * objects themselves are shared, since cloning an array copies only references.
   */
  public Operation[] getOperations() {
    return (Operation[])operations.clone();
  }

  // Fields

  private static final Operation[] operations = new Operation[]{new Operation("void addHttpServerAlias(java.lang.String, java.lang.String, java.lang.String)"), new Operation("void addMessage(java.lang.Object, java.lang.Object, java.lang.Object)"), new Operation("int addToJob(dogma.djm.ConfigManager, dogma.djm.JobAttrib, int)"), new Operation("void createObjectOnAll(dogma.djm.JobAttrib, java.lang.String, java.lang.String, int, java.lang.String[])"), new Operation("java.lang.String getCMHostName()"), new Operation("int getFileIOControllerPort()"), new Operation("java.util.Vector getJobNodeNames(dogma.djm.JobAttrib)"), new Operation("java.lang.String getLocalHostName()"), new Operation("dogma.djm.NodeManager getNodeManager(java.lang.String)"), new Operation("int getOutStreamMasterPort()"), new Operation("void queueDynamicJob(dogma.djm.DynamicJobRequest, int, dogma.djm.ConfigManager)"), new Operation("java.lang.Object receiveMessage(java.lang.Object, java.lang.Object)"), new Operation("void registerConfigManager(dogma.djm.ConfigManager, java.lang.String)"), new Operation("void registerNode(dogma.djm.NodeManager, java.lang.String, dogma.djm.resource.NodeContract)"), new Operation("void removeNodeFromJob(java.lang.String, dogma.djm.JobAttrib, boolean)"), new Operation("void requestShutdown()"), new Operation("void sendMessage(java.lang.Object, java.lang.Object, java.lang.Object, java.lang.Object)"), new Operation("void setJobNodeNames(dogma.djm.JobAttrib, java.util.Vector)"), new Operation("void stopJob(dogma.djm.JobAttrib)"), new Operation("void unregisterConfigManager(java.lang.String)"), new Operation("void unregisterNode(java.lang.String)"), new Operation("void updateCMState(java.lang.String, dogma.djm.ConfigManagerState)"), new Operation("void updateNodeState(java.lang.String, dogma.djm.NodeState)")};
  /**
   * Compared with the hash argument whenever dispatch receives a non-negative operation number.
   */
  private static final long interfaceHash = 7487795581747256387L;
}
