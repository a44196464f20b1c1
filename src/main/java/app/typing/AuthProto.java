/*
 * Holds four protocol buffer message classes, each with a nested builder, a stream parser and a
 * wire-format writer: ClientInfo (key bytes, 32-bit app id, two titles), ServerToken (key bytes,
 * 64-bit id, token text), EmptyMessage (no fields) and AuthSignature (64-bit id, signature bytes).
 * Bytes come in through each PARSER, whose parse method runs a private constructor that reads tags
 * into fields and stores any other tag in an unknown field set. Bytes go out through writeTo, and
 * getSerializedSize mirrors its skip rules and caches the total. Builders collect values,
 * buildPartial copies them into a new message, and the merge methods copy only non-default values.
 * The outer static block must run before any descriptor or reflective accessor is used: it builds
 * the file descriptor, picks the four message descriptors by index and registers option
 * extensions.
 */
package app.typing;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Internal;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

import java.io.IOException;

/**
 * Acts as a namespace. The nested message classes read the descriptor and accessor-table fields
 * that the static block at the end sets, so the first read of any of those fields from a nested
 * class runs that block.
 */
public final class AuthProto {

    /**
     * Declares nothing beyond MessageOrBuilder, so code typed to this interface can reach the
     * fields only through descriptor-based reflection.
     */
    public interface ClientInfoOrBuilder extends
            MessageOrBuilder {
    }

    /**
     * Once built or parsed, only lazily swapped string forms and the memoized size, hash and
     * initialization values change. The field numbers, as the parsing tags and writeTo show, are 1
     * clientPk bytes, 2 appId int32, 3 appTitle string and 4 deviceTitle string.
     */
    public static final class ClientInfo extends
            GeneratedMessageV3 implements
            ClientInfoOrBuilder {
        /**
         * Shared all-defaults message. createBuilder and mergeFromClientInfo test against it by
         * identity, not by equality, to skip work.
         */
        private static final ClientInfo DEFAULT_INSTANCE;
        /**
         * Parsing entry point. parsePartialFrom hands the stream to parseMessage, which runs the
         * private stream constructor, and any exception it throws carries the partly filled
         * message.
         */
        private static final Parser<ClientInfo>
                PARSER = new com.google.protobuf.AbstractParser<ClientInfo>() {
            @Override
            public ClientInfo parsePartialFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public ClientInfo parseMessage(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ClientInfo(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new ClientInfo();
        }

        /**
         * -1 means not yet checked, 1 means true and 0 means false. Only isInitialized writes this
         * field, and it stores only 1.
         */
        private byte memoizedIsInitialized = -1;
        private com.google.protobuf.ByteString clientPk_;
        private int appId_;
        /**
         * Holds either a String or a ByteString of the same UTF-8 text. The getters swap one form
         * for the other and cache the result; volatile makes a swap done by one thread visible to
         * other threads.
         */
        private volatile Object appTitle_;
        private volatile Object deviceTitle_;

        /**
         * Used by buildPartial. The base constructor takes the builder's unknown fields, and
         * buildPartial then assigns the four field values.
         */
        private ClientInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Sets every field to its proto3 default. The stream constructor relies on this because it
         * only overwrites fields that appear in the input. The default instance is also built from
         * this constructor.
         */
        private ClientInfo() {
            clientPk_ = com.google.protobuf.ByteString.EMPTY;
            appId_ = 0;
            appTitle_ = "";
            deviceTitle_ = "";
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Reads tag and value pairs until the input ends or an end-group tag appears. A field that
         * occurs twice keeps the later value: appId 3 followed by appId 9 yields 9.
         */
        private ClientInfo(
                com.google.protobuf.CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            // No known field uses the registry, yet a null registry is refused before any byte is
            // read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();

            boolean done = false;

            try {
                // Tag 0 ends the input; unknown tags go to the unknown field set.
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            // parseUnknownFieldProto3 returns false on an end-group tag, which
                            // ends this message. Otherwise the field's bytes are stored so that
                            // writeTo can emit them again.
                            if (!parseUnknownFieldProto3(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        // Tag 10 is (1 << 3) | 2, meaning field 1 with wire type 2: a
                        // length-prefixed byte string.
                        case 10: {

                            clientPk_ = input.readBytes();
                            break;
                        }
                        // Tag 16 is (2 << 3) | 0, meaning field 2 as a varint, read into a 32-bit
                        // int.
                        case 16: {

                            appId_ = input.readInt32();
                            break;
                        }
                        // Tag 26 is (3 << 3) | 2: length-prefixed text. readStringRequireUtf8
                        // throws InvalidProtocolBufferException if the bytes are not valid UTF-8.
                        case 26: {
                            String s = input.readStringRequireUtf8();

                            appTitle_ = s;
                            break;
                        }
                        // Tag 34 is (4 << 3) | 2, the device title, checked for UTF-8 the same way
                        // as the app title.
                        case 34: {
                            String s = input.readStringRequireUtf8();

                            deviceTitle_ = s;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching this lets mergeFromStream recover the fields that were read before the
                // failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O failures are wrapped, so this constructor throws only
                // InvalidProtocolBufferException, and that exception also carries the partial
                // message.
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message holds the
                // unknown fields collected up to the error.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Reads the outer class's static field, so the first call runs the outer static block that
         * sets it.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return AuthProto.clientInfoDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            // ensureFieldAccessorsInitialized sets up the reflective accessors on first use. It
            // pairs the field names listed for this type in the static block with the message and
            // builder classes.
            return AuthProto.clientInfoFieldAccessorTable
                    .ensureFieldAccessorsInitialized(ClientInfo.class, ClientInfoBuilder.class);
        }

        /**
         * The base class calls this when a builder must report changes to a parent builder. The
         * parent goes to the base builder constructor.
         */
        @Override
        protected ClientInfoBuilder newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            return new ClientInfoBuilder(parent);
        }

        /**
         * Goes through createBuilder, so the new builder starts with this message's non-default
         * fields and unknown fields.
         */
        @Override
        public ClientInfoBuilder toBuilder() {
            return createBuilder();
        }

        @Override
        public ClientInfoBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public ClientInfo getDefaultInstanceForType() {
            return getDefault();
        }

        public static ClientInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Instance form of getDefaultInstance; getDefaultInstanceForType calls it.
         */
        public ClientInfo getDefault() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Mutable counterpart that holds the same four fields. Setters and merges call onChanged,
         * and buildPartial copies the values into a new message without resetting the builder, so
         * the builder can be reused afterwards.
         */
        public static final class ClientInfoBuilder extends
                GeneratedMessageV3.Builder<ClientInfoBuilder> implements
                ClientInfoOrBuilder {
            /**
             * These start at the proto3 defaults, so a builder from newBuilder builds a message
             * whose fields equal those of the default instance.
             */
            private com.google.protobuf.ByteString clientPk_ = com.google.protobuf.ByteString.EMPTY;
            private int appId_;
            private Object appTitle_ = "";
            private Object deviceTitle_ = "";

            /**
             * Reads a whole message from the stream and merges its non-default values into this
             * builder through mergeFromStream.
             */
            @Override
            public ClientInfoBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            /**
             * Reaches the base class's unknown-field merge through replaceUnknownFields. Unknown
             * fields already held are kept, and the given ones are added.
             */
            @Override
            public ClientInfoBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            /**
             * Reaches setUnknownFieldsProto3 through addUnknownFields, which replaces the
             * builder's unknown fields with the given set.
             */
            @Override
            public ClientInfoBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public ClientInfo getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            private ClientInfoBuilder() {
                maybeForceBuilderInitialization();
            }

            private ClientInfoBuilder(
                    GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (ClientInfo.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return AuthProto.clientInfoDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return AuthProto.clientInfoFieldAccessorTable
                        .ensureFieldAccessorsInitialized(ClientInfo.class, ClientInfoBuilder.class);
            }

            public ClientInfo getDefaultInstance() {
                return ClientInfo.getDefaultInstance();
            }

            /**
             * This type has no required fields and isInitialized returns true, so build returns
             * the same message that buildPartial produces.
             */
            public ClientInfo build() {
                ClientInfo result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Field values are shared, not copied. ByteString and String are immutable, so a later
             * setter call only replaces the builder's own reference and leaves the built message
             * unchanged.
             */
            public ClientInfo buildPartial() {
                ClientInfo result = new ClientInfo(this);
                result.clientPk_ = clientPk_;
                result.appId_ = appId_;
                result.appTitle_ = appTitle_;
                result.deviceTitle_ = deviceTitle_;
                onBuilt();
                return result;
            }

            @Override
            public ClientInfoBuilder clone() {
                // The base clone copies the builder's state; the cast only narrows the return type
                // so calls can be chained.
                return (ClientInfoBuilder) super.clone();
            }

            public ClientInfoBuilder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (ClientInfoBuilder) super.addRepeatedField(field, value);
            }

            /**
             * Descriptor-driven setter that forwards to the base class; the override only narrows
             * the return type.
             */
            public ClientInfoBuilder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (ClientInfoBuilder) super.setField(field, value);
            }


            /**
             * A ClientInfo takes the typed merge below. Any other message goes through the base
             * class, which merges field by field using descriptors.
             */
            public ClientInfoBuilder mergeFrom(Message other) {
                if (other instanceof ClientInfo) {
                    return mergeFromClientInfo((ClientInfo) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Copies only the fields that differ from their defaults, so a default in other never
             * clears a value here. A builder with appId 7 merged with other's appId 0 keeps 7,
             * while other's appId 5 makes it 5. Unknown fields are appended after the known ones.
             */
            public ClientInfoBuilder mergeFromClientInfo(ClientInfo other) {
                // Identity check against the shared default instance, which has nothing to copy.
                if (other == ClientInfo.getDefaultInstance()) {
                    return this;
                }
                // Compares by reference with ByteString.EMPTY. An empty ByteString that is a
                // different object is copied, which stores the same empty value.
                if (other.getClientPk() != com.google.protobuf.ByteString.EMPTY) {
                    setClientPk(other.getClientPk());
                }
                if (other.getAppId() != 0) {
                    setAppId(other.getAppId());
                }
                // getAppTitle leaves other's field in String form. That object is then assigned
                // directly, without a setter, and onChanged notifies any parent builder.
                if (!other.getAppTitle().isEmpty()) {
                    appTitle_ = other.appTitle_;
                    onChanged();
                }
                if (!other.getDeviceTitle().isEmpty()) {
                    deviceTitle_ = other.deviceTitle_;
                    onChanged();
                }
                // Unknown fields are merged last, and onChanged is signalled even when no known
                // field changed.
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            /**
             * No field of this type is required, so the builder always reports that it is
             * initialized.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses into a fresh message first and merges in the finally block. On a parse error,
             * the fields read before the error still reach this builder before the exception
             * propagates. For example, a stream holding appId followed by a truncated title leaves
             * appId set here and then throws.
             */
            public ClientInfoBuilder mergeFromStream(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                ClientInfo parsedMessage = null;
                try {
                    parsedMessage = ClientInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // getUnfinishedMessage returns the partial message that the stream constructor
                    // attached. unwrapIOException rethrows the wrapped I/O failure if there is
                    // one, and otherwise this exception.
                    parsedMessage = (ClientInfo) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromClientInfo(parsedMessage);
                    }
                }
                return this;
            }


            /**
             * Any int is accepted, including 0, which writeTo leaves off the wire.
             */
            public ClientInfoBuilder setAppId(int value) {

                appId_ = value;
                onChanged();
                return this;
            }

            /**
             * Null is refused. An empty ByteString is accepted and, like any default, is left off
             * the wire.
             */
            public ClientInfoBuilder setClientPk(com.google.protobuf.ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                clientPk_ = value;
                onChanged();
                return this;
            }


            public final ClientInfoBuilder addUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (ClientInfoBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final ClientInfoBuilder replaceUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (ClientInfoBuilder) super.mergeUnknownFields(unknownFields);
            }
        }

        public com.google.protobuf.ByteString getClientPk() {
            return clientPk_;
        }

        public int getAppId() {
            return appId_;
        }

        /**
         * Decodes a ByteString form once and caches the String, so later calls return it directly.
         * toStringUtf8 substitutes replacement characters for malformed bytes instead of throwing.
         */
        public String getAppTitle() {
            Object ref = appTitle_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                String s = bs.toStringUtf8();
                appTitle_ = s;
                return s;
            }
        }

        /**
         * The reverse swap: encodes the String form as UTF-8 and caches the bytes. writeTo and
         * getSerializedSize call this first, so after serializing, the field holds bytes. For
         * example, "héllo" becomes 6 bytes because é takes two.
         */
        public com.google.protobuf.ByteString getAppTitleBytes() {
            Object ref = appTitle_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                appTitle_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * Same lazy String and ByteString swap as the app title getters, applied to the device
         * title field.
         */
        public String getDeviceTitle() {
            Object ref = deviceTitle_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                String s = bs.toStringUtf8();
                deviceTitle_ = s;
                return s;
            }
        }

        public com.google.protobuf.ByteString getDeviceTitleBytes() {
            Object ref = deviceTitle_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                deviceTitle_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * This type has no required fields. The first call stores 1 and every call returns true;
         * nothing here stores 0.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes the fields in ascending number order, skips any field at its default, then emits
         * the unknown fields again. These skip tests must match getSerializedSize, or a length
         * prefix computed from that size would disagree with the bytes written.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (!clientPk_.isEmpty()) {
                output.writeBytes(1, clientPk_);
            }
            if (appId_ != 0) {
                output.writeInt32(2, appId_);
            }
            // The emptiness test calls getAppTitleBytes, which leaves the field as a ByteString,
            // so writeString writes those bytes without encoding them again.
            if (!getAppTitleBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, appTitle_);
            }
            if (!getDeviceTitleBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 4, deviceTitle_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Caches the total in memoizedSize, where -1 means not yet computed. A 32-byte clientPk
         * costs 1 tag byte + 1 length byte + 32 = 34. appId 5 costs 2. appId -1 costs 11, because
         * a negative int32 is written as a 10-byte varint. A message with only defaults costs just
         * its unknown fields.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (!clientPk_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(1, clientPk_);
            }
            if (appId_ != 0) {
                size += CodedOutputStream
                        .computeInt32Size(2, appId_);
            }
            if (!getAppTitleBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, appTitle_);
            }
            if (!getDeviceTitleBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(4, deviceTitle_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares all four fields and the unknown fields; a message of another type goes to the
         * base class comparison. Titles compare by decoded text, so a String form and a ByteString
         * form of the same title are equal.
         */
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
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Mixes in the descriptor, then for each field its number and its value using fixed
         * multipliers, then the unknown fields, and caches the result. A result of 0 cannot be
         * told apart from "not cached", so it is recomputed on every call.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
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
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Because it goes through the default instance, createBuilder takes the empty-builder
         * branch.
         */
        public static ClientInfoBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * The default instance needs no copying. Any other message is merged into a fresh builder,
         * so its default fields stay unset in the builder and its unknown fields carry over.
         */
        public ClientInfoBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new ClientInfoBuilder() : new ClientInfoBuilder().mergeFromClientInfo(this);
        }

        @Override
        public Parser<ClientInfo> getParserForType() {
            return PARSER;
        }
    }

    public interface ServerTokenOrBuilder extends
            MessageOrBuilder {
    }

    /**
     * Same structure as ClientInfo with three fields: 1 serverPk bytes, 2 authId int64 and 3 token
     * string.
     */
    public static final class ServerToken extends
            GeneratedMessageV3 implements
            ServerTokenOrBuilder {
        private static final ServerToken DEFAULT_INSTANCE;
        private static final Parser<ServerToken>
                PARSER = new com.google.protobuf.AbstractParser<ServerToken>() {
            @Override
            public ServerToken parsePartialFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public ServerToken parseMessage(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ServerToken(input, extensionRegistry);
            }
        };

        static {
            // The static block comes after the PARSER initializer in source order, so both exist
            // before any instance method can run.
            DEFAULT_INSTANCE = new ServerToken();
        }

        private byte memoizedIsInitialized = -1;
        private com.google.protobuf.ByteString serverPk_;
        /**
         * Signed 64-bit. Negative values are allowed and cost a 10-byte varint on the wire.
         */
        private long authId_;
        /**
         * String or ByteString form of the same text, swapped lazily by getToken and
         * getTokenBytes.
         */
        private volatile Object token_;

        private ServerToken(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Starts at the defaults; the stream constructor overwrites only the fields present in the
         * input.
         */
        private ServerToken() {
            serverPk_ = com.google.protobuf.ByteString.EMPTY;
            authId_ = 0L;
            token_ = "";
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Same loop as ClientInfo's parser. Tag 10 is field 1 bytes, tag 16 is field 2 as a varint
         * read into a long, and tag 26 is field 3 as UTF-8 text. A repeated tag overwrites the
         * earlier value.
         */
        private ServerToken(
                com.google.protobuf.CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();

            boolean done = false;

            try {
                // Tag 0 ends the input; unknown tags go to the unknown field set.
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!parseUnknownFieldProto3(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        case 10: {

                            serverPk_ = input.readBytes();
                            break;
                        }
                        case 16: {

                            // readInt64 keeps the full 64-bit varint; for example, the bytes 0xAC
                            // 0x02 decode to 44 + 2 * 128 = 300.
                            authId_ = input.readInt64();
                            break;
                        }
                        case 26: {
                            String s = input.readStringRequireUtf8();

                            token_ = s;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partial message is attached here, as in ClientInfo, so mergeFromStream can
                // keep what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                // Unknown fields are finalized even when parsing fails.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Reading the outer static field triggers the outer static block on first use.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return AuthProto.serverTokenDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            // Pairs this type's descriptor and the field names from the static block with the
            // message and builder classes, on first use.
            return AuthProto.serverTokenFieldAccessorTable
                    .ensureFieldAccessorsInitialized(ServerToken.class, ServerTokenBuilder.class);
        }

        @Override
        protected ServerTokenBuilder newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            return new ServerTokenBuilder(parent);
        }

        /**
         * Goes through createBuilder, which copies non-default fields and unknown fields into a
         * fresh builder.
         */
        @Override
        public ServerTokenBuilder toBuilder() {
            return createBuilder();
        }

        @Override
        public ServerTokenBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public ServerToken getDefaultInstanceForType() {
            return getDefault();
        }

        public static ServerToken getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public ServerToken getDefault() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Holds serverPk, authId and token. The token holds whatever object a merge copied from
         * another message.
         */
        public static final class ServerTokenBuilder extends
                GeneratedMessageV3.Builder<ServerTokenBuilder> implements
                ServerTokenOrBuilder {
            /**
             * These start at the defaults, so a builder that is never set builds a message equal
             * in fields to the default instance.
             */
            private com.google.protobuf.ByteString serverPk_ = com.google.protobuf.ByteString.EMPTY;
            private long authId_;
            private Object token_ = "";

            /**
             * Parses one message from the stream and merges its non-default fields through
             * mergeFromStream.
             */
            @Override
            public ServerTokenBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public ServerTokenBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public ServerTokenBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public ServerToken getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            private ServerTokenBuilder() {
                maybeForceBuilderInitialization();
            }

            private ServerTokenBuilder(
                    GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (ServerToken.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return AuthProto.serverTokenDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return AuthProto.serverTokenFieldAccessorTable
                        .ensureFieldAccessorsInitialized(ServerToken.class, ServerTokenBuilder.class);
            }

            public ServerToken getDefaultInstance() {
                return ServerToken.getDefaultInstance();
            }

            /**
             * isInitialized is always true for this type, so build returns what buildPartial
             * produces.
             */
            public ServerToken build() {
                ServerToken result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the three values by reference into a new message built on this builder's
             * unknown fields. The builder stays usable, and later setter calls do not affect the
             * returned message.
             */
            public ServerToken buildPartial() {
                ServerToken result = new ServerToken(this);
                result.serverPk_ = serverPk_;
                result.authId_ = authId_;
                result.token_ = token_;
                onBuilt();
                return result;
            }

            @Override
            public ServerTokenBuilder clone() {
                return (ServerTokenBuilder) super.clone();
            }

            public ServerTokenBuilder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (ServerTokenBuilder) super.addRepeatedField(field, value);
            }

            public ServerTokenBuilder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (ServerTokenBuilder) super.setField(field, value);
            }


            /**
             * A ServerToken takes the typed merge; other message types merge through the base
             * class using descriptors.
             */
            public ServerTokenBuilder mergeFrom(Message other) {
                if (other instanceof ServerToken) {
                    return mergeFromServerToken((ServerToken) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Copies non-default values only. authId 0 in other leaves this builder's authId
             * alone, while authId -5 replaces it. The token object is assigned directly after
             * getToken has put it in String form.
             */
            public ServerTokenBuilder mergeFromServerToken(ServerToken other) {
                if (other == ServerToken.getDefaultInstance()) {
                    return this;
                }
                if (other.getServerPk() != com.google.protobuf.ByteString.EMPTY) {
                    setServerPk(other.getServerPk());
                }
                if (other.getAuthId() != 0L) {
                    setAuthId(other.getAuthId());
                }
                if (!other.getToken().isEmpty()) {
                    token_ = other.token_;
                    onChanged();
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * The parsed or partial message is merged in the finally block, so fields read before
             * a failure reach this builder before the exception propagates.
             */
            public ServerTokenBuilder mergeFromStream(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                ServerToken parsedMessage = null;
                try {
                    parsedMessage = ServerToken.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ServerToken) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromServerToken(parsedMessage);
                    }
                }
                return this;
            }


            /**
             * Stores any long. 0 is the default, and writeTo leaves it out.
             */
            public ServerTokenBuilder setAuthId(long value) {

                authId_ = value;
                onChanged();
                return this;
            }

            /**
             * Null is refused; an empty ByteString is accepted and is left off the wire.
             */
            public ServerTokenBuilder setServerPk(com.google.protobuf.ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                serverPk_ = value;
                onChanged();
                return this;
            }


            public final ServerTokenBuilder addUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (ServerTokenBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final ServerTokenBuilder replaceUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (ServerTokenBuilder) super.mergeUnknownFields(unknownFields);
            }
        }

        public com.google.protobuf.ByteString getServerPk() {
            return serverPk_;
        }

        public long getAuthId() {
            return authId_;
        }

        /**
         * Decodes the ByteString form once and caches the String for later calls.
         */
        public String getToken() {
            Object ref = token_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                String s = bs.toStringUtf8();
                token_ = s;
                return s;
            }
        }

        /**
         * Encodes the String form as UTF-8 and caches the bytes, which writeTo and
         * getSerializedSize then reuse.
         */
        public com.google.protobuf.ByteString getTokenBytes() {
            Object ref = token_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                token_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * No required fields: the first call stores 1, and every call returns true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes field 1, then 2, then 3, then the unknown fields. getTokenBytes leaves token_ as
         * bytes before writeString reads it.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (!serverPk_.isEmpty()) {
                output.writeBytes(1, serverPk_);
            }
            if (authId_ != 0L) {
                output.writeInt64(2, authId_);
            }
            if (!getTokenBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, token_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * For example, a 32-byte serverPk costs 34, authId 300 costs 1 tag byte + 2 varint bytes =
         * 3, and token "abc" costs 1 + 1 + 3 = 5, a total of 42 plus unknown fields. The total is
         * cached after the first call.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (!serverPk_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(1, serverPk_);
            }
            if (authId_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(2, authId_);
            }
            if (!getTokenBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, token_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares key bytes, id, decoded token text and unknown fields; a message of another type
         * goes to the base class comparison.
         */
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
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Internal.hashLong folds the 64-bit id into an int by XORing its high and low halves, so
         * authId 1L << 32 contributes 1, the same as authId 1. The result is cached unless it is
         * 0.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + 1;
            hash = (53 * hash) + getServerPk().hashCode();
            hash = (37 * hash) + 2;
            hash = (53 * hash) + Internal.hashLong(
                    getAuthId());
            hash = (37 * hash) + 3;
            hash = (53 * hash) + getToken().hashCode();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static ServerTokenBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * The default instance yields an empty builder; any other message is merged into a fresh
         * one, so only non-default fields and unknown fields carry over.
         */
        public ServerTokenBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new ServerTokenBuilder() : new ServerTokenBuilder().mergeFromServerToken(this);
        }

        @Override
        public Parser<ServerToken> getParserForType() {
            return PARSER;
        }
    }

    public interface EmptyMessageOrBuilder extends
            MessageOrBuilder {
    }

    /**
     * Declares no fields, so every field on the wire lands in the unknown field set, and parsing
     * then writing again keeps those fields.
     */
    public static final class EmptyMessage extends
            GeneratedMessageV3 implements
            EmptyMessageOrBuilder {
        private static final EmptyMessage DEFAULT_INSTANCE;
        private static final Parser<EmptyMessage>
                PARSER = new com.google.protobuf.AbstractParser<EmptyMessage>() {
            @Override
            public EmptyMessage parsePartialFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public EmptyMessage parseMessage(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new EmptyMessage(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new EmptyMessage();
        }

        private byte memoizedIsInitialized = -1;

        private EmptyMessage(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Nothing to default; the unknown fields come from the base class.
         */
        private EmptyMessage() {
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Any well-formed input is accepted. For example, a stream carrying field 1 with varint 5
         * parses into an EmptyMessage whose unknown fields hold that value.
         */
        private EmptyMessage(
                com.google.protobuf.CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();

            boolean done = false;

            try {
                // Tag 0 ends the input; every other tag goes to the unknown field set.
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            // An end-group tag stops reading instead of being stored.
                            if (!parseUnknownFieldProto3(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partial message so that mergeFromStream can still merge whatever
                // unknown fields were read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                // Unknown fields are finalized on success and on failure alike.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return AuthProto.emptyMessageDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AuthProto.emptyMessageFieldAccessorTable
                    .ensureFieldAccessorsInitialized(EmptyMessage.class, EmptyMessageBuilder.class);
        }

        @Override
        protected EmptyMessageBuilder newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            return new EmptyMessageBuilder(parent);
        }

        @Override
        public EmptyMessageBuilder toBuilder() {
            return createBuilder();
        }

        @Override
        public EmptyMessageBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public EmptyMessage getDefaultInstanceForType() {
            return getDefault();
        }

        public static EmptyMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public EmptyMessage getDefault() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Holds no field state; only unknown fields pass through this builder.
         */
        public static final class EmptyMessageBuilder extends
                GeneratedMessageV3.Builder<EmptyMessageBuilder> implements
                EmptyMessageOrBuilder {
            @Override
            public EmptyMessageBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public EmptyMessageBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public EmptyMessageBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public EmptyMessage getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            private EmptyMessageBuilder() {
                maybeForceBuilderInitialization();
            }

            private EmptyMessageBuilder(
                    GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (EmptyMessage.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return AuthProto.emptyMessageDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return AuthProto.emptyMessageFieldAccessorTable
                        .ensureFieldAccessorsInitialized(EmptyMessage.class, EmptyMessageBuilder.class);
            }

            public EmptyMessage getDefaultInstance() {
                return EmptyMessage.getDefaultInstance();
            }

            public EmptyMessage build() {
                EmptyMessage result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * The new message takes its unknown fields from this builder through the base
             * constructor, and that is all it holds.
             */
            public EmptyMessage buildPartial() {
                EmptyMessage result = new EmptyMessage(this);
                onBuilt();
                return result;
            }

            @Override
            public EmptyMessageBuilder clone() {
                return (EmptyMessageBuilder) super.clone();
            }

            public EmptyMessageBuilder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (EmptyMessageBuilder) super.addRepeatedField(field, value);
            }

            public EmptyMessageBuilder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (EmptyMessageBuilder) super.setField(field, value);
            }


            public EmptyMessageBuilder mergeFrom(Message other) {
                if (other instanceof EmptyMessage) {
                    return mergeFromEmptyMessage((EmptyMessage) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Two messages of this type can differ only in their unknown fields, so merging adds
             * those and nothing else.
             */
            public EmptyMessageBuilder mergeFromEmptyMessage(EmptyMessage other) {
                if (other == EmptyMessage.getDefaultInstance()) {
                    return this;
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Merges the parsed or partial message in the finally block before any exception
             * propagates.
             */
            public EmptyMessageBuilder mergeFromStream(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                EmptyMessage parsedMessage = null;
                try {
                    parsedMessage = EmptyMessage.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (EmptyMessage) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromEmptyMessage(parsedMessage);
                    }
                }
                return this;
            }


            public final EmptyMessageBuilder addUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (EmptyMessageBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final EmptyMessageBuilder replaceUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (EmptyMessageBuilder) super.mergeUnknownFields(unknownFields);
            }
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * The output is exactly the unknown fields, so the default instance writes nothing.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            unknownFields.writeTo(output);
        }

        /**
         * Equals the size of the unknown fields, which is 0 for the default instance; cached after
         * the first call.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Two instances of this type are equal exactly when their unknown fields are equal.
         */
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
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Only the descriptor and the unknown fields feed the hash, so equal messages hash alike.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static EmptyMessageBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public EmptyMessageBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new EmptyMessageBuilder() : new EmptyMessageBuilder().mergeFromEmptyMessage(this);
        }

        @Override
        public Parser<EmptyMessage> getParserForType() {
            return PARSER;
        }
    }

    public interface AuthSignatureOrBuilder extends
            MessageOrBuilder {
    }

    /**
     * Two fields: 1 authId int64 and 2 signature bytes. Here the varint field has number 1, so the
     * tags are 8 and 18 rather than the 10 and 16 used above.
     */
    public static final class AuthSignature extends
            GeneratedMessageV3 implements
            AuthSignatureOrBuilder {
        private static final AuthSignature DEFAULT_INSTANCE;
        private static final Parser<AuthSignature>
                PARSER = new com.google.protobuf.AbstractParser<AuthSignature>() {
            @Override
            public AuthSignature parsePartialFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return parseMessage(input, extensionRegistry);
            }

            public AuthSignature parseMessage(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new AuthSignature(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new AuthSignature();
        }

        private byte memoizedIsInitialized = -1;
        /**
         * Signed 64-bit id. 0 is the default and is never written.
         */
        private long authId_;
        private com.google.protobuf.ByteString signature_;

        private AuthSignature(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private AuthSignature() {
            authId_ = 0L;
            signature_ = com.google.protobuf.ByteString.EMPTY;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Same read loop as the other types: later duplicates overwrite earlier values, and
         * unknown tags are stored.
         */
        private AuthSignature(
                com.google.protobuf.CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();

            boolean done = false;

            try {
                // Tag 0 ends the input; unknown tags go to the unknown field set.
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!parseUnknownFieldProto3(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        // Tag 8 is (1 << 3) | 0, meaning field 1 as a varint, read into a long.
                        case 8: {

                            authId_ = input.readInt64();
                            break;
                        }
                        // Tag 18 is (2 << 3) | 2, meaning field 2 as a length-prefixed byte
                        // string.
                        case 18: {

                            signature_ = input.readBytes();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partial message travels with the exception so that mergeFromStream can keep
                // an id read before a truncated signature.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return AuthProto.authSignatureDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AuthProto.authSignatureFieldAccessorTable
                    .ensureFieldAccessorsInitialized(AuthSignature.class, AuthSignatureBuilder.class);
        }

        @Override
        protected AuthSignatureBuilder newBuilderForType(
                GeneratedMessageV3.BuilderParent parent) {
            return new AuthSignatureBuilder(parent);
        }

        @Override
        public AuthSignatureBuilder toBuilder() {
            return createBuilder();
        }

        @Override
        public AuthSignatureBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public AuthSignature getDefaultInstanceForType() {
            return getDefault();
        }

        public static AuthSignature getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public AuthSignature getDefault() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Holds authId and signature. Setters and merges call onChanged, and buildPartial leaves
         * these values in place.
         */
        public static final class AuthSignatureBuilder extends
                GeneratedMessageV3.Builder<AuthSignatureBuilder> implements
                AuthSignatureOrBuilder {
            private long authId_;
            private com.google.protobuf.ByteString signature_ = com.google.protobuf.ByteString.EMPTY;

            @Override
            public AuthSignatureBuilder mergeFrom(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                return mergeFromStream(input, extensionRegistry);
            }

            @Override
            public AuthSignatureBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return replaceUnknownFields(unknownFields);
            }

            @Override
            public AuthSignatureBuilder setUnknownFields(UnknownFieldSet unknownFields) {
                return addUnknownFields(unknownFields);
            }

            @Override
            public AuthSignature getDefaultInstanceForType() {
                return getDefaultInstance();
            }

            private AuthSignatureBuilder() {
                maybeForceBuilderInitialization();
            }

            private AuthSignatureBuilder(
                    GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (AuthSignature.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return AuthProto.authSignatureDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return AuthProto.authSignatureFieldAccessorTable
                        .ensureFieldAccessorsInitialized(AuthSignature.class, AuthSignatureBuilder.class);
            }

            public AuthSignature getDefaultInstance() {
                return AuthSignature.getDefaultInstance();
            }

            public AuthSignature build() {
                AuthSignature result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Both values are immutable or primitive, so the returned message is unaffected by
             * later changes to this builder.
             */
            public AuthSignature buildPartial() {
                AuthSignature result = new AuthSignature(this);
                result.authId_ = authId_;
                result.signature_ = signature_;
                onBuilt();
                return result;
            }

            @Override
            public AuthSignatureBuilder clone() {
                return (AuthSignatureBuilder) super.clone();
            }

            public AuthSignatureBuilder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (AuthSignatureBuilder) super.addRepeatedField(field, value);
            }

            public AuthSignatureBuilder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (AuthSignatureBuilder) super.setField(field, value);
            }


            public AuthSignatureBuilder mergeFrom(Message other) {
                if (other instanceof AuthSignature) {
                    return mergeFromAuthSignature((AuthSignature) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Skips default-valued fields in other: authId 0 does not clear an id already set
             * here, and a signature that is the ByteString.EMPTY object does not clear a signature
             * already set here.
             */
            public AuthSignatureBuilder mergeFromAuthSignature(AuthSignature other) {
                if (other == AuthSignature.getDefaultInstance()) {
                    return this;
                }
                if (other.getAuthId() != 0L) {
                    setAuthId(other.getAuthId());
                }
                if (other.getSignature() != com.google.protobuf.ByteString.EMPTY) {
                    setSignature(other.getSignature());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Like the other stream merges, this merges what was parsed, even partially, before
             * rethrowing the failure.
             */
            public AuthSignatureBuilder mergeFromStream(
                    com.google.protobuf.CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                AuthSignature parsedMessage = null;
                try {
                    parsedMessage = AuthSignature.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (AuthSignature) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFromAuthSignature(parsedMessage);
                    }
                }
                return this;
            }


            /**
             * Any long is accepted; 0 is the default and is left off the wire.
             */
            public AuthSignatureBuilder setAuthId(long value) {

                authId_ = value;
                onChanged();
                return this;
            }

            /**
             * Null is refused; an empty ByteString is accepted and is not written.
             */
            public AuthSignatureBuilder setSignature(com.google.protobuf.ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                signature_ = value;
                onChanged();
                return this;
            }


            public final AuthSignatureBuilder addUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (AuthSignatureBuilder) super.setUnknownFieldsProto3(unknownFields);
            }

            public final AuthSignatureBuilder replaceUnknownFields(
                    UnknownFieldSet unknownFields) {
                return (AuthSignatureBuilder) super.mergeUnknownFields(unknownFields);
            }
        }

        public long getAuthId() {
            return authId_;
        }

        public com.google.protobuf.ByteString getSignature() {
            return signature_;
        }

        /**
         * No required fields: the first call stores 1, and every call returns true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * For example, authId 1 with a 64-byte signature writes the bytes 08 01, then 12 40
         * followed by the 64 signature bytes. A field at its default is not written.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (authId_ != 0L) {
                output.writeInt64(1, authId_);
            }
            if (!signature_.isEmpty()) {
                output.writeBytes(2, signature_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * For that example the size is (1 + 1) + (1 + 1 + 64) = 68 bytes plus the unknown fields,
         * cached after the first call.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (authId_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(1, authId_);
            }
            if (!signature_.isEmpty()) {
                size += CodedOutputStream
                        .computeBytesSize(2, signature_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares id, signature bytes and unknown fields; a message of another type goes to the
         * base class comparison.
         */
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
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * hashLong folds the 64-bit id into an int before mixing; the result is cached unless it
         * is 0.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + 1;
            hash = (53 * hash) + Internal.hashLong(
                    getAuthId());
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getSignature().hashCode();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static AuthSignatureBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        /**
         * The default instance gets an empty builder; any other message is copied in through
         * mergeFromAuthSignature.
         */
        public AuthSignatureBuilder createBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new AuthSignatureBuilder() : new AuthSignatureBuilder().mergeFromAuthSignature(this);
        }

        @Override
        public Parser<AuthSignature> getParserForType() {
            return PARSER;
        }
    }

    /**
     * Not final because the assigner callback sets it during the static block. getDescriptor
     * returns it, so it is null until that callback has run.
     */
    private static Descriptors.FileDescriptor fileDescriptor;
    /**
     * Per-type descriptors and accessor tables, each set once in the static block and read by the
     * nested classes' getDescriptor and internalGetFieldAccessorTable methods.
     */
    private static final Descriptors.Descriptor clientInfoDescriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable clientInfoFieldAccessorTable;
    private static final Descriptors.Descriptor serverTokenDescriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable serverTokenFieldAccessorTable;
    private static final Descriptors.Descriptor emptyMessageDescriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable emptyMessageFieldAccessorTable;
    private static final Descriptors.Descriptor authSignatureDescriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable authSignatureFieldAccessorTable;

    /**
     * Returns the descriptor stored by the assigner; the static block itself calls this right
     * after that assignment.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    static {
        // Builds the file descriptor from its serialized data and its two dependencies.
        String[] descriptorData = {""};
        // internalBuildGeneratedFileFrom passes the finished descriptor to this callback, and
        // storing it is what lets the getDescriptor calls below work. Returning null means no
        // registry is applied here; the registry built at the end is applied instead.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        fileDescriptor = root;
                        return null;
                    }
                };
        // The two dependency descriptors are passed as already-built objects so that names this
        // file refers to can resolve while it is linked.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{com.trueaccord.scalapb.Scalapb.getDescriptor(), com.google.api.AnnotationsProto.getDescriptor()}, assigner);
        // Indexes 0 to 3 follow the order of message declarations in the descriptor, and each
        // index must match the nested class that reads the resulting field.
        clientInfoDescriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names are listed in field-number order. The accessor table builds accessor method names
        // from them, so AppTitle pairs with getAppTitle.
        clientInfoFieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                clientInfoDescriptor,
                new String[]{"ClientPk", "AppId", "AppTitle", "DeviceTitle",});
        serverTokenDescriptor =
                getDescriptor().getMessageTypes().get(1);
        serverTokenFieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                serverTokenDescriptor,
                new String[]{"ServerPk", "AuthId", "Token",});
        emptyMessageDescriptor =
                getDescriptor().getMessageTypes().get(2);
        // EmptyMessage has no fields, so its name list is empty.
        emptyMessageFieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                emptyMessageDescriptor,
                new String[]{});
        authSignatureDescriptor =
                getDescriptor().getMessageTypes().get(3);
        authSignatureFieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                authSignatureDescriptor,
                new String[]{"AuthId", "Signature",});
        // Registering these three extensions lets internalUpdateFileDescriptor reread the
        // descriptor's options as typed extension values instead of unknown fields.
        ExtensionRegistry registry = ExtensionRegistry.newInstance();
        registry.add(com.google.api.AnnotationsProto.http);
        registry.add(com.trueaccord.scalapb.Scalapb.message);
        registry.add(com.trueaccord.scalapb.Scalapb.options);
        Descriptors.FileDescriptor
                .internalUpdateFileDescriptor(fileDescriptor, registry);
        // These calls only force the dependency classes to initialize; their results are
        // discarded.
        com.trueaccord.scalapb.Scalapb.getDescriptor();
        com.google.api.AnnotationsProto.getDescriptor();
    }
}
