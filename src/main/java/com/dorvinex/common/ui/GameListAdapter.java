/*
 * Binds the games of an open PGN file to a fast-scroll RecyclerView and filters them by typed
 * words and by a selected board position. Each row shows the full list in
 * CommonPgnController.games, or CommonPgnController.filteredGames while a filter is active.
 * GameFilter applies one space-separated word per recursion level. For the first word it can also
 * replay every game from the file, keeping only games that reach the position hash in selectedId.
 * Matches found that way are cached by search key in a shared array of SavedGameState.
 * onBindViewHolder builds each row's HTML text and its spoken description in two reused
 * StringBuilders.
 */
package com.dorvinex.common.ui;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.DrawableIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.CommonPgnController;
import com.dorvinex.common.controller.SavedGameState;
import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.util.AccessibilityAnnouncer;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PgnUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Both filtering and binding read the static game lists in CommonPgnController and the open file
 * of GamesBrowserActivity.gameController, so these must be set up before the adapter is used.
 */
public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder>
        implements Filterable, FastScrollRecyclerView.SectionedAdapter {
    /**
     * Compared with each item's gameNo, not with its row position, so the same game stays
     * highlighted inside a filtered list.
     */
    public int highlightIndex;
    /**
     * Position hash to search for; -1 means no position, and 6186144174769381545L also skips the
     * move-by-move scan, though it still counts as an active filter.
     */
    public long selectedId;
    public boolean filtering;
    private final LayoutInflater inflater;
    private final GamesBrowserActivity activity;
    private final boolean compactLayout;
    private GameFilter gameFilter;
    private int stripeBackground;
    private final StringBuilder textBuilder = new StringBuilder();
    private final boolean nightMode;
    boolean showPlayers = false;
    boolean showTitles = false;

    public GameListAdapter(GamesBrowserActivity activity, int numItems, int highLightIndex, long selectedId, boolean nightMode) {
        this.activity = activity;
        this.highlightIndex = highLightIndex;
        this.selectedId = selectedId;
        inflater = activity.getLayoutInflater();
        // Layout flags: players and result split over two lines on narrow portrait screens;
        // ratings shown on tablets or in landscape.
        showPlayers = AppHelpers.isNarrowPortrait(activity);
        showTitles = AppHelpers.isTablet(activity);
        compactLayout = !AppHelpers.isPortrait(activity);
        this.nightMode = nightMode;
        // The stripe drawable for even rows depends on the package name prefix.
        if (activity.getPackageName().startsWith("com.dorvinex.analysis"))
            stripeBackground = DrawableIds.analysisRowBackground;
        else
            stripeBackground = DrawableIds.rowBackground;
        gameFilter = new GameFilter(this);
    }

    /**
     * Set by performFiltering to the last constraint; an empty value together with selectedId -1
     * makes isFilterActive false.
     */
    public CharSequence filterText = "";

    @Override
    public String getSectionName(int i) {
        // The fast-scroll bubble shows the zero-based row position, so row 42 reads "42".
        return String.valueOf(i);
    }

    private static class GameFilter extends Filter {

        private GameListAdapter adapter;

        public GameFilter(GameListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Keeps the entries of list that contain filters[index], then recurses on the survivors
         * with the next word. Example: "open 1-0" first keeps entries with "open" in any field,
         * then only those also containing "1-0". Recursion stops early once a level leaves
         * nothing.
         */
        private List<GameListObject> filterRecursive(List<GameListObject> list, String[] filters, int index) {

            List<GameListObject> subList = new ArrayList<>();
            String filter = filters[index];
            galtetix.game.Game game = null;
            long startTime = System.currentTimeMillis();
            // The position scan only runs for the first word with a real position key; later words
            // filter entries that already passed it.
            long searchKey = adapter.activity.computeSearchKey();

            List<Integer> ecoIndices = null;
            galtetix.pgn.PGNReader br = null;
            // games are only searched move by move for a real selected position key, and only for
            // the first word; later words receive entries that already passed that search
            if (index == 0 && (adapter.selectedId != -1) && (adapter.selectedId != 6186144174769381545L)) {
                try {
                    CommonPgnController gameController = GamesBrowserActivity.gameController;
                    // A missing file leaves br null, and then every game loads as null, so only
                    // text matching applies.
                    br = gameController.openPgnReader(gameController.openFilePath);
                } catch (FileNotFoundException e) {}
                if (searchKey != -1)
                    ecoIndices = lookupCache(searchKey);
                // On a cache hit the move-by-move scan is skipped. The current word is checked
                // against the cached entries, and any later words are applied to the survivors.
                if (ecoIndices != null) {
                    for (int i = 0; i < ecoIndices.size(); i++) {
                        GameListObject gco = list.get(ecoIndices.get(i));
                        if (matchesAny(filter, gco))
                            subList.add(gco);
                    }
                    if (br != null) {
                        br.close();
                    }
                    if (index + 1 < filters.length && subList.size() > 0) {
                        subList = filterRecursive(new ArrayList(subList), filters, index + 1);
                    }
                    return subList;
                }
            }
            ecoIndices = new ArrayList<>();

            // loadGame runs for every entry, matching or not, so the reader stays in step: game i
            // read from the file is list entry i.
            for (int i = 0; i < list.size(); i++) {
                game = adapter.loadGame(br);
                GameListObject gco = list.get(i);
                if (matchesAny(filter, gco)) {
                    // With no position key or no parsed game, a text match alone is enough.
                    if ((adapter.selectedId == -1) || (game == null) ||
                            (adapter.selectedId == 6186144174769381545L)) {
                        subList.add(gco);
                        continue;
                    }
                    // Replays the game from the start; it is kept as soon as any position along
                    // the way has the selected hash.
                    game.goToStart();
                    do {
                        if (game.getCurrentPosition().getHashKey() == adapter.selectedId) {
                            subList.add(gco);
                            // Each position match is published at once on the UI thread, so the
                            // list fills in while the scan goes on.
                            publishOnUiThread(new ArrayList<>(subList), filter);
                            ecoIndices.add(i);
                            break;
                        }
                    } while (game.goForward() && !adapter.activity.isFinishing());
                    if (game.gameNumber % 100 == 0) {
                    }
                }
            }
            // Entries found by the move scan are offered to the cache; storeCache decides whether
            // to keep them.
            storeCache(searchKey, ecoIndices);
            if (br != null) {
                br.close();
            }
            if (index + 1 < filters.length && subList.size() > 0) {
                subList = filterRecursive(new ArrayList(subList), filters, index + 1);
            }

            return subList;

        }

        /**
         * Picks the slot to overwrite: the first empty slot, else the slot with the smallest
         * elapsedMillis, the earlier slot winning ties. Example: values 500, 300, 400 give slot 1.
         */
        private int findOldestEntry(SavedGameState[] cachedItems) {
            int index = cachedItems.length - 1;
            long lastTime = 0L;
            for (int i = 0; i < cachedItems.length; i++) {
                SavedGameState savedItem = cachedItems[i];
                if (savedItem == null)
                    return i;
                // The lastTime == 0 test only seeds the minimum with the first entry.
                if (savedItem.elapsedMillis < lastTime || lastTime == 0) {
                    index = i;
                    lastTime = savedItem.elapsedMillis;
                }
            }
            return index;
        }

        /**
         * Finds the cached match indices for searchKey. The in-memory array is loaded on first use
         * from a serialized file named after the key in the search cache directory. A fresh array
         * is used when that file is absent. Returns null when no entry's timeMillis equals
         * searchKey.
         */
        private List<Integer> lookupCache(long searchKey) {
            SavedGameState[] cachedItems = CommonPgnController.getItems();
            if (cachedItems == null) {
                if (searchKey != -1) {
                    String cacheKey = String.valueOf(searchKey);
                    cachedItems = (SavedGameState[]) FileUtils
                            .readSerializedObject(adapter.activity.getSearchCacheDir()
                                    + File.separator + cacheKey);
                    if (cachedItems == null)
                        cachedItems = CommonPgnController.getOrCreateItems();

                    CommonPgnController.setItems(cachedItems);
                }
            } else
                cachedItems = CommonPgnController.getOrCreateItems();
            for (int i = 0; i < cachedItems.length; i++) {
                SavedGameState savedItem = cachedItems[i];
                if (savedItem != null && savedItem.timeMillis == searchKey)
                    return savedItem.moveIndices;
            }
            return null;
        }

        /**
         * Only pure position searches are cached: there must be at least one hit, a selected
         * position, a known search key and an empty filter text. A new array fills slot 0;
         * otherwise the oldest slot is replaced. The array is only kept in memory here.
         */
        public void storeCache(long searchKey, List<Integer> moveIndices) {
            if (moveIndices.size() > 0 && adapter.selectedId != -1 && searchKey != -1 &&
                    TextUtils.isEmpty(adapter.filterText)) {
                SavedGameState sgs = new SavedGameState(searchKey, moveIndices,
                        System.currentTimeMillis());
                SavedGameState[] cachedItems = CommonPgnController.getItems();
                int index = 0;
                if (cachedItems == null)
                    cachedItems = CommonPgnController.getOrCreateItems();
                else
                    index = findOldestEntry(cachedItems);

                cachedItems[index] = sgs;
            }
        }

        public FilterResults toFilterResults(List<GameListObject> list) {
            FilterResults filterResults = new FilterResults();
            filterResults.values = list;
            filterResults.count = list.size();
            return filterResults;
        }

        /**
         * performFiltering runs on the Filter's worker thread, so partial results are posted to
         * the UI thread before they touch the adapter.
         */
        public void publishOnUiThread(List<GameListObject> list, String constraint) {
            adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FilterResults pr = toFilterResults(list);
                    publishResults(constraint, pr);
                }
            });
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering returns null for an empty or missing game list, and publishResults
            // ignores null results.
            FilterResults oReturn = null;
            // The filtering flag is true for the whole search and is reset on both return paths.
            adapter.filtering = true;
            adapter.filterText = constraint;
            List<GameListObject> list = CommonPgnController.games;
            if ((list == null) || (list.size() <= 0)) {
                adapter.filtering = false;
                return oReturn;
            }
            String rawFilterStr = constraint.toString().toLowerCase()
                    .trim();
            // Splitting on single spaces turns double spaces into empty words. An empty word, like
            // the whole empty filter, is found in every non-null field, so it keeps those entries.
            String[] filters = rawFilterStr.split(" ");
            List<GameListObject> subList = filterRecursive(list, filters, 0);

            oReturn = toFilterResults(subList);
            adapter.filtering = false;
            return oReturn;
        }

        /**
         * searchStr is already lowercase from performFiltering, so only str needs lowering.
         */
        private static boolean containsIgnoreCase(String str, String searchStr) {
            if (str == null)
                return false;
            return str.toLowerCase().contains(searchStr);
        }

        private static boolean matchesAny(String filter,
                                          GameListObject item) {
            // A word matches if it occurs in any of these five fields; ratings, round, date and
            // annotator are not searched.
            return containsIgnoreCase(item.black, filter)
                    || containsIgnoreCase(item.white, filter)
                    || containsIgnoreCase(item.eco, filter)
                    || containsIgnoreCase(item.result, filter)
                    || containsIgnoreCase(item.event, filter);
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                         FilterResults results) {
            // Also runs for each partial result, and it replaces the contents of filteredGames
            // rather than the list object, which other code keeps using.
            if (adapter != null && adapter.activity != null && results != null && results.values != null && CommonPgnController.filteredGames != null) {
                adapter.activity.loadingView.setVisibility(View.GONE);

                List<GameListObject> items = (List<GameListObject>) results.values;
                CommonPgnController.filteredGames.clear();
                CommonPgnController.filteredGames.addAll(items);

                if (!adapter.activity.isFinishing()) {
                    adapter.notifyDataSetChanged();
                    if (results.count == 0) {
                        if (adapter.isFilterActive()) {
                            Toast.makeText(adapter.activity, StringIds.noMatchingGames, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(adapter.activity, StringIds.noGames, Toast.LENGTH_LONG).show();
                        }
                    }
                    // The title shows the match count while filtering, and -1 otherwise.
                    if (adapter.isFilterActive())
                        adapter.activity.updateTitle(GamesBrowserActivity.gameController.openFilePath, results.count);
                    else
                        adapter.activity.updateTitle(GamesBrowserActivity.gameController.openFilePath, -1);
                }

            }

        }

    }

    /**
     * A round such as "3" adds "(3) " to the row text and the round label plus "3." to the
     * description.
     */
    private void appendTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            textBuilder.append('(').append(title).append(')').append(' ');
            descriptionBuilder.append(activity.getString(StringIds.roundLabel)).append(' ').append(title).append('.');
        }
    }

    /**
     * Parse and read errors both give null, which the filter treats as "no game": text matching
     * only.
     */
    private galtetix.game.Game loadGame(galtetix.pgn.PGNReader br) {
        if (br != null)
            try {
                return br.readNextGame();
            } catch (galtetix.pgn.PGNSyntaxError pgnSyntaxError) {
            } catch (IOException io) {
            }

        return null;
    }

    StringBuilder descriptionBuilder = new StringBuilder();
    /**
     * Rows at positions 0 to 6 always show both players; later rows show the black player only in
     * the two listed packages.
     */
    private boolean isUnlocked(int pos) {
        return pos < 7 || activity.getPackageName().equals("com.dorvinex.analysis.paid")
                    ||  activity.getPackageName().equals("com.dorvinex.booknboard.paid");
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // While games are still streaming in, positions at or past streamCounter show a loading
        // text; a counter of 0 means no streaming. Example: with 50 loaded, position 50 shows
        // loading.
        List<GameListObject> currentItems = currentList();
        int streamCounter = CommonPgnController.streamCounter;
        boolean streamMode = position >= streamCounter && streamCounter > 0;

        if (streamMode) {
            holder.primaryText.setText(StringIds.loading);
            holder.secondaryText.setText(StringIds.loading);
        }
        else if (activity != null && position < currentItems.size()) {
            GameListObject item = currentItems.get(position);
            String white = PgnUtils.formatName(item.white);
            String black = PgnUtils.formatName(item.black);
            String eloWhite = item.eloWhite;
            String eloBlack = item.eloBlack;
            String eco = item.eco;
            String round = item.round;
            String result = item.result;
            String event = item.event;
            String date = item.date;
            String annotator = item.annotator;

            // textBuilder is cleared after each setText, while descriptionBuilder grows over the
            // whole row and is cleared only at the end of this method.
            textBuilder.append(item.gameNo+1).append(". ").append("<b>").append(white);
            descriptionBuilder.append(item.gameNo+1).append('.').append(white).append('.').append(' ');
            if ((showTitles || compactLayout) && !TextUtils.isEmpty(eloWhite) && !"?".equals(eloWhite)) {
                textBuilder.append(' ').append('(').append(eloWhite).append(')');
                descriptionBuilder.append(activity.getString(StringIds.ratingLabel)).append(' ').append(eloWhite).append(' ');
            }
            if (isUnlocked(position)) {
                textBuilder.append(" - ").append(black);
                descriptionBuilder.append(black).append('.').append(' ');
                if ((showTitles || compactLayout) && !TextUtils.isEmpty(eloBlack) && !"?".equals(eloBlack)) {
                    textBuilder.append(' ').append('(').append(eloBlack).append(')');
                    descriptionBuilder.append(activity.getString(StringIds.ratingLabel)).append(' ').append(eloBlack).append('.');
                }
                textBuilder.append("</b>");
            } else {
                textBuilder.append(" - ").append(activity.getString(StringIds.lockedGameText)).append("</b>");
                descriptionBuilder.append(activity.getString(StringIds.lockedGameText)).append(' ');
            }
            // Two-line layout: bold players on top, then bold result, opening, round, event and
            // date below. Otherwise the result joins the players line and the annotator is added
            // in brackets.
            if (showPlayers) {
                holder.primaryText.setText(Html
                        .fromHtml(textBuilder.toString()));
                textBuilder.delete(0, textBuilder.length());
                textBuilder.append("<b>").append(result).append("</b>").append(' ');
                descriptionBuilder.append(AccessibilityAnnouncer.describeResult(activity, result)).append('.');

                if (!TextUtils.isEmpty(eco) && !"?".equals(eco)) {
                    textBuilder.append(eco).append(", ");
                    descriptionBuilder.append(activity.getString(StringIds.openingLabel)).append(' ').append(eco).append('.');
                }

                appendTitle(round);

                textBuilder.append(event).append(", ").append(date);
                descriptionBuilder.append(event).append('.').append(date);
                holder.secondaryText.setText(Html.fromHtml(textBuilder.toString()));
                textBuilder.delete(0, textBuilder.length());
            } else {
                textBuilder.append(' ').append(result);
                descriptionBuilder.append(AccessibilityAnnouncer.describeResult(activity, result)).append('.');
                holder.primaryText.setText(Html
                        .fromHtml(textBuilder.toString()));
                textBuilder.delete(0, textBuilder.length());

                if (!TextUtils.isEmpty(eco) && !"?".equals(eco)) {
                    textBuilder.append(eco).append(", ");
                    descriptionBuilder.append(activity.getString(StringIds.openingLabel)).append(' ').append(eco);
                }

                appendTitle(round);

                textBuilder.append(event).append(", ").append(date);
                descriptionBuilder.append(event).append('.').append(date);

                if (!TextUtils.isEmpty(annotator))
                    textBuilder.append(' ').append('[').append(annotator).append(']');

                // This line is set as plain text, not HTML.
                holder.secondaryText.setText(textBuilder.toString());
                textBuilder.delete(0, textBuilder.length());

            }
            // Shows the one-based game number, so gameNo 0 reads "1. ".
            textBuilder.append(item.gameNo + 1).append(". ");
            holder.indexText.setText(textBuilder.toString());
            textBuilder.delete(0, textBuilder.length());

            // Color is set on every bind because recycled views keep the color of their previous
            // row.
            if (item.gameNo == highlightIndex && !streamMode) {
                if (nightMode)
                    holder.primaryText.setTextColor(Color.YELLOW);
                else
                    holder.primaryText.setTextColor(Color.BLUE);
            } else {
                if (nightMode)
                    holder.primaryText.setTextColor(Color.WHITE);
                else
                    holder.primaryText.setTextColor(Color.BLACK);
            }
        }
        // Stripes are only set in day mode; even positions use the package stripe and odd ones the
        // alternate background.
        if (!nightMode) {
            if (position % 2 == 0)
                holder.itemView.setBackgroundResource(stripeBackground);
            else
                holder.itemView.setBackgroundResource(DrawableIds.alternateRowBackground);
        }
        // Loading rows and rows past the loaded list get an empty description.
        holder.itemView.setContentDescription(descriptionBuilder.toString());
        descriptionBuilder.delete(0, descriptionBuilder.length());
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(LayoutIds.gameListItem,
                parent, false);
        return new GameViewHolder(v);
    }

    @Override
    public Filter getFilter() {
        return gameFilter;
    }

    @Override
    public int getItemCount() {
        // Unfiltered, the count is the file's totalGames rather than the size of the loaded list.
        return isFilterActive() ? CommonPgnController.filteredGames.size() : GamesBrowserActivity.gameController.totalGames;
    }

    List<GameListObject> currentList() {
        return isFilterActive() ? CommonPgnController.filteredGames : CommonPgnController.games;
    }

    public boolean isFilterActive() {
        // Active when there is any filter text or any selected position, so a position search
        // alone uses filteredGames.
        return !(TextUtils.isEmpty(filterText) && selectedId == -1);
    }


    /**
     * With a filter it shows the loading view and starts the filter in the background; without one
     * the full list is simply redrawn.
     */
    public void applyFilter() {
        boolean noEmptyFilter = isFilterActive();
        AppHelpers.printLine("GBA uL filtered " + noEmptyFilter);

        if (noEmptyFilter) {
            if (activity != null)
                activity.loadingView.setVisibility(View.VISIBLE);
            gameFilter.filter(filterText);
        } else
            notifyDataSetChanged();

    }

    /**
     * Holds the three text views of a row, so binding does not look them up again.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder {
        TextView primaryText = null;
        TextView secondaryText = null;
        TextView indexText = null;

        public GameViewHolder(View v) {
            super(v);

            this.primaryText = v.findViewById(ViewIds.gameTitle);
            this.secondaryText = v
                    .findViewById(ViewIds.gameDetails);
            this.indexText = v.findViewById(ViewIds.gameNumber);
        }
    }

}
