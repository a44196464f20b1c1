package app.typing;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.aa;
import com.google.protobuf.ah;
import com.google.protobuf.ai;
import com.google.protobuf.ak;
import com.google.protobuf.an;
import com.google.protobuf.ay;
import com.google.protobuf.q;
import com.google.protobuf.s;
import com.google.protobuf.v;

import java.io.IOException;

public final class AuthProto {

    public interface ClientInfoOrBuilder extends
            ak {
    }

    public static final class ClientInfo extends
            v implements
            ClientInfoOrBuilder {
        private static final ClientInfo DEFAULT_INSTANCE;
        private static final an<ClientInfo>
                PARSER = new com.google.protobuf.c_2() {
            @Override
            public Object b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public ClientInfo parseMessage(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ClientInfo(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new ClientInfo();
        }

        private byte memoizedIsInitialized = -1;
        private com.google.protobuf.f clientPk_;
        private int appId_;
        private volatile Object appTitle_;
        private volatile Object deviceTitle_;

        private ClientInfo(v.a_2<?> builder) {
            super(builder);
        }

        private ClientInfo() {
            clientPk_ = com.google.protobuf.f.a;
            appId_ = 0;
            appTitle_ = "";
            deviceTitle_ = "";
        }

        @Override
        public final ay a() {
            return e_3;
        }

        private ClientInfo(
                com.google.protobuf.i input,
                s extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            ay.a_2 unknownFields =
                    ay.a();

            boolean done = false;

            try {
                // Tag 0 ends the input; unknown tags go to the unknown field set.
                while (!done) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!b(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        case 10: {

                            clientPk_ = input.l();
                            break;
                        }
                        case 16: {

                            appId_ = input.f();
                            break;
                        }
                        case 26: {
                            String s = input.k();

                            appTitle_ = s;
                            break;
                        }
                        case 34: {
                            String s = input.k();

                            deviceTitle_ = s;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).a(this);
            } finally {
                e_3 = unknownFields.a();
                ag();
            }
        }

        public static final Descriptors.a_2
        getDescriptor() {
            return AuthProto.clientInfoDescriptor;
        }

        @Override
        protected v.f j_() {
            return AuthProto.clientInfoFieldAccessorTable
                    .a(ClientInfo.class, ClientInfoBuilder.class);
        }

        @Override
        protected ah.a_2 b(
                v.b_2 parent) {
            return new ClientInfoBuilder(parent);
        }

        @Override
        public ah.a_2 q() {
            return createBuilder();
        }

        @Override
        public ah.a_2 r() {
            return toBuilder();
        }

        @Override
        public ai.a_2 s() {
            return createBuilder();
        }

        @Override
        public ai t() {
            return getDefault();
        }

        @Override
        public ah u() {
            return getDefault();
        }

        public static ClientInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public ClientInfo getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static final class ClientInfoBuilder extends
                v.a_2 implements
                ClientInfoOrBuilder {
            private com.google.protobuf.f clientPk_ = com.google.protobuf.f.a;
            private int appId_;
            private Object appTitle_ = "";
            private Object deviceTitle_ = "";

            @Override
            public com.google.protobuf.a_2.a_3 b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public ah.a_2 c(ah other) {
                return b(other);
            }

            @Override
            public ai.a_2 c(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 c(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return i();
            }

            @Override
            public com.google.protobuf.b_2.a_2 d(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 d(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 e(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public ah.a_2 e(
                    Descriptors.e field,
                    Object value) {
                return c(field, value);
            }

            @Override
            public ah.a_2 f(
                    Descriptors.e field,
                    Object value) {
                return d(field, value);
            }

            @Override
            public ah.a_2 f(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 j() {
                return i();
            }

            @Override
            public ah k() {
                return buildPartial();
            }

            @Override
            public ah l() {
                return build();
            }

            @Override
            public ai m() {
                return build();
            }

            @Override
            public com.google.protobuf.b_2.a_2 n() {
                return i();
            }

            @Override
            public ai t() {
                return getDefaultInstance();
            }

            @Override
            public ah u() {
                return getDefaultInstance();
            }

            private ClientInfoBuilder() {
                maybeForceBuilderInitialization();
            }

            private ClientInfoBuilder(
                    v.b_2 parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (ClientInfo.d_3) {
                }
            }

            @Override
            public Descriptors.a_2
            c() {
                return AuthProto.clientInfoDescriptor;
            }

            @Override
            protected v.f
            b() {
                return AuthProto.clientInfoFieldAccessorTable
                        .a(ClientInfo.class, ClientInfoBuilder.class);
            }

            public ClientInfo getDefaultInstance() {
                return ClientInfo.getDefaultInstance();
            }

            public ClientInfo build() {
                ClientInfo result = buildPartial();
                if (!result.h()) {
                    throw d(result);
                }
                return result;
            }

            public ClientInfo buildPartial() {
                ClientInfo result = new ClientInfo(this);
                result.clientPk_ = clientPk_;
                result.appId_ = appId_;
                result.appTitle_ = appTitle_;
                result.deviceTitle_ = deviceTitle_;
                A();
                return result;
            }

            @Override
            public ClientInfoBuilder i() {
                return (ClientInfoBuilder) super.i();
            }

            public ClientInfoBuilder d(
                    Descriptors.e field,
                    Object value) {
                return (ClientInfoBuilder) super.d(field, value);
            }

            public ClientInfoBuilder c(
                    Descriptors.e field,
                    Object value) {
                return (ClientInfoBuilder) super.c(field, value);
            }


            public ClientInfoBuilder b(ah other) {
                if (other instanceof ClientInfo) {
                    return mergeFromClientInfo((ClientInfo) other);
                } else {
                    super.b(other);
                    return this;
                }
            }

            public ClientInfoBuilder mergeFromClientInfo(ClientInfo other) {
                if (other == ClientInfo.getDefaultInstance()) {
                    return this;
                }
                if (other.getClientPk() != com.google.protobuf.f.a) {
                    setClientPk(other.getClientPk());
                }
                if (other.getAppId() != 0) {
                    setAppId(other.getAppId());
                }
                if (!other.getAppTitle().isEmpty()) {
                    appTitle_ = other.appTitle_;
                    D();
                }
                if (!other.getDeviceTitle().isEmpty()) {
                    deviceTitle_ = other.deviceTitle_;
                    D();
                }
                this.c(other.e_3);
                D();
                return this;
            }

            @Override
            public final boolean h() {
                return true;
            }

            public ClientInfoBuilder mergeFromStream(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                ClientInfo parsedMessage = null;
                try {
                    parsedMessage = ClientInfo.PARSER.b(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ClientInfo) e.a();
                    throw e.b();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromClientInfo(parsedMessage);
                    }
                }
                return this;
            }


            public ClientInfoBuilder setAppId(int value) {

                appId_ = value;
                D();
                return this;
            }

            public ClientInfoBuilder setClientPk(com.google.protobuf.f value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                clientPk_ = value;
                D();
                return this;
            }


            public final ClientInfoBuilder addUnknownFields(
                    ay unknownFields) {
                return (ClientInfoBuilder) super.g(unknownFields);
            }

            public final ClientInfoBuilder replaceUnknownFields(
                    ay unknownFields) {
                return (ClientInfoBuilder) super.c(unknownFields);
            }
        }

        public com.google.protobuf.f getClientPk() {
            return clientPk_;
        }

        public int getAppId() {
            return appId_;
        }

        public String getAppTitle() {
            Object ref = appTitle_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.google.protobuf.f bs =
                        (com.google.protobuf.f) ref;
                String s = bs.e();
                appTitle_ = s;
                return s;
            }
        }

        public com.google.protobuf.f getAppTitleBytes() {
            Object ref = appTitle_;
            if (ref instanceof String) {
                com.google.protobuf.f b =
                        com.google.protobuf.f.a((String) ref);
                appTitle_ = b;
                return b;
            } else {
                return (com.google.protobuf.f) ref;
            }
        }

        public String getDeviceTitle() {
            Object ref = deviceTitle_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.google.protobuf.f bs =
                        (com.google.protobuf.f) ref;
                String s = bs.e();
                deviceTitle_ = s;
                return s;
            }
        }

        public com.google.protobuf.f getDeviceTitleBytes() {
            Object ref = deviceTitle_;
            if (ref instanceof String) {
                com.google.protobuf.f b =
                        com.google.protobuf.f.a((String) ref);
                deviceTitle_ = b;
                return b;
            } else {
                return (com.google.protobuf.f) ref;
            }
        }

        @Override
        public final boolean h() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void a(CodedOutputStream output)
                throws IOException {
            if (!clientPk_.c()) {
                output.a(1, clientPk_);
            }
            if (appId_ != 0) {
                output.b(2, appId_);
            }
            if (!getAppTitleBytes().c()) {
                v.a(output, 3, appTitle_);
            }
            if (!getDeviceTitleBytes().c()) {
                v.a(output, 4, deviceTitle_);
            }
            e_3.a(output);
        }

        @Override
        public int i() {
            int size = a_5;
            if (size != -1) return size;

            size = 0;
            if (!clientPk_.c()) {
                size += CodedOutputStream
                        .c(1, clientPk_);
            }
            if (appId_ != 0) {
                size += CodedOutputStream
                        .e(2, appId_);
            }
            if (!getAppTitleBytes().c()) {
                size += v.a(3, appTitle_);
            }
            if (!getDeviceTitleBytes().c()) {
                size += v.a(4, deviceTitle_);
            }
            size += e_3.i();
            a_5 = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ClientInfo)) {
                return super.equals(obj);
            }
            ClientInfo other = (ClientInfo) obj;

            boolean result = true;
            result = result && getClientPk()
                    .equals(other.getClientPk());
            result = result && (getAppId()
                    == other.getAppId());
            result = result && getAppTitle()
                    .equals(other.getAppTitle());
            result = result && getDeviceTitle()
                    .equals(other.getDeviceTitle());
            result = result && e_3.equals(other.e_3);
            return result;
        }

        @Override
        public int hashCode() {
            if (b != 0) {
                return b;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + 1;
            hash = (53 * hash) + getClientPk().hashCode();
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getAppId();
            hash = (37 * hash) + 3;
            hash = (53 * hash) + getAppTitle().hashCode();
            hash = (37 * hash) + 4;
            hash = (53 * hash) + getDeviceTitle().hashCode();
            hash = (29 * hash) + e_3.hashCode();
            b = hash;
            return hash;
        }

        public ClientInfoBuilder toBuilder() {
            return newBuilder();
        }

        public static ClientInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public ClientInfoBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new ClientInfoBuilder() : new ClientInfoBuilder().mergeFromClientInfo(this);
        }

        @Override
        public an<ClientInfo> o() {
            return PARSER;
        }
    }

    public interface ServerTokenOrBuilder extends
            ak {
    }

    public static final class ServerToken extends
            v implements
            ServerTokenOrBuilder {
        private static final ServerToken DEFAULT_INSTANCE;
        private static final an<ServerToken>
                PARSER = new com.google.protobuf.c_2() {
            @Override
            public Object b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public ServerToken parseMessage(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ServerToken(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new ServerToken();
        }

        private byte memoizedIsInitialized = -1;
        private com.google.protobuf.f serverPk_;
        private long authId_;
        private volatile Object token_;

        private ServerToken(v.a_2<?> builder) {
            super(builder);
        }

        private ServerToken() {
            serverPk_ = com.google.protobuf.f.a;
            authId_ = 0L;
            token_ = "";
        }

        @Override
        public final ay a() {
            return e_3;
        }

        private ServerToken(
                com.google.protobuf.i input,
                s extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            ay.a_2 unknownFields =
                    ay.a();

            boolean done = false;

            try {
                // Tag 0 ends the input; unknown tags go to the unknown field set.
                while (!done) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!b(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        case 10: {

                            serverPk_ = input.l();
                            break;
                        }
                        case 16: {

                            authId_ = input.e();
                            break;
                        }
                        case 26: {
                            String s = input.k();

                            token_ = s;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).a(this);
            } finally {
                e_3 = unknownFields.a();
                ag();
            }
        }

        public static final Descriptors.a_2
        getDescriptor() {
            return AuthProto.serverTokenDescriptor;
        }

        @Override
        protected v.f j_() {
            return AuthProto.serverTokenFieldAccessorTable
                    .a(ServerToken.class, ServerTokenBuilder.class);
        }

        @Override
        protected ah.a_2 b(
                v.b_2 parent) {
            return new ServerTokenBuilder(parent);
        }

        @Override
        public ah.a_2 q() {
            return createBuilder();
        }

        @Override
        public ah.a_2 r() {
            return toBuilder();
        }

        @Override
        public ai.a_2 s() {
            return createBuilder();
        }

        @Override
        public ai t() {
            return getDefault();
        }

        @Override
        public ah u() {
            return getDefault();
        }

        public static ServerToken getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public ServerToken getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static final class ServerTokenBuilder extends
                v.a_2 implements
                ServerTokenOrBuilder {
            private com.google.protobuf.f serverPk_ = com.google.protobuf.f.a;
            private long authId_;
            private Object token_ = "";

            @Override
            public com.google.protobuf.a_2.a_3 b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public ah.a_2 c(ah other) {
                return b(other);
            }

            @Override
            public ai.a_2 c(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 c(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return i();
            }

            @Override
            public com.google.protobuf.b_2.a_2 d(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 d(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 e(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public ah.a_2 e(
                    Descriptors.e field,
                    Object value) {
                return c(field, value);
            }

            @Override
            public ah.a_2 f(
                    Descriptors.e field,
                    Object value) {
                return d(field, value);
            }

            @Override
            public ah.a_2 f(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 j() {
                return i();
            }

            @Override
            public ah k() {
                return buildPartial();
            }

            @Override
            public ah l() {
                return build();
            }

            @Override
            public ai m() {
                return build();
            }

            @Override
            public com.google.protobuf.b_2.a_2 n() {
                return i();
            }

            @Override
            public ai t() {
                return getDefaultInstance();
            }

            @Override
            public ah u() {
                return getDefaultInstance();
            }

            private ServerTokenBuilder() {
                maybeForceBuilderInitialization();
            }

            private ServerTokenBuilder(
                    v.b_2 parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (ServerToken.d_3) {
                }
            }

            @Override
            public Descriptors.a_2
            c() {
                return AuthProto.serverTokenDescriptor;
            }

            @Override
            protected v.f
            b() {
                return AuthProto.serverTokenFieldAccessorTable
                        .a(ServerToken.class, ServerTokenBuilder.class);
            }

            public ServerToken getDefaultInstance() {
                return ServerToken.getDefaultInstance();
            }

            public ServerToken build() {
                ServerToken result = buildPartial();
                if (!result.h()) {
                    throw d(result);
                }
                return result;
            }

            public ServerToken buildPartial() {
                ServerToken result = new ServerToken(this);
                result.serverPk_ = serverPk_;
                result.authId_ = authId_;
                result.token_ = token_;
                A();
                return result;
            }

            @Override
            public ServerTokenBuilder i() {
                return (ServerTokenBuilder) super.i();
            }

            public ServerTokenBuilder d(
                    Descriptors.e field,
                    Object value) {
                return (ServerTokenBuilder) super.d(field, value);
            }

            public ServerTokenBuilder c(
                    Descriptors.e field,
                    Object value) {
                return (ServerTokenBuilder) super.c(field, value);
            }


            public ServerTokenBuilder b(ah other) {
                if (other instanceof ServerToken) {
                    return mergeFromServerToken((ServerToken) other);
                } else {
                    super.b(other);
                    return this;
                }
            }

            public ServerTokenBuilder mergeFromServerToken(ServerToken other) {
                if (other == ServerToken.getDefaultInstance()) {
                    return this;
                }
                if (other.getServerPk() != com.google.protobuf.f.a) {
                    setServerPk(other.getServerPk());
                }
                if (other.getAuthId() != 0L) {
                    setAuthId(other.getAuthId());
                }
                if (!other.getToken().isEmpty()) {
                    token_ = other.token_;
                    D();
                }
                this.c(other.e_3);
                D();
                return this;
            }

            @Override
            public final boolean h() {
                return true;
            }

            public ServerTokenBuilder mergeFromStream(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                ServerToken parsedMessage = null;
                try {
                    parsedMessage = ServerToken.PARSER.b(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ServerToken) e.a();
                    throw e.b();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromServerToken(parsedMessage);
                    }
                }
                return this;
            }


            public ServerTokenBuilder setAuthId(long value) {

                authId_ = value;
                D();
                return this;
            }

            public ServerTokenBuilder setServerPk(com.google.protobuf.f value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                serverPk_ = value;
                D();
                return this;
            }


            public final ServerTokenBuilder addUnknownFields(
                    ay unknownFields) {
                return (ServerTokenBuilder) super.g(unknownFields);
            }

            public final ServerTokenBuilder replaceUnknownFields(
                    ay unknownFields) {
                return (ServerTokenBuilder) super.c(unknownFields);
            }
        }

        public com.google.protobuf.f getServerPk() {
            return serverPk_;
        }

        public long getAuthId() {
            return authId_;
        }

        public String getToken() {
            Object ref = token_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.google.protobuf.f bs =
                        (com.google.protobuf.f) ref;
                String s = bs.e();
                token_ = s;
                return s;
            }
        }

        public com.google.protobuf.f getTokenBytes() {
            Object ref = token_;
            if (ref instanceof String) {
                com.google.protobuf.f b =
                        com.google.protobuf.f.a((String) ref);
                token_ = b;
                return b;
            } else {
                return (com.google.protobuf.f) ref;
            }
        }

        @Override
        public final boolean h() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void a(CodedOutputStream output)
                throws IOException {
            if (!serverPk_.c()) {
                output.a(1, serverPk_);
            }
            if (authId_ != 0L) {
                output.a(2, authId_);
            }
            if (!getTokenBytes().c()) {
                v.a(output, 3, token_);
            }
            e_3.a(output);
        }

        @Override
        public int i() {
            int size = a_5;
            if (size != -1) return size;

            size = 0;
            if (!serverPk_.c()) {
                size += CodedOutputStream
                        .c(1, serverPk_);
            }
            if (authId_ != 0L) {
                size += CodedOutputStream
                        .d(2, authId_);
            }
            if (!getTokenBytes().c()) {
                size += v.a(3, token_);
            }
            size += e_3.i();
            a_5 = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ServerToken)) {
                return super.equals(obj);
            }
            ServerToken other = (ServerToken) obj;

            boolean result = true;
            result = result && getServerPk()
                    .equals(other.getServerPk());
            result = result && (getAuthId()
                    == other.getAuthId());
            result = result && getToken()
                    .equals(other.getToken());
            result = result && e_3.equals(other.e_3);
            return result;
        }

        @Override
        public int hashCode() {
            if (b != 0) {
                return b;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + 1;
            hash = (53 * hash) + getServerPk().hashCode();
            hash = (37 * hash) + 2;
            hash = (53 * hash) + aa.a(
                    getAuthId());
            hash = (37 * hash) + 3;
            hash = (53 * hash) + getToken().hashCode();
            hash = (29 * hash) + e_3.hashCode();
            b = hash;
            return hash;
        }

        public ServerTokenBuilder toBuilder() {
            return newBuilder();
        }

        public static ServerTokenBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public ServerTokenBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new ServerTokenBuilder() : new ServerTokenBuilder().mergeFromServerToken(this);
        }

        @Override
        public an<ServerToken> o() {
            return PARSER;
        }
    }

    public interface EmptyMessageOrBuilder extends
            ak {
    }

    public static final class EmptyMessage extends
            v implements
            EmptyMessageOrBuilder {
        private static final EmptyMessage DEFAULT_INSTANCE;
        private static final an<EmptyMessage>
                PARSER = new com.google.protobuf.c_2() {
            @Override
            public Object b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public EmptyMessage parseMessage(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new EmptyMessage(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new EmptyMessage();
        }

        private byte memoizedIsInitialized = -1;

        private EmptyMessage(v.a_2<?> builder) {
            super(builder);
        }

        private EmptyMessage() {
        }

        @Override
        public final ay a() {
            return e_3;
        }

        private EmptyMessage(
                com.google.protobuf.i input,
                s extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            ay.a_2 unknownFields =
                    ay.a();

            boolean done = false;

            try {
                // Tag 0 ends the input; every other tag goes to the unknown field set.
                while (!done) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!b(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).a(this);
            } finally {
                e_3 = unknownFields.a();
                ag();
            }
        }

        public static final Descriptors.a_2
        getDescriptor() {
            return AuthProto.emptyMessageDescriptor;
        }

        @Override
        protected v.f j_() {
            return AuthProto.emptyMessageFieldAccessorTable
                    .a(EmptyMessage.class, EmptyMessageBuilder.class);
        }

        @Override
        protected ah.a_2 b(
                v.b_2 parent) {
            return new EmptyMessageBuilder(parent);
        }

        @Override
        public ah.a_2 q() {
            return createBuilder();
        }

        @Override
        public ah.a_2 r() {
            return toBuilder();
        }

        @Override
        public ai.a_2 s() {
            return createBuilder();
        }

        @Override
        public ai t() {
            return getDefault();
        }

        @Override
        public ah u() {
            return getDefault();
        }

        public static EmptyMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public EmptyMessage getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static final class EmptyMessageBuilder extends
                v.a_2 implements
                EmptyMessageOrBuilder {
            @Override
            public com.google.protobuf.a_2.a_3 b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public ah.a_2 c(ah other) {
                return b(other);
            }

            @Override
            public ai.a_2 c(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 c(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return i();
            }

            @Override
            public com.google.protobuf.b_2.a_2 d(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 d(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 e(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public ah.a_2 e(
                    Descriptors.e field,
                    Object value) {
                return c(field, value);
            }

            @Override
            public ah.a_2 f(
                    Descriptors.e field,
                    Object value) {
                return d(field, value);
            }

            @Override
            public ah.a_2 f(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 j() {
                return i();
            }

            @Override
            public ah k() {
                return buildPartial();
            }

            @Override
            public ah l() {
                return build();
            }

            @Override
            public ai m() {
                return build();
            }

            @Override
            public com.google.protobuf.b_2.a_2 n() {
                return i();
            }

            @Override
            public ai t() {
                return getDefaultInstance();
            }

            @Override
            public ah u() {
                return getDefaultInstance();
            }

            private EmptyMessageBuilder() {
                maybeForceBuilderInitialization();
            }

            private EmptyMessageBuilder(
                    v.b_2 parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (EmptyMessage.d_3) {
                }
            }

            @Override
            public Descriptors.a_2
            c() {
                return AuthProto.emptyMessageDescriptor;
            }

            @Override
            protected v.f
            b() {
                return AuthProto.emptyMessageFieldAccessorTable
                        .a(EmptyMessage.class, EmptyMessageBuilder.class);
            }

            public EmptyMessage getDefaultInstance() {
                return EmptyMessage.getDefaultInstance();
            }

            public EmptyMessage build() {
                EmptyMessage result = buildPartial();
                if (!result.h()) {
                    throw d(result);
                }
                return result;
            }

            public EmptyMessage buildPartial() {
                EmptyMessage result = new EmptyMessage(this);
                A();
                return result;
            }

            @Override
            public EmptyMessageBuilder i() {
                return (EmptyMessageBuilder) super.i();
            }

            public EmptyMessageBuilder d(
                    Descriptors.e field,
                    Object value) {
                return (EmptyMessageBuilder) super.d(field, value);
            }

            public EmptyMessageBuilder c(
                    Descriptors.e field,
                    Object value) {
                return (EmptyMessageBuilder) super.c(field, value);
            }


            public EmptyMessageBuilder b(ah other) {
                if (other instanceof EmptyMessage) {
                    return mergeFromEmptyMessage((EmptyMessage) other);
                } else {
                    super.b(other);
                    return this;
                }
            }

            public EmptyMessageBuilder mergeFromEmptyMessage(EmptyMessage other) {
                if (other == EmptyMessage.getDefaultInstance()) {
                    return this;
                }
                this.c(other.e_3);
                D();
                return this;
            }

            @Override
            public final boolean h() {
                return true;
            }

            public EmptyMessageBuilder mergeFromStream(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                EmptyMessage parsedMessage = null;
                try {
                    parsedMessage = EmptyMessage.PARSER.b(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (EmptyMessage) e.a();
                    throw e.b();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromEmptyMessage(parsedMessage);
                    }
                }
                return this;
            }


            public final EmptyMessageBuilder addUnknownFields(
                    ay unknownFields) {
                return (EmptyMessageBuilder) super.g(unknownFields);
            }

            public final EmptyMessageBuilder replaceUnknownFields(
                    ay unknownFields) {
                return (EmptyMessageBuilder) super.c(unknownFields);
            }
        }

        @Override
        public final boolean h() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void a(CodedOutputStream output)
                throws IOException {
            e_3.a(output);
        }

        @Override
        public int i() {
            int size = a_5;
            if (size != -1) return size;

            size = 0;
            size += e_3.i();
            a_5 = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof EmptyMessage)) {
                return super.equals(obj);
            }
            EmptyMessage other = (EmptyMessage) obj;

            boolean result = true;
            result = result && e_3.equals(other.e_3);
            return result;
        }

        @Override
        public int hashCode() {
            if (b != 0) {
                return b;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (29 * hash) + e_3.hashCode();
            b = hash;
            return hash;
        }

        public EmptyMessageBuilder toBuilder() {
            return newBuilder();
        }

        public static EmptyMessageBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public EmptyMessageBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new EmptyMessageBuilder() : new EmptyMessageBuilder().mergeFromEmptyMessage(this);
        }

        @Override
        public an<EmptyMessage> o() {
            return PARSER;
        }
    }

    public interface AuthSignatureOrBuilder extends
            ak {
    }

    public static final class AuthSignature extends
            v implements
            AuthSignatureOrBuilder {
        private static final AuthSignature DEFAULT_INSTANCE;
        private static final an<AuthSignature>
                PARSER = new com.google.protobuf.c_2() {
            @Override
            public Object b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public AuthSignature parseMessage(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new AuthSignature(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new AuthSignature();
        }

        private byte memoizedIsInitialized = -1;
        private long authId_;
        private com.google.protobuf.f signature_;

        private AuthSignature(v.a_2<?> builder) {
            super(builder);
        }

        private AuthSignature() {
            authId_ = 0L;
            signature_ = com.google.protobuf.f.a;
        }

        @Override
        public final ay a() {
            return e_3;
        }

        private AuthSignature(
                com.google.protobuf.i input,
                s extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            ay.a_2 unknownFields =
                    ay.a();

            boolean done = false;

            try {
                // Tag 0 ends the input; unknown tags go to the unknown field set.
                while (!done) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!b(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        case 8: {

                            authId_ = input.e();
                            break;
                        }
                        case 18: {

                            signature_ = input.l();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.a(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).a(this);
            } finally {
                e_3 = unknownFields.a();
                ag();
            }
        }

        public static final Descriptors.a_2
        getDescriptor() {
            return AuthProto.authSignatureDescriptor;
        }

        @Override
        protected v.f j_() {
            return AuthProto.authSignatureFieldAccessorTable
                    .a(AuthSignature.class, AuthSignatureBuilder.class);
        }

        @Override
        protected ah.a_2 b(
                v.b_2 parent) {
            return new AuthSignatureBuilder(parent);
        }

        @Override
        public ah.a_2 q() {
            return createBuilder();
        }

        @Override
        public ah.a_2 r() {
            return toBuilder();
        }

        @Override
        public ai.a_2 s() {
            return createBuilder();
        }

        @Override
        public ai t() {
            return getDefault();
        }

        @Override
        public ah u() {
            return getDefault();
        }

        public static AuthSignature getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public AuthSignature getDefault() {
            return DEFAULT_INSTANCE;
        }

        public static final class AuthSignatureBuilder extends
                v.a_2 implements
                AuthSignatureOrBuilder {
            private long authId_;
            private com.google.protobuf.f signature_ = com.google.protobuf.f.a;

            @Override
            public com.google.protobuf.a_2.a_3 b(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public ah.a_2 c(ah other) {
                return b(other);
            }

            @Override
            public ai.a_2 c(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 c(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public Object clone() throws CloneNotSupportedException {
                return i();
            }

            @Override
            public com.google.protobuf.b_2.a_2 d(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public v.a_2 d(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 e(ay unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public ah.a_2 e(
                    Descriptors.e field,
                    Object value) {
                return c(field, value);
            }

            @Override
            public ah.a_2 f(
                    Descriptors.e field,
                    Object value) {
                return d(field, value);
            }

            @Override
            public ah.a_2 f(ay unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public com.google.protobuf.a_2.a_3 j() {
                return i();
            }

            @Override
            public ah k() {
                return buildPartial();
            }

            @Override
            public ah l() {
                return build();
            }

            @Override
            public ai m() {
                return build();
            }

            @Override
            public com.google.protobuf.b_2.a_2 n() {
                return i();
            }

            @Override
            public ai t() {
                return getDefaultInstance();
            }

            @Override
            public ah u() {
                return getDefaultInstance();
            }

            private AuthSignatureBuilder() {
                maybeForceBuilderInitialization();
            }

            private AuthSignatureBuilder(
                    v.b_2 parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (AuthSignature.d_3) {
                }
            }

            @Override
            public Descriptors.a_2
            c() {
                return AuthProto.authSignatureDescriptor;
            }

            @Override
            protected v.f
            b() {
                return AuthProto.authSignatureFieldAccessorTable
                        .a(AuthSignature.class, AuthSignatureBuilder.class);
            }

            public AuthSignature getDefaultInstance() {
                return AuthSignature.getDefaultInstance();
            }

            public AuthSignature build() {
                AuthSignature result = buildPartial();
                if (!result.h()) {
                    throw d(result);
                }
                return result;
            }

            public AuthSignature buildPartial() {
                AuthSignature result = new AuthSignature(this);
                result.authId_ = authId_;
                result.signature_ = signature_;
                A();
                return result;
            }

            @Override
            public AuthSignatureBuilder i() {
                return (AuthSignatureBuilder) super.i();
            }

            public AuthSignatureBuilder d(
                    Descriptors.e field,
                    Object value) {
                return (AuthSignatureBuilder) super.d(field, value);
            }

            public AuthSignatureBuilder c(
                    Descriptors.e field,
                    Object value) {
                return (AuthSignatureBuilder) super.c(field, value);
            }


            public AuthSignatureBuilder b(ah other) {
                if (other instanceof AuthSignature) {
                    return mergeFromAuthSignature((AuthSignature) other);
                } else {
                    super.b(other);
                    return this;
                }
            }

            public AuthSignatureBuilder mergeFromAuthSignature(AuthSignature other) {
                if (other == AuthSignature.getDefaultInstance()) {
                    return this;
                }
                if (other.getAuthId() != 0L) {
                    setAuthId(other.getAuthId());
                }
                if (other.getSignature() != com.google.protobuf.f.a) {
                    setSignature(other.getSignature());
                }
                this.c(other.e_3);
                D();
                return this;
            }

            @Override
            public final boolean h() {
                return true;
            }

            public AuthSignatureBuilder mergeFromStream(
                    com.google.protobuf.i input,
                    s extensionRegistry)
                    throws IOException {
                AuthSignature parsedMessage = null;
                try {
                    parsedMessage = AuthSignature.PARSER.b(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (AuthSignature) e.a();
                    throw e.b();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromAuthSignature(parsedMessage);
                    }
                }
                return this;
            }


            public AuthSignatureBuilder setAuthId(long value) {

                authId_ = value;
                D();
                return this;
            }

            public AuthSignatureBuilder setSignature(com.google.protobuf.f value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                signature_ = value;
                D();
                return this;
            }


            public final AuthSignatureBuilder addUnknownFields(
                    ay unknownFields) {
                return (AuthSignatureBuilder) super.g(unknownFields);
            }

            public final AuthSignatureBuilder replaceUnknownFields(
                    ay unknownFields) {
                return (AuthSignatureBuilder) super.c(unknownFields);
            }
        }

        public long getAuthId() {
            return authId_;
        }

        public com.google.protobuf.f getSignature() {
            return signature_;
        }

        @Override
        public final boolean h() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void a(CodedOutputStream output)
                throws IOException {
            if (authId_ != 0L) {
                output.a(1, authId_);
            }
            if (!signature_.c()) {
                output.a(2, signature_);
            }
            e_3.a(output);
        }

        @Override
        public int i() {
            int size = a_5;
            if (size != -1) return size;

            size = 0;
            if (authId_ != 0L) {
                size += CodedOutputStream
                        .d(1, authId_);
            }
            if (!signature_.c()) {
                size += CodedOutputStream
                        .c(2, signature_);
            }
            size += e_3.i();
            a_5 = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof AuthSignature)) {
                return super.equals(obj);
            }
            AuthSignature other = (AuthSignature) obj;

            boolean result = true;
            result = result && (getAuthId()
                    == other.getAuthId());
            result = result && getSignature()
                    .equals(other.getSignature());
            result = result && e_3.equals(other.e_3);
            return result;
        }

        @Override
        public int hashCode() {
            if (b != 0) {
                return b;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + 1;
            hash = (53 * hash) + aa.a(
                    getAuthId());
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getSignature().hashCode();
            hash = (29 * hash) + e_3.hashCode();
            b = hash;
            return hash;
        }

        public AuthSignatureBuilder toBuilder() {
            return newBuilder();
        }

        public static AuthSignatureBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public AuthSignatureBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new AuthSignatureBuilder() : new AuthSignatureBuilder().mergeFromAuthSignature(this);
        }

        @Override
        public an<AuthSignature> o() {
            return PARSER;
        }
    }

    private static Descriptors.f fileDescriptor;
    private static final Descriptors.a_2 clientInfoDescriptor;
    private static final
    v.f clientInfoFieldAccessorTable;
    private static final Descriptors.a_2 serverTokenDescriptor;
    private static final
    v.f serverTokenFieldAccessorTable;
    private static final Descriptors.a_2 emptyMessageDescriptor;
    private static final
    v.f emptyMessageFieldAccessorTable;
    private static final Descriptors.a_2 authSignatureDescriptor;
    private static final
    v.f authSignatureFieldAccessorTable;

    public static Descriptors.f getDescriptor() {
        return fileDescriptor;
    }

    static {
        // Builds the file descriptor from its serialized data and its two dependencies.
        String[] descriptorData = {""};
        Descriptors.f.a_2 assigner =
                new Descriptors.f.a_2() {
                    @Override
                    public q a(
                            Descriptors.f root) {
                        fileDescriptor = root;
                        return null;
                    }
                };
        Descriptors.f.a(descriptorData,
                new Descriptors.f[]{com.e.a.a_2.a(), com.google.a.a_2.a()}, assigner);
        clientInfoDescriptor =
                getDescriptor().g().get(0);
        clientInfoFieldAccessorTable = new
                v.f(
                clientInfoDescriptor,
                new String[]{"ClientPk", "AppId", "AppTitle", "DeviceTitle",});
        serverTokenDescriptor =
                getDescriptor().g().get(1);
        serverTokenFieldAccessorTable = new
                v.f(
                serverTokenDescriptor,
                new String[]{"ServerPk", "AuthId", "Token",});
        emptyMessageDescriptor =
                getDescriptor().g().get(2);
        emptyMessageFieldAccessorTable = new
                v.f(
                emptyMessageDescriptor,
                new String[]{});
        authSignatureDescriptor =
                getDescriptor().g().get(3);
        authSignatureFieldAccessorTable = new
                v.f(
                authSignatureDescriptor,
                new String[]{"AuthId", "Signature",});
        q registry = q.a();
        registry.a(com.google.a.a_2.a);
        registry.a(com.e.a.a_2.b);
        registry.a(com.e.a.a_2.a);
        Descriptors.f
                .a(fileDescriptor, registry);
        com.e.a.a_2.a();
        com.google.a.a_2.a();
    }
}
