/*
 * Holds request field names, an endpoint address and the verification task name as char arrays.
 * Callers turn them into strings when needed, as GooglePlayBilling does with new
 * String(BillingConstants.verifyPurchaseName) when it builds its VerifyPurchaseTask.
 */
package com.selmetec.billing;

public class BillingConstants {

    public final static char [] packageNameKey ={'p', 'k','g','N','a','m','e'};
    public final static char [] productIdKey = { 'p','r','o','d','u', 'c','t','I','d'};
    public final static char [] tokenKey = { 't','o','k','e','n'};
    public final static char [] hashKey ={ 'h','a','s','h'};
    public final static char [] gcmIdKey ={ 'g','c','m','i','d'};
    public final static char [] userIdKey ={ 'u','s','e','r','i','d'};
    /**
     * Turned into a string with new String(...) like the other arrays. Its content is the full
     * request address, not a key.
     */
    public final static char [] queryPurchaseUrl ={'h','t','t','p','s',':','/','/','b','i','l','l',
            'i','n','g','.','e','x','a','m','p','l','e',
            '/','a','p','i','/','q','u','e','r','y','p','u','r','c','h','a','s','e',
            'a','m','z'};
    public final static char [] legacyKey ={ 'l','e','g','a','c','y'};
    public final static char [] payloadKey ={ 'p','a','y','l','o','a','d'};
    public final static char [] signatureKey ={ 's','i','g','n','a','t','u','r','e'};
    public final static char [] verifyPurchaseName={'v','e','r','i','f','y','P','u','r','c','h','a','s','e'};


}
