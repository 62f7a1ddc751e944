/*
 * Groups Sample messages under a name in a protobuf-lite message, which can be read from a byte
 * array with parseFrom. The builder appends samples by building each SampleBuilder at the moment
 * of the call, and parsing reads nested samples with Sample.parser() and appends them in input
 * order. getSerializedSize() and writeTo() handle the samples first and the name second, matching
 * field numbers 1 and 2. DEFAULT_INSTANCE, frozen in the static block, is the starting point for
 * newBuilder(), parseFrom and the lazily created parser.
 */
package com.selmetec.stats;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Holds repeated samples as field 1 and name as field 2. flags appears in neither
 * getSerializedSize() nor writeTo(), so it never reaches the encoded form. Only VISIT changes it.
 */
public final class SampleBatch extends GeneratedMessageLite<SampleBatch, SampleBatch.SampleBatchBuilder> implements MessageLiteOrBuilder {
    private static final SampleBatch DEFAULT_INSTANCE;
    private static volatile Parser<SampleBatch> PARSER;
    private int flags;
    /**
     * Starts as the shared empty list; ensureSamplesIsMutable and the parse loop both swap in a
     * mutable copy before the first append.
     */
    private Internal.ProtobufList<Sample> samples_;
    private String name_;

    private SampleBatch() {
        this.samples_ = GeneratedMessageLite.emptyProtobufList();
        this.name_ = "";
    }

    public static SampleBatch.SampleBatchBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Runs before every add, so no add reaches a list that fails isModifiable(). A list that fails is first
     * replaced by GeneratedMessageLite.mutableCopy of itself.
     */
    private void ensureSamplesIsMutable() {
        if (!this.samples_.isModifiable()) {
            this.samples_ = GeneratedMessageLite.mutableCopy(this.samples_);
        }

    }

    /**
     * Calls build() on the given builder at the time of the call, so the stored Sample reflects
     * the builder's state then. A null builder throws a NullPointerException from build(), after
     * the list may already have been copied.
     */
    private void addSamples(Sample.SampleBuilder sample) {
        this.ensureSamplesIsMutable();
        this.samples_.add(sample.build());
    }

    public static SampleBatch parseFrom(byte[] data) throws InvalidProtocolBufferException {
        // Parses a whole byte array, with DEFAULT_INSTANCE selecting the message type.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Parser<SampleBatch> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public String getName() {
        return this.name_;
    }

    @Override
    public int getSerializedSize() {
        // A cached value other than -1 is returned directly. Example: two samples of encoded size
        // 15 each cost 1 + 1 + 15 = 17 bytes apiece, and name "ab" adds 1 + 1 + 2 = 4, so 38 in
        // all.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            int index;
            for(index = 0; index < this.samples_.size(); ++index) {
                size += CodedOutputStream.computeMessageSize(1, this.samples_.get(index));
            }

            if (!this.name_.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, this.getName());
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes samples before the name, the same order getSerializedSize() counts them in; an
        // empty name is left out.
        for(int index = 0; index < this.samples_.size(); ++index) {
            output.writeMessage(1, this.samples_.get(index));
        }

        if (!this.name_.isEmpty()) {
            output.writeString(2, this.getName());
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        dispatch:
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new SampleBatch();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Only samples_ needs freezing, since name_ is a String.
                this.samples_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new SampleBatch.SampleBatchBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                SampleBatch other = (SampleBatch)arg1;
                // visitList combines the two sample lists, and visitString gets has flags that
                // treat an empty name as unset.
                this.samples_ = visitor.visitList(this.samples_, other.samples_);
                this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
                // Flags are combined with OR only for the GeneratedMessageLite.MergeFromVisitor.INSTANCE visitor. Any other visitor leaves
                // this.flags as it was.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.flags |= other.flags;
                }

                return this;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                boolean done = false;

                // The inner loop reads one field per pass; once done is set, break dispatch leaves
                // the whole switch and the method returns DEFAULT_INSTANCE.
                while(true) {
                    while(true) {
                        if (done) {
                            break dispatch;
                        }

                        try {
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 10 is field 1, a length-delimited Sample (1 << 3 | 2); tag
                                // 18 is field 2, the name string (2 << 3 | 2). Samples accumulate
                                // across repeats, while a repeated name keeps its last value.
                                if (tag == 10) {
                                    if (!this.samples_.isModifiable()) {
                                        this.samples_ = GeneratedMessageLite.mutableCopy(this.samples_);
                                    }

                                    this.samples_.add(input.readMessage(Sample.parser(), registry));
                                } else if (tag == 18) {
                                    // Invalid UTF-8 raises InvalidProtocolBufferException, which
                                    // the catch below wraps.
                                    this.name_ = input.readStringRequireUtf8();
                                } else if (!input.skipField(tag)) {
                                    done = true;
                                }
                            } else {
                                done = true;
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Errors leave as a RuntimeException with this partly parsed batch
                            // attached as the unfinished message.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                        } finally {
                            ;
                        }
                    }
                }
            // MERGE_FROM_STREAM exits through break dispatch, so this case is entered only for
            // GET_DEFAULT_INSTANCE itself, which then returns DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER creates at most one parser, built
                // from DEFAULT_INSTANCE.
                if (PARSER == null) {
                    synchronized(SampleBatch.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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
        // Freezes the shared default before parseFrom, parser() or newBuilder() use it.
        SampleBatch instance = new SampleBatch();
        DEFAULT_INSTANCE = instance;
        instance.makeImmutable();
    }

    public static final class SampleBatchBuilder extends GeneratedMessageLite.Builder<SampleBatch, SampleBatch.SampleBatchBuilder> implements MessageLiteOrBuilder {
        private SampleBatchBuilder() {
            super(SampleBatch.DEFAULT_INSTANCE);
        }

        public SampleBatch.SampleBatchBuilder addSamples(Sample.SampleBuilder sample) {
            // copyOnWrite() runs first so the change stays on the builder's own instance; the
            // sample builder itself is built inside addSamples.
            this.copyOnWrite();
            ((SampleBatch)this.instance).addSamples(sample);
            return this;
        }
    }
}
