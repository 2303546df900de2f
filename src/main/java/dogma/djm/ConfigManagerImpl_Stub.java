/*
 * Forwards each ConfigManager call made on this local object to a remote implementation through
 * the Java RMI RemoteRef kept in the inherited ref field. A static initializer checks once whether
 * RemoteRef offers the reflective invoke(Remote, Method, Object[], long) form and caches one
 * Method per remote method. When that form exists, each method makes a single reflective call with
 * its boxed arguments and method hash. Otherwise it opens a RemoteCall by its index in the
 * operations table, writes the arguments to the call's stream in parameter order, invokes, reads
 * any result and releases the call with done. Both paths rethrow runtime and remote exceptions
 * unchanged, and createObjectOnAll also rethrows CreationException; any other checked exception is
 * wrapped in UnexpectedException.
 */
package dogma.djm;

import dogma.djm.resource.NodeContract;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Vector;

/**
 * Implements both ConfigManager and Remote, so callers can hold it as a ConfigManager while RMI
 * treats it as a remote reference. Per-call state lives only in ref and in each call object, and
 * the static fields are written once, by the initializer below.
 */
public final class ConfigManagerImpl_Stub
    extends RemoteStub
    implements ConfigManager, Remote
{
    /**
     * Signature table for the stream path. Each entry's position is the operation number its
     * method passes to newCall, so addToJob uses 2 and updateNodeState uses 22. Inserting,
     * removing or reordering an entry without changing those literals would make the remote side
     * dispatch a different method than the one called.
     */
    private static final Operation[] operations = {
	new Operation("void addHttpServerAlias(java.lang.String, java.lang.String, java.lang.String)"),
	new Operation("void addMessage(java.lang.Object, java.lang.Object, java.lang.Object)"),
	new Operation("int addToJob(dogma.djm.ConfigManager, dogma.djm.JobAttrib, int)"),
	new Operation("void createObjectOnAll(dogma.djm.JobAttrib, java.lang.String, java.lang.String, int, java.lang.String[])"),
	new Operation("java.lang.String getCMHostName()"),
	new Operation("int getFileIOControllerPort()"),
	new Operation("java.util.Vector getJobNodeNames(dogma.djm.JobAttrib)"),
	new Operation("java.lang.String getLocalHostName()"),
	new Operation("dogma.djm.NodeManager getNodeManager(java.lang.String)"),
	new Operation("int getOutStreamMasterPort()"),
	new Operation("void queueDynamicJob(dogma.djm.DynamicJobRequest, int, dogma.djm.ConfigManager)"),
	new Operation("java.lang.Object receiveMessage(java.lang.Object, java.lang.Object)"),
	new Operation("void registerConfigManager(dogma.djm.ConfigManager, java.lang.String)"),
	new Operation("void registerNode(dogma.djm.NodeManager, java.lang.String, dogma.djm.resource.NodeContract)"),
	new Operation("void removeNodeFromJob(java.lang.String, dogma.djm.JobAttrib, boolean)"),
	new Operation("void requestShutdown()"),
	new Operation("void sendMessage(java.lang.Object, java.lang.Object, java.lang.Object, java.lang.Object)"),
	new Operation("void setJobNodeNames(dogma.djm.JobAttrib, java.util.Vector)"),
	new Operation("void stopJob(dogma.djm.JobAttrib)"),
	new Operation("void unregisterConfigManager(java.lang.String)"),
	new Operation("void unregisterNode(java.lang.String)"),
	new Operation("void updateCMState(java.lang.String, dogma.djm.ConfigManagerState)"),
	new Operation("void updateNodeState(java.lang.String, dogma.djm.NodeState)")
    };
    /**
     * Hash of the whole remote interface, sent with every newCall so both ends can check that they
     * agree on ConfigManager. Only the stream path reads it; the reflective path sends a
     * per-method hash instead.
     */
    private static final long interfaceHash = 7487795581747256387L;
    /**
     * Stubs travel between JVMs as serialized objects, so both ends must hold the same value here
     * for a stub to deserialize.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Chooses the call path in every method. It is true only when the reflective invoke exists and
     * every Method lookup in the initializer succeeded.
     */
    private static boolean useNewInvoke;
    /**
     * Method handles for the reflective path, one per remote method. The numeric suffix matches
     * the method's index in operations, and the handles are read only when useNewInvoke is true.
     */
    private static java.lang.reflect.Method $method_addHttpServerAlias_0;
    private static java.lang.reflect.Method $method_addMessage_1;
    private static java.lang.reflect.Method $method_addToJob_2;
    private static java.lang.reflect.Method $method_createObjectOnAll_3;
    private static java.lang.reflect.Method $method_getCMHostName_4;
    private static java.lang.reflect.Method $method_getFileIOControllerPort_5;
    private static java.lang.reflect.Method $method_getJobNodeNames_6;
    private static java.lang.reflect.Method $method_getLocalHostName_7;
    private static java.lang.reflect.Method $method_getNodeManager_8;
    private static java.lang.reflect.Method $method_getOutStreamMasterPort_9;
    private static java.lang.reflect.Method $method_queueDynamicJob_10;
    private static java.lang.reflect.Method $method_receiveMessage_11;
    private static java.lang.reflect.Method $method_registerConfigManager_12;
    private static java.lang.reflect.Method $method_registerNode_13;
    private static java.lang.reflect.Method $method_removeNodeFromJob_14;
    private static java.lang.reflect.Method $method_requestShutdown_15;
    private static java.lang.reflect.Method $method_sendMessage_16;
    private static java.lang.reflect.Method $method_setJobNodeNames_17;
    private static java.lang.reflect.Method $method_stopJob_18;
    private static java.lang.reflect.Method $method_unregisterConfigManager_19;
    private static java.lang.reflect.Method $method_unregisterNode_20;
    private static java.lang.reflect.Method $method_updateCMState_21;
    private static java.lang.reflect.Method $method_updateNodeState_22;

    static {
	try {
	    Class<?> remoteRefCl = RemoteRef.class;
	    Class<?> remoteCl = Remote.class;
	    Class<?> methodCl = Method.class;
	    // Looking up invoke by its exact parameter types succeeds only if the loaded RemoteRef has
	    // the reflective form. If it does not, NoSuchMethodException jumps straight to the catch
	    // and none of the Method fields are assigned.
	    remoteRefCl.getMethod("invoke", new Class<?>[] {remoteCl, methodCl, Object[].class, long.class});
	    // The flag is set before the lookups below, so any of them failing must reset it, which
	    // the catch does.
	    useNewInvoke = true;
	    // Each lookup names ConfigManager with the exact parameter classes, including primitives
	    // such as int.class and boolean.class and the array type String[].class. If the
	    // interface's signature differs, the lookup throws NoSuchMethodException.
	    $method_addHttpServerAlias_0 = ConfigManager.class.getMethod("addHttpServerAlias", new Class<?>[] {java.lang.String.class, java.lang.String.class, java.lang.String.class});
	    $method_addMessage_1 = ConfigManager.class.getMethod("addMessage", new Class<?>[] {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class});
	    $method_addToJob_2 = ConfigManager.class.getMethod("addToJob", new Class<?>[] {dogma.djm.ConfigManager.class, dogma.djm.JobAttrib.class, int.class});
	    $method_createObjectOnAll_3 = ConfigManager.class.getMethod("createObjectOnAll", new Class<?>[] {dogma.djm.JobAttrib.class, java.lang.String.class, java.lang.String.class, int.class, java.lang.String[].class});
	    $method_getCMHostName_4 = ConfigManager.class.getMethod("getCMHostName", new Class<?>[] {});
	    $method_getFileIOControllerPort_5 = ConfigManager.class.getMethod("getFileIOControllerPort", new Class<?>[] {});
	    $method_getJobNodeNames_6 = ConfigManager.class.getMethod("getJobNodeNames", new Class<?>[] {dogma.djm.JobAttrib.class});
	    $method_getLocalHostName_7 = ConfigManager.class.getMethod("getLocalHostName", new Class<?>[] {});
	    $method_getNodeManager_8 = ConfigManager.class.getMethod("getNodeManager", new Class<?>[] {java.lang.String.class});
	    $method_getOutStreamMasterPort_9 = ConfigManager.class.getMethod("getOutStreamMasterPort", new Class<?>[] {});
	    $method_queueDynamicJob_10 = ConfigManager.class.getMethod("queueDynamicJob", new Class<?>[] {dogma.djm.DynamicJobRequest.class, int.class, dogma.djm.ConfigManager.class});
	    $method_receiveMessage_11 = ConfigManager.class.getMethod("receiveMessage", new Class<?>[] {java.lang.Object.class, java.lang.Object.class});
	    $method_registerConfigManager_12 = ConfigManager.class.getMethod("registerConfigManager", new Class<?>[] {dogma.djm.ConfigManager.class, java.lang.String.class});
	    $method_registerNode_13 = ConfigManager.class.getMethod("registerNode", new Class<?>[] {dogma.djm.NodeManager.class, java.lang.String.class, dogma.djm.resource.NodeContract.class});
	    $method_removeNodeFromJob_14 = ConfigManager.class.getMethod("removeNodeFromJob", new Class<?>[] {java.lang.String.class, dogma.djm.JobAttrib.class, boolean.class});
	    $method_requestShutdown_15 = ConfigManager.class.getMethod("requestShutdown", new Class<?>[] {});
	    $method_sendMessage_16 = ConfigManager.class.getMethod("sendMessage", new Class<?>[] {java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class});
	    $method_setJobNodeNames_17 = ConfigManager.class.getMethod("setJobNodeNames", new Class<?>[] {dogma.djm.JobAttrib.class, java.util.Vector.class});
	    $method_stopJob_18 = ConfigManager.class.getMethod("stopJob", new Class<?>[] {dogma.djm.JobAttrib.class});
	    $method_unregisterConfigManager_19 = ConfigManager.class.getMethod("unregisterConfigManager", new Class<?>[] {java.lang.String.class});
	    $method_unregisterNode_20 = ConfigManager.class.getMethod("unregisterNode", new Class<?>[] {java.lang.String.class});
	    $method_updateCMState_21 = ConfigManager.class.getMethod("updateCMState", new Class<?>[] {java.lang.String.class, dogma.djm.ConfigManagerState.class});
	    $method_updateNodeState_22 = ConfigManager.class.getMethod("updateNodeState", new Class<?>[] {java.lang.String.class, dogma.djm.NodeState.class});
	} catch (NoSuchMethodException e) {
	    // A failed lookup of either invoke or any ConfigManager method switches every method to
	    // the stream path. Handles assigned before the failure are then never read.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Builds a stub with no remote reference. Every method dereferences ref, so calls fail until a
     * reference is in place.
     */
    public ConfigManagerImpl_Stub() {
	super();
    }
    
    /**
     * Binds the stub to the given reference, which decides the transport and the target object for
     * every call.
     */
    public ConfigManagerImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Sends three strings to operation 0 and expects no result. On the stream path they are
     * written with writeObject in parameter order, and the receiving side must read them in that
     * same order.
     */
    public void addHttpServerAlias(String $param_1_1, String $param_2_2, String $param_3_3)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The final long is this method's hash. It identifies the method to the remote side in
		// place of the operation index and interface hash that the stream path sends.
		ref.invoke(this, $method_addHttpServerAlias_0, new Object[] {$param_1_1, $param_2_2, $param_3_3}, 7877250659563407735L);
	    } else {
		// Opens a call for entry 0 of operations, stamped with interfaceHash. The arguments must
		// be written to its output stream before invoke sends it.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		    out.writeObject($param_3_3);
		} catch (java.io.IOException ex) {
		    // A write failure becomes MarshalException, which is a RemoteException, so it leaves
		    // through the rethrow below unchanged.
		    throw new MarshalException("error marshalling arguments", ex);
		}
		// invoke sends the call and waits for the remote method to finish, and done then releases
		// the call. A void method reads nothing in between.
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    // Runtime exceptions, including ones the remote method threw and RMI rethrows locally,
	    // reach the caller unwrapped. This catch must come before the catch of Exception, which
	    // would otherwise wrap them.
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    // ref.invoke is declared to throw Exception, so a checked exception outside this method's
	    // throws clause is wrapped here to satisfy the signature. The caller then sees
	    // UnexpectedException with the original exception as its cause.
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Forwards three arbitrary objects to operation 1 with no result. Each argument must be
     * serializable or remote for marshalling to succeed; on the stream path a failure surfaces as
     * MarshalException.
     */
    public void addMessage(Object $param_1_1, Object $param_2_2, Object $param_3_3)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_addMessage_1, new Object[] {$param_1_1, $param_2_2, $param_3_3}, -2330206049486929375L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		    out.writeObject($param_3_3);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Calls operation 2 and returns the remote int. The value arrives boxed on the reflective path
     * and as a raw int on the stream path, and both paths return the primitive.
     */
    public int addToJob(ConfigManager $param_1_1, JobAttrib $param_2_2, int $param_3_3)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The int argument is boxed because the reflective invoke takes Object[]: an argument of 3
		// travels as Integer 3. The result returns as an Integer and is unboxed with intValue.
		Object $result = ref.invoke(this, $method_addToJob_2, new Object[] {$param_1_1, $param_2_2, new Integer($param_3_3)}, 168571950905313778L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		    // On the stream path the int is written as raw data with writeInt rather than as an
		    // object. The remote side must read it with readInt at this exact position, after the
		    // two objects.
		    out.writeInt($param_3_3);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		// The result is read only after invoke returns, and the finally releases the call whether
		// reading succeeds or throws.
		try {
		    ObjectInput in = call.getInputStream();
		    return in.readInt();
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends job attributes, two strings, an int and a string array to operation 3 with no result.
     * The array travels as one object, and the int is boxed or written raw just as in addToJob.
     */
    public void createObjectOnAll(JobAttrib $param_1_1, String $param_2_2, String $param_3_3, int $param_4_4, String[] $param_5_5)
	throws CreationException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_createObjectOnAll_3, new Object[] {$param_1_1, $param_2_2, $param_3_3, new Integer($param_4_4), $param_5_5}, -2993137107308907926L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		    out.writeObject($param_3_3);
		    out.writeInt($param_4_4);
		    out.writeObject($param_5_5);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}    catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (CreationException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Takes no arguments, so the reflective path passes null for the argument array and the stream
     * path writes nothing before invoke. The reply is read as an object and cast to String.
     */
    public String getCMHostName()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getCMHostName_4, null, -2317213772927571937L);
		return ((String) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // readObject can also throw ClassNotFoundException when the reply's class cannot be
		    // loaded locally. Both that and IOException become UnmarshalException.
		    Object $result = in.readObject();
		    // A reply of any type other than String raises ClassCastException, which the
		    // RuntimeException catch passes on.
		    return ((String) $result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Returns the remote int through operation 5. On the stream path the reply is read with
     * readInt, so ClassNotFoundException cannot occur and only IOException is mapped.
     */
    public int getFileIOControllerPort()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getFileIOControllerPort_5, null, -2793321621455848809L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    return in.readInt();
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends one JobAttrib to operation 6 and returns the reply cast to Vector. The element types
     * inside the Vector are not checked here.
     */
    public Vector getJobNodeNames(JobAttrib $param_1_1)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getJobNodeNames_6, new Object[] {$param_1_1}, -2481518004581586495L);
		return ((Vector) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((Vector) $result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Same shape as getCMHostName but uses operation 7. The name returned is whatever the remote
     * implementation reports, because this stub computes nothing locally.
     */
    public String getLocalHostName()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getLocalHostName_7, null, 8249282911196017017L);
		return ((String) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((String) $result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends a string to operation 8 and casts the reply to NodeManager. If the remote side returns
     * a different type, the cast throws ClassCastException, which the RuntimeException catch
     * passes on.
     */
    public NodeManager getNodeManager(String $param_1_1)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getNodeManager_8, new Object[] {$param_1_1}, -9007001240831099291L);
		return ((NodeManager) $result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ((NodeManager) $result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Uses operation 9 and follows the same pattern as getFileIOControllerPort: the reply is
     * unboxed on the reflective path and read with readInt on the stream path.
     */
    public int getOutStreamMasterPort()
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getOutStreamMasterPort_9, null, -495041693684791416L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    return in.readInt();
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Calls operation 10 with no result. The int sits between two objects, so the stream order is
     * writeObject, writeInt, writeObject, and the remote side must read them in that order.
     */
    public void queueDynamicJob(DynamicJobRequest $param_1_1, int $param_2_2, ConfigManager $param_3_3)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_queueDynamicJob_10, new Object[] {$param_1_1, new Integer($param_2_2), $param_3_3}, 409982133385491675L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeInt($param_2_2);
		    out.writeObject($param_3_3);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Calls operation 11 and returns the reply without a cast, so any deserialized object,
     * including null, passes through to the caller.
     */
    public Object receiveMessage(Object $param_1_1, Object $param_2_2)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_receiveMessage_11, new Object[] {$param_1_1, $param_2_2}, 3876492797840145167L);
		return ($result);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return ($result);
		} catch (java.io.IOException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} catch (ClassNotFoundException ex) {
		    throw new UnmarshalException("error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends a ConfigManager and a string to operation 12 with no result. The ConfigManager
     * argument is marshalled like any other object.
     */
    public void registerConfigManager(ConfigManager $param_1_1, String $param_2_2)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_registerConfigManager_12, new Object[] {$param_1_1, $param_2_2}, 6914367941495037190L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends a NodeManager, a string and a NodeContract to operation 13 with no result, each
     * written as an object in parameter order.
     */
    public void registerNode(NodeManager $param_1_1, String $param_2_2, NodeContract $param_3_3)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_registerNode_13, new Object[] {$param_1_1, $param_2_2, $param_3_3}, 8707491056410231340L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		    out.writeObject($param_3_3);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Calls operation 14 with no result. The boolean is boxed as Boolean on the reflective path
     * and written with writeBoolean on the stream path, after the two objects.
     */
    public void removeNodeFromJob(String $param_1_1, JobAttrib $param_2_2, boolean $param_3_3)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_removeNodeFromJob_14, new Object[] {$param_1_1, $param_2_2, new Boolean($param_3_3)}, -4120248357477717445L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		    out.writeBoolean($param_3_3);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Has no arguments and no result, so the stream path goes straight from newCall to invoke and
     * then done.
     */
    public void requestShutdown()
	throws DJMSecurityException, RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_requestShutdown_15, null, -4279621907633717138L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Forwards four arbitrary objects to operation 16 with no result. Each must be serializable or
     * remote, as with addMessage.
     */
    public void sendMessage(Object $param_1_1, Object $param_2_2, Object $param_3_3, Object $param_4_4)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_sendMessage_16, new Object[] {$param_1_1, $param_2_2, $param_3_3, $param_4_4}, 8683189935849286700L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		    out.writeObject($param_3_3);
		    out.writeObject($param_4_4);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends a JobAttrib and a Vector to operation 17. The Vector is written as a single object, so
     * its elements must be serializable too.
     */
    public void setJobNodeNames(JobAttrib $param_1_1, Vector $param_2_2)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_setJobNodeNames_17, new Object[] {$param_1_1, $param_2_2}, -2918983890092800956L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends one JobAttrib to operation 18 with no result.
     */
    public void stopJob(JobAttrib $param_1_1)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_stopJob_18, new Object[] {$param_1_1}, -6652311813281688588L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends one string to operation 19 with no result, the same shape as unregisterNode but a
     * different operation index.
     */
    public void unregisterConfigManager(String $param_1_1)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_unregisterConfigManager_19, new Object[] {$param_1_1}, 3386301827079276373L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends one string to operation 20 with no result.
     */
    public void unregisterNode(String $param_1_1)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_unregisterNode_20, new Object[] {$param_1_1}, -1730532462754375797L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Sends a string and a ConfigManagerState to operation 21, written as objects in that order.
     */
    public void updateCMState(String $param_1_1, ConfigManagerState $param_2_2)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updateCMState_21, new Object[] {$param_1_1, $param_2_2}, -3822874174298107997L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
    /**
     * Uses operation 22, the last entry in operations. A method added to the table would take
     * index 23 and would need its own Method handle and hash.
     */
    public void updateNodeState(String $param_1_1, NodeState $param_2_2)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_updateNodeState_22, new Object[] {$param_1_1, $param_2_2}, -1660322954481774523L);
	    } else {
		RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_1_1);
		    out.writeObject($param_2_2);
		} catch (java.io.IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	}  catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
    
}
