/*
 * Loads the list of live games through a cached HTTP fetch, parses the JSON into Items, orders
 * them and hands them to a listener on the main thread. doInBackground returns the body, null when
 * there is no result, or the marker "neterror" on an IOException. onPostExecute then calls
 * onLiveGamesLoaded with the sorted list. It calls onError with "neterror" for a network exception
 * and with null for every other failure. Games still in progress come first, and each group is
 * ordered by combined Elo, highest first.
 */
package com.dorvinex.chessapp.async;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.pojo.live.Item;
import com.dorvinex.chessapp.pojo.live.LiveGame;
import com.dorvinex.common.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveGamesTask extends AsyncTask<Void, Void, String> {
    LiveGamesListener listener;

    public LiveGamesTask(LiveGamesListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The query limit comes from remote config. The address actually fetched is whatever
        // NetworkHelper.resolveUrl returns for this text.
        String url = NetworkHelper.resolveUrl("https://livegames.example/_ah/api/gameendpoint/v1/collectionresponse_livegame?limit="+RemoteConfigHelper.getLiveGamesQueryLimit());
        try {
            HttpUtils.FetchResult result = HttpUtils.fetchWithCache(url,30000L);
            return result != null ? result.body : null;
        } catch(java.io.IOException e) {
            return "neterror";
        }
    }

    @Override
    protected void onPostExecute(String jsonString) {
        List<Item> liveGamesList;
        // A null body and a failed parse both end in onError(null), so only an IOException during
        // the fetch is reported as "neterror".
        if (jsonString != null && !"neterror".equals(jsonString)) {
            liveGamesList = parseItems(jsonString);
            if (liveGamesList == null) {
                this.listener.onError(null);
                return;
            }
            liveGamesList = sortItems(liveGamesList);
            this.listener.onLiveGamesLoaded(liveGamesList);
        } else if("neterror".equals(jsonString)) {
            this.listener.onError("neterror");
        }  else {
            this.listener.onError(null);
        }
    }

    /**
     * Utility method which converts the the json string to a list of items containing the live game
     *
     * @param jsonString The json string containing the list of items
     */
    public List<Item> parseItems(String jsonString) {
        if (jsonString != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            LiveGame liveGame = null;
            try {
                liveGame = objectMapper.readValue(jsonString, LiveGame.class);
            } catch (IOException e) {
                return null;
            }
            return liveGame.getItems();
        } else {
            return null;
        }
    }

    /**
     * Splits items by result: "*" marks a game in progress, and any other result, including null,
     * goes to the finished group. Each group is sorted by total Elo, highest first, and the
     * finished group is appended after the live one. For example, live totals 3000 and 2500 with a
     * finished 3200 give the order 3000, 2500, 3200.
     */
    public List<Item> sortItems(List<Item> items) {
        List<Item> liveItems = new ArrayList();
        List<Item> gameOverItems = new ArrayList<>();
        for (Item item : items) {
            if ("*".equals(item.getResult())) {
                liveItems.add(item);
            } else {
                gameOverItems.add(item);
            }
        }
        // The size checks matter because sortByElo returns null for an empty list, and the addAll
        // below needs both lists to be non-null.
        if (liveItems.size() > 0) {
            liveItems = sortByElo(liveItems);
        }
        if (gameOverItems.size() > 0) {
            gameOverItems = sortByElo(gameOverItems);
        }
        liveItems.addAll(liveItems.size(), gameOverItems);
        return liveItems;
    }

    /**
     * Sorts the given list in place and returns it, or returns null when the list is null or
     * empty. The comparator passes rhs before lhs, which gives descending totalElo. An
     * IllegalArgumentException from the sort is caught, and the list is returned in whatever order
     * the sort left it.
     */
    public List<Item> sortByElo(List<Item> list) {
        if (list != null && list.size() > 0) {
            try {
                Collections.sort(list, new Comparator<Item>() {
                    @Override
                    public int compare(Item lhs, Item rhs) {
                        return Integer.compare(totalElo(rhs), totalElo(lhs));
                    }
                });
            } catch (IllegalArgumentException exception) {
            }
        } else {
            return null;
        }
        return list;
    }

    /**
     * Adds both ratings, or returns 0 when either one is missing. For example, 1500 and 1600 give
     * 3100, while 1500 and null give 0, so that game sorts as if unrated.
     */
    public static int totalElo(Item item) {
        int total = 0;
        if (item.getBlackelo() != null && item.getWhiteelo() != null) {
            total = item.getBlackelo() + item.getWhiteelo();
        }
        return total;
    }

    /**
     * An listener class fired when the live games have been loaded
     */
    public interface LiveGamesListener {
        void onLiveGamesLoaded(List<Item> items);
        void onError(String message);
    }
}
