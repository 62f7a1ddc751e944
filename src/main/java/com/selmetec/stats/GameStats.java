/*
 * Holds eleven integer counters for a game, covering results, move events, hints, takebacks and
 * duration, as an immutable protocol-buffers lite message. dynamicMethod is the single entry point
 * the base class calls to create instances and builders, merge another message field by field,
 * read fields from a CodedInputStream and supply the shared parser. getSerializedSize and writeTo
 * encode each non-zero counter under field numbers 1 to 11 in declaration order. parseFrom decodes
 * bytes through DEFAULT_INSTANCE, which the static block builds and freezes when the class
 * initializes.
 */
package com.selmetec.stats;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Proto generated file.
 */
public final class GameStats extends GeneratedMessageLite<GameStats, GameStats.Builder>
    implements MessageLiteOrBuilder {
  /**
   * Each counter defaults to 0, and 0 is never written out, so a missing field and an explicit
   * zero decode identically.
   */
  private int wins_;
  private int losses_;
  private int draws_;
  private int checks_;
  private int captures_;
  private int castles_;
  private int promotions_;
  private int moves_;
  private int hints_;
  private int takebacks_;
  private int duration_;

  private GameStats() {
  }

  /**
   * Implement protobuf logic.
   */
  public final static class Builder
      extends GeneratedMessageLite.Builder<
        GameStats, Builder> implements MessageLiteOrBuilder {
    /**
     * Constructor.
     */
    private Builder() {
      // Builder is seeded with the shared frozen default instance.
      super(DEFAULT_INSTANCE);
    }

  }

  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new GameStats();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // Merges field by field: each visitInt gets whether this and other hold a non-zero value
      // plus both values, so when merging, a non-zero value in other replaces this one while a
      // zero in other leaves it unchanged.
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        GameStats other = (GameStats) arg1;
        wins_ = visitor.visitInt(wins_ != 0, wins_,
            other.wins_ != 0, other.wins_);
        losses_ = visitor.visitInt(losses_ != 0, losses_,
            other.losses_ != 0, other.losses_);
        draws_ = visitor.visitInt(draws_ != 0, draws_,
            other.draws_ != 0, other.draws_);
        checks_ = visitor.visitInt(checks_ != 0, checks_,
            other.checks_ != 0, other.checks_);
        captures_ = visitor.visitInt(captures_ != 0, captures_,
            other.captures_ != 0, other.captures_);
        castles_ = visitor.visitInt(castles_ != 0, castles_,
            other.castles_ != 0, other.castles_);
        promotions_ = visitor.visitInt(promotions_ != 0, promotions_,
            other.promotions_ != 0, other.promotions_);
        moves_ = visitor.visitInt(moves_ != 0, moves_,
            other.moves_ != 0, other.moves_);
        hints_ = visitor.visitInt(hints_ != 0, hints_,
            other.hints_ != 0, other.hints_);
        takebacks_ = visitor.visitInt(takebacks_ != 0, takebacks_,
            other.takebacks_ != 0, other.takebacks_);
        duration_ = visitor.visitInt(duration_ != 0, duration_,
            other.duration_ != 0, other.duration_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        // Reads tags until tag 0, which signals end of input. Each tag is field number times 8
        // plus wire type 0 for varints, so 8 is field 1 (wins), 16 is field 2 (losses), and so on
        // up to 88 for field 11 (duration).
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 8: {
                wins_ = input.readInt32();
                break;
              }
              case 16: {
                losses_ = input.readInt32();
                break;
              }
              case 24: {
                draws_ = input.readInt32();
                break;
              }
              case 32: {
                checks_ = input.readInt32();
                break;
              }
              case 40: {
                captures_ = input.readInt32();
                break;
              }
              case 48: {
                castles_ = input.readInt32();
                break;
              }
              case 56: {
                promotions_ = input.readInt32();
                break;
              }
              case 64: {
                moves_ = input.readInt32();
                break;
              }
              case 72: {
                hints_ = input.readInt32();
                break;
              }
              case 80: {
                takebacks_ = input.readInt32();
                break;
              }
              case 88: {
                duration_ = input.readInt32();
                break;
              }
              // Unknown fields are skipped so extra fields do not break parsing; skipField
              // returning false, as for an end-group tag, also stops the loop.
              default: {
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException ex) {
            // Parse failures surface as unchecked exceptions carrying this partly filled message,
            // since dynamicMethod declares no checked exceptions.
            throw new RuntimeException(
                ex.setUnfinishedMessage(this));
          } catch (IOException ex) {
            // Plain I/O errors are wrapped the same way, after conversion to
            // InvalidProtocolBufferException.
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    ex.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER builds one parser lazily, and volatile
        // makes the assigned parser visible to other threads.
        if (PARSER == null) {
          synchronized (GameStats.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public int getSerializedSize() {
    // A value of -1 means not yet computed; later calls return the cached value, so it reflects
    // the fields as they were at the first call.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    // Each non-zero field adds its tag size plus its varint length; wins_ = 3 alone costs 2 bytes,
    // one for tag 8 and one for the value. A negative int32 is sign-extended and takes 11 bytes, 1
    // for the tag and 10 for the value.
    size = 0;
    if (wins_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(1, wins_);
    }
    if (losses_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(2, losses_);
    }
    if (draws_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(3, draws_);
    }
    if (checks_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(4, checks_);
    }
    if (captures_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(5, captures_);
    }
    if (castles_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(6, castles_);
    }
    if (promotions_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(7, promotions_);
    }
    if (moves_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(8, moves_);
    }
    if (hints_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(9, hints_);
    }
    if (takebacks_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(10, takebacks_);
    }
    if (duration_ != 0) {
      size += CodedOutputStream
          .computeInt32Size(11, duration_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // Writes the same non-zero fields in ascending field number, matching what getSerializedSize
    // counted and what MERGE_FROM_STREAM reads back.
    if (wins_ != 0) {
      output.writeInt32(1, wins_);
    }
    if (losses_ != 0) {
      output.writeInt32(2, losses_);
    }
    if (draws_ != 0) {
      output.writeInt32(3, draws_);
    }
    if (checks_ != 0) {
      output.writeInt32(4, checks_);
    }
    if (captures_ != 0) {
      output.writeInt32(5, captures_);
    }
    if (castles_ != 0) {
      output.writeInt32(6, castles_);
    }
    if (promotions_ != 0) {
      output.writeInt32(7, promotions_);
    }
    if (moves_ != 0) {
      output.writeInt32(8, moves_);
    }
    if (hints_ != 0) {
      output.writeInt32(9, hints_);
    }
    if (takebacks_ != 0) {
      output.writeInt32(10, takebacks_);
    }
    if (duration_ != 0) {
      output.writeInt32(11, duration_);
    }
  }

  public int getWins() {
    return wins_;
  }

  public int getChecks() {
    return checks_;
  }

  public int getCaptures() {
    return captures_;
  }

  public int getCastles() {
    return castles_;
  }

  public int getPromotions() {
    return promotions_;
  }

  public int getMoves() {
    return moves_;
  }
  public int getHints() {
    return hints_;
  }

  public int getDuration() {
    return duration_;
  }
  public int getTakebacks() {
    return takebacks_;
  }

  public int getLosses() {
    return losses_;
  }


  public int getDraws() {
    return draws_;
  }


  /**
   * Decodes bytes into a new message; malformed input raises InvalidProtocolBufferException, and
   * empty input yields every counter at 0.
   */
  public static GameStats parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }

  /**
   * Shared immutable empty message, used as the builder seed, the parsing prototype and the
   * default-instance result.
   */
  private static final GameStats DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new GameStats();
    DEFAULT_INSTANCE.makeImmutable();
  }

  /**
   * Created on the first GET_PARSER request.
   */
  private static volatile Parser<GameStats> PARSER;
}
