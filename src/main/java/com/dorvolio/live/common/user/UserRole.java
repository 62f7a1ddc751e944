/*
 * Enumerates user roles. Each has a role name with the "ROLE_" prefix, a lowercase short name
 * derived from it, and a delegable flag.
 */
package com.dorvolio.live.common.user;

public enum UserRole {
    SUPPORT("ROLE_SUPPORT", true),
    LIVE_MOD_MANAGER("ROLE_ASSIGN_ROLE_LIVE_MOD", false),
    LIVE_MOD("ROLE_LIVE_MOD", true),
    LIVE_MONITOR_ROBOT_MANAGER("ROLE_ASSIGN_ROLE_LIVE_MONITOR_ROBOT", false),
    LIVE_MONITOR_ROBOT("ROLE_LIVE_MONITOR_ROBOT", true),
    LIVE_PRESENTER_MANAGER("ROLE_ASSIGN_ROLE_LIVE_PRESENTER", false),
    LIVE_PRESENTER("ROLE_LIVE_PRESENTER", true),
    LIVE_SHOW_MOD_MANAGER("ROLE_ASSIGN_ROLE_LIVE_SHOW_MOD", false),
    LIVE_SHOW_MOD("ROLE_LIVE_SHOW_MOD", true),
    LIVE_SHOW_PLAYER_MANAGER("ROLE_ASSIGN_ROLE_LIVE_SHOW_PLAYER", false),
    LIVE_SHOW_PLAYER("ROLE_LIVE_SHOW_PLAYER", true),
    LIVE_SYSADMIN("ROLE_LIVE_SYSADMIN", true),
    CHEAT_ANALYST("ROLE_CHEAT_ANALYST", false),
    LIVE_ANNOUNCER("ROLE_LIVE_ANNOUNCER", true),
    LIVE_TD("ROLE_LIVE_TD", true),
    STREAMER("ROLE_STREAMER", true),
    LIVE_TRUSTED_PLAYER("ROLE_LIVE_TRUSTED_PLAYER", false),
    STREAMER_MOD("ROLE_STREAMER_MOD", true),
    EVENT_MANAGER("ROLE_EVENT_MANAGER", true),
    HERO("ROLE_HERO", true);

    private final String roleName;

    /**
     * This field is separate from Enum.name(): getName() gives "live_mod" while name() gives
     * "LIVE_MOD".
     */
    private final String name;

    /**
     * False only for the five *_MANAGER roles, CHEAT_ANALYST and LIVE_TRUSTED_PLAYER.
     */
    private final boolean delegable;

    private UserRole(String roleName, boolean delegable) {
        // Strips the first "ROLE_" and lowercases the rest, so "ROLE_LIVE_SHOW_MOD" becomes
        // "live_show_mod".
        this(roleName, roleName.replaceFirst("ROLE_", "").toLowerCase(), delegable);
    }

    /**
     * Compares case-insensitively against the short name, not roleName. "LIVE_MOD" and "live_mod"
     * both match, but "ROLE_LIVE_MOD" does not. A null or unknown argument returns null.
     */
    public static UserRole fromName(String roleName) {
        for (UserRole ur : UserRole.values()) {
            if (ur.getName().equalsIgnoreCase(roleName))
                return ur;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    private UserRole(String roleName, String name, boolean delegable) {
        this.roleName = roleName;
        this.name = name;
        this.delegable = delegable;
    }
}
