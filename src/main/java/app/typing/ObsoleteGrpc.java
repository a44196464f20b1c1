package app.typing;

import com.google.protobuf.g;

public final class ObsoleteGrpc {

  private ObsoleteGrpc() {}

  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.g,
      com.google.protobuf.g> obsoleteMethod;

  private static io.grpc.MethodDescriptor<com.google.protobuf.g,
      com.google.protobuf.g> getObsoleteMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.g, com.google.protobuf.g> getObsoleteMethod;
    if ((getObsoleteMethod = ObsoleteGrpc.obsoleteMethod) == null) {
      synchronized (ObsoleteGrpc.class) {
        if ((getObsoleteMethod = ObsoleteGrpc.obsoleteMethod) == null) {
          ObsoleteGrpc.obsoleteMethod = getObsoleteMethod = 
              io.grpc.MethodDescriptor.<com.google.protobuf.g, com.google.protobuf.g>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Obsolete", "Obsolete"))
                  .c(true)
                  .setRequestMarshaller(io.grpc.b.a_2.a(
                      g.j()))
                  .setResponseMarshaller(io.grpc.b.a_2.a(
                      g.j()))
                  .setSchemaDescriptor(new ObsoleteMethodDescriptorSupplier("Obsolete"))
                  .build();
        }
      }
    }
    return getObsoleteMethod;
  }
  private static volatile io.grpc.MethodDescriptor<com.google.protobuf.l,
      TypingProto.SeqUpdate> seqUpdatesMethod;

  private static io.grpc.MethodDescriptor<com.google.protobuf.l,
      TypingProto.SeqUpdate> getSeqUpdatesMethod() {
    io.grpc.MethodDescriptor<com.google.protobuf.l, TypingProto.SeqUpdate> getSeqUpdatesMethod;
    if ((getSeqUpdatesMethod = ObsoleteGrpc.seqUpdatesMethod) == null) {
      synchronized (ObsoleteGrpc.class) {
        if ((getSeqUpdatesMethod = ObsoleteGrpc.seqUpdatesMethod) == null) {
          ObsoleteGrpc.seqUpdatesMethod = getSeqUpdatesMethod = 
              io.grpc.MethodDescriptor.<com.google.protobuf.l, TypingProto.SeqUpdate>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.SERVER_STREAMING)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Obsolete", "SeqUpdates"))
                  .c(true)
                  .setRequestMarshaller(io.grpc.b.a_2.a(
                      com.google.protobuf.l.j()))
                  .setResponseMarshaller(io.grpc.b.a_2.a(
                      TypingProto.SeqUpdate.getDefaultInstance()))
                  .setSchemaDescriptor(new ObsoleteMethodDescriptorSupplier("SeqUpdates"))
                  .build();
        }
      }
    }
    return getSeqUpdatesMethod;
  }
  private static volatile io.grpc.MethodDescriptor<TypingProto.Command,
      TypingProto.TypingEvent> weakUpdatesMethod;

  private static io.grpc.MethodDescriptor<TypingProto.Command,
      TypingProto.TypingEvent> getWeakUpdatesMethod() {
    io.grpc.MethodDescriptor<TypingProto.Command, TypingProto.TypingEvent> getWeakUpdatesMethod;
    if ((getWeakUpdatesMethod = ObsoleteGrpc.weakUpdatesMethod) == null) {
      synchronized (ObsoleteGrpc.class) {
        if ((getWeakUpdatesMethod = ObsoleteGrpc.weakUpdatesMethod) == null) {
          ObsoleteGrpc.weakUpdatesMethod = getWeakUpdatesMethod = 
              io.grpc.MethodDescriptor.<TypingProto.Command, TypingProto.TypingEvent>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Obsolete", "WeakUpdates"))
                  .c(true)
                  .setRequestMarshaller(io.grpc.b.a_2.a(
                      TypingProto.Command.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.b.a_2.a(
                      TypingProto.TypingEvent.getDefaultInstance()))
                  .setSchemaDescriptor(new ObsoleteMethodDescriptorSupplier("WeakUpdates"))
                  .build();
        }
      }
    }
    return getWeakUpdatesMethod;
  }

  @Deprecated
  public static final io.grpc.MethodDescriptor<com.google.protobuf.g,
      com.google.protobuf.g> METHOD_OBSOLETE = getObsoleteMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<com.google.protobuf.l,
      TypingProto.SeqUpdate> METHOD_SEQ_UPDATES = getSeqUpdatesMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<TypingProto.Command,
      TypingProto.TypingEvent> METHOD_WEAK_UPDATES = getWeakUpdatesMethod();

  /**
   * Creates a new async stub for the service's streaming calls
   */
  public static ObsoleteAsyncStub newAsyncStub(io.grpc.Channel channel) {
    return new ObsoleteAsyncStub(channel);
  }

  /**
   * Creates a new future-style stub for the service's unary call
   */
  public static ObsoleteFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new ObsoleteFutureStub(channel);
  }

  public static final class ObsoleteAsyncStub extends io.grpc.stub.AbstractStub<ObsoleteAsyncStub> {
    private ObsoleteAsyncStub(io.grpc.Channel channel) {
      super(channel);
    }

    private ObsoleteAsyncStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected ObsoleteAsyncStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new ObsoleteAsyncStub(channel, callOptions);
    }

    public void seqUpdates(com.google.protobuf.l request,
        io.grpc.stub.StreamObserver<TypingProto.SeqUpdate> responseObserver) {
      io.grpc.stub.ClientCalls.a(
          getChannel().newCall(getSeqUpdatesMethod(), getCallOptions()), request, responseObserver);
    }

    public io.grpc.stub.StreamObserver<TypingProto.Command> weakUpdates(
        io.grpc.stub.StreamObserver<TypingProto.TypingEvent> responseObserver) {
      return io.grpc.stub.ClientCalls.a(
          getChannel().newCall(getWeakUpdatesMethod(), getCallOptions()), responseObserver);
    }
  }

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

    public com.google.common.util.concurrent.ListenableFuture<com.google.protobuf.g> obsolete(
        com.google.protobuf.g request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getObsoleteMethod(), getCallOptions()), request);
    }
  }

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
