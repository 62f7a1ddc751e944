/*
 * Classifies a client connection by transport (long polling, web socket or unknown) and by
 * platform, and maps it to a short tag that toString returns.
 */
package com.dorvolio.live.common.user;

public enum ClientType {
    LongPollingWeb("HttpContext", "LC", "lp-web"),
    LongPollingAndroid("HttpContext", "Android", "lp-android"),
    LongPollingIos("HttpContext", "iP", "lp-ios"),
    /**
     * The Other variants have a null platform, and the Unknown variants have a null contextType.
     */
    LongPollingOther("HttpContext", null, "lp-other"),
    WebSocketWeb("WebSocketContext", "LC", "ws-web"),
    WebSocketAndroid("WebSocketContext", "Android", "ws-android"),
    WebSocketIos("WebSocketContext", "iP", "ws-ios"),
    WebSocketOther("WebSocketContext", null, "ws-other"),
    UnknownWeb(null, "LC", "un-web"),
    UnknownAndroid(null, "Android", "un-android"),
    UnknownIos(null, "iP", "un-ios"),
    UnknownOther(null, null, "un-other");

    private final String contextType;
    private final String platform;
    private final String tag;

    private ClientType(String contextType, String platform, String tag) {
        this.contextType = contextType;
        this.platform = platform;
        this.tag = tag;
    }

    /**
     * Matches by substring, not equality, in declaration order, so "client-ws-ios-2" returns
     * WebSocketIos. It returns null when no tag matches and throws NullPointerException for a null
     * argument.
     */
    public static ClientType fromTag(String tag) {
        for (ClientType t : values()) {
            if (tag.contains(t.tag)) return t;
        }
        return null;
    }

    @Override
    public String toString() {
        return tag;
    }
}
