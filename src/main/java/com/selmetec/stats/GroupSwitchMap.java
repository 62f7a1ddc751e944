package com.selmetec.stats;

import com.google.protobuf.k;

// Ordinal lookup table for switches over k.i.
class GroupSwitchMap {
    /**
     * Indexed by k.i ordinal. Each listed constant is given a case number from 1 to 8, and
     * unassigned slots remain 0.
     */
    static final int[] $SwitchMap$com$google$protobuf$k$i = new int[k.i.values().length];

    static {
        // Each assignment sits in its own try, so a constant that k.i lacks at run time throws
        // NoSuchFieldError for that slot alone and class loading still completes.
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.IS_INITIALIZED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.MAKE_IMMUTABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.NEW_BUILDER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.VISIT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.MERGE_FROM_STREAM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.GET_DEFAULT_INSTANCE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$protobuf$k$i[k.i.GET_PARSER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
