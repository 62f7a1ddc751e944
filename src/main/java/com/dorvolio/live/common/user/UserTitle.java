package com.dorvolio.live.common.user;

public enum UserTitle {
    GM, IM, FM, CM, NM, WGM, WIM, WFM, WCM, WNM;

    /**
     * Matches the title ignoring case, e.g. "gm" gives GM. Null or unknown input returns null.
     */
    public static UserTitle fromTitle(String title) {
        for (UserTitle ut : values()) {
            if (ut.name().equalsIgnoreCase(title))
                return ut;
        }
        return null;
    }

    public static UserTitle fromName(String name) {
        return fromTitle(name);
    }

    public static UserTitle fromString(String title) {
        return fromTitle(title);
    }
}
