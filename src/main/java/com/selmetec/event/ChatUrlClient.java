package com.selmetec.event;

import android.app.Activity;

import com.dorvinex.chessmoves.model.Player;
import com.selmetec.webviews.BackUrlHandler;
import com.selmetec.webviews.WebViewView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Web view URL handler that turns chat links into a player and hands it to the host.
 */
class ChatUrlClient extends BackUrlHandler {
    private final WebViewView host;
    private Activity activity;

    public ChatUrlClient(WebViewView host) {
        super(host);
        this.host = host;
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleUrl(String url) {
        // The base handler always runs first, and this method always returns false, whatever the
        // URL.
        super.handleUrl(url);

        if(url.contains("chat")) {
            // This may be null when the URL has no "playerId=", and that null is passed on
            // unchanged.
            Player opponentPlayer = parsePlayer(url);

            host.showPlayerInfo(opponentPlayer);
        }

        return false;
    }

    public Player parsePlayer(String url) {
        if(url!=null && url.contains("playerId=")){
            try {
                // Decoding happens before the split, so an encoded name such as "A%20B" comes out
                // as "A B".
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Player p = new Player();
            // the id sits between "playerId=" and "&name", the name follows "&name="
            int nameIndex = url.indexOf("&name");
            String playerId = url.substring(url.indexOf("playerId=") + 9, nameIndex >= 0 ? nameIndex : url.length());
            // Takes everything from six characters past "&name", so "playerId=42&name=Ann" gives
            // id "42" and name "Ann". If "&name" is absent, the id runs to the end and the name is empty.
            String name = nameIndex >= 0 ? url.substring(nameIndex + 6, url.length()) : "";
            p.setPlayerId(playerId);
            p.setDisplayName(name);
            p.setUserName(name);
            return p;
        } else {
            return null;
        }
    }
}
