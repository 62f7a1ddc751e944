/*
 * Feeds a RecyclerView with a player's past games: it turns server GameUpdateList protos into
 * HistoryItem rows, then binds each row's names, avatars, flags, result bubble, score and date.
 * The list is paged. loadMore starts a PlayerHistoryTask keyed by lastTimestamp. onHistoryLoaded
 * appends the returned rows, moves lastTimestamp to the reply's last entry, and sets endReached
 * when a reply is empty. The loadingInFlight and endReached flags are shared by those two methods
 * and by getItemViewType, which turns the last row into a spinner footer while more pages may
 * exist. Row buttons rebuild an EngineGamePlay from the tapped item and hand it to the fragment
 * for analysis or streaming.
 */
package com.dorvinex.chessapp.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.async.PlayerHistoryTask;
import com.dorvinex.chessapp.pojo.EngineGamePlay;
import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.pojo.User;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.proto.GameUpdate;
import com.selmetec.proto.GameUpdateList;
import com.selmetec.proto.PlayerMessage;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Implements HistoryListener so a PlayerHistoryTask can report back into onHistoryLoaded. The
 * adapter is not tied to one ViewHolder type because it mixes game rows with a loading footer.
 */
public class HistoryAdapter extends RecyclerView.Adapter implements PlayerHistoryTask.HistoryListener {

    /**
     * Used only as the context for Picasso loads; resources, strings and callbacks go through
     * fragment instead.
     */
    private final AppCompatActivity activity;
    private final GameHistoryFragment fragment;
    /**
     * Compared with each Player id to tell which side of a history item is the user.
     */
    private final String userPlayerId;
    private final String opponentName;
    private final Map<String, User> playersById;
    /**
     * Must be non-null, because computeChallengeSubtype calls equals on it.
     */
    private final String aiPlayerId;
    /**
     * Decides, for every row at once, whether the stream button is visible.
     */
    private final boolean streamingEnabled;
    // When the server has no more rows, make sure we don’t show the footer anymore.
    private boolean endReached = false;
    // Prevent overlapping loadMore tasks while one request is in flight.
    private boolean loadingInFlight = false;
    /**
     * This is the same list object the caller passed in, not a copy, so rows appended by
     * onHistoryLoaded are visible through the caller's reference too.
     */
    public ArrayList<HistoryItem> items;

    //This is the timeStamp of the last item in the list
    public long lastTimestamp;


    /*
        Constructor for the history adapter
     */
    public HistoryAdapter(AppCompatActivity activity, GameHistoryFragment fragment, ArrayList<HistoryItem> items,
                          Map<String, User> playersById, String userPlayerId, String opponentName,
                          String aiPlayerId, boolean streamingEnabled) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
        this.userPlayerId = userPlayerId;
        this.opponentName = opponentName;
        this.playersById = playersById;
        this.aiPlayerId = aiPlayerId;
        // items must be non-empty here, or this throws IndexOutOfBoundsException; the last item's
        // timestamp becomes the cursor sent by the first loadMore request.
        this.lastTimestamp = items.get(items.size() - 1).timestamp;
        this.streamingEnabled = streamingEnabled;
    }


    /**
     * Records a UI action under the history category, using the fragment's context.
     */
    private void saveAction(String action) {
        ChessAppUtils.logUiAction(fragment.getContext(), "history", action);
    }

    /**
     * Shows or hides a player's flag and picks the drawable from the player's country code.
     */
    private void setCountryFlag(ImageView imageView, Player player, int gametype) {
        int code = gametype;
        // Game types 0, 6 and 7 hide the flag entirely. Every other type shows it, falling back to
        // the xyz drawable when the country is empty.
        if (code != 0 && code != 6 && code != 7) {
            imageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(player.getCountry())) {
                String country = player.getCountry();
                // Resource names must be valid Java identifiers and do is a Java keyword, so the
                // code looks up a drawable named dom instead.
                if ("do".equalsIgnoreCase(country)) {
                    country = country + "m";
                }
                // getIdentifier returns 0 when no drawable matches the lower-cased code, and
                // setBackgroundResource(0) clears the background, so an unmatched country shows an
                // empty flag instead of throwing.
                int resourceId = fragment.getResources().
                        getIdentifier(country.toLowerCase(),
                                "drawable", fragment.getContext().getPackageName());
                imageView.setBackgroundResource(resourceId);
            } else {
                int unknownFlag = fragment.getResources().
                        getIdentifier("xyz", "drawable", fragment.getContext().getPackageName());
                imageView.setBackgroundResource(unknownFlag);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one avatar into a row's ImageView, choosing between a default profile icon, the app
     * logo and a remote image.
     */
    private void loadAvatar(String url, ImageView imageView, int position, int gametype) {
        if (url == null || url.isEmpty()) {
            // Cancels any Picasso load still pending for this ImageView; a recycled view could
            // otherwise have an earlier row's download land on it after the default icon is set.
            Picasso.with(activity).cancelRequest(imageView);
            if (gametype == 6) {
                imageView.setImageResource(R.drawable.ic_ftf_profile);
            } else {
                imageView.setImageResource(R.drawable.ic_blank_profile);
            }
        } else if (url.contains("aiimage")) {
            Picasso.with(activity)
                    .load(R.drawable.logo)
                    .into(imageView);
        } else {
            // While the download runs, and if it fails, the blank profile icon is shown.
            Picasso.with(activity)
                    .load(url)
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(imageView);
        }
    }

    /**
     * Result codes are 0 for a white win, 2 for a black win and 1 for a draw, and any other value
     * shows the abort text, matching formatResult. result is unboxed in each comparison, so it
     * must be non-null here.
     */
    private void bindResultBubble(boolean isUserWhite, Integer result, HistoryViewHolder holder) {
        if (isUserWhite) {
            if (result == 0) {
                holder.mainLayout.setBackgroundResource(R.drawable.light_green_bubble);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.win_text_green));
                holder.resultTextView.setText(fragment.getString(R.string.his_you_won, opponentName));
            } else if (result == 2) {
                holder.mainLayout.setBackgroundResource(R.drawable.red_chat_bubble);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.dark_orange));
                holder.resultTextView.setText(fragment.getString(R.string.his_you_lost, opponentName));
            } else if (result == 1) {
                holder.mainLayout.setBackgroundResource(R.drawable.gray_bubble);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.text_gray_color));
                holder.resultTextView.setText(R.string.his_draw);
            } else {
                holder.mainLayout.setBackgroundResource(R.drawable.gray_bubble);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.text_gray_color));
                holder.resultTextView.setText(R.string.abort);
            }
        } else {
            // With the user on black the win and loss branches swap, so result 2 gives the green
            // winning bubble. Draws and aborts use rounded_rectangle_20 rather than gray_bubble.
            if (result == 0) {
                holder.mainLayout.setBackgroundResource(R.drawable.red_chat_bubble);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.dark_orange));
                holder.resultTextView.setText(fragment.getString(R.string.his_you_lost, opponentName));
            } else if (result == 2) {
                holder.mainLayout.setBackgroundResource(R.drawable.light_green_bubble);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.win_text_green));
                holder.resultTextView.setText(fragment.getString(R.string.his_you_won, opponentName));
            } else if (result == 1) {
                holder.mainLayout.setBackgroundResource(R.drawable.rounded_rectangle_20);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.text_gray_color));
                holder.resultTextView.setText(R.string.his_draw);
            } else {
                holder.mainLayout.setBackgroundResource(R.drawable.rounded_rectangle_20);
                holder.resultTextView.setTextColor(fragment.getResources().getColor(R.color.text_gray_color));
                holder.resultTextView.setText(R.string.abort);
            }
        }
    }

    /**
     * Types 2, 5 and 8 each get their own icon, and every other type falls back to the app logo.
     * The view is always made visible first.
     */
    private void setSiteLogo(ImageView imageView, int gametype) {
        imageView.setVisibility(View.VISIBLE);
        if (gametype == 2) {
            imageView.setImageResource(R.drawable.new_chesscom);
        } else if (gametype == 5) {
            imageView.setImageResource(R.drawable.lichess_login);
        } else if (gametype == 8) {
            imageView.setImageResource(R.drawable.chessmove_icon);
        } else {
            imageView.setImageResource(R.drawable.logo);
        }
    }

    /**
     * Builds the EngineGamePlay that the analyze and stream buttons pass to the fragment. The
     * user's own Player goes on the user's colour, and the opponent from pickDisplayPlayer goes on
     * the other colour.
     */
    private EngineGamePlay buildGamePlay(HistoryItem historyItem) {
        EngineGamePlay currGame = new EngineGamePlay();
        currGame.pgn = historyItem.pgn;
        currGame.challengeId = historyItem.challengeId;
        Player player1 = historyItem.player1;
        Player player2 = historyItem.player2;

        // If player1's id is not the user's, player2 is taken as the user, even when neither id
        // matches.
        boolean isUserPlayer = isUserPlayer(player1, userPlayerId);
        boolean userIsWhite = isUserWhite(player1, player2, historyItem.ratingDelta, userPlayerId);
        Player resolvedPlayer = isUserPlayer ? player1 : player2;
        int gametype = historyItem.gametype;
        // For game type 0 the opponent slot always gets the app's engine identity, whatever
        // pickDisplayPlayer returned.
        boolean opponentIsGameEngine = gametype == 0;

        if (userIsWhite) {
            Player displayed = pickDisplayPlayer(player1, player2, userIsWhite, gametype);
            currGame.white = toLocalPlayer(resolvedPlayer);
            if (opponentIsGameEngine) {
                LocalPlayer enginePlayer = createEngineOpponent(displayed);
                currGame.black = enginePlayer;
            } else {
                currGame.black = toLocalPlayer(displayed);
            }
        } else {
            Player displayed = pickDisplayPlayer(player1, player2, userIsWhite, gametype);
            if (opponentIsGameEngine) {
                LocalPlayer engineOpponent = createEngineOpponent(displayed);
                currGame.white = engineOpponent;
            } else {
                currGame.white = toLocalPlayer(displayed);
            }
            currGame.black = toLocalPlayer(resolvedPlayer);
        }
        // isUserP1 receives the colour flag, not the result of the player1 id check.
        currGame.isUserWhite = userIsWhite;
        currGame.isUserP1 = userIsWhite;
        currGame.mode = 6;
        // For example, if aiPlayerId equals either player's id this yields 1, and otherwise 2.
        currGame.challengesubtype = computeChallengeSubtype(player1.getPlayerId(), player2.getPlayerId());
        currGame.result = historyItem.result;
        currGame.gametype = historyItem.gametype;
        return currGame;
    }

    /**
     * Returns 1 when either id equals aiPlayerId and 2 otherwise. A null player id simply fails to
     * match.
     */
    private int computeChallengeSubtype(String player1Id, String player2Id) {
        boolean isUserPlayingBot = aiPlayerId.equals(player1Id) || aiPlayerId.equals(player2Id);
        return isUserPlayingBot ? 1 : 2;
    }

    /**
     * Formats with the pattern dd.MMM.yyyy in the default locale and time zone, then turns the
     * dots into spaces. It adds a leading space and a trailing non-breaking space.
     */
    public static String formatDate(long millis) {
        Date gameDate = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yyyy");
        // replace turns every dot into a space, including any dot inside the locale's month
        // abbreviation.
        return (" " + sdf.format(gameDate) + "\u00a0").replace(".", " "); // non-breaking space
    }

    /**
     * The returned LocalPlayer carries the aiimage marker so loadAvatar draws the app logo. No
     * playerId is set, and the opponent argument is not read.
     */
    private LocalPlayer createEngineOpponent(Player opponent) {
        LocalPlayer engine = new LocalPlayer();
        engine.userName = fragment.getString(R.string.selmetec_username);
        engine.displayName =  fragment.getString(R.string.app_name);
        engine.photoUrl = "aiimage";
        return engine;
    }

    /**
     * Converts one GameUpdate (history list item) into a HistoryItem UI model.
     **/
    private static HistoryItem toHistoryItem(GameUpdate gu) {
        // Every other method reads a proto field only through the HistoryItem field it is copied
        // into here, so changing this mapping changes what every row shows and what buildGamePlay
        // sends.
        HistoryItem historyItem = new HistoryItem();

        // Players
        historyItem.player1 = toPlayer(gu.getPlayer1());
        historyItem.player2 = toPlayer(gu.getPlayer2());

        historyItem.challengeId = gu.getAvatarUrl();

        historyItem.gametype = gu.getScore();

        historyItem.online = gu.isOnline();

        historyItem.ratingDelta = gu.getRatingDelta();

        historyItem.pgn = gu.getName();

        historyItem.positionName = gu.getDisplayName();

        historyItem.country = gu.getCountry();
        historyItem.result = gu.getWins();
        historyItem.draws = gu.getDraws();
        historyItem.losses = gu.getLosses();

        // This timestamp feeds the paging cursor through the constructor and onHistoryLoaded.
        historyItem.timestamp = gu.getTimestamp();
        return historyItem;
    }

    /**
     * Converts GameUpdateList (history response) into an ArrayList<HistoryItem>.
     */
    public static ArrayList<HistoryItem> parseHistory(GameUpdateList updateList) {
        // Keeps the server's order. An empty update list gives an empty ArrayList, not null.
        ArrayList<HistoryItem> itemArrayList = new ArrayList<>();
        for (int i=0;i<updateList.getPlayerCount();i++) {
            HistoryItem item = toHistoryItem(updateList.getPlayer(i));
            itemArrayList.add(item);
        }
        return itemArrayList;
    }

    /**
     * Returns the Player to show as the user's opponent. An empty player id is replaced by a
     * placeholder whose id is 11111, so callers never get a Player with an empty id.
     */
    private Player pickDisplayPlayer(Player player1, Player player2, boolean isUserWhite, int gametype) {

        // player1 is checked first, so when both ids are empty only player1's fields shape the
        // placeholder.
        if (player1.getPlayerId().isEmpty()) {
            if (gametype == 0 || gametype == 7) {
                // Engine game - show app info instead of the empty player
                Player engineInfo = new Player()
                        .setDisplayName(fragment.getContext().getString(R.string.app_name))
                        .setUserName(fragment.getContext().getString(R.string.selmetec_username))
                        .setPhotoUrl("aiimage")
                        .setPlayerId("11111");
                return engineInfo;
            }
            // For game type 2 the empty-id player keeps its names if a user name is present;
            // otherwise it falls through to the --- placeholder.
            if(gametype == 2){
                // Check if player is valid
                if (!player1.getUserName().isEmpty()) {
                    // Player is valid
                    Player chessComPlayer = new Player()
                            .setDisplayName(player1.getDisplayName())
                            .setUserName(player1.getUserName())
                            .setPlayerId("11111");
                    return chessComPlayer;
                }
            }
            // Player is "---"
            Player unknown = new Player()
                    .setDisplayName("---")
                    .setUserName("---")
                    .setPlayerId("11111");
            return unknown;
        }

        // Same rules as above, applied to player2 once player1 has a real id.
        if (player2.getPlayerId().isEmpty()) {
            if (gametype == 0 || gametype == 7) {
                // Engine game - show app info instead of the empty player
                Player engineInfo = new Player()
                        .setDisplayName(fragment.getContext().getString(R.string.app_name))
                        .setUserName(fragment.getContext().getString(R.string.selmetec_username))
                        .setPhotoUrl("aiimage")
                        .setPlayerId("11111");
                return engineInfo;
            }
            if(gametype == 2){
                // Check if player is valid
                if (!player2.getUserName().isEmpty()) {
                    // Player is valid
                    Player chessComPlayer = new Player()
                            .setDisplayName(player2.getDisplayName())
                            .setUserName(player2.getUserName())
                            .setPlayerId("11111");
                    return chessComPlayer;
                }
            }
            // Player is "---"
            Player unknown = new Player()
                    .setDisplayName("---")
                    .setUserName("---")
                    .setPlayerId("11111");
            return unknown;
        }

        // For example, if player1's id is the user's, player2 is returned. If neither id matches,
        // the side opposite the isUserWhite flag is returned.
        if (player1.getPlayerId().equals(userPlayerId)) return player2;
        if (player2.getPlayerId().equals(userPlayerId)) return player1;
        return isUserWhite ? player2 : player1;
    }

    /**
     * Copies id, display name, photo URL, user name and country from the proto. No Elo is copied
     * here.
     */
    private static Player toPlayer(PlayerMessage player) {
        Player out = new Player();
            out.setPlayerId(player.getPlayerId());
            out.setDisplayName(player.getDisplayName());
            out.setPhotoUrl(player.getPhotoUrl());
            out.setUserName(player.getUserName());
            out.setCountry(player.getCountry());
        return out;
    }

    /**
     * A null Player, or one with a null id, yields an empty LocalPlayer rather than null.
     */
    private LocalPlayer toLocalPlayer(Player p) {
        //Now make a local player to add to game play
        LocalPlayer localPlayer = new LocalPlayer();
        if (p != null && p.getPlayerId() != null) {
            localPlayer.playerId = p.getPlayerId();
            localPlayer.userName = p.getUserName();
            localPlayer.displayName = p.getDisplayName();
            localPlayer.photoUrl = p.getPhotoUrl();
        }
        return localPlayer;
    }

    /**
     * Splits formatResult's output on the dash. For example, 1-0 gives 1 and ½-½ gives ½, while
     * the single-character * fails the length check and stays *.
     */
    private String parseWhiteScore(String resultField) {
        if (resultField.length() > 2) {
            return resultField.split("-")[0];
        }   
        return "*";
    }

    /**
     * Takes the part after the dash. For example, 0-1 gives 1 here; anything of length 2 or less
     * gives *.
     */
    private String parseBlackScore(String resultField) {
        if (resultField.length() > 2) {
            return resultField.split("-")[1];
        }
        return "*";
    }

    /**
     * The player's id must be non-null, since equals is called on it.
     */
    private static boolean isUserPlayer(Player player, String userPlayerId) {
        return player.getPlayerId().equals(userPlayerId);
    }

    /**
     * ratingDeltaP1 is read as a colour flag, not a rating. If player1 is the user, 1 means the
     * user is white. If player1 is not the user, 0 means white. For example, user as player2 with
     * 0 gives true.
     */
    static boolean isUserWhite(Player player1, Player player2, int ratingDeltaP1, String userPlayerId) {
        boolean isItFidsUser = isUserPlayer(player1, userPlayerId);
        boolean userIsWhite = (isItFidsUser && ratingDeltaP1 == 1) ||
                (!isItFidsUser && ratingDeltaP1 == 0);
        return userIsWhite;
    }

    @Override
    public void onHistoryLoaded(com.selmetec.proto.GameUpdateList updateList) {
        // Cleared first so that the next loadMore can run, whether this reply had rows or not.
        loadingInFlight = false;

        if (updateList != null && updateList.getPlayerCount() > 0) {

            // The last entry of this reply becomes the cursor for the following request.
            lastTimestamp = updateList.getPlayer(updateList.getPlayerCount() - 1).getTimestamp();
            ArrayList<HistoryItem> arrayList = parseHistory(updateList);
            // Append new rows and refresh
            items.addAll(items.size(), arrayList);
            // A full refresh is needed because the old last row may have been the footer and must
            // now rebind as a normal row.
            notifyDataSetChanged();
        } else {
            // A null or empty reply ends paging. After this refresh, getItemViewType stops
            // returning the footer type.
            endReached = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    /**
     * Type 1 is a game row and type 2 the loading footer. Lists of fewer than 11 items never show
     * the footer. Otherwise only the last position shows it, and only until endReached. For
     * example, with 20 items, position 19 is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.size() < 11) {
            return 1;
        } else if (position == 0) {
            return 1;
        }
        else if (position == getItemCount() - 1 && !endReached) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read before the holder type is checked, so the footer position still needs a
        // valid index into items.
        HistoryItem historyItem = items.get(position);
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder myViewHolder = (HistoryViewHolder) holder;
            Player player1 = historyItem.player1;
            Player player2 = historyItem.player2;

            // The user-is-white flag also decides the column order: player1 goes in the white
            // column when it is set, and player2 when it is not.
            boolean isUserInItem = isUserWhite(player1, player2, historyItem.ratingDelta, userPlayerId);
            Player whitePlayer = player1;
            Player blackPlayer = player2;
            if (!isUserInItem) {
                whitePlayer = player2;
                blackPlayer = player1;
            }
            // Format player names:
            String thisWhiteUserName = ChessAppUtils.formatName(whitePlayer.getDisplayName(), false);
            String thisBlackUserName = ChessAppUtils.formatName(blackPlayer.getDisplayName(), false);
            // The opponentName field always fills one column. On the user-is-white path it fills
            // the white column, and on the other path the black column; the other column gets the
            // formatted display name.
            if (isUserInItem) {
                myViewHolder.whiteNameView.setText(opponentName);
                myViewHolder.blackNameView.setText(thisBlackUserName);
            } else {
                myViewHolder.blackNameView.setText(opponentName);
                myViewHolder.whiteNameView.setText(thisWhiteUserName);
            }
            // Populate values from Player is white
            if (whitePlayer.getElo() != null) {
                myViewHolder.whiteEloView.setVisibility(View.VISIBLE);
                myViewHolder.whiteEloView.setText("ELO: " + whitePlayer.getElo());
            } else {
                myViewHolder.whiteEloView.setVisibility(View.GONE);
            }
            // Populate values from Player is black
            if (blackPlayer.getElo() != null) {
                myViewHolder.blackEloView.setVisibility(View.VISIBLE);
                myViewHolder.blackEloView.setText("ELO: " + blackPlayer.getElo());
            } else {
                myViewHolder.blackEloView.setVisibility(View.GONE);
            }
            // Now load the Avatar Pic
            loadAvatar(whitePlayer.getPhotoUrl(), myViewHolder.whiteAvatar, position, historyItem.gametype);
            loadAvatar(blackPlayer.getPhotoUrl(), myViewHolder.blackAvatar, position, historyItem.gametype);
            // Now load the flag of the country for both players
            setCountryFlag(myViewHolder.whiteFlag, whitePlayer, historyItem.gametype);
            setCountryFlag(myViewHolder.blackFlag, blackPlayer, historyItem.gametype);
            // The same colour flag drives the bubble so that win and loss are judged from the
            // user's side.
            bindResultBubble(isUserInItem, historyItem.result, myViewHolder);
            myViewHolder.dateView.setText(formatDate(historyItem.timestamp));
            // Logo gametype here
            setSiteLogo(myViewHolder.whiteTypeIcon, historyItem.gametype);
            // Logo gametype here
            setSiteLogo(myViewHolder.blackTypeIcon, historyItem.gametype);
            // formatResult gives a string like 1-0, and the two parse helpers split it into the
            // white and black score views.
            String whiteBlack = formatResult(historyItem.result);
            myViewHolder.whiteResultView.setText(parseWhiteScore(whiteBlack));
            myViewHolder.blackResultView.setText(parseBlackScore(whiteBlack));
            // Position name
            if (historyItem.positionName != null && !TextUtils.isEmpty(historyItem.positionName)) {
                myViewHolder.positionNameView.setVisibility(View.VISIBLE);
                myViewHolder.positionNameView.setText(historyItem.positionName);
            } else {
                myViewHolder.positionNameView.setVisibility(View.GONE);
            }
            // Stream button support
            if (streamingEnabled) {
                // Visibility is set on every bind so that a recycled row cannot keep a stale
                // state.
                myViewHolder.streamButton.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.streamButton.setVisibility(View.GONE);
            }
        } else {
            // Any holder that is not a game row is assumed to be the footer; the cast would throw
            // for any other type.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only viewType 1 inflates a game row; every other value inflates the loading layout.
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_history_row, parent, false);
            holder = new HistoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_progress, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    /**
     * Ignored while a request is running or after the server has returned an empty page. The
     * request is keyed by the lastTimestamp field, not by the timeStamp argument.
     */
    public void loadMore(long timeStamp, String playerId) {
        if (loadingInFlight || endReached) {
            return;
        }
        loadingInFlight = true;
        // Runs on the thread-pool executor so that history paging does not wait behind other
        // AsyncTasks on the default serial executor. Its result comes back through
        // onHistoryLoaded.
        PlayerHistoryTask playerHistoryTask = new PlayerHistoryTask(this, playerId, lastTimestamp, fragment.getContext());
        playerHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Caches one game row's views and handles its analyze and stream buttons. It is an inner class
     * so that onClick can read items and call buildGamePlay.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView whiteFlag;
        public ImageView blackFlag;
        public ImageView whiteTypeIcon;
        public ImageView whiteAvatar;
        public ImageView blackTypeIcon;
        public ImageView blackAvatar;
        public TextView resultTextView;
        public TextView whiteNameView;
        public TextView blackNameView;
        public TextView whiteEloView;
        public TextView blackEloView;
        public TextView whiteResultView;
        public TextView blackResultView;
        public TextView dateView;
        public Button analyzeButton;
        public Button streamButton;
        LinearLayout mainLayout;
        public TextView positionNameView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            whiteNameView = (TextView) itemView.findViewById(R.id.whitename);
            blackNameView = (TextView) itemView.findViewById(R.id.blackusername);
            whiteAvatar = (ImageView) itemView.findViewById(R.id.whiteimage);
            whiteFlag = (ImageView) itemView.findViewById(R.id.whiteFed);
            blackFlag = (ImageView) itemView.findViewById(R.id.blackFed);
            blackAvatar = (ImageView) itemView.findViewById(R.id.blackimage);
            whiteEloView = (TextView) itemView.findViewById(R.id.whiteelo);
            blackEloView = (TextView) itemView.findViewById(R.id.blackelo);
            whiteTypeIcon = (ImageView) itemView.findViewById(R.id.whiteplayertype);
            blackTypeIcon = (ImageView) itemView.findViewById(R.id.blackplayertype);
            whiteResultView = (TextView) itemView.findViewById(R.id.whiteresult);
            blackResultView = (TextView) itemView.findViewById(R.id.blackresult);
            resultTextView = (TextView) itemView.findViewById(R.id.resulttext);
            streamButton = (Button) itemView.findViewById(R.id.streambtn);
            dateView = (TextView) itemView.findViewById(R.id.date);
            analyzeButton = (Button) itemView.findViewById(R.id.analyze);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.mainback);
            positionNameView = (TextView) itemView.findViewById(R.id.positionname);
            // This holder handles both buttons, and onClick tells them apart by view id.
            streamButton.setOnClickListener(this);
            analyzeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The current layout position picks the item, so a click maps to the row as it now
            // stands in items.
            int currentPos = getLayoutPosition();
            HistoryItem currGameUpdate = items.get(currentPos);
            int id = v.getId();
            if (id == R.id.analyze) {
                EngineGamePlay game = buildGamePlay(currGameUpdate);
                fragment.openAnalysis(game);
            } else if (id == R.id.streambtn) {
                saveAction("stream");
                EngineGamePlay game = buildGamePlay(currGameUpdate);
                String position = currGameUpdate.positionName;
                // A non-empty position name sets the flag passed to startGameOrStream, and the
                // name itself goes along with it.
                boolean isRenjuPosition = position != null && position.length() > 0;
                fragment.startGameOrStream(game, isRenjuPosition, currGameUpdate.positionName);
            }

        }
    }

    /**
     * Holds the footer's progress bar, which onBindViewHolder sets to indeterminate.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Maps result codes to score strings: 0 gives 1-0, 2 gives 0-1 and 1 gives ½-½. Null or any
     * other code gives *.
     */
    String formatResult(Integer result) {
        if (result != null) {
            if (result == 0) {
                return "1-0";
            } else if (result == 2) {
                return "0-1";
            } else if (result == 1) {
                return "½-½";
            } else {
                return "*";
            }
        } else {
            return "*";
        }
    }

}
