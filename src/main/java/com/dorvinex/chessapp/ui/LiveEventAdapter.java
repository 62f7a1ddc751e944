/*
 * Shows one row per live-game Item and reports taps on a row back to the owner. Each time a row is
 * bound, the item's PGN text is parsed again through GameHelper. Names, ratings, scores, result
 * text and date are then read from the parsed Game. The white and black scores both come from
 * splitting the PGN result string. A tap looks up the Item at the row's layout position and hands
 * it to the ObjectCallback given to the constructor.
 */
package com.dorvinex.chessapp.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galtetix.game.Game;
import galtetix.pgn.PGNSyntaxError;

import com.dorvinex.chessapp.pojo.live.Item;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.ObjectCallback;
import com.dorvinex.common.controller.GameHelper;
import com.selmetec.chess.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveEventAdapter extends RecyclerView.Adapter<LiveEventAdapter.LiveEventViewHolder> {

    /**
     * Binding and click handling both index into this list. The constructor stores the caller's
     * reference, not a copy.
     */
    private final List<Item> items;

    /**
     * Receives the Item of each tapped row through onObjectReceived.
     */
    private ObjectCallback listener;

    public class LiveEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView whiteName;
        public TextView whiteRating;
        public TextView whiteScore;

        public TextView blackName;
        public TextView blackRating;
        public TextView blackScore;

        public TextView eventName;

        public TextView resultText;
        public RelativeLayout resultView;

        public TextView dateText;

        public LiveEventViewHolder(View view) {
            super(view);

            whiteName = (TextView) view.findViewById(R.id.whitename);
            whiteRating = (TextView) view.findViewById(R.id.whiterating);
            whiteScore = (TextView) view.findViewById(R.id.whiteresult);

            blackName = (TextView) view.findViewById(R.id.blackname);
            blackRating = (TextView) view.findViewById(R.id.blackrating);
            blackScore = (TextView) view.findViewById(R.id.blackresult);

            eventName = (TextView) view.findViewById(R.id.eventname);

            resultText = (TextView) view.findViewById(R.id.resulttext);
            resultView = (RelativeLayout) view.findViewById(R.id.resultview);

            dateText = (TextView) view.findViewById(R.id.date);

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The layout position matches the index into items, because each binding reads
            // items.get(position) for the same row.
            int position = getLayoutPosition();
            Item eventObj = null;

            eventObj = items.get(position);

            listener.onObjectReceived(eventObj);
        }
    }

    public LiveEventAdapter(List<Item> items, ObjectCallback r) {

        this.items = items;

        this.listener = r;
    }

    @Override
    public LiveEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_event_row, parent, false);

        return new LiveEventViewHolder(itemView);
    }

    /**
     * For a result longer than two characters, the part after the dash is the black score. For
     * example, "1-0" splits into ["1", "0"] and gives "0", and "1/2-1/2" gives "1/2". A short
     * result such as "*" gives "*".
     */
    private String getBlackScore(String scoreStr) {

        if (scoreStr.length() > 2) {
            return scoreStr.split("-")[1];
        } else {
            return "*";
        }
    }

    /**
     * Only the first ten characters after trimming are parsed, as year.month.day. An input shorter
     * than ten characters, or one that does not parse, is caught and printed, and the method
     * returns "".
     */
    private String formatDate(String dateInput) {

        try {
            dateInput = dateInput.trim();
            String text = dateInput.substring(0, 10);

            Date date = new SimpleDateFormat("yyyy.MM.dd").parse(text);

            return new SimpleDateFormat("dd MMM, yyyy").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Only 0, 1 and 2 map to text. Any other value gives null, and the caller then clears the text
     * view.
     */
    private String getResultText(int result) {
        if (result == 0) {
            return "White Won";
        } else if (result == 2) {
            return "Black Won";
        } else if (result == 1) {
            return "Game Drawn";
        }

        return null;
    }

    /**
     * Mirrors getBlackScore but takes the part before the dash. For example, "0-1" gives "0", and
     * any result of two characters or fewer gives "*".
     */
    private String getWhiteScore(String scoreStr) {

        if (scoreStr.length() > 2) {
            return scoreStr.split("-")[0];
        } else {
            return "*";
        }
    }

    /**
     * lastModified holds epoch milliseconds; a missing or unreadable value gives "".
     */
    private String formatLastModified(String lastModified) {
        try {
            return new SimpleDateFormat("dd MMM, yyyy").format(new Date(Long.parseLong(lastModified)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the texts are reset. The visibility of eventName and resultView stays as a recycled
     * holder last set it.
     */
    private void clearRow(LiveEventViewHolder holder) {
        holder.eventName.setText("");
        holder.whiteName.setText("");
        holder.whiteRating.setText("");
        holder.whiteScore.setText("");
        holder.blackName.setText("");
        holder.blackRating.setText("");
        holder.blackScore.setText("");
        holder.resultText.setText("");
        holder.dateText.setText("");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(LiveEventViewHolder holder, int position) {

        Item event = items.get(position);
        Game game = null;

        try {
            // On a parse or read error the exception is printed, the row's texts are cleared, and
            // the rest of the binding for this row is skipped.
            game = GameHelper.loadGameFromPgn(event.getPgn().getValue());

            if (event.getEvent() != null) {
                holder.eventName.setVisibility(View.VISIBLE);
                holder.eventName.setText(event.getEvent());
            } else {
                holder.eventName.setVisibility(View.GONE);
            }

            holder.whiteName.setText(ChessAppUtils.formatName(game.getWhite(), false));
            // The rating is wrapped in parentheses, so a rating of 2100 shows as "(2100)".
            holder.whiteRating.setText(String.valueOf("(" + game.getWhiteElo() + ")"));

            String whiteScore = getWhiteScore(game.getResult());

            holder.whiteScore.setText(whiteScore);

            holder.blackName.setText(ChessAppUtils.formatName(game.getBlack(), false));
            holder.blackRating.setText(String.valueOf("(" + game.getBlackElo() + ")"));
            String blackScore = getBlackScore(game.getResult());

            holder.blackScore.setText(blackScore);

            String result = getResultText(game.getResultCode());
            if (result != null) {
                holder.resultText.setText(result);
            } else {
                holder.resultText.setText("");
            }

            // The PGN date header is preferred. The item's lastModified is used only when the game
            // has no date.
            String date = game.getDate();
            if (date != null) {
                holder.dateText.setText(formatDate(date));
            } else {
                holder.dateText.setText(formatLastModified(event.getLastModified()));
            }

            // The result view is shown only after every field has been filled without a parse
            // error.
            holder.resultView.setVisibility(View.VISIBLE);

        } catch (PGNSyntaxError pgnError) {
            pgnError.printStackTrace();
            clearRow(holder);
        } catch (IOException e) {
            e.printStackTrace();
            clearRow(holder);
        }
    }
}
