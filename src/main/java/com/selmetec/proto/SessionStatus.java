package com.selmetec.proto;

import com.google.protobuf.f;
import com.google.protobuf.g;
import com.google.protobuf.i;
import com.google.protobuf.k;
import com.google.protobuf.m;
import com.google.protobuf.q;
import com.google.protobuf.s;

import java.io.IOException;
import java.io.InputStream;

/**
 * Seventeen scalar fields, numbered 1 to 17 on the wire in the order d() and f() handle them, not
 * in the order they are declared below. A field at its default (0, 0.0 or empty string) is never
 * written, so a reader cannot tell an explicit zero from an absent field.
 */
public final class SessionStatus extends k<SessionStatus, SessionStatus.StatusBuilder> implements q {
   private static final SessionStatus defaultInstance = new SessionStatus();
   private static volatile s<SessionStatus> parser;
   private long batteryLevel;
   private long blackTimeMillis;
   private long elapsedMillis;
   private long errorCount;
   private long lastMoveTime;
   private long moveCount;
   /**
    * Strings start empty rather than null, because d(), f() and the VISIT case call isEmpty on
    * them without a null check.
    */
   private String name = "";
   private long pollCount;
   private long sequence;
   private long signalStrength;
   private int state;
   private long temperature;
   private long uptimeMillis;
   private long whiteTimeMillis;
   private String firmwareVersion = "";
   /**
    * Compared with != 0.0 everywhere. Since -0.0 != 0.0 is false in Java, -0.0 counts as default:
    * it is dropped on write and reads back as 0.0. NaN is non-zero, so it is written.
    */
   private double voltage;
   private int flags;

   static {
      defaultInstance.t();
   }

   private SessionStatus() {
   }

   public static SessionStatus getDefaultInstance() {
      return defaultInstance;
   }

   public static SessionStatus parseFrom(InputStream stream) throws IOException {
      return k.w(defaultInstance, stream);
   }

   public static SessionStatus parseFrom(byte[] bytes) throws m {
      return k.x(defaultInstance, bytes);
   }

   public static s<SessionStatus> parser() {
      return defaultInstance.g();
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

   public String getFirmwareVersion() {
      return this.firmwareVersion;
   }

   public long getLastMoveTime() {
      return this.lastMoveTime;
   }

   public long getMoveCount() {
      return this.moveCount;
   }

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
    * Byte size of exactly what f() writes. Each branch must test the same condition as its twin in
    * f(), or the size will not match the bytes. Any stored size other than -1 is returned
    * unchanged, so fields must not change once the sum has been stored at the end.
    */
   @Override
   public int d() {
      int size = this.c_3;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!this.name.isEmpty()) {
            size = 0 + g.p(1, this.getName());
         }

         long longValue = this.sequence;
         if (longValue != 0L) {
            size += g.j(2, longValue);
         }

         longValue = this.elapsedMillis;
         if (longValue != 0L) {
            size += g.j(3, longValue);
         }

         longValue = this.moveCount;
         if (longValue != 0L) {
            size += g.j(4, longValue);
         }

         longValue = this.whiteTimeMillis;
         if (longValue != 0L) {
            size += g.j(5, longValue);
         }

         longValue = this.blackTimeMillis;
         if (longValue != 0L) {
            size += g.j(6, longValue);
         }

         longValue = this.errorCount;
         if (longValue != 0L) {
            size += g.j(7, longValue);
         }

         longValue = this.uptimeMillis;
         if (longValue != 0L) {
            size += g.j(8, longValue);
         }

         longValue = this.batteryLevel;
         if (longValue != 0L) {
            size += g.j(9, longValue);
         }

         longValue = this.signalStrength;
         if (longValue != 0L) {
            size += g.j(10, longValue);
         }

         longValue = this.temperature;
         if (longValue != 0L) {
            size += g.j(11, longValue);
         }

         longValue = this.lastMoveTime;
         if (longValue != 0L) {
            size += g.j(12, longValue);
         }

         longValue = this.pollCount;
         if (longValue != 0L) {
            size += g.j(13, longValue);
         }

         int intValue = this.state;
         if (intValue != 0) {
            size += g.h(14, intValue);
         }

         if (!this.firmwareVersion.isEmpty()) {
            size += g.p(15, this.getFirmwareVersion());
         }

         double doubleValue = this.voltage;
         if (doubleValue != 0.0) {
            size += g.f(16, doubleValue);
         }

         intValue = this.flags;
         if (intValue != 0) {
            size += g.h(17, intValue);
         }

         this.c_3 = size;
         return size;
      }
   }

   /**
    * Writes fields in ascending field number. Keep the set of fields and their conditions in step
    * with d().
    */
   @Override
   public void f(g output) throws IOException {
      if (!this.name.isEmpty()) {
         output.H(1, this.getName());
      }

      long longValue = this.sequence;
      if (longValue != 0L) {
         output.E(2, longValue);
      }

      longValue = this.elapsedMillis;
      if (longValue != 0L) {
         output.E(3, longValue);
      }

      longValue = this.moveCount;
      if (longValue != 0L) {
         output.E(4, longValue);
      }

      longValue = this.whiteTimeMillis;
      if (longValue != 0L) {
         output.E(5, longValue);
      }

      longValue = this.blackTimeMillis;
      if (longValue != 0L) {
         output.E(6, longValue);
      }

      longValue = this.errorCount;
      if (longValue != 0L) {
         output.E(7, longValue);
      }

      longValue = this.uptimeMillis;
      if (longValue != 0L) {
         output.E(8, longValue);
      }

      longValue = this.batteryLevel;
      if (longValue != 0L) {
         output.E(9, longValue);
      }

      longValue = this.signalStrength;
      if (longValue != 0L) {
         output.E(10, longValue);
      }

      longValue = this.temperature;
      if (longValue != 0L) {
         output.E(11, longValue);
      }

      longValue = this.lastMoveTime;
      if (longValue != 0L) {
         output.E(12, longValue);
      }

      longValue = this.pollCount;
      if (longValue != 0L) {
         output.E(13, longValue);
      }

      int intValue = this.state;
      if (intValue != 0) {
         output.D(14, intValue);
      }

      if (!this.firmwareVersion.isEmpty()) {
         output.H(15, this.getFirmwareVersion());
      }

      double doubleValue = this.voltage;
      if (doubleValue != 0.0) {
         output.B(16, doubleValue);
      }

      intValue = this.flags;
      if (intValue != 0) {
         output.D(17, intValue);
      }
   }

   @Override
   protected final Object n(k.i method, Object arg0, Object arg1) {
      boolean done = false;
      switch (method) {
      case NEW_MUTABLE_INSTANCE:
         return new SessionStatus();
      case IS_INITIALIZED:
         return defaultInstance;
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new SessionStatus.StatusBuilder();
      case VISIT: {
         k.j visitor = (k.j) arg0;
         SessionStatus other = (SessionStatus) arg1;
         // Each value is passed with a flag that is true only when it differs from its default.
         // Zero and empty values therefore count as unset when two messages are combined.
         this.name = visitor.f(!this.name.isEmpty(), this.name, !other.name.isEmpty(), other.name);
         long thisLong = this.sequence;
         long otherLong = other.sequence;
         this.sequence = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.elapsedMillis;
         otherLong = other.elapsedMillis;
         this.elapsedMillis = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.moveCount;
         otherLong = other.moveCount;
         this.moveCount = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.whiteTimeMillis;
         otherLong = other.whiteTimeMillis;
         this.whiteTimeMillis = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.blackTimeMillis;
         otherLong = other.blackTimeMillis;
         this.blackTimeMillis = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.errorCount;
         otherLong = other.errorCount;
         this.errorCount = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.uptimeMillis;
         otherLong = other.uptimeMillis;
         this.uptimeMillis = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.batteryLevel;
         otherLong = other.batteryLevel;
         this.batteryLevel = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.signalStrength;
         otherLong = other.signalStrength;
         this.signalStrength = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.temperature;
         otherLong = other.temperature;
         this.temperature = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.lastMoveTime;
         otherLong = other.lastMoveTime;
         this.lastMoveTime = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         thisLong = this.pollCount;
         otherLong = other.pollCount;
         this.pollCount = visitor.h(thisLong != 0L, thisLong, otherLong != 0L, otherLong);
         int thisInt = this.state;
         int otherInt = other.state;
         this.state = visitor.e(thisInt != 0, thisInt, otherInt != 0, otherInt);
         this.firmwareVersion = visitor.f(!this.firmwareVersion.isEmpty(), this.firmwareVersion, !other.firmwareVersion.isEmpty(), other.firmwareVersion);
         double thisDouble = this.voltage;
         double otherDouble = other.voltage;
         this.voltage = visitor.i(thisDouble != 0.0, thisDouble, otherDouble != 0.0, otherDouble);
         thisInt = this.flags;
         otherInt = other.flags;
         this.flags = visitor.e(thisInt != 0, thisInt, otherInt != 0, otherInt);
         k.h mergeVisitor = k.h.a;
         return this;
      }
      case MERGE_FROM_STREAM: {
         f input = (f) arg0;
         i extensionRegistry = (i) arg1;

         while (!done) {
            try {
               // A tag is the field number shifted left 3 bits, OR'd with the wire type. For
               // example, 16 = 2<<3|0 for sequence, 122 = 15<<3|2 for the length-delimited
               // firmwareVersion, 129 = 16<<3|1 for the 64-bit voltage double, and 136 = 17<<3|0
               // for flags.
               int tag = input.u();
               switch (tag) {
               // No field has number 0, so tag 0 ends reading.
               case 0:
                  done = true;
                  continue;
               case 10:
                  this.name = input.t();
                  continue;
               case 16:
                  this.sequence = input.l();
                  continue;
               case 24:
                  this.elapsedMillis = input.l();
                  continue;
               case 32:
                  this.moveCount = input.l();
                  continue;
               case 40:
                  this.whiteTimeMillis = input.l();
                  continue;
               case 48:
                  this.blackTimeMillis = input.l();
                  continue;
               case 56:
                  this.errorCount = input.l();
                  continue;
               case 64:
                  this.uptimeMillis = input.l();
                  continue;
               case 72:
                  this.batteryLevel = input.l();
                  continue;
               case 80:
                  this.signalStrength = input.l();
                  continue;
               case 88:
                  this.temperature = input.l();
                  continue;
               case 96:
                  this.lastMoveTime = input.l();
                  continue;
               case 104:
                  this.pollCount = input.l();
                  continue;
               case 112:
                  this.state = input.k();
                  continue;
               case 122:
                  this.firmwareVersion = input.t();
                  continue;
               case 129:
                  this.voltage = input.j();
                  continue;
               case 136:
                  this.flags = input.k();
                  continue;
               // Tags not listed go to x. A false result ends reading, just as tag 0 does.
               default:
                  if (!input.x(tag)) {
                     done = true;
                  }

                  continue;
               }
            } catch (m e) {
               throw new RuntimeException(e.k(this));
            } catch (IOException e) {
               throw new RuntimeException((new m(e.getMessage())).k(this));
            }
         }

         return defaultInstance;
      }
      case GET_DEFAULT_INSTANCE:
         return defaultInstance;
      // Double-checked locking. Because parser is volatile, a thread that sees it non-null also
      // sees the finished object, and the synchronized block creates at most one.
      case GET_PARSER:
         if (parser == null) {
            synchronized (SessionStatus.class) {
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

   /**
    * Only code inside SessionStatus can call the private constructor; n does so for NEW_BUILDER.
    */
   public static final class StatusBuilder extends k.b<SessionStatus, SessionStatus.StatusBuilder> implements q {
      private StatusBuilder() {
         super(SessionStatus.defaultInstance);
      }
   }
}
