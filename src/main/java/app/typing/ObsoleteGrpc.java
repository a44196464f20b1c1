/*
 * Builds gRPC client call descriptions for three methods of the "dialog.Obsolete" service and
 * offers two stub types that run calls over a Channel. Each private getter builds one
 * MethodDescriptor on first use, caches it in a volatile static field and returns that same
 * instance afterwards. The deprecated public constants and every stub call go through these
 * getters, so they share one descriptor per method. Stubs come only from newStub and
 * newFutureStub, because their constructors are private; copies with other CallOptions come from
 * the overridden build methods.
 */
package app.typing;

import com.google.protobuf.BytesValue;

public final class ObsoleteGrpc {

  /**
   * Private constructor keeps the holder from being instantiated; all access is through static
   * members.
   */
  private ObsoleteGrpc() {}

  /**
   * Cache for the unary descriptor; volatile so a thread that sees a non-null reference also sees
   * the fully built descriptor. It has no initializer, so class initialization does not overwrite
   * the value stored when METHOD_OBSOLETE's initializer calls the getter.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.BytesValue,
      com.google.protobuf.BytesValue> obsoleteMethod;

  private static io.grpc.MethodDescriptor<com.google.protobuf.BytesValue,
      com.google.protobuf.BytesValue> getObsoleteMethod() {
    // The volatile field is read into a local once per check, so the fast path costs a single
    // volatile read and the value returned is the one that was tested.
    io.grpc.MethodDescriptor<com.google.protobuf.BytesValue, com.google.protobuf.BytesValue> getObsoleteMethod;
    // Double-checked locking: an unsynchronized check first, then a recheck under the class lock,
    // so only one descriptor is built even if several threads arrive while the field is null.
    if ((getObsoleteMethod = ObsoleteGrpc.obsoleteMethod) == null) {
      synchronized (ObsoleteGrpc.class) {
        if ((getObsoleteMethod = ObsoleteGrpc.obsoleteMethod) == null) {
          // The full name comes out as "dialog.Obsolete/Obsolete"; both marshallers read and write
          // BytesValue messages using the default instance's parser.
          ObsoleteGrpc.obsoleteMethod = getObsoleteMethod = 
              io.grpc.MethodDescriptor.<com.google.protobuf.BytesValue, com.google.protobuf.BytesValue>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Obsolete", "Obsolete"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      BytesValue.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      BytesValue.getDefaultInstance()))
                  .setSchemaDescriptor(new ObsoleteMethodDescriptorSupplier("Obsolete"))
                  .build();
        }
      }
    }
    return getObsoleteMethod;
  }
  /**
   * Cache for the server-streaming descriptor, filled by the same lazy scheme as obsoleteMethod.
   */
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      TypingProto.SeqUpdate> seqUpdatesMethod;

  private static io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      TypingProto.SeqUpdate> getSeqUpdatesMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.Empty, TypingProto.SeqUpdate> getSeqUpdatesMethod;
    if ((getSeqUpdatesMethod = ObsoleteGrpc.seqUpdatesMethod) == null) {
      synchronized (ObsoleteGrpc.class) {
        if ((getSeqUpdatesMethod = ObsoleteGrpc.seqUpdatesMethod) == null) {
          // SERVER_STREAMING means one Empty request followed by any number of SeqUpdate
          // responses, on a call named "dialog.Obsolete/SeqUpdates".
          ObsoleteGrpc.seqUpdatesMethod = getSeqUpdatesMethod = 
              io.grpc.MethodDescriptor.<com.google.protobuf.Empty, TypingProto.SeqUpdate>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Obsolete", "SeqUpdates"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      com.google.protobuf.Empty.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      TypingProto.SeqUpdate.getDefaultInstance()))
                  .setSchemaDescriptor(new ObsoleteMethodDescriptorSupplier("SeqUpdates"))
                  .build();
        }
      }
    }
    return getSeqUpdatesMethod;
  }
  /**
   * Cache for the bidirectional descriptor that carries Command requests and TypingEvent
   * responses.
   */
  private static volatile io.grpc.MethodDescriptor<TypingProto.Command,
      TypingProto.TypingEvent> weakUpdatesMethod;

  private static io.grpc.MethodDescriptor<TypingProto.Command,
      TypingProto.TypingEvent> getWeakUpdatesMethod() {
    io.grpc.MethodDescriptor<TypingProto.Command, TypingProto.TypingEvent> getWeakUpdatesMethod;
    if ((getWeakUpdatesMethod = ObsoleteGrpc.weakUpdatesMethod) == null) {
      synchronized (ObsoleteGrpc.class) {
        if ((getWeakUpdatesMethod = ObsoleteGrpc.weakUpdatesMethod) == null) {
          // BIDI_STREAMING lets both sides send independent message streams over one call named
          // "dialog.Obsolete/WeakUpdates".
          ObsoleteGrpc.weakUpdatesMethod = getWeakUpdatesMethod = 
              io.grpc.MethodDescriptor.<TypingProto.Command, TypingProto.TypingEvent>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Obsolete", "WeakUpdates"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      TypingProto.Command.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      TypingProto.TypingEvent.getDefaultInstance()))
                  .setSchemaDescriptor(new ObsoleteMethodDescriptorSupplier("WeakUpdates"))
                  .build();
        }
      }
    }
    return getWeakUpdatesMethod;
  }

  /**
   * These deprecated constants are filled during class initialization by calling the getters. The
   * caches are therefore populated once the class is loaded, and the constants hold the same
   * instances the stubs use.
   */
  @Deprecated
  public static final io.grpc.MethodDescriptor<com.google.protobuf.BytesValue,
      com.google.protobuf.BytesValue> METHOD_OBSOLETE = getObsoleteMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<com.google.protobuf.Empty,
      TypingProto.SeqUpdate> METHOD_SEQ_UPDATES = getSeqUpdatesMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<TypingProto.Command,
      TypingProto.TypingEvent> METHOD_WEAK_UPDATES = getWeakUpdatesMethod();

  /**
   * Creates a new async stub for the service's streaming calls
   */
  public static ObsoleteAsyncStub newStub(io.grpc.Channel channel) {
    return new ObsoleteAsyncStub(channel);
  }

  /**
   * Creates a new future-style stub for the service's unary call
   */
  public static ObsoleteFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new ObsoleteFutureStub(channel);
  }

  /**
   * Async stub whose calls return immediately and deliver results to a StreamObserver.
   */
  public static final class ObsoleteAsyncStub extends io.grpc.stub.AbstractStub<ObsoleteAsyncStub> {
    private ObsoleteAsyncStub(io.grpc.Channel channel) {
      super(channel);
    }

    private ObsoleteAsyncStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this from its with... methods to make a copy bound to the same channel
     * with changed CallOptions; the original stub is left as it was.
     */
    @Override
    protected ObsoleteAsyncStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new ObsoleteAsyncStub(channel, callOptions);
    }

    /**
     * Starts the call and sends the single request. Each SeqUpdate reaches responseObserver's
     * onNext, and the stream ends with onCompleted or onError.
     */
    public void seqUpdates(com.google.protobuf.Empty request,
        io.grpc.stub.StreamObserver<TypingProto.SeqUpdate> responseObserver) {
      io.grpc.stub.ClientCalls.asyncServerStreamingCall(
          getChannel().newCall(getSeqUpdatesMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * Returns the observer used to send Commands, and calling onCompleted on it ends the client's
     * half of the stream. TypingEvents arrive on responseObserver independently.
     */
    public io.grpc.stub.StreamObserver<TypingProto.Command> weakUpdates(
        io.grpc.stub.StreamObserver<TypingProto.TypingEvent> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getWeakUpdatesMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * Stub whose unary call returns a ListenableFuture instead of blocking.
   */
  public static final class ObsoleteFutureStub extends io.grpc.stub.AbstractStub<ObsoleteFutureStub> {
    private ObsoleteFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private ObsoleteFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected ObsoleteFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new ObsoleteFutureStub(channel, callOptions);
    }

    /**
     * The future completes with the single BytesValue response or fails with the call's error
     * status. Each invocation opens a new call using the stub's current CallOptions.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.BytesValue> obsolete(
        com.google.protobuf.BytesValue request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getObsoleteMethod(), getCallOptions()), request);
    }
  }

  /**
   * Empty base type of the per-method schema supplier.
   */
  private static abstract class ObsoleteBaseDescriptorSupplier {
    ObsoleteBaseDescriptorSupplier() {}
  }

  // Schema descriptor attached to each method descriptor, holding the method's name
  private static final class ObsoleteMethodDescriptorSupplier
      extends ObsoleteBaseDescriptorSupplier {
    private final String methodName;

    ObsoleteMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }
  }
}
