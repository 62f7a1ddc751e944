/*
 * Shows the current player's own standing in a header above a scrolling list of leaderboard
 * entries. onCreateView loads the stored player and builds a presenter with a remote source.
 * onActivityCreated attaches the layout manager and requests the list, and onStart and onStop
 * start and stop the presenter's friends listener. The presenter calls back into showLeaderboard,
 * which takes the player's own entry off the list to fill the header and hands the rest to a new
 * LeaderboardAdapter. A boolean preference keeps the dismissible condition bar hidden once it is
 * closed.
 */
package com.dorvinex.chessapp.ui.leaderboard;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.pojo.LeaderBoardPojo;
import com.dorvinex.chessapp.ui.promotiondlg.PromotionDialog;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.fed.FedVO;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class LeaderboardFragment extends Fragment implements LeaderboardView, View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayout conditionView;
    private ProgressBar progressBar;
    private RoundedImageView profileImage;
    private TextView playerNameText;
    private TextView usernameText;
    private TextView ratingText;
    private TextView rankText;
    private TextView errorText;
    private ImageView countryFlag;
    private TextView playedText;
    private TextView wonText;
    private TextView drawText;
    private LeaderboardPresenter presenter;
    private LeaderboardAdapter adapter;
    /**
     * The stored local player; when it is null, the header is not filled, no fetch is made and no
     * listener is started.
     */
    private Player player;

    /**
     * A new adapter is made on each showLeaderboard call, so every update replaces the list and
     * clears the row selection.
     */
    private void setupAdapter(List<LeaderBoardPojo> players) {
        this.adapter = new LeaderboardAdapter(players, this);
        this.recyclerView.setAdapter(this.adapter);
    }

    public static LeaderboardFragment newInstance() {
        return new LeaderboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_leaderboard, container, false);
        this.profileImage = root.findViewById(R.id.profileImg);
        this.playerNameText = root.findViewById(R.id.player_name);
        this.usernameText = root.findViewById(R.id.username);
        this.ratingText = root.findViewById(R.id.rating);
        this.rankText = root.findViewById(R.id.rank);
        this.recyclerView = root.findViewById(R.id.leaderboardRecyclerView);
        this.progressBar = root.findViewById(R.id.progressbar);
        this.errorText = root.findViewById(R.id.errortext);
        this.playedText = root.findViewById(R.id.played);
        this.wonText = root.findViewById(R.id.won);
        this.drawText = root.findViewById(R.id.draw);
        this.conditionView = root.findViewById(R.id.conditionview);
        this.countryFlag = root.findViewById(R.id.countryFed);
        Button okButton = root.findViewById(R.id.okbtn);
        ImageView backButton = root.findViewById(R.id.backbtn);

        // The player and presenter are created here because onActivityCreated and onStart both use
        // them.
        this.player = ChessAppUtils.loadPlayer(getContext());
        this.presenter = new LeaderboardPresenter(this, new LeaderboardRemoteSource(), getContext());

        showConditionBar();
        bindPlayerProfile();

        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        return root;
    }

    /**
     * Fills the header from the stored player, using the same drawable-by-name flag lookup as the
     * adapter.
     */
    private void bindPlayerProfile() {
        Player p = this.player;
        if (p != null) {
            this.playerNameText.setText(p.getDisplayName());
            this.usernameText.setText(this.player.getUserName());
            if (this.player.getPhotoUrl() != null) {
                Picasso.with(getContext()).load(this.player.getPhotoUrl()).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(this.profileImage);
            } else {
                this.profileImage.setImageResource(R.drawable.ic_blank_profile);
            }
            if (!TextUtils.isEmpty(this.player.getCountry())) {
                String code = this.player.getCountry();
                FedVO fedVO = (FedVO) ChessAppUtils.loadFedTable(getContext()).get(code);
                String resName = code;
                // "do" is a Java keyword and cannot name a drawable
                if ("do".equalsIgnoreCase(code)) {
                    resName = code + "m";
                }
                int resId = getResources().getIdentifier(resName.toLowerCase(), "drawable", getContext().getPackageName());
                this.countryFlag.setImageResource(resId);
            } else {
                // A player with no country gets the drawable named "xyz" rather than an empty
                // image.
                int resId = getResources().getIdentifier("xyz", "drawable", getContext().getPackageName());
                this.countryFlag.setImageResource(resId);
            }
        }
    }

    @Override
    public void showPromotion(String json) {
        DialogFragment dialog = PromotionDialog.newInstance(json);
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void showLeaderboard(List<LeaderBoardPojo> players) {
        // A null or empty list leaves the progress bar and the list as they were.
        if (players != null && players.size() > 0) {
            this.progressBar.setVisibility(View.GONE);
            this.errorText.setVisibility(View.GONE);
            // The first entry holds the current player's own standing
            if (players.get(0).getPlayerId() == null || this.player.getPlayerId().equals(players.get(0).getPlayerId())) {
                // remove(0) changes the list that was passed in, which is the presenter's own
                // list, so a later call with that list no longer has this entry. The entry is
                // removed only when its id is null or matches the stored player's id; otherwise
                // the whole list goes to the adapter.
                LeaderBoardPojo first = players.remove(0);
                if (first.getRank() != null) {
                    String rankText = LeaderboardPresenter.toOrdinal(first.getRank());
                    int len = rankText.length();
                    // With no played count or fewer than 25 games the rank shows "NA": a count of
                    // "24" gives "NA" and "25" gives the ordinal. Integer.parseInt throws on a
                    // count that is not a number.
                    if (first.getPlayedCnt() == null || Integer.parseInt(first.getPlayedCnt()) < 25) {
                        this.rankText.setText("NA");
                    } else {
                        this.rankText.setText(formatRank(rankText, len - 2, len));
                    }
                }
                if (first.getPlayedCnt() != null) {
                    this.playedText.setText(first.getPlayedCnt());
                }
                if (first.getWonCnt() != null) {
                    this.wonText.setText(first.getWonCnt());
                }
                if (first.getDrawCnt() != null) {
                    this.drawText.setText(first.getDrawCnt());
                }
                if (first.getElo() != null) {
                    String rating = first.getElo().split("\\.")[0];
                    // The same 25-game threshold marks the rating as provisional: elo "1480.6"
                    // with 10 games shows "1480*", with the star raised and shrunk.
                    if (first.getPlayedCnt() == null || Integer.parseInt(first.getPlayedCnt()) < 25) {
                        String star = rating + "*";
                        int len = star.length();
                        this.ratingText.setText(formatRank(star, len - 1, len));
                    } else {
                        this.ratingText.setText(rating);
                    }
                }
            }
            setupAdapter(players);
        }
    }

    @Override
    public void showError() {
        this.progressBar.setVisibility(View.GONE);
        this.errorText.setVisibility(View.VISIBLE);
        // Logs the failure so failed loads are recorded under "err_leaderboard".
        ChessAppUtils.logDisappointment(getContext(), "err_leaderboard", null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager is attached before the fetch starts, so the adapter has it in place
        // when the result arrives.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (this.player != null) {
            this.presenter.loadLeaderboard(this.player.getPlayerId());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backbtn) {
            getActivity().onBackPressed();
            return;
        }
        if (id == R.id.okbtn) {
            this.conditionView.setVisibility(View.GONE);
            // Storing false keeps the bar hidden on later visits, because showConditionBar reads
            // the same key with a default of true.
            ChessAppUtils.saveBooleanPreference("leaderboardcondbar", false, getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChessAppUtils.launchActivity(getActivity(), "LeaderBoardFragment", LeaderboardFragment.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        HashMap<String, Object> params = new HashMap<>();
        if (this.player != null) {
            params.put("viewed", this.player.getPlayerId());
            ChessAppUtils.logEventWithParams(getContext(), "Leaderboard", params);
            // Pairs with stopListening in onStop; the presenter ignores a second start while a
            // listener is registered.
            this.presenter.startListening(this.player.getPlayerId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs even when player is null; stopListening does nothing if no listener was registered.
        this.presenter.stopListening();
    }

    /**
     * Raises and shrinks the characters from start up to end, used for ordinal suffixes and the
     * rating star; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. When end is 2 or less, as with "NA" or
     * "5*", no span is added.
     */
    public SpannableStringBuilder formatRank(String value, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        if (end > 2) {
            builder.setSpan(new SuperscriptSpan(), start, end, 33);
            builder.setSpan(new RelativeSizeSpan(0.6f), start, end, 33);
        }
        return builder;
    }

    public void showConditionBar() {
        // The key defaults to true, so the bar shows until the OK button stores false.
        boolean show = ChessAppUtils.getBooleanPreferenceOrDefault(getContext(), "leaderboardcondbar", true);
        if (show) {
            this.conditionView.setVisibility(View.VISIBLE);
        } else {
            this.conditionView.setVisibility(View.GONE);
        }
    }
}
