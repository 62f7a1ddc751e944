/*
 * Carries one labelled measurement as a protobuf-lite message that outside code creates through
 * SampleBuilder or reads through parser(). Each builder setter calls copyOnWrite() and then the
 * matching private setter on the builder's instance. getSerializedSize() caches its result in
 * memoizedSerializedSize, and writeTo() emits the fields in number order. dynamicMethod supplies
 * new instances, builders, field-by-field merging, stream parsing and a lazily created parser, all
 * rooted in DEFAULT_INSTANCE, which the static block freezes.
 */
package com.selmetec.stats;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Holds three scalars: label as field 1, value as field 2 and count as field 3. A field at its
 * default (empty, 0.0 or 0) is neither counted in getSerializedSize() nor written in writeTo().
 */
public final class Sample extends GeneratedMessageLite<Sample, Sample.SampleBuilder> implements MessageLiteOrBuilder {
    private static final Sample DEFAULT_INSTANCE;
    private static volatile Parser<Sample> PARSER;
    private String label_;
    private double value_;
    private int count_;

    private Sample() {
        // label_ starts as the empty string so getLabel() on a fresh instance returns "" rather
        // than null; value_ and count_ keep the Java defaults 0.0 and 0, which the encoder treats
        // as absent.
        this.label_ = "";
    }

    public static Sample.SampleBuilder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Returns the parser held by DEFAULT_INSTANCE; SampleBatch passes it to readMessage for each
     * nested sample.
     */
    public static Parser<Sample> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setLabel(String label) {
        // getClass() throws a NullPointerException for a null label before label_ changes, so this
        // setter never stores null.
        label.getClass();
        this.label_ = label;
    }

    private void setValue(double value) {
        this.value_ = value;
    }

    private void setCount(int count) {
        this.count_ = count;
    }

    public String getLabel() {
        return this.label_;
    }

    @Override
    public int getSerializedSize() {
        // A cached value other than -1 is returned directly. Example: label "ab", value 1.5 and
        // count 3 give 1 + 1 + 2 = 4 bytes for the string, 1 + 8 = 9 for the double and 1 + 1 = 2
        // for the count, 15 in all.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (!this.label_.isEmpty()) {
                size = 0 + CodedOutputStream.computeStringSize(1, this.getLabel());
            }

            double value;
            // -0.0 compares equal to 0.0 and is skipped like zero, while NaN is unequal and is
            // counted. writeTo() uses the same tests, so this size matches the bytes written.
            if ((value = this.value_) != 0.0D) {
                size += CodedOutputStream.computeDoubleSize(2, value);
            }

            int count;
            if ((count = this.count_) != 0) {
                // count is encoded as a varint, so a negative count is sign-extended to 10 bytes
                // and takes 11 with its tag.
                size += CodedOutputStream.computeInt32Size(3, count);
            }

            this.memoizedSerializedSize = size;
            return size;
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields go out in field-number order 1, 2, 3, each only when it differs from its default.
        if (!this.label_.isEmpty()) {
            output.writeString(1, this.getLabel());
        }

        double value;
        if ((value = this.value_) != 0.0D) {
            output.writeDouble(2, value);
        }

        int count;
        if ((count = this.count_) != 0) {
            output.writeInt32(3, count);
        }

    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done;
        switch(method) {
            case NEW_MUTABLE_INSTANCE:
                return new Sample();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Sample has no list or message fields, so there is nothing here to freeze.
                return null;
            case NEW_BUILDER:
                return new Sample.SampleBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                Sample result;
                Sample other = (Sample)arg1;
                // Each field is passed with a has flag that is true only when it differs from its
                // default, so an empty label, a 0.0 or -0.0 value and a 0 count all reach the
                // visitor as unset.
                this.label_ = visitor.visitString(!this.label_.isEmpty(), this.label_, !other.label_.isEmpty(), other.label_);
                double value = this.value_;
                boolean hasValue = value != 0.0D;
                double otherValue = other.value_;
                this.value_ = visitor.visitDouble(hasValue, value, otherValue != 0.0D, otherValue);
                int count = this.count_;
                boolean hasCount = count != 0;
                boolean otherHasCount = other.count_ != 0;
                this.count_ = visitor.visitInt(hasCount, count, otherHasCount, other.count_);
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
                        // Tag 10 is field 1 as a string (1 << 3 | 2), 17 is field 2 as a fixed
                        // 64-bit double (2 << 3 | 1), and 24 is field 3 as a varint (3 << 3 | 0).
                        // A field seen twice keeps its last value; unknown fields are skipped, and
                        // a tag of 0 or one skipField refuses ends the loop.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag != 10) {
                                if (tag == 17) {
                                    this.value_ = input.readDouble();
                                } else if (tag == 24) {
                                    this.count_ = input.readInt32();
                                } else if (!input.skipField(tag)) {
                                    done = true;
                                }
                            } else {
                                // Bytes that are not valid UTF-8 raise
                                // InvalidProtocolBufferException, which the catch below wraps.
                                this.label_ = input.readStringRequireUtf8();
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors escape as a RuntimeException carrying this partly parsed Sample
                        // as the unfinished message.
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
                // Double-checked locking on the volatile PARSER creates at most one parser, built
                // from DEFAULT_INSTANCE.
                if (PARSER == null) {
                    synchronized(Sample.class) {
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
        // Freezes the shared default before newBuilder() or parser() can use it.
        Sample instance = new Sample();
        DEFAULT_INSTANCE = instance;
        instance.makeImmutable();
    }

    public static final class SampleBuilder extends GeneratedMessageLite.Builder<Sample, Sample.SampleBuilder> implements MessageLiteOrBuilder {
        private SampleBuilder() {
            super(Sample.DEFAULT_INSTANCE);
        }

        public Sample.SampleBuilder setLabel(String label) {
            // Each setter calls copyOnWrite() first so the change lands on the builder's own
            // instance, and returns the builder so calls can be chained.
            this.copyOnWrite();
            ((Sample)this.instance).setLabel(label);
            return this;
        }

        public Sample.SampleBuilder setValue(double value) {
            this.copyOnWrite();
            ((Sample)this.instance).setValue(value);
            return this;
        }

        public Sample.SampleBuilder setCount(int count) {
            this.copyOnWrite();
            ((Sample)this.instance).setCount(count);
            return this;
        }
    }
}
