/*
 * Three chat roles, each with a wire code and a numeric level; fromCode finds a role by scanning
 * all values for an exact code match.
 */
package com.dorvolio.live.client.chat;

public enum ChatRole {
    BroadcastSpeaker("speaker", 40),
    BroadcastListener("spectator", 20),
    ChatMember("client", 40);

    private String code;
    private int level;

    ChatRole(String code, int level) {
        this.code = code;
        this.level = level;
    }

    public static ChatRole fromCode(String code) {
        for (ChatRole role : ChatRole.values()) {
            if (role.getCode().equals(code)) {
                return role;
            }
        }
        // Reached for an unknown code, and also for null, since no role's code equals null.
        throw new IllegalArgumentException("Illegal VoiceRole code: " + code);
    }

    public String getCode() {
        return code;
    }

}
