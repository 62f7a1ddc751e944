package com.selmetec.stats;

import com.google.protobuf.GeneratedMessageLite;

// Ordinal lookup table for switches over GeneratedMessageLite.MethodToInvoke.
class CollectionSwitchMap {
    /**
     * Indexed by GeneratedMessageLite.MethodToInvoke ordinal. The eight listed constants map to case numbers 1 to 8, and every
     * other slot stays 0.
     */
    static final int[] methodToInvokeCases = new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        // A separate try per entry means a constant absent from GeneratedMessageLite.MethodToInvoke at run time leaves only its
        // own slot at 0 instead of failing class loading.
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
