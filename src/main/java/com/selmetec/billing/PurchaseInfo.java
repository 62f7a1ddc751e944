/*
 * Carries the details of one purchase between the billing classes. Its fields are package-private,
 * so only classes in this package can set them; GooglePlayBilling fills sku, developerPayload and
 * purchaseToken.
 */
package com.selmetec.billing;

public class PurchaseInfo {
    String itemType;
     String orderId;
     String pkgName;
     String sku;
     long purchaseTime;
     int purchaseState;
     String developerPayload;
     String purchaseToken;

    public String getSku() {
        return sku;
    }


    /**
     * Prints every field, including purchaseToken, and fields that were never set show as null or
     * 0.
     */
    @Override
    public String toString() {
        return "Purchase{" +
                "itemType='" + itemType + '\'' +
                ", orderId='" + orderId + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", sku='" + sku + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseState=" + purchaseState +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}';
    }
}
