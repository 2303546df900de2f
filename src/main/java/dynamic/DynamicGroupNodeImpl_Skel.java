/*
 * Server-side dispatcher for remote calls to a DynamicGroupNodeImpl under the RMI skeleton
 * protocol. dispatch turns the incoming operation number or method hash into an index into
 * operations and reads the arguments in the order the caller wrote them. It then releases the
 * input stream, invokes the matching method on the server object, and writes the result to the
 * result stream, or an empty normal reply for void methods. Stream failures are rethrown as
 * UnmarshalException while reading and as MarshalException while writing.
 */
package dynamic;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class DynamicGroupNodeImpl_Skel implements Skeleton {
    /**
     * The position of each signature here is the operation number the dispatch switch uses, so
     * entries must stay in this order.
     */
    private static final Operation[] operations = new Operation[] {
	new Operation("void addChild(dynamic.DynamicGroupNode, int, java.lang.String)"),
	new Operation("void checkChildren(int)"),
	new Operation("int getPower()"),
	new Operation("boolean isRoot()"),
	new Operation("void removeChild(dynamic.DynamicGroupNode)"),
	new Operation("void removeChildrenAtNode(java.lang.String)"),
	new Operation("java.lang.Object request(int, int, java.lang.Object, dynamic.DynamicGroupNode)"),
	new Operation("java.lang.Object request(int, java.lang.Object, dynamic.DynamicGroupNode)"),
	new Operation("void setChildPower(dynamic.DynamicGroupNode, int)"),
	new Operation("void setParent(dynamic.DynamicGroupNode)"),
	new Operation("void stop()")
    };
    
    /**
     * Checked against the incoming hash whenever the caller names the operation by number instead
     * of by method hash.
     */
    private static final long interfaceHash = 7090523659293425656L;
    
    public Operation[] getOperations() {
	// Returns a copy so callers cannot reorder or replace the shared table.
	return (Operation[]) operations.clone();
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller identified the method by its hash; each known hash maps to
	// its index in operations, and an unknown one is rejected.
	if (opnum < 0) {
	    if (hash == 3250219568263357121L) {
		opnum = 0;
	    } else if (hash == 245555771574130604L) {
		opnum = 1;
	    } else if (hash == -4701054017276222832L) {
		opnum = 2;
	    } else if (hash == 7675313907183588990L) {
		opnum = 3;
	    } else if (hash == -5990838055845943549L) {
		opnum = 4;
	    } else if (hash == -2267617808761260062L) {
		opnum = 5;
	    } else if (hash == -730837956610032867L) {
		opnum = 6;
	    } else if (hash == -632595920061057895L) {
		opnum = 7;
	    } else if (hash == 7435790410614916409L) {
		opnum = 8;
	    } else if (hash == 1273014678638464807L) {
		opnum = 9;
	    } else if (hash == -2856118408655404442L) {
		opnum = 10;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // A numeric opnum is accepted only together with the matching interface hash.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast throws ClassCastException if the exported object is not a DynamicGroupNodeImpl.
	DynamicGroupNodeImpl server = (DynamicGroupNodeImpl) obj;
	switch (opnum) {
	case 0:	// addChild(DynamicGroupNode, int, String)
	{
	    DynamicGroupNode $param_DynamicGroupNode_1;
	    int $param_int_2;
	    String $param_String_3;
	    // Arguments are read in declaration order, with readObject for references and readInt for
	    // ints, matching how the caller wrote them.
	    try {
		ObjectInput in = call.getInputStream();
		$param_DynamicGroupNode_1 = (DynamicGroupNode) in.readObject();
		$param_int_2 = in.readInt();
		$param_String_3 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		// Releasing the input in finally frees it even when unmarshalling fails, and always before
		// the server method runs.
		call.releaseInputStream();
            }
	    // An exception thrown by the server method leaves dispatch before any result stream is
	    // opened, so no normal reply is written.
	    server.addChild($param_DynamicGroupNode_1, $param_int_2, $param_String_3);
	    try {
		// Opening the result stream with true signals a normal return; void methods send no value
		// after it.
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1:	// checkChildren(int)
	{
	    int $param_int_1;
	    try {
		ObjectInput in = call.getInputStream();
		// The depth travels as a primitive int, read with readInt.
		$param_int_1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		call.releaseInputStream();
            }
	    server.checkChildren($param_int_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 2:	// getPower()
	{
	    // No arguments, so the input is released at once.
	    call.releaseInputStream();
	    int $result = server.getPower();
	    try {
		ObjectOutput out = call.getResultStream(true);
		// The primitive result is written with writeInt, so the caller must read it with readInt.
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 3:	// isRoot()
	{
	    call.releaseInputStream();
	    boolean $result = server.isRoot();
	    try {
		ObjectOutput out = call.getResultStream(true);
		// The result is written as a primitive boolean.
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 4:	// removeChild(DynamicGroupNode)
	{
	    DynamicGroupNode $param_DynamicGroupNode_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_DynamicGroupNode_1 = (DynamicGroupNode) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		call.releaseInputStream();
            }
	    // removeChild finds this argument by equals; a node not in the list is ignored.
	    server.removeChild($param_DynamicGroupNode_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 5:	// removeChildrenAtNode(String)
	{
	    String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		call.releaseInputStream();
            }
	    // Every child registered under this name is removed.
	    server.removeChildrenAtNode($param_String_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 6:	// request(int, int, Object, DynamicGroupNode)
	{
	    int $param_int_1;
	    int $param_int_2;
	    Object $param_Object_3;
	    DynamicGroupNode $param_DynamicGroupNode_4;
	    try {
		ObjectInput in = call.getInputStream();
		// Both int parameters are read before the two objects, in the order of the request
		// signature.
		$param_int_1 = in.readInt();
		$param_int_2 = in.readInt();
		$param_Object_3 = in.readObject();
		$param_DynamicGroupNode_4 = (DynamicGroupNode) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		call.releaseInputStream();
            }
	    Object $result = server.request($param_int_1, $param_int_2, $param_Object_3, $param_DynamicGroupNode_4);
	    try {
		ObjectOutput out = call.getResultStream(true);
		// The returned object is written with writeObject, so whatever request returns must be
		// serializable or remote.
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 7:	// request(int, Object, DynamicGroupNode)
	{
	    int $param_int_1;
	    Object $param_Object_2;
	    DynamicGroupNode $param_DynamicGroupNode_3;
	    try {
		ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
		$param_Object_2 = in.readObject();
		$param_DynamicGroupNode_3 = (DynamicGroupNode) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		call.releaseInputStream();
            }
	    // DynamicGroupNodeImpl forwards this form to the four-argument request with subtype 0.
	    Object $result = server.request($param_int_1, $param_Object_2, $param_DynamicGroupNode_3);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 8:	// setChildPower(DynamicGroupNode, int)
	{
	    DynamicGroupNode $param_DynamicGroupNode_1;
	    int $param_int_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_DynamicGroupNode_1 = (DynamicGroupNode) in.readObject();
		$param_int_2 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		call.releaseInputStream();
            }
	    // The child must already be registered on the server, since setChildPower uses its
	    // position directly.
	    server.setChildPower($param_DynamicGroupNode_1, $param_int_2);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 9:	// setParent(DynamicGroupNode)
	{
	    DynamicGroupNode $param_DynamicGroupNode_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_DynamicGroupNode_1 = (DynamicGroupNode) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
		call.releaseInputStream();
            }
	    // A null argument makes the server report itself as root from then on.
	    server.setParent($param_DynamicGroupNode_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 10:	// stop()
	{
	    call.releaseInputStream();
	    // On the server this ends only the listener-notification thread.
	    server.stop();
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	default:
	    // Reached when a numeric opnum lies outside the table.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
