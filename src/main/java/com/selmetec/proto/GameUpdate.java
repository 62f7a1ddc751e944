/*
 * GameUpdate is a protobuf-lite message holding two nested PlayerMessage values and scalar player
 * fields such as name, results, score, timestamp, rating delta, online flag and country. Each
 * field is written only when it differs from its default, and getSerializedSize and writeTo apply
 * the same skip rules so the size matches the bytes written. dynamicMethod is the single entry the
 * lite runtime calls for creating, merging, parsing and fetching the parser. A frozen default
 * instance is the template for both the parser and the builder.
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

public final class GameUpdate extends GeneratedMessageLite<GameUpdate, GameUpdate.GameUpdateBuilder> implements MessageLiteOrBuilder {
    /**
     * Shared template made immutable in the static block; parser and builder both start from it.
     */
    private static final GameUpdate defaultInstance = new GameUpdate();
    /**
     * Built lazily in GET_PARSER; volatile so the double-checked locking publishes it safely.
     */
    private static volatile Parser<GameUpdate> parser;
    /**
     * Strings default to "", so isEmpty is the presence test used when sizing, writing and
     * merging.
     */
    private String avatarUrl_ = "";
    private String country_ = "";
    private String displayName_ = "";
    private int draws_;
    private int losses_;
    private String name_ = "";
    private boolean online_;
    /**
     * Null means not set; the getters substitute PlayerMessage's default instance so callers never
     * receive null.
     */
    private PlayerMessage player1_;
    private PlayerMessage player2_;
    private int ratingDelta_;
    private int score_;
    /**
     * The only 64-bit field, encoded with int64 rules under field 9.
     */
    private long timestamp_;
    private int wins_;

    static {
        defaultInstance.makeImmutable();
    }

    private GameUpdate() {
    }

    /**
     * getParserForType ends in the GET_PARSER case of dynamicMethod.
     */
    public static Parser<GameUpdate> parser() {
        return defaultInstance.getParserForType();
    }

    public int getScore() {
        return this.score_;
    }

    public String getAvatarUrl() {
        return this.avatarUrl_;
    }

    public boolean isOnline() {
        return this.online_;
    }

    public int getRatingDelta() {
        return this.ratingDelta_;
    }

    public PlayerMessage getPlayer1() {
        return this.player1_ == null ? PlayerMessage.getDefaultInstance() : this.player1_;
    }

    public PlayerMessage getPlayer2() {
        return this.player2_ == null ? PlayerMessage.getDefaultInstance() : this.player2_;
    }

    public String getName() {
        return this.name_;
    }

    public String getDisplayName() {
        return this.displayName_;
    }

    public String getCountry() {
        return this.country_;
    }

    public int getWins() {
        return this.wins_;
    }

    public int getLosses() {
        return this.losses_;
    }

    public int getDraws() {
        return this.draws_;
    }

    public long getTimestamp() {
        return this.timestamp_;
    }

    /**
     * Sums one term per field that is set and caches the total in memoizedSerializedSize, where -1
     * means not yet computed. Fields are skipped under the same conditions as in writeTo(), so the
     * two must change together.
     */
    public int getSerializedSize() {
        int size;
        int memoizedSize = this.memoizedSerializedSize;
        // Because the cached value is returned as is, fields must not change after the size has
        // first been computed.
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        if (this.player1_ != null) {
            // Message size counts the tag, the length prefix and the nested message's own size.
            size = 0 + CodedOutputStream.computeMessageSize(1, getPlayer1());
        } else {
            size = 0;
        }
        if (this.player2_ != null) {
            size += CodedOutputStream.computeMessageSize(2, getPlayer2());
        }
        if (!this.name_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, getName());
        }
        if (!this.avatarUrl_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(4, getAvatarUrl());
        }
        int wins = this.wins_;
        if (wins != 0) {
            // Example: wins = 3 costs 2 bytes, one tag byte (5 << 3 | 0 = 40) and one varint byte
            // for 3.
            size += CodedOutputStream.computeInt32Size(5, wins);
        }
        int losses = this.losses_;
        if (losses != 0) {
            size += CodedOutputStream.computeInt32Size(6, losses);
        }
        int draws = this.draws_;
        if (draws != 0) {
            size += CodedOutputStream.computeInt32Size(7, draws);
        }
        int score = this.score_;
        if (score != 0) {
            size += CodedOutputStream.computeInt32Size(8, score);
        }
        long timestamp = this.timestamp_;
        if (timestamp != 0) {
            size += CodedOutputStream.computeInt64Size(9, timestamp);
        }
        int ratingDelta = this.ratingDelta_;
        if (ratingDelta != 0) {
            // A negative delta is sign-extended to 64 bits, so -1 costs 11 bytes: one tag byte and
            // a ten-byte varint.
            size += CodedOutputStream.computeInt32Size(10, ratingDelta);
        }
        boolean online = this.online_;
        // false is the default and never encoded, so only true adds its 2 bytes.
        if (online) {
            size += CodedOutputStream.computeBoolSize(11, online);
        }
        if (!this.country_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(12, getCountry());
        }
        if (!this.displayName_.isEmpty()) {
            size += CodedOutputStream.computeStringSize(13, getDisplayName());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Writes fields in ascending number order with the same skip rules as getSerializedSize(). A
     * null nested player is left out rather than written as empty.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.player1_ != null) {
            output.writeMessage(1, getPlayer1());
        }
        if (this.player2_ != null) {
            output.writeMessage(2, getPlayer2());
        }
        if (!this.name_.isEmpty()) {
            output.writeString(3, getName());
        }
        if (!this.avatarUrl_.isEmpty()) {
            output.writeString(4, getAvatarUrl());
        }
        int wins = this.wins_;
        if (wins != 0) {
            output.writeInt32(5, wins);
        }
        int losses = this.losses_;
        if (losses != 0) {
            output.writeInt32(6, losses);
        }
        int draws = this.draws_;
        if (draws != 0) {
            output.writeInt32(7, draws);
        }
        int score = this.score_;
        if (score != 0) {
            output.writeInt32(8, score);
        }
        long timestamp = this.timestamp_;
        if (timestamp != 0) {
            output.writeInt64(9, timestamp);
        }
        int ratingDelta = this.ratingDelta_;
        if (ratingDelta != 0) {
            output.writeInt32(10, ratingDelta);
        }
        boolean online = this.online_;
        if (online) {
            output.writeBool(11, online);
        }
        if (!this.country_.isEmpty()) {
            output.writeString(12, getCountry());
        }
        if (!this.displayName_.isEmpty()) {
            output.writeString(13, getDisplayName());
        }
    }

    /**
     * The lite runtime selects the operation with methodToInvoke; arg0 and arg1 carry the visitor
     * and other message for VISIT, and the input stream and extension registry for
     * MERGE_FROM_STREAM.
     */
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        boolean done;
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new GameUpdate();
            case IS_INITIALIZED:
                // A non-null result marks the message initialized; no field checks are made, so
                // every instance reports as initialized.
                return defaultInstance;
            case MAKE_IMMUTABLE:
                // No repeated fields, so there is nothing to freeze.
                return null;
            case NEW_BUILDER:
                return new GameUpdateBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                GameUpdate other = (GameUpdate) arg1;
                // Each field is passed to the visitor with presence flags for both sides, using
                // the same non-default tests as serialization, so the visitor decides which value
                // is kept.
                this.player1_ = visitor.visitMessage(this.player1_, other.player1_);
                this.player2_ = visitor.visitMessage(this.player2_, other.player2_);
                this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
                this.avatarUrl_ = visitor.visitString(!this.avatarUrl_.isEmpty(), this.avatarUrl_, !other.avatarUrl_.isEmpty(), other.avatarUrl_);
                this.wins_ = visitor.visitInt(this.wins_ != 0, this.wins_, other.wins_ != 0, other.wins_);
                this.losses_ = visitor.visitInt(this.losses_ != 0, this.losses_, other.losses_ != 0, other.losses_);
                this.draws_ = visitor.visitInt(this.draws_ != 0, this.draws_, other.draws_ != 0, other.draws_);
                this.score_ = visitor.visitInt(this.score_ != 0, this.score_, other.score_ != 0, other.score_);
                this.timestamp_ = visitor.visitLong(this.timestamp_ != 0, this.timestamp_, other.timestamp_ != 0, other.timestamp_);
                this.ratingDelta_ = visitor.visitInt(this.ratingDelta_ != 0, this.ratingDelta_, other.ratingDelta_ != 0, other.ratingDelta_);
                // The boolean value doubles as its presence flag, so false on either side counts
                // as unset.
                this.online_ = visitor.visitBoolean(this.online_, this.online_, other.online_, other.online_);
                this.country_ = visitor.visitString(!this.country_.isEmpty(), this.country_, !other.country_.isEmpty(), other.country_);
                this.displayName_ = visitor.visitString(!this.displayName_.isEmpty(), this.displayName_, !other.displayName_.isEmpty(), other.displayName_);
                GeneratedMessageLite.MergeFromVisitor hVar = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done2 = false;
                while (!done2) {
                    try {
                        // A tag is the field number shifted left by 3 plus the wire type: 10 = 1
                        // << 3 | 2 for a length-delimited field, and 40 = 5 << 3 | 0 for a varint.
                        int tag = input.readTag();
                        // Tag 0 marks the end of the input.
                        if (tag != 0) {
                            if (tag == 10) {
                                PlayerMessage.PlayerMessageBuilder subBuilder = null;
                                // A player already present, for example from an earlier occurrence
                                // of field 1, is merged with the newly read one instead of being
                                // replaced.
                                if (this.player1_ != null) {
                                    subBuilder = (PlayerMessage.PlayerMessageBuilder) this.player1_.toBuilder();
                                }
                                this.player1_ = input.readMessage(PlayerMessage.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.player1_);
                                    this.player1_ = (PlayerMessage) subBuilder.buildPartial();
                                }
                            } else if (tag == 18) {
                                PlayerMessage.PlayerMessageBuilder subBuilder2 = null;
                                if (this.player2_ != null) {
                                    subBuilder2 = (PlayerMessage.PlayerMessageBuilder) this.player2_.toBuilder();
                                }
                                this.player2_ = input.readMessage(PlayerMessage.parser(), extensionRegistry);
                                if (subBuilder2 != null) {
                                    subBuilder2.mergeFrom(this.player2_);
                                    this.player2_ = (PlayerMessage) subBuilder2.buildPartial();
                                }
                            } else if (tag == 26) {
                                // readStringRequireUtf8 throws on invalid UTF-8, which the catch
                                // below reports.
                                this.name_ = input.readStringRequireUtf8();
                            } else if (tag == 34) {
                                this.avatarUrl_ = input.readStringRequireUtf8();
                            } else if (tag == 40) {
                                this.wins_ = input.readInt32();
                            } else if (tag == 48) {
                                this.losses_ = input.readInt32();
                            } else if (tag == 56) {
                                this.draws_ = input.readInt32();
                            } else if (tag == 64) {
                                this.score_ = input.readInt32();
                            } else if (tag == 72) {
                                this.timestamp_ = input.readInt64();
                            } else if (tag == 80) {
                                this.ratingDelta_ = input.readInt32();
                            } else if (tag == 88) {
                                this.online_ = input.readBool();
                            } else if (tag == 98) {
                                this.country_ = input.readStringRequireUtf8();
                            } else if (tag == 106) {
                                this.displayName_ = input.readStringRequireUtf8();
                            } else if (!input.skipField(tag)) {
                                done2 = true;
                            }
                            done = done2;
                            done2 = done;
                        } else {
                            done = true;
                            done2 = done;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors are wrapped as the cause of a RuntimeException, with this
                        // partly filled message attached as the unfinished message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O errors are first converted to InvalidProtocolBufferException,
                        // keeping their text.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                // After parsing, control reaches the shared return of defaultInstance at the end;
                // GET_DEFAULT_INSTANCE lands there as well.
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (parser == null) {
                    synchronized (GameUpdate.class) {
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                // Any operation not listed is rejected.
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    /**
     * Starts from the default instance and declares no setters of its own.
     */
    public static final class GameUpdateBuilder extends GeneratedMessageLite.Builder<GameUpdate, GameUpdateBuilder> implements MessageLiteOrBuilder {
        private GameUpdateBuilder() {
            super(GameUpdate.defaultInstance);
        }
    }
}
