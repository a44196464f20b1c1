/*
 * Describes the three unary methods of the "dialog.Registration" service for gRPC clients and
 * provides a future-based stub to call them. Each private getter builds its MethodDescriptor on
 * first use under double-checked locking, caches it in a volatile static field and hands back that
 * instance afterwards. The deprecated public constants call the getters during class
 * initialization, and the stub calls them on every invocation, so both see the same descriptor
 * objects. All three methods return a RegistrationResponse and differ only in request type.
 */
package app.typing;

public final class RegistrationGrpc {

  /**
   * Private constructor so the class serves only as a holder of static members.
   */
  private RegistrationGrpc() {}

  /**
   * Cache for the ExchangeAuthIdForToken descriptor. It is volatile so the reference is published
   * only with the built object visible to other threads, and it has no initializer, so class
   * initialization keeps whatever the constant's initializer stored.
   */
  private static volatile io.grpc.MethodDescriptor<RegistrationProto.ExchangeAuthIdForTokenRequest,
      RegistrationProto.RegistrationResponse> exchangeAuthIdForTokenMethod;

  private static io.grpc.MethodDescriptor<RegistrationProto.ExchangeAuthIdForTokenRequest,
      RegistrationProto.RegistrationResponse> getExchangeAuthIdForTokenMethod() {
    // The local copy lets each check read the volatile field once and return exactly the value
    // that passed the null test.
    io.grpc.MethodDescriptor<RegistrationProto.ExchangeAuthIdForTokenRequest, RegistrationProto.RegistrationResponse> getExchangeAuthIdForTokenMethod;
    // The first check skips locking once the descriptor exists. The second check, under the class
    // lock, stops two threads that both saw null from building two descriptors.
    if ((getExchangeAuthIdForTokenMethod = RegistrationGrpc.exchangeAuthIdForTokenMethod) == null) {
      synchronized (RegistrationGrpc.class) {
        if ((getExchangeAuthIdForTokenMethod = RegistrationGrpc.exchangeAuthIdForTokenMethod) == null) {
          // UNARY means one request and one response. The full name becomes
          // "dialog.Registration/ExchangeAuthIdForToken", which must match the server's service
          // and method names for the call to be routed.
          RegistrationGrpc.exchangeAuthIdForTokenMethod = getExchangeAuthIdForTokenMethod = 
              io.grpc.MethodDescriptor.<RegistrationProto.ExchangeAuthIdForTokenRequest, RegistrationProto.RegistrationResponse>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Registration", "ExchangeAuthIdForToken"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      RegistrationProto.ExchangeAuthIdForTokenRequest.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      RegistrationProto.RegistrationResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new RegistrationMethodDescriptorSupplier("ExchangeAuthIdForToken"))
                  .build();
        }
      }
    }
    return getExchangeAuthIdForTokenMethod;
  }
  /**
   * Cache for the RegisterDevice descriptor, filled by getRegisterDeviceMethod in the same lazy
   * way.
   */
  private static volatile io.grpc.MethodDescriptor<RegistrationProto.RegisterDeviceRequest,
      RegistrationProto.RegistrationResponse> registerDeviceMethod;

  private static io.grpc.MethodDescriptor<RegistrationProto.RegisterDeviceRequest,
      RegistrationProto.RegistrationResponse> getRegisterDeviceMethod() {
    io.grpc.MethodDescriptor<RegistrationProto.RegisterDeviceRequest, RegistrationProto.RegistrationResponse> getRegisterDeviceMethod;
    if ((getRegisterDeviceMethod = RegistrationGrpc.registerDeviceMethod) == null) {
      synchronized (RegistrationGrpc.class) {
        if ((getRegisterDeviceMethod = RegistrationGrpc.registerDeviceMethod) == null) {
          // Same shape as the token exchange descriptor: only the method name and request
          // marshaller differ, and the response is again parsed as RegistrationResponse.
          RegistrationGrpc.registerDeviceMethod = getRegisterDeviceMethod = 
              io.grpc.MethodDescriptor.<RegistrationProto.RegisterDeviceRequest, RegistrationProto.RegistrationResponse>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Registration", "RegisterDevice"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      RegistrationProto.RegisterDeviceRequest.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      RegistrationProto.RegistrationResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new RegistrationMethodDescriptorSupplier("RegisterDevice"))
                  .build();
        }
      }
    }
    return getRegisterDeviceMethod;
  }
  /**
   * Cache for the RegisterDeprecatedDevice descriptor.
   */
  private static volatile io.grpc.MethodDescriptor<RegistrationProto.RegisterDeprecatedDeviceRequest,
      RegistrationProto.RegistrationResponse> registerDeprecatedDeviceMethod;

  private static io.grpc.MethodDescriptor<RegistrationProto.RegisterDeprecatedDeviceRequest,
      RegistrationProto.RegistrationResponse> getRegisterDeprecatedDeviceMethod() {
    io.grpc.MethodDescriptor<RegistrationProto.RegisterDeprecatedDeviceRequest, RegistrationProto.RegistrationResponse> getRegisterDeprecatedDeviceMethod;
    if ((getRegisterDeprecatedDeviceMethod = RegistrationGrpc.registerDeprecatedDeviceMethod) == null) {
      synchronized (RegistrationGrpc.class) {
        if ((getRegisterDeprecatedDeviceMethod = RegistrationGrpc.registerDeprecatedDeviceMethod) == null) {
          // Request bytes are written with RegisterDeprecatedDeviceRequest's marshaller, and the
          // full name is "dialog.Registration/RegisterDeprecatedDevice".
          RegistrationGrpc.registerDeprecatedDeviceMethod = getRegisterDeprecatedDeviceMethod = 
              io.grpc.MethodDescriptor.<RegistrationProto.RegisterDeprecatedDeviceRequest, RegistrationProto.RegistrationResponse>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      "dialog.Registration", "RegisterDeprecatedDevice"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      RegistrationProto.RegisterDeprecatedDeviceRequest.getDefaultInstance()))
                  .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                      RegistrationProto.RegistrationResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new RegistrationMethodDescriptorSupplier("RegisterDeprecatedDevice"))
                  .build();
        }
      }
    }
    return getRegisterDeprecatedDeviceMethod;
  }

  /**
   * These constants are assigned in declaration order during class initialization, each by its
   * getter, so loading the class builds all three descriptors at once.
   */
  @Deprecated
  public static final io.grpc.MethodDescriptor<RegistrationProto.ExchangeAuthIdForTokenRequest,
      RegistrationProto.RegistrationResponse> METHOD_EXCHANGE_AUTH_ID_FOR_TOKEN = getExchangeAuthIdForTokenMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<RegistrationProto.RegisterDeviceRequest,
      RegistrationProto.RegistrationResponse> METHOD_REGISTER_DEVICE = getRegisterDeviceMethod();
  @Deprecated
  public static final io.grpc.MethodDescriptor<RegistrationProto.RegisterDeprecatedDeviceRequest,
      RegistrationProto.RegistrationResponse> METHOD_REGISTER_DEPRECATED_DEVICE = getRegisterDeprecatedDeviceMethod();

  /**
   * Creates a new future-style stub for the service's unary calls
   */
  public static RegistrationFutureStub newFutureStub(
      io.grpc.Channel channel) {
    return new RegistrationFutureStub(channel);
  }

  /**
   * Stub whose methods start a call and return at once with a ListenableFuture. The constructors
   * are private, so instances come from newFutureStub or from with... copies.
   */
  public static final class RegistrationFutureStub extends io.grpc.stub.AbstractStub<RegistrationFutureStub> {
    private RegistrationFutureStub(io.grpc.Channel channel) {
      super(channel);
    }

    private RegistrationFutureStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub's with... methods use this to produce a new stub that shares the channel but
     * carries modified CallOptions, such as a deadline.
     */
    @Override
    protected RegistrationFutureStub build(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new RegistrationFutureStub(channel, callOptions);
    }

    /**
     * Opens a new call per invocation with this stub's CallOptions and sends the request. The
     * future resolves to the response or fails with the call's status.
     */
    public com.google.common.util.concurrent.ListenableFuture<RegistrationProto.RegistrationResponse> exchangeAuthIdForToken(
        RegistrationProto.ExchangeAuthIdForTokenRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getExchangeAuthIdForTokenMethod(), getCallOptions()), request);
    }

    /**
     * Same flow as exchangeAuthIdForToken, routed through the RegisterDevice descriptor.
     */
    public com.google.common.util.concurrent.ListenableFuture<RegistrationProto.RegistrationResponse> registerDevice(
        RegistrationProto.RegisterDeviceRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRegisterDeviceMethod(), getCallOptions()), request);
    }

    /**
     * Same flow again, using the RegisterDeprecatedDevice descriptor and its request type.
     */
    public com.google.common.util.concurrent.ListenableFuture<RegistrationProto.RegistrationResponse> registerDeprecatedDevice(
        RegistrationProto.RegisterDeprecatedDeviceRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getRegisterDeprecatedDeviceMethod(), getCallOptions()), request);
    }

  }

  /**
   * Empty base type of the per-method schema supplier.
   */
  private static abstract class RegistrationBaseDescriptorSupplier {
    RegistrationBaseDescriptorSupplier() {}
  }

  // Schema descriptor attached to each method descriptor, holding the method's name
  private static final class RegistrationMethodDescriptorSupplier
      extends RegistrationBaseDescriptorSupplier {
    private final String methodName;

    /**
     * Stores the method name passed in by each getter, so each descriptor's schema object names
     * its own method.
     */
    RegistrationMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }
  }
}
