/*
 * Carries a snapshot of twelve 64-bit integers, two strings, two ints and a double as a
 * protobuf-lite message, read back through getters. Bytes become an instance through parseFrom()
 * or parser(), which drive the MERGE_FROM_STREAM case of dynamicMethod() one tag at a time. An
 * instance becomes bytes through getSerializedSize() and writeTo(), which must agree on field
 * order and zero tests. Merging one instance into another goes through the VISIT case field by
 * field, and the shared parser is created once, on first request.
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
import java.io.InputStream;

/**
 * Seventeen scalar fields, numbered 1 to 17 on the wire in the order getSerializedSize() and
 * writeTo() handle them, not in the order they are declared below. A field at its default (0, 0.0
 * or empty string) is never written, so a reader cannot tell an explicit zero from an absent field.
 */
public final class SessionStatus extends GeneratedMessageLite<SessionStatus, SessionStatus.StatusBuilder> implements MessageLiteOrBuilder {
   /**
    * Made immutable by the static block, then handed out by getDefaultInstance() and used as the
    * template for parseFrom(), the parser and every builder.
    */
   private static final SessionStatus defaultInstance = new SessionStatus();
   /**
    * Written once under the class lock in GET_PARSER and read without it; volatile lets readers
    * outside the lock see the finished parser.
    */
   private static volatile Parser<SessionStatus> parser;
   private long batteryLevel;
   private long blackTimeMillis;
   private long elapsedMillis;
   private long errorCount;
   private long lastMoveTime;
   private long moveCount;
   /**
    * Strings start empty rather than null, because getSerializedSize(), writeTo() and the VISIT
    * case call isEmpty on them without a null check.
    */
   private String name = "";
   private long pollCount;
   private long sequence;
   private long signalStrength;
   /**
    * Encoded as int32, so a negative state is sign-extended and takes ten value bytes on the wire.
    */
   private int state;
   private long temperature;
   private long uptimeMillis;
   private long whiteTimeMillis;
   private String firmwareVersion = "";
   /**
    * Compared with != 0.0 everywhere, so -0.0 equals 0.0, counts as unset and is not written,
    * while NaN is unequal and is written.
    */
   private double voltage;
   private int flags;

   static {
      defaultInstance.makeImmutable();
   }

   private SessionStatus() {
   }

   public static SessionStatus getDefaultInstance() {
      return defaultInstance;
   }

   /**
    * Parses the stream to its end as one message; malformed data surfaces as
    * InvalidProtocolBufferException, a subtype of IOException.
    */
   public static SessionStatus parseFrom(InputStream stream) throws IOException {
      return GeneratedMessageLite.parseFrom(defaultInstance, stream);
   }

   /**
    * Input with no recognised tags still parses, because unknown fields are skipped, and the
    * result then equals the default instance.
    */
   public static SessionStatus parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(defaultInstance, bytes);
   }

   /**
    * Returns the parser that GET_PARSER builds lazily, so all callers share one object.
    */
   public static Parser<SessionStatus> parser() {
      return defaultInstance.getParserForType();
   }

   public long getBatteryLevel() {
      return this.batteryLevel;
   }

   public long getBlackTimeMillis() {
      return this.blackTimeMillis;
   }

   public long getElapsedMillis() {
      return this.elapsedMillis;
   }

   public long getErrorCount() {
      return this.errorCount;
   }

   public int getFlags() {
      return this.flags;
   }

   /**
    * Returns an empty string rather than null when field 15 was absent.
    */
   public String getFirmwareVersion() {
      return this.firmwareVersion;
   }

   public long getLastMoveTime() {
      return this.lastMoveTime;
   }

   public long getMoveCount() {
      return this.moveCount;
   }

   /**
    * Returns an empty string rather than null when field 1 was absent, since parsing and merging
    * only ever assign non-null strings.
    */
   public String getName() {
      return this.name;
   }

   public long getPollCount() {
      return this.pollCount;
   }

   public long getSequence() {
      return this.sequence;
   }

   public long getSignalStrength() {
      return this.signalStrength;
   }

   public int getState() {
      return this.state;
   }

   public long getTemperature() {
      return this.temperature;
   }

   public long getUptimeMillis() {
      return this.uptimeMillis;
   }

   public long getWhiteTimeMillis() {
      return this.whiteTimeMillis;
   }

   /**
    * Byte size of exactly what writeTo() writes. Each branch must test the same condition as its
    * twin in writeTo(), or the size will not match the bytes. Any stored size other than -1 is
    * returned unchanged, so fields must not change once the sum has been stored at the end.
    */
   @Override
   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!this.name.isEmpty()) {
            // computeStringSize counts a tag, a length varint and the UTF-8 bytes, so name "abc"
            // gives 1 + 1 + 3 = 5.
            size = 0 + CodedOutputStream.computeStringSize(1, this.getName());
         }

         long longValue = this.sequence;
         if (longValue != 0L) {
            // Every int64 field here adds a 1-byte tag plus a varint of 1 to 10 bytes; a negative
            // long always takes all 10.
            size += CodedOutputStream.computeInt64Size(2, longValue);
         }

         longValue = this.elapsedMillis;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(3, longValue);
         }

         longValue = this.moveCount;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(4, longValue);
         }

         longValue = this.whiteTimeMillis;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(5, longValue);
         }

         longValue = this.blackTimeMillis;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(6, longValue);
         }

         longValue = this.errorCount;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(7, longValue);
         }

         longValue = this.uptimeMillis;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(8, longValue);
         }

         longValue = this.batteryLevel;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(9, longValue);
         }

         longValue = this.signalStrength;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(10, longValue);
         }

         longValue = this.temperature;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(11, longValue);
         }

         longValue = this.lastMoveTime;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(12, longValue);
         }

         longValue = this.pollCount;
         if (longValue != 0L) {
            size += CodedOutputStream.computeInt64Size(13, longValue);
         }

         int intValue = this.state;
         if (intValue != 0) {
            // 14 << 3 = 112 is below 128, so field 14 still has a 1-byte tag.
            size += CodedOutputStream.computeInt32Size(14, intValue);
         }

         if (!this.firmwareVersion.isEmpty()) {
            size += CodedOutputStream.computeStringSize(15, this.getFirmwareVersion());
         }

         double doubleValue = this.voltage;
         if (doubleValue != 0.0) {
            // A double is a fixed 8 bytes, and its tag 16 << 3 | 1 = 129 exceeds 127, so the tag
            // needs 2 bytes and the field costs 10.
            size += CodedOutputStream.computeDoubleSize(16, doubleValue);
         }

         intValue = this.flags;
         if (intValue != 0) {
            // Tag 136 (17 << 3) also needs 2 bytes, so flags 1 costs 3 bytes in all.
            size += CodedOutputStream.computeInt32Size(17, intValue);
         }

         // Stored only after all seventeen tests, so later calls skip the whole sum.
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   /**
    * Writes fields in ascending field number. Keep the set of fields and their conditions in step
    * with getSerializedSize().
    */
   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      if (!this.name.isEmpty()) {
         // The parser below accepts fields in any order, so this order matters only for keeping
         // writeTo() and getSerializedSize() easy to compare.
         output.writeString(1, this.getName());
      }

      long longValue = this.sequence;
      if (longValue != 0L) {
         output.writeInt64(2, longValue);
      }

      longValue = this.elapsedMillis;
      if (longValue != 0L) {
         output.writeInt64(3, longValue);
      }

      longValue = this.moveCount;
      if (longValue != 0L) {
         output.writeInt64(4, longValue);
      }

      longValue = this.whiteTimeMillis;
      if (longValue != 0L) {
         output.writeInt64(5, longValue);
      }

      longValue = this.blackTimeMillis;
      if (longValue != 0L) {
         output.writeInt64(6, longValue);
      }

      longValue = this.errorCount;
      if (longValue != 0L) {
         output.writeInt64(7, longValue);
      }

      longValue = this.uptimeMillis;
      if (longValue != 0L) {
         output.writeInt64(8, longValue);
      }

      longValue = this.batteryLevel;
      if (longValue != 0L) {
         output.writeInt64(9, longValue);
      }

      longValue = this.signalStrength;
      if (longValue != 0L) {
         output.writeInt64(10, longValue);
      }

      longValue = this.temperature;
      if (longValue != 0L) {
         output.writeInt64(11, longValue);
      }

      longValue = this.lastMoveTime;
      if (longValue != 0L) {
         output.writeInt64(12, longValue);
      }

      longValue = this.pollCount;
      if (longValue != 0L) {
         output.writeInt64(13, longValue);
      }

      int intValue = this.state;
      if (intValue != 0) {
         output.writeInt32(14, intValue);
      }

      if (!this.firmwareVersion.isEmpty()) {
         output.writeString(15, this.getFirmwareVersion());
      }

      double doubleValue = this.voltage;
      if (doubleValue != 0.0) {
         // -0.0 fails this test and is skipped, so a reader gets the default 0.0 and the sign is
         // lost.
         output.writeDouble(16, doubleValue);
      }

      intValue = this.flags;
      if (intValue != 0) {
         output.writeInt32(17, intValue);
      }
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      boolean done = false;
      switch (method) {
      // Returns a blank mutable instance, with all fields zero or empty, for the runtime to parse
      // or merge into.
      case NEW_MUTABLE_INSTANCE:
         return new SessionStatus();
      case IS_INITIALIZED:
         return defaultInstance;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new SessionStatus.StatusBuilder();
      case VISIT: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
         SessionStatus other = (SessionStatus) arg1;
         // Each call passes both values with a flag saying whether that side differs from its
         // default, so the visitor can treat zero or empty as unset; strings use isEmpty, as in
         // writeTo().
         this.name = visitor.visitString(!this.name.isEmpty(), this.name, !other.name.isEmpty(), other.name);
         long thisLong = this.sequence;
         long otherLong = other.sequence;
         this.sequence = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.elapsedMillis;
         otherLong = other.elapsedMillis;
         this.elapsedMillis = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.moveCount;
         otherLong = other.moveCount;
         this.moveCount = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.whiteTimeMillis;
         otherLong = other.whiteTimeMillis;
         this.whiteTimeMillis = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.blackTimeMillis;
         otherLong = other.blackTimeMillis;
         this.blackTimeMillis = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.errorCount;
         otherLong = other.errorCount;
         this.errorCount = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.uptimeMillis;
         otherLong = other.uptimeMillis;
         this.uptimeMillis = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.batteryLevel;
         otherLong = other.batteryLevel;
         this.batteryLevel = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.signalStrength;
         otherLong = other.signalStrength;
         this.signalStrength = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.temperature;
         otherLong = other.temperature;
         this.temperature = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.lastMoveTime;
         otherLong = other.lastMoveTime;
         this.lastMoveTime = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.pollCount;
         otherLong = other.pollCount;
         this.pollCount = visitor.visitLong(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         int thisInt = this.state;
         int otherInt = other.state;
         this.state = visitor.visitInt(thisInt != 0, thisInt, otherInt != 0, otherInt);
         this.firmwareVersion = visitor.visitString(!this.firmwareVersion.isEmpty(), this.firmwareVersion, !other.firmwareVersion.isEmpty(), other.firmwareVersion);
         double thisDouble = this.voltage;
         double otherDouble = other.voltage;
         this.voltage = visitor.visitDouble(thisDouble != 0.0, thisDouble, otherDouble != 0.0, otherDouble);
         thisInt = this.flags;
         otherInt = other.flags;
         this.flags = visitor.visitInt(thisInt != 0, thisInt, otherInt != 0, otherInt);
         GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
         return this;
      }
      case MERGE_FROM_STREAM: {
         CodedInputStream input = (CodedInputStream) arg0;
         ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;

         // done turns true only at tag 0 or when skipField() fails; every case ends in continue,
         // which sends the loop back to read another tag.
         while (!done) {
            try {
               int tag = input.readTag();
               switch (tag) {
               case 0:
                  done = true;
                  continue;
               // Tags are field << 3 | wire type, so 10 is field 1 length-delimited, and 16
               // through 112 step by 8 over fields 2 to 14, all varints.
               case 10:
                  // readStringRequireUtf8 rejects malformed UTF-8 with
                  // InvalidProtocolBufferException, which the catch below wraps.
                  this.name = input.readStringRequireUtf8();
                  continue;
               case 16:
                  // A repeated tag overwrites the earlier value, so for each field the last
                  // occurrence read wins.
                  this.sequence = input.readInt64();
                  continue;
               case 24:
                  this.elapsedMillis = input.readInt64();
                  continue;
               case 32:
                  this.moveCount = input.readInt64();
                  continue;
               case 40:
                  this.whiteTimeMillis = input.readInt64();
                  continue;
               case 48:
                  this.blackTimeMillis = input.readInt64();
                  continue;
               case 56:
                  this.errorCount = input.readInt64();
                  continue;
               case 64:
                  this.uptimeMillis = input.readInt64();
                  continue;
               case 72:
                  this.batteryLevel = input.readInt64();
                  continue;
               case 80:
                  this.signalStrength = input.readInt64();
                  continue;
               case 88:
                  this.temperature = input.readInt64();
                  continue;
               case 96:
                  this.lastMoveTime = input.readInt64();
                  continue;
               case 104:
                  this.pollCount = input.readInt64();
                  continue;
               case 112:
                  this.state = input.readInt32();
                  continue;
               // 122 = 15 << 3 | 2, the length-delimited wire type for a string.
               case 122:
                  this.firmwareVersion = input.readStringRequireUtf8();
                  continue;
               // 129 = 16 << 3 | 1, the fixed 64-bit wire type; if field 16 arrives with another
               // wire type, its tag differs, falls to default and is skipped.
               case 129:
                  this.voltage = input.readDouble();
                  continue;
               // 136 = 17 << 3 | 0, a varint.
               case 136:
                  this.flags = input.readInt32();
                  continue;
               default:
                  // Unknown fields are read past and not kept; skipField() returns false at an
                  // end-group tag, which ends this message.
                  if (!input.skipField(tag)) {
                     done = true;
                  }

                  continue;
               }
            } catch (InvalidProtocolBufferException e) {
               // Wrapped unchecked because dynamicMethod() has no throws clause;
               // setUnfinishedMessage keeps the fields read so far with the error.
               throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
               // Plain I/O failures are recast as InvalidProtocolBufferException with the same
               // message text before wrapping.
               throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
            }
         }

         // The value returned here is not the parsed message, because the fields read were stored
         // into this instance.
         return defaultInstance;
      }
      case GET_DEFAULT_INSTANCE:
         return defaultInstance;
      case GET_PARSER:
         // Checked again inside the lock so that threads which raced past the first check do not
         // each build a parser.
         if (parser == null) {
            synchronized (SessionStatus.class) {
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

   public static final class StatusBuilder extends GeneratedMessageLite.Builder<SessionStatus, SessionStatus.StatusBuilder> implements MessageLiteOrBuilder {
      /**
       * Private, so StatusBuilder instances come only from NEW_BUILDER, starting from the frozen
       * default instance.
       */
      private StatusBuilder() {
         super(SessionStatus.defaultInstance);
      }
   }
}
