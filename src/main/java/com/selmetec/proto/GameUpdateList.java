package com.selmetec.proto;

import com.google.protobuf.m;
import com.google.protobuf.q;
import com.google.protobuf.s;

import java.io.IOException;

/**
 * Message holding a repeated field 1 of GameUpdate entries, kept in the order they were read.
 */
public final class GameUpdateList extends com.google.protobuf.k<GameUpdateList, GameUpdateList.GameUpdateListBuilder> implements q {
    private static final GameUpdateList defaultInstance = new GameUpdateList();
    private static volatile s<GameUpdateList> parser;
    /**
     * Starts as the value from k.o(), and is replaced before the first add whenever S() is false.
     */
    private com.google.protobuf.l.a<GameUpdate> players_ = com.google.protobuf.k.o();

    static {
        defaultInstance.t();
    }

    private GameUpdateList() {
    }

    public static GameUpdateList parseFrom(byte[] data) throws m {
        return com.google.protobuf.k.x(defaultInstance, data);
    }

    public GameUpdate getPlayer(int index) {
        return this.players_.get(index);
    }

    public int getPlayerCount() {
        return this.players_.size();
    }

    /**
     * Same caching scheme as GameUpdate.d(): -1 in c_3 means not computed. Each entry adds one
     * field-1 term, and an empty list adds none.
     */
    public int d() {
        int i = this.c_3;
        if (i != -1) {
            return i;
        }
        int size = 0;
        for (int i2 = 0; i2 < this.players_.size(); i2++) {
            size += com.google.protobuf.g.m(1, this.players_.get(i2));
        }
        this.c_3 = size;
        return size;
    }

    public void f(com.google.protobuf.g output) throws IOException {
        for (int i = 0; i < this.players_.size(); i++) {
            output.G(1, this.players_.get(i));
        }
    }

    protected final Object n(com.google.protobuf.k.i methodToInvoke, Object arg0, Object arg1) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new GameUpdateList();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                this.players_.n();
                return null;
            case NEW_BUILDER:
                return new GameUpdateListBuilder();
            case VISIT:
                this.players_ = ((com.google.protobuf.k.j) arg0).g(this.players_, ((GameUpdateList) arg1).players_);
                com.google.protobuf.k.h hVar = com.google.protobuf.k.h.a;
                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.f input = (com.google.protobuf.f) arg0;
                com.google.protobuf.i extensionRegistry = (com.google.protobuf.i) arg1;
                boolean done = false;
                while (true) {
                    try {
                        if (!done) {
                            int tag = input.u();
                            if (tag != 0) {
                                // Tag 10 is field 1 length-delimited (1*8+2). Each occurrence
                                // appends one GameUpdate, so duplicates are kept rather than
                                // merged.
                                if (tag != 10) {
                                    // Other tags go to the unknown-field handler, and false from
                                    // it stops reading.
                                    if (!input.x(tag)) {
                                        break;
                                    }
                                } else {
                                    if (!this.players_.S()) {
                                        this.players_ = com.google.protobuf.k.u(this.players_);
                                    }
                                    this.players_.add(input.m(GameUpdate.parser(), extensionRegistry));
                                }
                            } else {
                                // A 0 tag ends the loop on the next pass.
                                done = true;
                            }
                        } else {
                            break;
                        }
                    } catch (m e) {
                        // Failures are rethrown unchecked. Entries already appended stay in the
                        // list.
                        throw new RuntimeException(e.k(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new m(e2.getMessage()).k(this));
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile parser, as in GameUpdate.
                if (parser == null) {
                    synchronized (GameUpdateList.class) {
                        if (parser == null) {
                            parser = new com.google.protobuf.k.c<>(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
        return defaultInstance;
    }

    public static final class GameUpdateListBuilder extends com.google.protobuf.k.b<GameUpdateList, GameUpdateListBuilder> implements q {
        private GameUpdateListBuilder() {
            super(GameUpdateList.defaultInstance);
        }
    }
}
