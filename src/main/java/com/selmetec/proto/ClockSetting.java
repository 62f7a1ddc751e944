/*
 * Holds a level and a duration in milliseconds as a protobuf-lite message with field numbers 1 and
 * 2. getSerializedSize() and writeTo() encode only the fields that are nonzero, and the
 * MERGE_FROM_STREAM case of dynamicMethod() reads them back one tag at a time. The other
 * dynamicMethod() cases answer the protobuf runtime: fresh instances, builders, field-by-field
 * merging through a visitor, and one lazily created parser shared across threads.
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

public final class ClockSetting extends GeneratedMessageLite<ClockSetting, ClockSetting.ClockSettingBuilder> implements MessageLiteOrBuilder {
   /**
    * Frozen by the static block below, then used as the empty value, as the starting point of
    * every builder and as the prototype that the shared parser parses against.
    */
   private static final ClockSetting defaultInstance = new ClockSetting();
   /**
    * Volatile so that the double-checked locking in GET_PARSER hands a fully constructed parser to
    * other threads.
    */
   private static volatile Parser<ClockSetting> parser;
   private long durationMillis;
   private int level;

   static {
      defaultInstance.makeImmutable();
   }

   private ClockSetting() {
   }

   public static ClockSetting getDefaultInstance() {
      return defaultInstance;
   }

   public static Parser<ClockSetting> parser() {
      return defaultInstance.getParserForType();
   }

   /**
    * Same scheme as SessionStatus.getSerializedSize(): -1 means not yet computed, and each
    * condition must match the one in writeTo().
    */
   @Override
   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         int intValue = this.level;
         if (intValue != 0) {
            // Tag and value are both varints, so level 5 costs 1 tag byte and 1 value byte; a
            // negative level is sign-extended and its value takes 10 bytes.
            size = 0 + CodedOutputStream.computeInt32Size(1, intValue);
         }

         long longValue = this.durationMillis;
         if (longValue != 0L) {
            // durationMillis 300000 lies between 2^14 and 2^21, so its varint is 3 bytes plus 1
            // tag byte; with level 5 the total cached below is 6.
            size += CodedOutputStream.computeInt64Size(2, longValue);
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      int intValue = this.level;
      if (intValue != 0) {
         output.writeInt32(1, intValue);
      }

      long longValue = this.durationMillis;
      if (longValue != 0L) {
         output.writeInt64(2, longValue);
      }
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      int done = 0;
      switch (method) {
      case NEW_MUTABLE_INSTANCE:
         return new ClockSetting();
      case IS_INITIALIZED:
         return defaultInstance;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new ClockSetting.ClockSettingBuilder();
      case VISIT: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
         ClockSetting other = (ClockSetting) arg1;
         int thisLevel = this.level;
         int otherLevel = other.level;
         // The boolean beside each value tells the visitor whether that side differs from zero,
         // because zero doubles as unset in this message.
         this.level = visitor.visitInt(thisLevel != 0, thisLevel, otherLevel != 0, otherLevel);
         long thisDuration = this.durationMillis;
         long otherDuration = other.durationMillis;
         this.durationMillis = visitor.visitLong(thisDuration != 0L, thisDuration, otherDuration != 0L, otherDuration);
         GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
         return this;
      }
      case MERGE_FROM_STREAM: {
         CodedInputStream input = (CodedInputStream) arg0;
         ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;

         // Each tag is the field number shifted left 3 with the wire type in the low bits, so 8 is
         // field 1 and 16 is field 2, both varints. Tag 0 ends the input, a false skipField()
         // result (an end-group tag) also stops the loop, and any other tag is skipped and
         // dropped.
         while (done == 0) {
            try {
               int tag = input.readTag();
               if (tag == 0) {
                  done = 1;
               } else if (tag == 8) {
                  this.level = input.readInt32();
               } else if (tag == 16) {
                  this.durationMillis = input.readInt64();
               } else if (!input.skipField(tag)) {
                  done = 1;
               }
            } catch (InvalidProtocolBufferException e) {
               // dynamicMethod() declares no checked exceptions, so the error is wrapped unchecked
               // with the partly filled message attached.
               throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
               throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
            }
         }

         return defaultInstance;
      }
      case GET_DEFAULT_INSTANCE:
         return defaultInstance;
      case GET_PARSER:
         // The second null check inside the lock keeps two racing threads from each creating a
         // parser.
         if (parser == null) {
            synchronized (ClockSetting.class) {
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

   public static final class ClockSettingBuilder extends GeneratedMessageLite.Builder<ClockSetting, ClockSetting.ClockSettingBuilder> implements MessageLiteOrBuilder {
      /**
       * Private, so builders come only from the NEW_BUILDER case.
       */
      private ClockSettingBuilder() {
         super(ClockSetting.defaultInstance);
      }
   }
}
