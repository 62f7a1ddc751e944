/*
 * Holds the lichess endpoint paths and JSON field names, and sends every endpoint URL through
 * resolveUrl so that one static override can redirect all requests to another base URL.
 */
package com.selmetec.lichess.util;

public class LichessConstants {
    public static final String BASE_URL = "https://lichess.org";
    public static final String OAUTH_URL = "https://oauth.lichess.org/oauth";
    /**
     * Base URL (e.g. http://127.0.0.1:port) of a local stand-in server; when set, it replaces the
     * scheme and host of every lichess URL. Null in a normal run.
     */
    public static String baseUrlOverride;

    public static String resolveUrl(String url) {
        return baseUrlOverride == null ? url : url.replaceFirst("^https://[^/]+", baseUrlOverride);
    }

    public static final String CORRESPONDENCE_GAMETYPE = "correspondence";


    public static enum APIS {
        ACCOUNT("/api/account"),
        STREAM_EVENT("/api/stream/event"),
        BOARD_STATE("/api/board/game/stream/%s"),
        MAKE_MOVE("/api/board/game/%s/move/%s?offeringDraw=%s"),
        ABORT_GAME("/api/board/game/%s/abort"),
        RESIGN_GAME("/api/board/game/%s/resign"),
        CREATE_SEEK("/api/board/seek"),
        DRAW_ACTIONS("/api/board/game/%s/draw/%s"),
        CHAT("/api/board/game/%s/chat"),
        CHALLENGE_USER("/api/challenge/%s"),
        SEARCH_USER("/api/user/%s"),
        ACCEPT_GAME("/api/challenge/%s/accept"),
        DECLINE_GAME("/api/challenge/%s/decline"),
        CANCEL_CHALLENGE("/api/challenge/%s/cancel"),
        GET_USERPROFILE("/api/user/%s"),
        GET_BOTS("/api/bot/online"),;

        private final String url;

        private APIS(String url) {
            // BASE_URL is fixed when the enum is initialised, and the override is applied later,
            // in getUrl.
            this.url = BASE_URL + url;
        }

        public String getUrl() {
            // The override is read on each call, so setting it after class loading still takes
            // effect; the returned string keeps its %s placeholders for the caller to fill.
            return resolveUrl(this.url);
        }
    }

    public static final String JSON_RESPONSE_CHALLENGE = "challenge";
    public static final String JSON_RESPONSE_CHALLENGE_STATUS = "status";
    public static final String JSON_RESPONSE_OK = "ok";
    public static final String JSON_RESPONSE_GAME = "game";
    public static final String JSON_RESPONSE_TYPE = "type";
}
