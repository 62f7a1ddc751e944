package com.dorvinex.billing;

/**
 * Constant holder: final, with one int field and no methods.
 */
public final class BillingResourceIds {

    /** Resource id used by the billing module. */
    public static final int stringResourceId = 2131887120;
}
