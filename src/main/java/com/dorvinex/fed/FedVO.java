package com.dorvinex.fed;

import java.io.Serializable;

/**
 * One chess federation (country) of the serialized table in assets/fedv7.dat, keyed there by
 * its code.
 */
public class FedVO implements Serializable {
    public String ISO2;
    public String countryName;
}
