/*
 * Parses a byte array into an ordered list of PlayerMessage entries and can serialize them back
 * with the same field-1 framing. parseFrom hands defaultInstance to the protobuf-lite runtime,
 * which runs dynamicMethod with MERGE_FROM_STREAM on a new instance. Each field-1 record is read
 * with PlayerMessage.parser() and appended to players_. getSerializedSize and writeTo walk the
 * list in the same order, so the length the writer reserves matches the bytes it writes.
 */
package com.selmetec.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Message holding a repeated field 1 of PlayerMessage entries, kept in the order they were read.
 */
public final class PlayerCollection extends GeneratedMessageLite<PlayerCollection, PlayerCollection.PlayerCollectionBuilder> implements MessageLiteOrBuilder {
    /**
     * Frozen in the static block. It is the template for the parser and builder and the object
     * parseFrom starts from.
     */
    private static final PlayerCollection defaultInstance = new PlayerCollection();
    /**
     * Created on the first GET_PARSER request. It is volatile so the locked check below publishes
     * a fully built parser.
     */
    private static volatile Parser<PlayerCollection> parser;
    /**
     * Starts as the value from GeneratedMessageLite.emptyProtobufList(), and is replaced before the first add whenever isModifiable() is false.
     */
    private Internal.ProtobufList<PlayerMessage> players_ = GeneratedMessageLite.emptyProtobufList();

    static {
        // Freezing runs MAKE_IMMUTABLE, which also freezes players_, so the shared default's list
        // cannot be added to.
        defaultInstance.makeImmutable();
    }

    private PlayerCollection() {
    }

    /**
     * Empty input yields a collection with no players, because the first readTag returns 0.
     * Malformed bytes surface as InvalidProtocolBufferException.
     */
    public static PlayerCollection parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(defaultInstance, data);
    }

    /**
     * index must lie from 0 to getPlayersCount() - 1; any other value makes the list throw
     * IndexOutOfBoundsException.
     */
    public PlayerMessage getPlayers(int index) {
        return this.players_.get(index);
    }

    public int getPlayersCount() {
        return this.players_.size();
    }

    /**
     * Same caching scheme as PlayerMessage.getSerializedSize(): -1 in memoizedSerializedSize means not computed. Each entry adds one
     * field-1 term, and an empty list adds none.
     */
    public int getSerializedSize() {
        int memoizedSize = this.memoizedSerializedSize;
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        int size = 0;
        for (int i = 0; i < this.players_.size(); i++) {
            // Each term is a tag byte, a length varint and the entry's own size, so an entry of 5
            // bytes adds 1 + 1 + 5 = 7.
            size += CodedOutputStream.computeMessageSize(1, this.players_.get(i));
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Writes entries in list order, which must agree with the size getSerializedSize cached on its
     * first call.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        for (int i = 0; i < this.players_.size(); i++) {
            output.writeMessage(1, this.players_.get(i));
        }
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new PlayerCollection();
            case IS_INITIALIZED:
                // Any non-null result tells the runtime the message is initialized; no field is
                // checked.
                return defaultInstance;
            case MAKE_IMMUTABLE:
                this.players_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new PlayerCollectionBuilder();
            case VISIT:
                // Lets the runtime merge or compare another collection. For a merge, the other
                // list's entries are appended to this one.
                this.players_ = ((GeneratedMessageLite.Visitor) arg0).visitList(this.players_, ((PlayerCollection) arg1).players_);
                GeneratedMessageLite.MergeFromVisitor hVar = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                // done is set by a 0 tag and checked on the next pass. The only other exits are
                // the break after skipField and a thrown exception.
                boolean done = false;
                while (true) {
                    try {
                        if (!done) {
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 10 is field 1 length-delimited (1*8+2). Each occurrence
                                // appends one PlayerMessage, so duplicates are kept rather than
                                // merged.
                                if (tag != 10) {
                                    // Other tags go to the unknown-field handler, and false from
                                    // it stops reading.
                                    if (!input.skipField(tag)) {
                                        break;
                                    }
                                } else {
                                    if (!this.players_.isModifiable()) {
                                        this.players_ = GeneratedMessageLite.mutableCopy(this.players_);
                                    }
                                    // Each entry is read within its own length limit, so a nested
                                    // record cannot run past its field-1 bytes.
                                    this.players_.add(input.readMessage(PlayerMessage.parser(), extensionRegistry));
                                }
                            } else {
                                // A 0 tag ends the loop on the next pass.
                                done = true;
                            }
                        } else {
                            break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Failures are rethrown unchecked. Entries already appended stay in the
                        // list.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain IO failures become InvalidProtocolBufferException first, so
                        // callers see one exception type inside the unchecked wrapper.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                // Control falls through to the final return of defaultInstance; the parsed entries
                // are on this instance, not on the returned value.
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile parser, as in PlayerMessage.
                if (parser == null) {
                    synchronized (PlayerCollection.class) {
                        if (parser == null) {
                            // Built from defaultInstance, so each parse starts on a new instance
                            // made through NEW_MUTABLE_INSTANCE.
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    public static final class PlayerCollectionBuilder extends GeneratedMessageLite.Builder<PlayerCollection, PlayerCollectionBuilder> implements MessageLiteOrBuilder {
        private PlayerCollectionBuilder() {
            super(PlayerCollection.defaultInstance);
        }
    }
}
