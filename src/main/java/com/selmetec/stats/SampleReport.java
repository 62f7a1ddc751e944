/*
 * Holds a repeated list of SampleBatch messages as field 1 of a protobuf-lite message. The
 * builder's addBatches appends an already built batch, and parsing reads each nested batch with
 * SampleBatch.parser() and appends it in input order. getSerializedSize() and writeTo() walk
 * batches_ in list order, so the cached size matches the bytes written. DEFAULT_INSTANCE, frozen
 * in the static block, is what newBuilder() and the lazily created parser start from.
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

public final class SampleReport extends GeneratedMessageLite<SampleReport, SampleReport.SampleReportBuilder> implements MessageLiteOrBuilder {
    private static final SampleReport DEFAULT_INSTANCE;
    private static volatile Parser<SampleReport> PARSER;
    /**
     * Starts as the shared empty list and is swapped for a mutable copy before the first append.
     */
    private Internal.ProtobufList<SampleBatch> batches_;

    private SampleReport() {
        this.batches_ = GeneratedMessageLite.emptyProtobufList();
    }

    public static SampleReport.SampleReportBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    private void ensureBatchesIsMutable() {
        if (!this.batches_.isModifiable()) {
            this.batches_ = GeneratedMessageLite.mutableCopy(this.batches_);
        }

    }

    /**
     * A null batch throws a NullPointerException from getClass() before the list is copied or
     * changed; duplicates and empty batches are kept.
     */
    private void addBatches(SampleBatch batch) {
        batch.getClass();
        this.ensureBatchesIsMutable();
        this.batches_.add(batch);
    }

    @Override
    public int getSerializedSize() {
        // A cached value other than -1 is returned without walking the list again.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            int total = 0;

            // size is reused as the loop index, so after the loop it holds the batch count, not
            // the byte total; total is what gets cached and returned. Example: batches of encoded
            // size 38 and 0 cost 1 + 1 + 38 = 40 and 1 + 1 + 0 = 2, so 42.
            for(size = 0; size < this.batches_.size(); ++size) {
                total += CodedOutputStream.computeMessageSize(1, this.batches_.get(size));
            }

            this.memoizedSerializedSize = total;
            return total;
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Each batch goes out as a length-delimited field 1 in list order; with no batches nothing
        // is written.
        for(int index = 0; index < this.batches_.size(); ++index) {
            output.writeMessage(1, this.batches_.get(index));
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done;
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new SampleReport();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes the list, so any further append must first take a mutable copy.
                this.batches_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new SampleReport.SampleReportBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                SampleReport result;
                SampleReport other = (SampleReport)arg1;
                // The visitor decides how the two batch lists combine, and its result replaces
                // batches_.
                this.batches_ = visitor.visitList(this.batches_, other.batches_);
                result = this;
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                }

                return result;
            case MERGE_FROM_STREAM:
                com.google.protobuf.CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                done = false;

                while(!done) {
                    try {
                        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). A tag of 0 ends the
                        // input; other tags are skipped, and a tag that skipField refuses ends the
                        // loop.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                if (!this.batches_.isModifiable()) {
                                    this.batches_ = GeneratedMessageLite.mutableCopy(this.batches_);
                                }

                                // Each nested batch is parsed with SampleBatch.parser() and
                                // appended, so repeated occurrences accumulate in input order.
                                this.batches_.add(input.readMessage(SampleBatch.parser(), registry));
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave as a RuntimeException carrying this partly filled
                        // report as the unfinished message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    } finally {
                        ;
                    }
                }
            // A finished parse falls through to here, and the method returns DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER builds at most one parser from
                // DEFAULT_INSTANCE.
                if (PARSER == null) {
                    synchronized(SampleReport.class) {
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
        // The shared default is frozen before any builder or parser starts from it.
        SampleReport instance = new SampleReport();
        DEFAULT_INSTANCE = instance;
        instance.makeImmutable();
    }

    public static final class SampleReportBuilder extends GeneratedMessageLite.Builder<SampleReport, SampleReport.SampleReportBuilder> implements MessageLiteOrBuilder {
        private SampleReportBuilder() {
            super(SampleReport.DEFAULT_INSTANCE);
        }

        public SampleReport.SampleReportBuilder addBatches(SampleBatch batch) {
            // copyOnWrite() runs first so the change stays on the builder's own instance; the
            // private addBatches then does the null check and the append.
            this.copyOnWrite();
            ((SampleReport)this.instance).addBatches(batch);
            return this;
        }
    }
}
