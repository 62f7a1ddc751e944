/*
 * Extracts a session id from a login response that must begin with Success+. A leading Error+
 * becomes a password failure, and any other shape becomes an unknown failure.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientException;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;
import com.dorvolio.live.client.connection.LoginFailure;

import java.text.ParseException;

public class LoginResponseParser extends MessageParsers {

    public static String parseLoginResponse(final StringBuilder response) throws ClientException {

        // Only a match at position 0 counts; Error+ appearing later in the text is not treated as
        // an error here.
        int idx = response.indexOf("Error+");

        if (idx == 0) {
            throw new ClientException("Login error: " + response.substring(idx + 6), LoginFailure.PASSWORD_FAILED);
        }

        try {
            idx = response.indexOf("Success+");

            if (idx != 0) {
                throw new ParseException("Expected token not found", 0);
            }

            // Walks to the third colon after Success+. For Success+a:b:c:SID:x it stops at the
            // colon before SID, and the text after it, cut at the next colon, gives SID. Fewer
            // than three colons leaves the count short.
            int colon = 0;
            do {
                idx = response.indexOf(":", idx + 1);
            } while (idx >= 0 && ++colon < 3);

            if (colon != 3) {
                throw new ParseException("Expected token not found", idx);
            }

            String sessionId = response.substring(++idx);

            int colonIdx = sessionId.indexOf(":");
            if (colonIdx > 0) {
                sessionId = sessionId.substring(0, colonIdx);
            }

            return sessionId;
        }
        catch (Exception e) {
            // The ParseException above is wrapped here too, so callers see a ClientException with
            // LoginFailure.UNKNOWN for every malformed success.
            throw new ClientException("Login error, unable to parse response: ", e, LoginFailure.UNKNOWN);
        }

    }
}
