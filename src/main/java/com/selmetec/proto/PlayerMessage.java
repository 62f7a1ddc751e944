/*
 * Each instance is filled by the protobuf-lite runtime through dynamicMethod. MERGE_FROM_STREAM
 * reads tags one at a time and stores the matching field, and VISIT merges or compares two
 * instances. GET_PARSER hands out the lazily built parser that PlayerCollection uses for its
 * entries. getSerializedSize and writeTo test the same empty-or-zero conditions in the same field
 * order, so the size cached by the first matches what the second writes. The shared
 * defaultInstance, frozen at class load, is where parsing and builders start.
 */
package com.selmetec.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * One player as the search and legacy player servers send it: six strings (fields 1-6), the user
 * type (7) and elo, played, won, drew, lost (8-12) as varints. Empty and zero values are not written.
 */
public final class PlayerMessage extends GeneratedMessageLite<PlayerMessage, PlayerMessage.PlayerMessageBuilder> implements MessageLiteOrBuilder {
   /**
    * Returned by getDefaultInstance and used to build the parser and builders; its fields stay at
    * "" and 0.
    */
   private static final PlayerMessage defaultInstance = new PlayerMessage();
   /**
    * Filled on the first GET_PARSER request. It is volatile so another thread cannot see a
    * half-made parser.
    */
   private static volatile Parser<PlayerMessage> parser;
   /**
    * Strings start as "" rather than null, so the isEmpty tests in sizing, writing and VISIT need
    * no null check. An absent field reads back as "".
    */
   private String playerId = "";
   private String userName = "";
   private String displayName = "";
   private String country = "";
   private String photoUrl = "";
   private String regToken = "";
   /**
    * userType and elo are int32 on the wire and the four counts are int64. All are read and
    * written as plain varints, not zigzag.
    */
   private int userType;
   private int elo;
   private long played;
   private long won;
   private long drew;
   private long lost;

   static {
      defaultInstance.makeImmutable();
   }

   private PlayerMessage() {
   }

   public static PlayerMessage getDefaultInstance() {
      return defaultInstance;
   }

   /**
    * PlayerCollection passes this parser to readMessage for every field-1 entry.
    */
   public static Parser<PlayerMessage> parser() {
      return defaultInstance.getParserForType();
   }

   public String getPlayerId() {
      return this.playerId;
   }

   public String getUserName() {
      return this.userName;
   }

   public String getDisplayName() {
      return this.displayName;
   }

   public String getCountry() {
      return this.country;
   }

   public String getPhotoUrl() {
      return this.photoUrl;
   }

   public String getRegToken() {
      return this.regToken;
   }

   public int getUserType() {
      return this.userType;
   }

   public int getElo() {
      return this.elo;
   }

   public long getPlayed() {
      return this.played;
   }

   public long getWon() {
      return this.won;
   }

   public long getDrew() {
      return this.drew;
   }

   public long getLost() {
      return this.lost;
   }

   @Override
   public int getSerializedSize() {
      // -1 marks the cached size as not yet computed. Once a size is stored, it is returned
      // without looking at the fields again.
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      }
      size = 0;
      if (!this.playerId.isEmpty()) {
         // Example: a playerId of "abc" costs 1 tag byte + 1 length byte + 3 = 5 bytes.
         size += CodedOutputStream.computeStringSize(1, this.playerId);
      }
      if (!this.userName.isEmpty()) {
         size += CodedOutputStream.computeStringSize(2, this.userName);
      }
      if (!this.displayName.isEmpty()) {
         size += CodedOutputStream.computeStringSize(3, this.displayName);
      }
      if (!this.country.isEmpty()) {
         size += CodedOutputStream.computeStringSize(4, this.country);
      }
      if (!this.photoUrl.isEmpty()) {
         size += CodedOutputStream.computeStringSize(5, this.photoUrl);
      }
      if (!this.regToken.isEmpty()) {
         size += CodedOutputStream.computeStringSize(6, this.regToken);
      }
      if (this.userType != 0) {
         // Plain int32 sign-extends negatives, so a userType of -1 costs 1 tag byte + 10 bytes =
         // 11.
         size += CodedOutputStream.computeInt32Size(7, this.userType);
      }
      if (this.elo != 0) {
         size += CodedOutputStream.computeInt32Size(8, this.elo);
      }
      if (this.played != 0) {
         // Example: played = 300 costs 1 tag byte + 2 varint bytes = 3.
         size += CodedOutputStream.computeInt64Size(9, this.played);
      }
      if (this.won != 0) {
         size += CodedOutputStream.computeInt64Size(10, this.won);
      }
      if (this.drew != 0) {
         size += CodedOutputStream.computeInt64Size(11, this.drew);
      }
      if (this.lost != 0) {
         size += CodedOutputStream.computeInt64Size(12, this.lost);
      }
      this.memoizedSerializedSize = size;
      return size;
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // The checks and field order mirror getSerializedSize. A field written here but not counted
      // there would break the length prefix when this message is nested in PlayerCollection.
      if (!this.playerId.isEmpty()) {
         output.writeString(1, this.playerId);
      }
      if (!this.userName.isEmpty()) {
         output.writeString(2, this.userName);
      }
      if (!this.displayName.isEmpty()) {
         output.writeString(3, this.displayName);
      }
      if (!this.country.isEmpty()) {
         output.writeString(4, this.country);
      }
      if (!this.photoUrl.isEmpty()) {
         output.writeString(5, this.photoUrl);
      }
      if (!this.regToken.isEmpty()) {
         output.writeString(6, this.regToken);
      }
      if (this.userType != 0) {
         output.writeInt32(7, this.userType);
      }
      if (this.elo != 0) {
         output.writeInt32(8, this.elo);
      }
      if (this.played != 0) {
         output.writeInt64(9, this.played);
      }
      if (this.won != 0) {
         output.writeInt64(10, this.won);
      }
      if (this.drew != 0) {
         output.writeInt64(11, this.drew);
      }
      if (this.lost != 0) {
         output.writeInt64(12, this.lost);
      }
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      // 0 keeps the stream loop running; 1, set by a 0 tag or by a failed skipField, ends it.
      int done = 0;
      switch (method) {
      case NEW_MUTABLE_INSTANCE:
         return new PlayerMessage();
      case IS_INITIALIZED:
         return defaultInstance;
      case MAKE_IMMUTABLE:
         // Nothing needs freezing, because every field is a String or a primitive.
         return null;
      case NEW_BUILDER:
         return new PlayerMessage.PlayerMessageBuilder();
      // The flags say which side holds a value, with "" and 0 counting as unset. Under a merge,
      // the other message's set values replace these, and its unset ones leave these untouched.
      case VISIT: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
         PlayerMessage other = (PlayerMessage) arg1;
         this.playerId = visitor.visitString(!this.playerId.isEmpty(), this.playerId, !other.playerId.isEmpty(), other.playerId);
         this.userName = visitor.visitString(!this.userName.isEmpty(), this.userName, !other.userName.isEmpty(), other.userName);
         this.displayName = visitor.visitString(!this.displayName.isEmpty(), this.displayName, !other.displayName.isEmpty(), other.displayName);
         this.country = visitor.visitString(!this.country.isEmpty(), this.country, !other.country.isEmpty(), other.country);
         this.photoUrl = visitor.visitString(!this.photoUrl.isEmpty(), this.photoUrl, !other.photoUrl.isEmpty(), other.photoUrl);
         this.regToken = visitor.visitString(!this.regToken.isEmpty(), this.regToken, !other.regToken.isEmpty(), other.regToken);
         this.userType = visitor.visitInt(this.userType != 0, this.userType, other.userType != 0, other.userType);
         this.elo = visitor.visitInt(this.elo != 0, this.elo, other.elo != 0, other.elo);
         this.played = visitor.visitLong(this.played != 0L, this.played, other.played != 0L, other.played);
         this.won = visitor.visitLong(this.won != 0L, this.won, other.won != 0L, other.won);
         this.drew = visitor.visitLong(this.drew != 0L, this.drew, other.drew != 0L, other.drew);
         this.lost = visitor.visitLong(this.lost != 0L, this.lost, other.lost != 0L, other.lost);
         return this;
      }
      case MERGE_FROM_STREAM: {
         CodedInputStream input = (CodedInputStream) arg0;
         ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;

         while (done == 0) {
            try {
               int tag = input.readTag();
               // readTag returns 0 at the end of the input.
               if (tag == 0) {
                  done = 1;
               } else if (tag == 10) {
                  // Bytes that are not valid UTF-8 throw InvalidProtocolBufferException, which the
                  // catch below wraps.
                  this.playerId = input.readStringRequireUtf8();
               } else if (tag == 18) {
                  this.userName = input.readStringRequireUtf8();
               } else if (tag == 26) {
                  this.displayName = input.readStringRequireUtf8();
               } else if (tag == 34) {
                  this.country = input.readStringRequireUtf8();
               } else if (tag == 42) {
                  this.photoUrl = input.readStringRequireUtf8();
               } else if (tag == 50) {
                  this.regToken = input.readStringRequireUtf8();
               } else if (tag == 56) {
                  this.userType = input.readInt32();
               } else if (tag == 64) {
                  this.elo = input.readInt32();
               } else if (tag == 72) {
                  this.played = input.readInt64();
               } else if (tag == 80) {
                  this.won = input.readInt64();
               } else if (tag == 88) {
                  this.drew = input.readInt64();
               } else if (tag == 96) {
                  this.lost = input.readInt64();
               } else if (!input.skipField(tag)) {
                  done = 1;
               }
            } catch (InvalidProtocolBufferException e) {
               // dynamicMethod declares no checked exceptions, so failures are wrapped.
               // setUnfinishedMessage attaches this partly filled message.
               throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
               throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
            }
         }

         // The parsed values are on this instance; the returned object is the shared default.
         return defaultInstance;
      }
      case GET_DEFAULT_INSTANCE:
         return defaultInstance;
      case GET_PARSER:
         // The first test skips the lock once the parser exists, and the second keeps two threads
         // from each building one.
         if (parser == null) {
            synchronized (PlayerMessage.class) {
               if (parser == null) {
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
               }
            }
         }

         return parser;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static final class PlayerMessageBuilder extends GeneratedMessageLite.Builder<PlayerMessage, PlayerMessage.PlayerMessageBuilder> implements MessageLiteOrBuilder {
      private PlayerMessageBuilder() {
         super(PlayerMessage.defaultInstance);
      }
   }
}
