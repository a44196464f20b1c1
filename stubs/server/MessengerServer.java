// Stand-in for the messenger server: a gRPC server on a loopback port serving dialog.Registration and
// dialog.Obsolete as app.typing.RegistrationGrpc and ObsoleteGrpc describe them, with in-memory state.
package server;

import app.typing.ObsoleteGrpc;
import app.typing.RegistrationGrpc;
import app.typing.RegistrationProto;
import app.typing.TypingProto;

import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;

import im.dlg.core.messages.MessageParser;
import im.dlg.core.network.parser.Response;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.Status;
import io.grpc.StatusException;
import io.grpc.netty.shaded.io.grpc.netty.GrpcSslContexts;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.ClientAuth;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import proto.ObsoleteProto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Registers devices (a fresh random token each), answers the requests tunnelled through
 * dialog.Obsolete/Obsolete (a bser envelope: header in field 1, the encoded message in field 2,
 * decoded with the client's MessageParser and answered by the handler of its class) and keeps the
 * sequence and weak update streams of each device's session. Run: main, port from -Dserver.port
 * or SERVER_PORT (0 or unset: a free port, printed).
 */
public class MessengerServer {

    private static final Metadata.Key<String> AUTH_HEADER =
            Metadata.Key.of("x-auth-ticket", Metadata.ASCII_STRING_MARSHALLER);
    private static final Context.Key<String> TOKEN = Context.key("x-auth-ticket");

    private final ServerState state = new ServerState();
    private final Chats chats = new Chats();
    private final AuthHandlers auth = new AuthHandlers();
    private final PeopleHandlers people = new PeopleHandlers();
    private final CallHandlers calls = new CallHandlers();
    private final MessageParser parser = new MessageParser();
    private final HashMap<Class<?>, RequestHandler<?>> handlers = new HashMap<>();
    private final byte[] serverPk = new byte[32];
    private Server server;

    public MessengerServer() {
        new SecureRandom().nextBytes(serverPk);
        StartHandlers.install(this);
        auth.install(this);
        people.install(this);
        calls.install(this);
        MessageHandlers.install(this);
        new StickerHandlers().install(this);
    }

    public static void main(String[] args) throws Exception {
        String setting = System.getProperty("server.port", System.getenv("SERVER_PORT"));
        int port = setting == null || setting.isEmpty() ? 0 : Integer.parseInt(setting);
        MessengerServer server = new MessengerServer();
        server.start(port);
        System.out.println("Messenger server listening on 127.0.0.1:" + server.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.server.awaitTermination();
    }

    /**
     * Listens on the loopback port; 0 takes a free one (see getPort).
     */
    public void start(int port) throws IOException {
        start(port, null);
    }

    /**
     * Listens with TLS on the loopback port: the server's key and chain; a client certificate is
     * asked for (not required) and accepted when one of the trusted certificates issued it.
     */
    public void startTls(int port, PrivateKey key, X509Certificate[] chain, X509Certificate... trusted) throws IOException {
        start(port, GrpcSslContexts.configure(SslContextBuilder.forServer(key, chain)).trustManager(trusted)
                .clientAuth(ClientAuth.OPTIONAL).build());
    }

    private void start(int port, SslContext tls) throws IOException {
        ServerInterceptor tokenReader = new ServerInterceptor() {
            @Override
            public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call,
                    Metadata headers, ServerCallHandler<ReqT, RespT> next) {
                return Contexts.interceptCall(Context.current().withValue(TOKEN, headers.get(AUTH_HEADER)),
                        call, headers, next);
            }
        };
        server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
                .sslContext(tls)
                .addService(registrationService())
                .addService(ServerInterceptors.intercept(obsoleteService(), tokenReader, auth.certificateReader()))
                .build()
                .start();
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() {
        if (server != null) {
            server.shutdownNow();
            try {
                server.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public ServerState getState() {
        return state;
    }

    /**
     * The conversations: messages per dialog, read dates, favourites.
     */
    public Chats getChats() {
        return chats;
    }

    public AuthHandlers getAuth() {
        return auth;
    }

    public PeopleHandlers getPeople() {
        return people;
    }

    /**
     * The calls: their records, the call history pages.
     */
    public CallHandlers getCalls() {
        return calls;
    }

    /**
     * Makes the handler answer the requests of the class.
     */
    public <T extends RpcRequest<?>> void on(Class<T> type, RequestHandler<T> handler) {
        synchronized (handlers) {
            handlers.put(type, handler);
        }
    }

    private ServerServiceDefinition registrationService() {
        return ServerServiceDefinition.builder("dialog.Registration")
                .addMethod(RegistrationGrpc.METHOD_REGISTER_DEVICE,
                        ServerCalls.asyncUnaryCall((RegistrationProto.RegisterDeviceRequest request,
                                StreamObserver<RegistrationProto.RegistrationResponse> response) ->
                                reply(response, state.register(request.getClientPk().toByteArray(),
                                        request.getAppId(), request.getAppTitle(), request.getDeviceTitle()))))
                .addMethod(RegistrationGrpc.METHOD_REGISTER_DEPRECATED_DEVICE,
                        ServerCalls.asyncUnaryCall((RegistrationProto.RegisterDeprecatedDeviceRequest request,
                                StreamObserver<RegistrationProto.RegistrationResponse> response) ->
                                reply(response, state.register(request.getClientPk().toByteArray(),
                                        request.getAppId(), "", ""))))
                .addMethod(RegistrationGrpc.METHOD_EXCHANGE_AUTH_ID_FOR_TOKEN,
                        ServerCalls.asyncUnaryCall((RegistrationProto.ExchangeAuthIdForTokenRequest request,
                                StreamObserver<RegistrationProto.RegistrationResponse> response) -> {
                            Device device = state.deviceByAuthId(request.getAuthId());
                            if (device == null) {
                                response.onError(Status.NOT_FOUND.withDescription("unknown auth id").asException());
                            } else {
                                reply(response, device);
                            }
                        }))
                .build();
    }

    private void reply(StreamObserver<RegistrationProto.RegistrationResponse> response, Device device) {
        response.onNext(RegistrationProto.RegistrationResponse.newBuilder()
                .setServerPk(ByteString.copyFrom(serverPk))
                .setAuthId(device.getAuthId())
                .setToken(device.getToken())
                .build());
        response.onCompleted();
    }

    private ServerServiceDefinition obsoleteService() {
        return ServerServiceDefinition.builder("dialog.Obsolete")
                .addMethod(ObsoleteGrpc.METHOD_OBSOLETE,
                        ServerCalls.asyncUnaryCall((BytesValue request, StreamObserver<BytesValue> response) -> {
                            try {
                                byte[] reply = dispatch(TOKEN.get(), request.getValue().toByteArray());
                                response.onNext(BytesValue.newBuilder().setValue(ByteString.copyFrom(reply)).build());
                                response.onCompleted();
                            } catch (StatusException e) {
                                response.onError(e);
                            }
                        }))
                .addMethod(ObsoleteGrpc.METHOD_SEQ_UPDATES,
                        ServerCalls.asyncServerStreamingCall((com.google.protobuf.Empty request,
                                StreamObserver<TypingProto.SeqUpdate> stream) -> {
                            Device device = state.device(TOKEN.get());
                            if (device == null) {
                                stream.onError(unknownToken());
                                return;
                            }
                            ((ServerCallStreamObserver<TypingProto.SeqUpdate>) stream)
                                    .setOnCancelHandler(() -> state.closeSeq(device, stream));
                            state.openSeq(device, stream);
                        }))
                .addMethod(ObsoleteGrpc.METHOD_WEAK_UPDATES,
                        ServerCalls.asyncBidiStreamingCall((StreamObserver<TypingProto.TypingEvent> stream) ->
                                weakSession(state.device(TOKEN.get()), stream)))
                .build();
    }

    /**
     * A device's weak stream: its commands set what it watches, and its typing goes to the peer.
     */
    private StreamObserver<TypingProto.Command> weakSession(Device device,
            StreamObserver<TypingProto.TypingEvent> stream) {
        if (device == null) {
            stream.onError(unknownToken());
        } else {
            ((ServerCallStreamObserver<TypingProto.TypingEvent>) stream)
                    .setOnCancelHandler(() -> state.closeWeak(device, stream));
            state.openWeak(device, stream);
        }
        return new StreamObserver<TypingProto.Command>() {
            @Override
            public void onNext(TypingProto.Command command) {
                if (device != null) {
                    onCommand(device, command);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (device != null) {
                    state.closeWeak(device, stream);
                }
            }

            @Override
            public void onCompleted() {
                if (device != null) {
                    state.closeWeak(device, stream);
                    stream.onCompleted();
                }
            }
        };
    }

    private void onCommand(Device device, TypingProto.Command command) {
        synchronized (state) {
            switch (command.getBodyCase()) {
                case AVATAR:
                    watch(device, command.getAvatar(), true);
                    break;
                case AVATAR_UPDATE:
                    watch(device, command.getAvatarUpdate(), true);
                    break;
                case AVATAR_REMOVE:
                    watch(device, command.getAvatarRemove(), false);
                    break;
                case AVATAR_DELETE:
                    watch(device, command.getAvatarDelete(), false);
                    break;
                case FLAG:
                    device.flag = command.getFlag().getEnabled();
                    break;
                case SUBSCRIBE:
                    TypingProto.PeerRef to = command.getSubscribe().getPeer();
                    if (device.getUid() != 0
                            && to.getPeerType() == TypingProto.PeerRef.PeerType.OBSOLETE_PEERTYPE_PRIVATE) {
                        ObsoleteProto.Updates.Typing typing = ObsoleteProto.Updates.Typing.newBuilder()
                                .setPeer(ObsoleteProto.PeerRef.newBuilder()
                                        .setType(ObsoleteProto.PeerRef.Type.OBSOLETE_PEERTYPE_PRIVATE)
                                        .setId(device.getUid()))
                                .setUserId(device.getUid())
                                .setType(ObsoleteProto.TypingType.OBSOLETE_TYPINGTYPE_TEXT)
                                .setStarted(true)
                                .build();
                        state.pushWeak(to.getPeerId(), TypingProto.TypingEvent.newBuilder()
                                .setTimestamp(System.currentTimeMillis())
                                .setTyping(typing)
                                .build());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void watch(Device device, TypingProto.Avatar peers, boolean add) {
        for (TypingProto.PeerRef peer : peers.getItemsList()) {
            String key = peer.getPeerTypeValue() + ":" + peer.getPeerId();
            if (add) {
                device.watched.add(key);
            } else {
                device.watched.remove(key);
            }
        }
    }

    /**
     * Decodes the envelope, lets the handler of the request's class act on it and encodes its
     * response the same way. An unknown token, an undecodable request and a request no handler
     * takes are refused.
     */
    @SuppressWarnings("unchecked")
    byte[] dispatch(String token, byte[] envelope) throws StatusException {
        synchronized (state) {
            Device device = state.device(token);
            if (device == null) {
                throw unknownToken();
            }
            Object request;
            try {
                BserValues values = new BserValues(envelope);
                request = parser.parse(values.getInt(1), values.getBytes(2));
            } catch (IOException | RuntimeException e) {
                throw Status.INVALID_ARGUMENT.withDescription("cannot decode the request").withCause(e).asException();
            }
            RequestHandler<RpcRequest<?>> handler;
            synchronized (handlers) {
                handler = (RequestHandler<RpcRequest<?>>) handlers.get(request.getClass());
            }
            if (handler == null) {
                throw Status.INVALID_ARGUMENT.withDescription("no handler for " + request.getClass().getSimpleName())
                        .asException();
            }
            Response response = handler.handle(device, (RpcRequest<?>) request);
            try {
                BserWriter writer = new BserWriter();
                writer.writeInt(1, response.getTypeId());
                writer.writeBytes(2, response.toByteArray());
                return writer.toByteArray();
            } catch (IOException e) {
                throw Status.INTERNAL.withCause(e).asException();
            }
        }
    }

    private static StatusException unknownToken() {
        return Status.UNAUTHENTICATED.withDescription("unknown token").asException();
    }
}
