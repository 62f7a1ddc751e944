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
 * Two varint fields: level as field 1 (tag 8 = 1<<3|0) and durationMillis as field 2 (tag 16 =
 * 2<<3|0). Either one is skipped on write when it is zero.
 */
public final class ClockSetting extends k<ClockSetting, ClockSetting.ClockSettingBuilder> implements q {
   private static final ClockSetting defaultInstance = new ClockSetting();
   private static volatile s<ClockSetting> parser;
   private long durationMillis;
   private int level;

   static {
      defaultInstance.t();
   }

   private ClockSetting() {
   }

   public static ClockSetting getDefaultInstance() {
      return defaultInstance;
   }

   public static s<ClockSetting> parser() {
      return defaultInstance.g();
   }

   /**
    * Same scheme as SessionStatus.d(): -1 means not yet computed, and each condition must match
    * the one in f().
    */
   @Override
   public int d() {
      int size = this.c_3;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         int intValue = this.level;
         if (intValue != 0) {
            size = 0 + g.h(1, intValue);
         }

         long longValue = this.durationMillis;
         if (longValue != 0L) {
            size += g.j(2, longValue);
         }

         this.c_3 = size;
         return size;
      }
   }

   @Override
   public void f(g output) throws IOException {
      int intValue = this.level;
      if (intValue != 0) {
         output.D(1, intValue);
      }

      long longValue = this.durationMillis;
      if (longValue != 0L) {
         output.E(2, longValue);
      }
   }

   @Override
   protected final Object n(k.i method, Object arg0, Object arg1) {
      // An int used as a flag: 0 keeps reading and 1 stops.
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
         k.j visitor = (k.j) arg0;
         ClockSetting other = (ClockSetting) arg1;
         int thisLevel = this.level;
         int otherLevel = other.level;
         // A zero level or duration counts as unset when combining messages, matching the rule
         // that zero is never written.
         this.level = visitor.e(thisLevel != 0, thisLevel, otherLevel != 0, otherLevel);
         long thisDuration = this.durationMillis;
         long otherDuration = other.durationMillis;
         this.durationMillis = visitor.h(thisDuration != 0L, thisDuration, otherDuration != 0L, otherDuration);
         k.h mergeVisitor = k.h.a;
         return this;
      }
      case MERGE_FROM_STREAM: {
         f input = (f) arg0;
         i extensionRegistry = (i) arg1;

         while (done == 0) {
            try {
               int tag = input.u();
               if (tag == 0) {
                  done = 1;
               } else if (tag == 8) {
                  this.level = input.k();
               } else if (tag == 16) {
                  this.durationMillis = input.l();
               } else if (!input.x(tag)) {
                  done = 1;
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
      case GET_PARSER:
         if (parser == null) {
            synchronized (ClockSetting.class) {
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

   public static final class ClockSettingBuilder extends k.b<ClockSetting, ClockSetting.ClockSettingBuilder> implements q {
      private ClockSettingBuilder() {
         super(ClockSetting.defaultInstance);
      }
   }
}
