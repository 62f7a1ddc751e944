package com.selmetec.stats;

import com.google.protobuf.k;
import com.google.protobuf.l;
import com.google.protobuf.m;
import com.google.protobuf.q;
import com.google.protobuf.s;

import java.io.IOException;

/**
 * Holds repeated samples as field 1 and name as field 2. flags appears in neither d() nor f(), so
 * it never reaches the encoded form. Only VISIT changes it.
 */
public final class SampleBatch extends k<SampleBatch, SampleBatch.SampleBatchBuilder> implements q {
    private static final SampleBatch DEFAULT_INSTANCE;
    private static volatile s<SampleBatch> PARSER;
    private int flags;
    private l.a<Sample> samples_;
    private String name_;

    private SampleBatch() {
        this.samples_ = k.o();
        this.name_ = "";
    }

    public static SampleBatch.SampleBatchBuilder newBuilder() {
        return DEFAULT_INSTANCE.b();
    }

    /**
     * Runs before every add, so no add reaches a list that fails S(). A list that fails is first
     * replaced by k.u of itself.
     */
    private void ensureSamplesIsMutable() {
        if (!this.samples_.S()) {
            this.samples_ = k.u(this.samples_);
        }

    }

    /**
     * build() is called at add time. A null builder throws NullPointerException before anything is
     * appended.
     */
    private void addSamples(Sample.SampleBuilder sample) {
        this.ensureSamplesIsMutable();
        this.samples_.add(sample.build());
    }

    public static SampleBatch parseFrom(byte[] data) throws m {
        return k.x(DEFAULT_INSTANCE, data);
    }

    public static s<SampleBatch> parser() {
        return DEFAULT_INSTANCE.g();
    }

    public String getName() {
        return this.name_;
    }

    @Override
    public int d() {
        int size = this.c_3;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            int index;
            for(index = 0; index < this.samples_.size(); ++index) {
                size += com.google.protobuf.g.m(1, this.samples_.get(index));
            }

            if (!this.name_.isEmpty()) {
                size += com.google.protobuf.g.p(2, this.getName());
            }

            this.c_3 = size;
            return size;
        }
    }

    @Override
    public void f(com.google.protobuf.g output) throws IOException {
        // Samples are written in list order and before the name, so decoding gives back the same
        // sample order.
        for(int index = 0; index < this.samples_.size(); ++index) {
            output.G(1, this.samples_.get(index));
        }

        if (!this.name_.isEmpty()) {
            output.H(2, this.getName());
        }

    }

    @Override
    protected final Object n(k.i method, Object arg0, Object arg1) {
        dispatch:
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new SampleBatch();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                this.samples_.n();
                return null;
            case NEW_BUILDER:
                return new SampleBatch.SampleBatchBuilder();
            case VISIT:
                k.j visitor = (k.j)arg0;
                SampleBatch other = (SampleBatch)arg1;
                this.samples_ = visitor.g(this.samples_, other.samples_);
                this.name_ = visitor.f(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
                // Flags are combined with OR only for the k.h.a visitor. Any other visitor leaves
                // this.flags as it was.
                if (visitor == k.h.a) {
                    this.flags |= other.flags;
                }

                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.f input = (com.google.protobuf.f)arg0;
                com.google.protobuf.i registry = (com.google.protobuf.i)arg1;
                boolean done = false;

                while(true) {
                    while(true) {
                        if (done) {
                            // Leaves the whole switch and lands on the final return of
                            // DEFAULT_INSTANCE.
                            break dispatch;
                        }

                        try {
                            int tag = input.u();
                            if (tag != 0) {
                                // 10 is field 1 with wire type 2 (1 << 3 | 2), and 18 is field 2
                                // with wire type 2. Each tag 10 appends one Sample, and a later
                                // name overwrites an earlier one.
                                if (tag == 10) {
                                    // This is the same check as ensureSamplesIsMutable, done
                                    // inline before the append.
                                    if (!this.samples_.S()) {
                                        this.samples_ = k.u(this.samples_);
                                    }

                                    this.samples_.add(input.m(Sample.parser(), registry));
                                } else if (tag == 18) {
                                    this.name_ = input.t();
                                } else if (!input.x(tag)) {
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (m e) {
                            // Failures surface as an unchecked RuntimeException. Samples appended
                            // before the failure stay in the list.
                            throw new RuntimeException(e.k(this));
                        } catch (IOException e) {
                            throw new RuntimeException((new m(e.getMessage())).k(this));
                        } finally {
                            ;
                        }
                    }
                }
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized(SampleBatch.class) {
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
        SampleBatch instance = new SampleBatch();
        DEFAULT_INSTANCE = instance;
        instance.t();
    }

    public static final class SampleBatchBuilder extends k.b<SampleBatch, SampleBatch.SampleBatchBuilder> implements q {
        private SampleBatchBuilder() {
            super(SampleBatch.DEFAULT_INSTANCE);
        }

        public SampleBatch.SampleBatchBuilder addSamples(Sample.SampleBuilder sample) {
            this.q();
            ((SampleBatch)this.b_3).addSamples(sample);
            return this;
        }
    }
}
