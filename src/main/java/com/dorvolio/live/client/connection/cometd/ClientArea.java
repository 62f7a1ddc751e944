/*
 * Holds a client area together with a US/worldwide flag. The flag and area are parsed from a
 * two-part hyphenated code, and toString turns them back into a code. Equality and hashing use
 * both fields.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.common.user.ClientType;

/**
 * Client area paired with a flag telling whether it is the US site.
 */
public class ClientArea {
	private final ClientType area;
	private final boolean us;

    public ClientArea(ClientType area, boolean us) {
        this.area = area;
        this.us = us;
    }


    /**
     * Splits only at the first hyphen, so the area tag may itself contain hyphens. For example,
     * "us-a-b" gives us=true and the tag "a-b", while "WW-x" gives us=false. Any prefix other than
     * "us" (in any case) counts as not US. A code with no hyphen throws.
     */
    public static ClientArea parse(String param) {

        String[] strings = param.split("-", 2);
        if (strings.length != 2) {
            throw new RuntimeException("Invalid ClientTransportTypeArea code: " + param);
        }

        boolean us = "us".equalsIgnoreCase(strings[0]);
        ClientType area = ClientType.fromTag(strings[1]);
        return new ClientArea(area, us);
    }


    public ClientType getArea() {
        return area;
    }

    public boolean isUs() {
        return us;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClientArea)) return false;

        ClientArea that = (ClientArea) o;

        // Areas are compared by reference, not with equals.
        return !(us != that.us || area != that.area);
    }

    @Override
    public int hashCode() {
        int result = area.hashCode();
        result = 31 * result + (us ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the prefix "US-" or "WW-", so a code parsed with any non-"us" prefix prints back
        // as "WW-".
        return (us ? "US-" : "WW-") + area;
    }
}
