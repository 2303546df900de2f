/*
 * Client-side RMI stub for the DynamicGroupNode remote interface: each method forwards its call
 * through the inherited RemoteRef ref and returns the remote result or throws the remote
 * exception. A static initializer picks one of two call paths for the whole class. If RemoteRef
 * offers invoke with a Method and a hash, each method passes a reflected Method, boxed arguments
 * and its own hash. Otherwise it opens a RemoteCall by index into operations, writes the arguments
 * to the call stream in parameter order, invokes, reads any return value and calls done.
 */
package dynamic;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final
class DynamicGroupNodeImpl_Stub
    extends RemoteStub
    implements DynamicGroupNode, Remote
{
    /**
     * Signatures for the stream call path; a method's position here is the int it passes to
     * newCall, so addChild is 0 and stop is 10, and reordering or inserting entries would send
     * calls to the wrong remote method unless every index is changed to match.
     */
    private static final Operation[] operations = {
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
     * Passed with every newCall on the stream path so the receiving side can check that both ends
     * agree on the interface; the reflective path does not use it.
     */
    private static final long interfaceHash = 7090523659293425656L;
    private static final long serialVersionUID = 2;
    
    /**
     * Set by the static initializer: true only when RemoteRef has the four-argument invoke and
     * every Method lookup below succeeded; false sends every call through newCall,
     * invoke(RemoteCall) and done instead.
     */
    private static boolean useNewInvoke;
    /**
     * Reflected interface methods handed to the four-argument invoke; they are read only when
     * useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_addChild_0;
    private static java.lang.reflect.Method $method_checkChildren_1;
    private static java.lang.reflect.Method $method_getPower_2;
    private static java.lang.reflect.Method $method_isRoot_3;
    private static java.lang.reflect.Method $method_removeChild_4;
    private static java.lang.reflect.Method $method_removeChildrenAtNode_5;
    private static java.lang.reflect.Method $method_request_6;
    private static java.lang.reflect.Method $method_request_7;
    private static java.lang.reflect.Method $method_setChildPower_8;
    private static java.lang.reflect.Method $method_setParent_9;
    private static java.lang.reflect.Method $method_stop_10;
    
    static {
	// Probes for RemoteRef.invoke(Remote, Method, Object[], long) by reflection; a
	// NoSuchMethodException from that probe or from any later lookup lands in the catch, which
	// resets useNewInvoke, so a partly filled set of Method fields is never used.
	try {
	    java.lang.Class<?> cl = loadClass("java.rmi.server.RemoteRef");
	    java.lang.Class<?>[] params = new java.lang.Class<?>[4];
	    params[0] = java.rmi.Remote.class;
	    params[1] = java.lang.reflect.Method.class;
	    params[2] = loadClass("[Ljava.lang.Object;");
	    params[3] = long.class;
	    cl.getMethod("invoke", params);
	    useNewInvoke = true;
	    // Parameter type lists must match DynamicGroupNode's declarations exactly, because the two
	    // request overloads are told apart only by them.
	    $method_addChild_0 = dynamic.DynamicGroupNode.class.getMethod("addChild", new java.lang.Class<?>[] {dynamic.DynamicGroupNode.class, int.class, java.lang.String.class});
	    $method_checkChildren_1 = dynamic.DynamicGroupNode.class.getMethod("checkChildren", new java.lang.Class<?>[] {int.class});
	    $method_getPower_2 = dynamic.DynamicGroupNode.class.getMethod("getPower", new java.lang.Class<?>[] {});
	    $method_isRoot_3 = dynamic.DynamicGroupNode.class.getMethod("isRoot", new java.lang.Class<?>[] {});
	    $method_removeChild_4 = dynamic.DynamicGroupNode.class.getMethod("removeChild", new java.lang.Class<?>[] {dynamic.DynamicGroupNode.class});
	    $method_removeChildrenAtNode_5 = dynamic.DynamicGroupNode.class.getMethod("removeChildrenAtNode", new java.lang.Class<?>[] {java.lang.String.class});
	    $method_request_6 = dynamic.DynamicGroupNode.class.getMethod("request", new java.lang.Class<?>[] {int.class, int.class, java.lang.Object.class, dynamic.DynamicGroupNode.class});
	    $method_request_7 = dynamic.DynamicGroupNode.class.getMethod("request", new java.lang.Class<?>[] {int.class, java.lang.Object.class, dynamic.DynamicGroupNode.class});
	    $method_setChildPower_8 = dynamic.DynamicGroupNode.class.getMethod("setChildPower", new java.lang.Class<?>[] {dynamic.DynamicGroupNode.class, int.class});
	    $method_setParent_9 = dynamic.DynamicGroupNode.class.getMethod("setParent", new java.lang.Class<?>[] {dynamic.DynamicGroupNode.class});
	    $method_stop_10 = dynamic.DynamicGroupNode.class.getMethod("stop", new java.lang.Class<?>[] {});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }

    /**
     * Leaves ref unset; RemoteObject's deserialization fills it in when a stub is read from a
     * stream.
     */
    public
    DynamicGroupNodeImpl_Stub()
    {
	super();
    }


    /**
     * Wraps the given reference; every method below sends its call through it as ref.
     */
    public
    DynamicGroupNodeImpl_Stub(RemoteRef ref)
    {
	super(ref);
    }


    /**
     * On the reflective path the int is boxed into an Integer and the returned value is ignored;
     * on the stream path the three arguments are written as object, int, object in declaration
     * order, which the receiver reads back in that same order.
     */
    public void
    addChild(DynamicGroupNode dynamicgroupnode, int i, String s)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_addChild_0,
						      new java.lang.Object[] {dynamicgroupnode, new java.lang.Integer(i), s},
						      3250219568263357121L);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       0,
							       interfaceHash);
		// Only stream failures while writing arguments become MarshalException here; failures of
		// the call itself come from ref.invoke.
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeObject(dynamicgroupnode);
		    out.writeInt(i);
		    out.writeObject(s);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		// A void method has no result to read, so the call is marked done as soon as invoke
		// returns.
		ref.invoke($call);
		ref.done($call);
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * Sends one int, boxed on the reflective path and written with writeInt on the stream path; no
     * result comes back, so returning normally means only that the remote call completed without
     * an exception.
     */
    public void
    checkChildren(int i)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_checkChildren_1,
						      new java.lang.Object[] {new java.lang.Integer(i)},
						      245555771574130604L);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       1,
							       interfaceHash);
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeInt(i);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke($call);
		ref.done($call);
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * Wraps Class.forName for the static initializer; a missing class becomes
     * NoClassDefFoundError, an Error that the initializer's NoSuchMethodException catch does not
     * handle, so class initialization fails instead of falling back to the stream path.
     */
    static java.lang.Class<?>
    loadClass(String s)
    {
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }



    /**
     * The reflective invoke returns the remote int boxed as an Integer, which is unboxed here; the
     * stream path sends no arguments, reads the int with readInt after invoke, and calls done in
     * finally so the call is released whether or not reading succeeds.
     */
    public int
    getPower()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_getPower_2, null, -4701054017276222832L);
		return ((java.lang.Integer) $result).intValue();
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       2,
							       interfaceHash);
		ref.invoke($call);
		try {
		    java.io.ObjectInput $in = (java.io.ObjectInput) $call.getInputStream();
		    return $in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done($call);
		}
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * Same steps as getPower for a boolean: the reflective result arrives as a Boolean, and the
     * stream path reads it with readBoolean.
     */
    public boolean
    isRoot()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_isRoot_3, null, 7675313907183588990L);
		return ((java.lang.Boolean) $result).booleanValue();
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       3,
							       interfaceHash);
		ref.invoke($call);
		try {
		    java.io.ObjectInput $in = (java.io.ObjectInput) $call.getInputStream();
		    return $in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done($call);
		}
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * Sends the node as the only object argument, under operation index 4 on the stream path.
     */
    public void
    removeChild(DynamicGroupNode dynamicgroupnode)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_removeChild_4,
						      new java.lang.Object[] {dynamicgroupnode},
						      -5990838055845943549L);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       4,
							       interfaceHash);
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeObject(dynamicgroupnode);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke($call);
		ref.done($call);
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * The string goes out through writeObject, so a null name is marshalled as null rather than
     * rejected here; operation index 5.
     */
    public void
    removeChildrenAtNode(String s)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_removeChildrenAtNode_5,
						      new java.lang.Object[] {s},
						      -2267617808761260062L);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       5,
							       interfaceHash);
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeObject(s);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke($call);
		ref.done($call);
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * The request overload that takes two ints: it has its own Method, hash and operation index 6,
     * and writes int, int, object, node in that order before reading the returned object.
     */
    public java.lang.Object
    request(int i, int j, java.lang.Object obj, DynamicGroupNode dynamicgroupnode)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_request_6,
						      new java.lang.Object[] {new java.lang.Integer(i), new java.lang.Integer(j), obj, dynamicgroupnode},
						      -730837956610032867L);
		return ((java.lang.Object) $result);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       6,
							       interfaceHash);
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeInt(i);
		    out.writeInt(j);
		    out.writeObject(obj);
		    out.writeObject(dynamicgroupnode);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke($call);
		// The reply is read with readObject, so a reply class that cannot be loaded locally raises
		// ClassNotFoundException, reported like a stream error as UnmarshalException; done runs in
		// finally in both cases.
		try {
		    java.io.ObjectInput $in = (java.io.ObjectInput) $call.getInputStream();
		    java.lang.Object $result = $in.readObject();
		    return ((java.lang.Object) $result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done($call);
		}
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * The three-argument request overload: operation index 7, writing int, object, node; the reply
     * is read and the call released as in the four-argument form.
     */
    public java.lang.Object
    request(int i, java.lang.Object obj, DynamicGroupNode dynamicgroupnode)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_request_7,
						      new java.lang.Object[] {new java.lang.Integer(i), obj, dynamicgroupnode},
						      -632595920061057895L);
		return ((java.lang.Object) $result);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       7,
							       interfaceHash);
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeInt(i);
		    out.writeObject(obj);
		    out.writeObject(dynamicgroupnode);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke($call);
		try {
		    java.io.ObjectInput $in = (java.io.ObjectInput) $call.getInputStream();
		    java.lang.Object $result = $in.readObject();
		    return ((java.lang.Object) $result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done($call);
		}
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * Writes the node first and the int second, matching the parameter order; operation index 8.
     */
    public void
    setChildPower(DynamicGroupNode dynamicgroupnode, int i)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_setChildPower_8,
						      new java.lang.Object[] {dynamicgroupnode, new java.lang.Integer(i)},
						      7435790410614916409L);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       8,
							       interfaceHash);
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeObject(dynamicgroupnode);
		    out.writeInt(i);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke($call);
		ref.done($call);
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    public void
    setParent(DynamicGroupNode dynamicgroupnode)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_setParent_9,
						      new java.lang.Object[] {dynamicgroupnode},
						      1273014678638464807L);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       9,
							       interfaceHash);
		try {
		    java.io.ObjectOutput out = (java.io.ObjectOutput) $call.getOutputStream();
		    out.writeObject(dynamicgroupnode);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke($call);
		ref.done($call);
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


    /**
     * Takes no arguments, so the reflective path passes null for the argument array and the stream
     * path writes nothing before invoke; operation index 10.
     */
    public void
    stop()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		java.lang.Object $result = ref.invoke(this, $method_stop_10, null, -2856118408655404442L);
	    } else {
		java.rmi.server.RemoteCall $call = ref.newCall(this,
							       operations,
							       10,
							       interfaceHash);
		ref.invoke($call);
		ref.done($call);
	    }
	} catch (RuntimeException e) {throw e;
	} catch (RemoteException e) {throw e;
	} catch (Exception e) {throw new java.rmi.UnexpectedException("undeclared checked exception", e);}
    }


}
