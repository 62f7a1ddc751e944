package com.dorvinex.common;

/**
 * Fixed integer ids for four labels. The values are not consecutive, so none can be derived from
 * another.
 */
public final class StringIds {
    public static final int labelFirst = 2131623937;
    public static final int labelSecond = 2131623938;
    public static final int labelThird = 2131623941;
    public static final int labelFourth = 2131623945;
}
