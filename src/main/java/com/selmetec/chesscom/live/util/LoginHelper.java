/*
 * Builds connection settings for the live server and waits for a session manager to connect.
 * createConfig derives both endpoint URLs from ChessComSettings.getHost and enables two server
 * features. newLoginUser wraps the credentials in a LiveSessionManager. awaitLogin, which
 * loginAndGet also calls, pushes the settings into that manager and then polls it.
 */
package com.selmetec.chesscom.live.util;

import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvolio.live.common.ServerFeature;
import com.dorvolio.live.tools.log.Log2;
import com.dorvolio.live.util.Utils;
import com.selmetec.chesscom.ChessComSettings;
import com.selmetec.chesscom.live.ConnectionSettings;
import com.selmetec.chesscom.live.LiveSessionManager;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class LoginHelper extends ReaderUtils {

    public static LiveSessionManager newLoginUser(ConnectionSettings connectionSettings, String login, String password, String headerSid) {
        return new LiveSessionManager(connectionSettings, login, password, headerSid);
    }

    public static void awaitLogin(ConnectionSettings opt, LiveSessionManager u, long timeout) {
        Log2.info("LoginUser: " + u.getDisplayName());
        u.updateOptions(opt);
        // The deadline is fixed before polling starts. The loop ends on connect or once the clock
        // passes the deadline, and neither outcome is reported, so callers must check isConnected
        // themselves. A timeout of 0 or less skips the wait.
        long until = System.currentTimeMillis() + timeout;
        while (!u.isConnected() && System.currentTimeMillis() < until)
            Utils.sleep(0.025F);
    }

    public static ConnectionSettings createConfig() throws Exception {
        // The template holds two %s placeholders for username and password, and nothing here fills
        // them.
        String baseApiUrl = NetworkHelper.resolveUrl("https://www." + ChessComSettings.getHost() + "/api/login?username=%s&password=%s");
        String baseCometdUrl = NetworkHelper.resolveUrl("http://live." + ChessComSettings.getHost() + ":80/cometd");



        // LinkedHashSet keeps the features in the order they are added.
        Set<ServerFeature> features = new LinkedHashSet<ServerFeature>();
        features.add(ServerFeature.OfflineChallenges);
        features.add(ServerFeature.PlayChess);

        ConnectionSettings opt = new ConnectionSettings(baseApiUrl, baseCometdUrl, features);



        return opt;
    }


    /**
     * Returns the same instance it was given, whether or not it connected.
     */
    public static LiveSessionManager loginAndGet(ConnectionSettings opt, LiveSessionManager user, long loginTimeout) {
        awaitLogin(opt, user, loginTimeout);
        return user;
    }
}
