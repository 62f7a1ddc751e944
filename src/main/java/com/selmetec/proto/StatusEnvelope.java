package com.selmetec.proto;

import com.google.protobuf.f;
import com.google.protobuf.g;
import com.google.protobuf.i;
import com.google.protobuf.k;
import com.google.protobuf.m;
import com.google.protobuf.q;
import com.google.protobuf.s;

import java.io.IOException;

/**
 * Three nested messages as fields 1 to 3, all length-delimited: tags 10, 18 and 26 are n<<3|2.
 * Unlike scalars, presence is tracked by null. A status set to an all-default SessionStatus is
 * still written, as tag 18 followed by length 0.
 */
public final class StatusEnvelope extends k<StatusEnvelope, StatusEnvelope.EnvelopeBuilder> implements q {
   private static final StatusEnvelope defaultInstance = new StatusEnvelope();
   private static volatile s<StatusEnvelope> parser;
   private PlayerMessage header;
   private SessionStatus status;
   private ClockSetting timeControl;

   static {
      defaultInstance.t();
   }

   private StatusEnvelope() {
   }

   public static StatusEnvelope parseFrom(byte[] bytes) throws m {
      return k.x(defaultInstance, bytes);
   }

   /**
    * Never returns null, because an unset header reads as PlayerMessage's default instance. A
    * non-null result therefore does not mean the header was present.
    */
   public PlayerMessage getHeader() {
      PlayerMessage value = this.header;
      if (value == null) {
         value = PlayerMessage.getDefaultInstance();
      }

      return value;
   }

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
   public int d() {
      int size = this.c_3;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         // Tests the field rather than the getter, since the getter never returns null and would
         // count absent messages too.
         if (this.header != null) {
            size = 0 + g.m(1, this.getHeader());
         }

         if (this.status != null) {
            size += g.m(2, this.getStatus());
         }

         if (this.timeControl != null) {
            size += g.m(3, this.getTimeControl());
         }

         this.c_3 = size;
         return size;
      }
   }

   @Override
   public void f(g output) throws IOException {
      // Must test the same fields as d(), in the same order.
      if (this.header != null) {
         output.G(1, this.getHeader());
      }

      if (this.status != null) {
         output.G(2, this.getStatus());
      }

      if (this.timeControl != null) {
         output.G(3, this.getTimeControl());
      }

   }

   @Override
   protected final Object n(k.i method, Object arg0, Object arg1) {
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
         k.j visitor = (k.j) arg0;
         StatusEnvelope other = (StatusEnvelope) arg1;
         // Sub-messages are passed as they are, null when absent, without the presence flags the
         // scalar fields use.
         this.header = visitor.d(this.header, other.header);
         this.status = visitor.d(this.status, other.status);
         this.timeControl = visitor.d(this.timeControl, other.timeControl);
         k.h mergeVisitor = k.h.a;
         return this;
      }
      case MERGE_FROM_STREAM: {
         f input = (f) arg0;
         i extensionRegistry = (i) arg1;
         int done = 0;

         while (done == 0) {
            try {
               int tag = input.u();
               // An already present sub-message is merged with the newly read one.
               if (tag != 0) {
                  if (tag == 10) {
                     k current = this.header;
                     // The builder stays null when this field has not been read before, so a first
                     // occurrence is stored exactly as parsed.
                     k.b builder = null;
                     if (current != null) {
                        // The cast must match the field's builder type. A wrong cast fails with
                        // ClassCastException only when the same field appears twice in one input.
                        builder = (PlayerMessage.Builder) current.b();
                     }

                     PlayerMessage parsedHeader = input.m(PlayerMessage.parser(), extensionRegistry);
                     // Assigned before the merge, so the field is set even when there is nothing
                     // to merge with.
                     this.header = parsedHeader;
                     if (builder != null) {
                        builder.u(parsedHeader);
                        this.header = (PlayerMessage) builder.n();
                     }
                  } else if (tag == 18) {
                     k current = this.status;
                     k.b builder = null;
                     if (current != null) {
                        builder = (SessionStatus.StatusBuilder) current.b();
                     }

                     SessionStatus parsedStatus = input.m(SessionStatus.parser(), extensionRegistry);
                     this.status = parsedStatus;
                     if (builder != null) {
                        builder.u(parsedStatus);
                        this.status = (SessionStatus) builder.n();
                     }
                  } else if (tag == 26) {
                     k current = this.timeControl;
                     k.b builder = null;
                     if (current != null) {
                        builder = (ClockSetting.ClockSettingBuilder) current.b();
                     }

                     ClockSetting parsedTimeControl = input.m(ClockSetting.parser(), extensionRegistry);
                     this.timeControl = parsedTimeControl;
                     if (builder != null) {
                        builder.u(parsedTimeControl);
                        this.timeControl = (ClockSetting) builder.n();
                     }
                  } else if (!input.x(tag)) {
                     done = 1;
                  }
               } else {
                  done = 1;
               }
            } catch (m e) {
               // As in the other messages, n has no throws clause, so failures leave as unchecked
               // exceptions.
               throw new RuntimeException(e.k(this));
            } catch (IOException e) {
               throw new RuntimeException((new m(e.getMessage())).k(this));
            }
         }

         return defaultInstance;
      }
      case GET_DEFAULT_INSTANCE:
         return defaultInstance;
      case GET_PARSER:
         // Double-checked locking on a volatile field ensures at most one parser is created and
         // that it is fully visible to other threads.
         if (parser == null) {
            synchronized (StatusEnvelope.class) {
               if (parser == null) {
                  parser = new k.c<>(defaultInstance);
               }
            }
         }

         return parser;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static final class EnvelopeBuilder extends k.b<StatusEnvelope, StatusEnvelope.EnvelopeBuilder> implements q {
      private EnvelopeBuilder() {
         super(StatusEnvelope.defaultInstance);
      }
   }
}
