/*
 * Maps server login failure codes to constants with readable messages. fromCode scans all
 * constants in order and falls back to UNKNOWN, and toString returns the message rather than the
 * constant name.
 */
package com.dorvolio.live.client.connection;

public enum LoginFailure {
    PROTOCOL_VERSION_FAILED("invalid-protocol-version", "Invalid protocol version"),
    AUTH_URL_FAILED("auth-url-failed", "Authentication service failed"),
    PASSWORD_FAILED("password-failed", "Username/password is wrong"),
    ACCOUNT_FAILED("authentication-failed", "Authentication failed"),
    SERVER_STOPPED("server-stopped", "Server is being stopped"),
    USER_KICKED("user-kicked", "User is kicked/banned"),
    SERVER_ERROR("authentication-error", "Unexpected/unknown server error, no further info"),
    /**
     * UNKNOWN has a null code, so fromCode never matches it directly; it is reached only as the
     * fallback.
     */
    UNKNOWN(null, "Internal error: Unknown failure (perhaps server API changed)");

    private String code;
    private String message;

    LoginFailure(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static LoginFailure fromCode(String code) {
        // For example, "password-failed" gives PASSWORD_FAILED, while null or any unrecognised
        // code gives UNKNOWN because no stored code equals it.
        LoginFailure result = UNKNOWN;
        LoginFailure[] failures = values();
        for (LoginFailure f : failures) {
            if (f.code != null && f.code.equals(code)) {
                result = f;
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return message;
    }
}
