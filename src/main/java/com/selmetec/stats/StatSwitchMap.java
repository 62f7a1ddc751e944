package com.selmetec.stats;

import com.google.protobuf.GeneratedMessageLite;

// Ordinal lookup table for switches over GeneratedMessageLite.MethodToInvoke.
class StatSwitchMap {
    /**
     * Indexed by GeneratedMessageLite.MethodToInvoke ordinal. Each listed constant gets a fixed case number from 1 to 8, and any
     * slot not assigned stays 0.
     */
    static final int[] methodToInvokeCases = new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        // Each entry has its own try. If a constant is missing from GeneratedMessageLite.MethodToInvoke at run time, only that
        // entry fails with NoSuchFieldError and stays 0, while the rest still load.
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.VISIT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.MERGE_FROM_STREAM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            methodToInvokeCases[GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
