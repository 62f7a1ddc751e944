/*
 * Holds a repeated list of StatsRecord messages as field 1 of a protobuf-lite message. Instances
 * start from the immutable DEFAULT_INSTANCE, either through newBuilder(), whose builder appends
 * with addItems, or through MERGE_FROM_STREAM in dynamicMethod, which appends each parsed record.
 * getSerializedSize() and writeTo() walk items_ in the same order with the same field number, so
 * the cached size matches the bytes written. The list starts as the shared empty list and is
 * swapped for a mutable copy before the first append.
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

public final class MeasurementList extends GeneratedMessageLite<MeasurementList, MeasurementList.MeasurementListBuilder> implements MessageLiteOrBuilder {
    private static final MeasurementList DEFAULT_INSTANCE;
    private static volatile Parser<MeasurementList> PARSER;
    /**
     * Starts as the shared empty list from emptyProtobufList(); every append path checks
     * isModifiable() and takes a mutable copy before adding.
     */
    private Internal.ProtobufList<StatsRecord> items_;

    private MeasurementList() {
        this.items_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureItemsIsMutable() {
        if (!this.items_.isModifiable()) {
            this.items_ = GeneratedMessageLite.mutableCopy(this.items_);
        }

    }

    /**
     * Rejects a null item with a NullPointerException from getClass() before the list is copied or
     * changed, then appends at the end; duplicates are kept.
     */
    private void addItems(StatsRecord item) {
        item.getClass();
        this.ensureItemsIsMutable();
        this.items_.add(item);
    }

    public static MeasurementListBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    @Override
    public int getSerializedSize() {
        // A cached value other than -1 is returned without walking items_ again. Example: two
        // records of encoded size 5 each cost 1 tag byte, 1 length byte and 5 bytes apiece, so 14
        // in all.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            for(int index = 0; index < this.items_.size(); ++index) {
                size += CodedOutputStream.computeMessageSize(1, this.items_.get(index));
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes each record as a length-delimited field 1 in list order; an empty list writes
        // nothing.
        for(int index = 0; index < this.items_.size(); ++index) {
            output.writeMessage(1, this.items_.get(index));
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done;
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new MeasurementList();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Freezes items_, so any later append must first take a mutable copy.
                this.items_.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new MeasurementListBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                MeasurementList result;
                MeasurementList other = (MeasurementList)arg1;
                // The visitor decides how this list and the other list combine, and its result
                // replaces items_.
                this.items_ = visitor.visitList(this.items_, other.items_);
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
                        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited
                        // nested record. A tag of 0 marks the end of input, and a tag that
                        // skipField refuses also ends the loop; other unknown tags are skipped.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                if (!this.items_.isModifiable()) {
                                    this.items_ = GeneratedMessageLite.mutableCopy(this.items_);
                                }

                                // Each occurrence of field 1 appends, so records spread across the
                                // input accumulate in input order.
                                this.items_.add(input.readMessage(StatsRecord.parser(), registry));
                            } else if (!input.skipField(tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave the loop as an unchecked RuntimeException that
                        // carries this partly filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
                    } finally {
                        ;
                    }
                }
            // A finished parse falls through to here, and the method then returns
            // DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: PARSER is volatile, so a thread that sees it non-null
                // sees a fully built parser, and at most one parser is created under the class
                // lock.
                if (PARSER == null) {
                    synchronized(MeasurementList.class) {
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
        // The shared default is frozen here, before any builder or parser starts from it.
        MeasurementList instance = new MeasurementList();
        DEFAULT_INSTANCE = instance;
        instance.makeImmutable();
    }

    public static final class MeasurementListBuilder extends GeneratedMessageLite.Builder<MeasurementList, MeasurementListBuilder> implements MessageLiteOrBuilder {
        public MeasurementListBuilder addItems(StatsRecord item) {
            // copyOnWrite() runs before the change so the new item lands on the builder's own
            // instance.
            this.copyOnWrite();
            ((MeasurementList)this.instance).addItems(item);
            return this;
        }

        private MeasurementListBuilder() {
            super(MeasurementList.DEFAULT_INSTANCE);
        }
    }
}
