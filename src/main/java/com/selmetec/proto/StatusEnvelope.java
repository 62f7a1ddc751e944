/*
 * Wraps three optional sub-messages, a PlayerMessage, a SessionStatus and a ClockSetting, as
 * protobuf-lite fields 1 to 3. A null field means absent: the getters substitute that type's
 * default instance, while getSerializedSize() and writeTo() test the raw field and skip it.
 * parseFrom() drives the MERGE_FROM_STREAM case of dynamicMethod(), which reads each sub-message
 * with that type's own parser and merges it into any one already read for the same field.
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

public final class StatusEnvelope extends GeneratedMessageLite<StatusEnvelope, StatusEnvelope.EnvelopeBuilder> implements MessageLiteOrBuilder {
   private static final StatusEnvelope defaultInstance = new StatusEnvelope();
   private static volatile Parser<StatusEnvelope> parser;
   /**
    * Null means absent; getSerializedSize() and writeTo() test these references directly, never
    * through the getters.
    */
   private PlayerMessage header;
   private SessionStatus status;
   private ClockSetting timeControl;

   static {
      defaultInstance.makeImmutable();
   }

   private StatusEnvelope() {
   }

   public static StatusEnvelope parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(defaultInstance, bytes);
   }

   /**
    * Never returns null: an absent header comes back as PlayerMessage.getDefaultInstance(), so
    * this getter cannot tell absence from presence.
    */
   public PlayerMessage getHeader() {
      PlayerMessage value = this.header;
      if (value == null) {
         value = PlayerMessage.getDefaultInstance();
      }

      return value;
   }

   /**
    * An absent status yields the default SessionStatus, with every field zero or empty.
    */
   public SessionStatus getStatus() {
      SessionStatus value = this.status;
      if (value == null) {
         value = SessionStatus.getDefaultInstance();
      }

      return value;
   }

   public ClockSetting getTimeControl() {
      ClockSetting value = this.timeControl;
      if (value == null) {
         value = ClockSetting.getDefaultInstance();
      }

      return value;
   }

   @Override
   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.header != null) {
            // A sub-message that is present but empty still counts, as a tag plus a zero length
            // byte, 2 bytes.
            size = 0 + CodedOutputStream.computeMessageSize(1, this.getHeader());
         }

         if (this.status != null) {
            size += CodedOutputStream.computeMessageSize(2, this.getStatus());
         }

         if (this.timeControl != null) {
            // computeMessageSize adds the tag, a length varint and the sub-message's own size, so
            // a 6-byte ClockSetting at field 3 costs 1 + 1 + 6 = 8.
            size += CodedOutputStream.computeMessageSize(3, this.getTimeControl());
         }

         // Each sub-message caches its own size too, so none of the three may change after this
         // sum is stored.
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Must test the same fields as getSerializedSize(), in the same order.
      if (this.header != null) {
         output.writeMessage(1, this.getHeader());
      }

      if (this.status != null) {
         output.writeMessage(2, this.getStatus());
      }

      if (this.timeControl != null) {
         output.writeMessage(3, this.getTimeControl());
      }

   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
      case NEW_MUTABLE_INSTANCE:
         return new StatusEnvelope();
      case IS_INITIALIZED:
         return defaultInstance;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new StatusEnvelope.EnvelopeBuilder();
      case VISIT: {
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
         StatusEnvelope other = (StatusEnvelope) arg1;
         // Sub-message references, nulls included, go to the visitor whole, so it sees which side
         // is absent.
         this.header = visitor.visitMessage(this.header, other.header);
         this.status = visitor.visitMessage(this.status, other.status);
         this.timeControl = visitor.visitMessage(this.timeControl, other.timeControl);
         GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
         return this;
      }
      case MERGE_FROM_STREAM: {
         CodedInputStream input = (CodedInputStream) arg0;
         ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
         // Stays 0 while reading; tag 0, or a skipField() that returns false, sets it to 1.
         int done = 0;

         while (done == 0) {
            try {
               int tag = input.readTag();
               // An already present sub-message is merged with the newly read one.
               if (tag != 0) {
                  // 10, 18 and 26 are fields 1, 2 and 3 with wire type 2, length-delimited, which
                  // is the wire type every sub-message uses.
                  if (tag == 10) {
                     GeneratedMessageLite current = this.header;
                     GeneratedMessageLite.Builder builder = null;
                     if (current != null) {
                        // toBuilder() copies the header read earlier so its fields survive the
                        // merge below; on the first field-1 record current is null and the parsed
                        // message is kept as is.
                        builder = (PlayerMessage.PlayerMessageBuilder) current.toBuilder();
                     }

                     // readMessage reads the length prefix, then parses exactly that many bytes
                     // with the PlayerMessage parser.
                     PlayerMessage parsedHeader = input.readMessage(PlayerMessage.parser(), extensionRegistry);
                     this.header = parsedHeader;
                     if (builder != null) {
                        builder.mergeFrom(parsedHeader);
                        this.header = (PlayerMessage) builder.buildPartial();
                     }
                  } else if (tag == 18) {
                     GeneratedMessageLite current = this.status;
                     GeneratedMessageLite.Builder builder = null;
                     if (current != null) {
                        builder = (SessionStatus.StatusBuilder) current.toBuilder();
                     }

                     SessionStatus parsedStatus = input.readMessage(SessionStatus.parser(), extensionRegistry);
                     this.status = parsedStatus;
                     if (builder != null) {
                        builder.mergeFrom(parsedStatus);
                        // SessionStatus scalar merge rules apply: if the first record has sequence
                        // 5 and the second has 7, the result holds 7, while a field that is zero
                        // in the second record keeps the first record's value.
                        this.status = (SessionStatus) builder.buildPartial();
                     }
                  } else if (tag == 26) {
                     GeneratedMessageLite current = this.timeControl;
                     GeneratedMessageLite.Builder builder = null;
                     if (current != null) {
                        builder = (ClockSetting.ClockSettingBuilder) current.toBuilder();
                     }

                     ClockSetting parsedTimeControl = input.readMessage(ClockSetting.parser(), extensionRegistry);
                     this.timeControl = parsedTimeControl;
                     if (builder != null) {
                        builder.mergeFrom(parsedTimeControl);
                        // Same pattern for field 3: the earlier level is kept unless the new
                        // record's level is nonzero.
                        this.timeControl = (ClockSetting) builder.buildPartial();
                     }
                  } else if (!input.skipField(tag)) {
                     done = 1;
                  }
               } else {
                  done = 1;
               }
            } catch (InvalidProtocolBufferException e) {
               // Wrapped unchecked with this partly merged envelope attached, as in the other
               // message types.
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
         // Double-checked: the synchronized block runs only until the first parser is published
         // through the volatile field.
         if (parser == null) {
            synchronized (StatusEnvelope.class) {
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

   public static final class EnvelopeBuilder extends GeneratedMessageLite.Builder<StatusEnvelope, StatusEnvelope.EnvelopeBuilder> implements MessageLiteOrBuilder {
      private EnvelopeBuilder() {
         // Builders start from the frozen default, and the private constructor leaves NEW_BUILDER
         // as their only source.
         super(StatusEnvelope.defaultInstance);
      }
   }
}
