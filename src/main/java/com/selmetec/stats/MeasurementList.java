package com.selmetec.stats;

import com.google.protobuf.k;
import com.google.protobuf.l;
import com.google.protobuf.m;
import com.google.protobuf.q;
import com.google.protobuf.s;

import java.io.IOException;

/**
 * Holds only repeated StatsRecord items as field 1. An empty list has size 0 and writes no bytes.
 */
public final class MeasurementList extends k<MeasurementList, MeasurementList.MeasurementListBuilder> implements q {
    private static final MeasurementList DEFAULT_INSTANCE;
    private static volatile s<MeasurementList> PARSER;
    private l.a<StatsRecord> items_;

    private MeasurementList() {
        this.items_ = k.o();
    }

    private void ensureItemsIsMutable() {
        if (!this.items_.S()) {
            this.items_ = k.u(this.items_);
        }

    }

    private void addItems(StatsRecord item) {
        // A null item throws NullPointerException before the list is checked or changed.
        item.getClass();
        this.ensureItemsIsMutable();
        this.items_.add(item);
    }

    public static MeasurementListBuilder newBuilder() {
        return DEFAULT_INSTANCE.b();
    }

    @Override
    public int d() {
        // A stored value other than -1 is returned as the size already worked out, so only the
        // first call sums the items.
        int size = this.c_3;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            for(int index = 0; index < this.items_.size(); ++index) {
                size += com.google.protobuf.g.m(1, this.items_.get(index));
            }

            this.c_3 = size;
            return size;
        }
    }

    @Override
    public void f(com.google.protobuf.g output) throws IOException {
        for(int index = 0; index < this.items_.size(); ++index) {
            output.G(1, this.items_.get(index));
        }

    }

    @Override
    protected final Object n(k.i method, Object arg0, Object arg1) {
        boolean done;
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new MeasurementList();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                this.items_.n();
                return null;
            case NEW_BUILDER:
                return new MeasurementListBuilder();
            case VISIT:
                k.j visitor = (k.j)arg0;
                MeasurementList result;
                MeasurementList other = (MeasurementList)arg1;
                this.items_ = visitor.g(this.items_, other.items_);
                result = this;
                if (visitor == k.h.a) {
                }

                return result;
            case MERGE_FROM_STREAM:
                com.google.protobuf.f input = (com.google.protobuf.f)arg0;
                com.google.protobuf.i registry = (com.google.protobuf.i)arg1;
                done = false;

                while(!done) {
                    try {
                        int tag = input.u();
                        if (tag != 0) {
                            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). Each occurrence
                            // appends one StatsRecord read with StatsRecord.parser().
                            if (tag == 10) {
                                if (!this.items_.S()) {
                                    this.items_ = k.u(this.items_);
                                }

                                this.items_.add(input.m(StatsRecord.parser(), registry));
                            } else if (!input.x(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (m e) {
                        // Both failure paths throw an unchecked RuntimeException. Items appended
                        // before the failure stay in the list.
                        throw new RuntimeException(e.k(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new m(e.getMessage())).k(this));
                    } finally {
                        ;
                    }
                }
            // Once the loop ends, the merge case falls through to here and returns
            // DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // PARSER is volatile and is checked again under the class lock, so concurrent
                // first calls create only one parser.
                if (PARSER == null) {
                    synchronized(MeasurementList.class) {
                        if (PARSER == null) {
                            PARSER = new k.c<>(DEFAULT_INSTANCE);
                        }
                    }
                }

                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }

        return DEFAULT_INSTANCE;
    }

    static {
        MeasurementList instance = new MeasurementList();
        DEFAULT_INSTANCE = instance;
        instance.t();
    }

    public static final class MeasurementListBuilder extends k.b<MeasurementList, MeasurementListBuilder> implements q {
        public MeasurementListBuilder addItems(StatsRecord item) {
            this.q();
            ((MeasurementList)this.b_3).addItems(item);
            return this;
        }

        private MeasurementListBuilder() {
            super(MeasurementList.DEFAULT_INSTANCE);
        }
    }
}
