/*
 * Shows an end-of-season league summary in a dialog built from a JSON string given at creation.
 * newInstance stores the JSON in the fragment arguments, and onCreateDialog inflates the layout,
 * binds the view fields, then hands the JSON to setContent. setContent parses it through Gson into
 * a LeagueOver and fills in the player's league, rank, points, diamonds, promotion banner and the
 * top three winners. It also starts a CountDownTimer that rewrites the season-end text through
 * getLastActiveTime each second, and onDestroyView cancels that timer. Views must be bound before
 * setContent runs, since it writes to them.
 */
package com.selmetec.leagues;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.chess.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class LeagueDialogFragment extends DialogFragment
{
    private static final String TAG=LeagueDialogFragment.class.getSimpleName();
    private TextView mName1,mSeasonText,mUserPromotedText,mName2,mName3,mUserName1,mUserName2,mUserName3,mUserPoint1,mUserPoint2,mUserPoint3,mUserRank1,mUserRank2,mUserRank3 ;
    private TextView mSeasonId, mTournamentname, mRank, mPointEarned, mDiamondEarned, mTouenamentnameBanner, mSeasonEndTime;
    private LinearLayout mBannerBack,mUserBack1,mUserBack2,mUserBack3,mUserRing1,mUserRing2,mUserRing3;
    public static final long DAY = 86400000; // in ms
    public static final int HOUR = ( 60 * 60 * 1000 );
    private static final String CONTENT_DATA = "contentdata";
    private CountDownTimer mCountDownTimer;

    /**
     * Gson fills LeagueOver and its nested LeaguePlayer, Reward and LeagueSeason objects by
     * matching JSON keys to field names, including fields inherited from Player.
     */
    public static LeagueOver getObjectFromJson(String json)
    {
        Gson gson = new Gson();
        LeagueOver leagueOver= gson.fromJson(json, LeagueOver.class);
       return leagueOver;
    }

    /**
     * The title argument is the league JSON itself. It is kept in the arguments Bundle under
     * CONTENT_DATA so that it is restored with the fragment, and onCreateDialog reads it back from
     * there.
     */
    public static LeagueDialogFragment newInstance(String title)
    {
        Bundle contentData = new Bundle();
        LeagueDialogFragment contentFragment = new LeagueDialogFragment();
        contentData.putString(CONTENT_DATA,title);
        contentFragment.setArguments(contentData);
        return contentFragment;
    }


    /**
     * Requires leagueId and nextLeague to be LEAGUES constant names such as l2, because
     * Enum.valueOf throws IllegalArgumentException on any other string. It also requires at least
     * three winners, because get(0), get(1) and get(2) throw IndexOutOfBoundsException on a
     * shorter list.
     */
    private void setContent(String data)
    {
        LeagueOver leagueOver= getObjectFromJson(data);
        int leagueKey=leagueOver.getLeagueKey();
        mSeasonId.setText(getString(R.string.season,leagueKey));
        String leagueId=leagueOver.getPlayer().getLeagueId();
        String leagueName= LeagueConstants.LEAGUES.valueOf(leagueId).getLeagueDisplayName();
        mTournamentname.setText(leagueName);
        // The rank, point and diamond strings built here feed both the views and the analytics
        // event at the end.
        String rank=String.valueOf(leagueOver.getPlayer().getReward().getLeagueRank());
        mRank.setText(rank);
        String point=String.valueOf(leagueOver.getPlayer().getPoints());
        mPointEarned.setText(point);
        String diamond=String.valueOf(leagueOver.getPlayer().getReward().getDiamonds());
        mDiamondEarned.setText(diamond);
        LeagueConstants.PROMOTION_STATUS promotionStatus=leagueOver.getPlayer().getReward().getPromotionStatus();
        mUserPromotedText.setText(promotionStatus.getStatus());
        // The banner names next season's league, taken from Reward.nextLeague, which can differ
        // from the league just finished.
        mTouenamentnameBanner.setText(LeagueConstants.LEAGUES.valueOf(leagueOver.getPlayer().getReward().getNextLeague()).getLeagueDisplayName());
        String seasonEnd=getString(R.string.season_ends_in,leagueKey);
        mSeasonText.setText(seasonEnd);
        // endMillis is compared with System.currentTimeMillis in startCountDown, so it is treated
        // as epoch milliseconds.
        startCountDown(leagueOver.getNextSeason().getEndMillis());

        // Chooses the banner background from the outcome. Comparing names gives the same result as
        // comparing the constants, and the three branches cover every PROMOTION_STATUS value.
        if(promotionStatus.name().equals(LeagueConstants.PROMOTION_STATUS.promote.name()))
        {
            mBannerBack.setBackgroundResource(R.drawable.champion_tour_banner);
        }
        else if(promotionStatus.name().equals(LeagueConstants.PROMOTION_STATUS.retain.name()))
        {
            mBannerBack.setBackgroundResource(R.drawable.grandmaster_tour_banner);
        }
        else if(promotionStatus.name().equals(LeagueConstants.PROMOTION_STATUS.demote.name()))
        {
            mBannerBack.setBackgroundResource(R.drawable.master_tour_banner);
        }

        // Ranks come from list position rather than from the data: index 0 is shown as rank 1,
        // index 1 as rank 2 and index 2 as rank 3.
        List<LeaguePlayer> leaguePlayerList=leagueOver.getWinners();
        LeaguePlayer player=leaguePlayerList.get(0);
        setUiForCurrentPlayer(player,mUserRing1,mUserBack1);
        mUserName1.setText(player.getDisplayName());
        mUserPoint1.setText(String.valueOf(player.getPoints()));
        mUserRank1.setText(String.valueOf(1));

        player=leaguePlayerList.get(1);
        setUiForCurrentPlayer(player,mUserRing2,mUserBack2);
        mUserName2.setText(player.getDisplayName());
        mUserPoint2.setText(String.valueOf(player.getPoints()));
        mUserRank2.setText(String.valueOf(2));

        player=leaguePlayerList.get(2);
        setUiForCurrentPlayer(player,mUserRing3,mUserBack3);
        mUserName3.setText(player.getDisplayName());
        mUserPoint3.setText(String.valueOf(player.getPoints()));
        mUserRank3.setText(String.valueOf(3));

        setAnalytics(leagueName,rank,diamond,point);

    }

    /**
     * The ring and background parameters are the views of whichever row the caller passes, not
     * only row 1. Each row gets the selected look when the winner's playerId equals the locally
     * stored player's id, and the plain look otherwise.
     */
    private void setUiForCurrentPlayer(LeaguePlayer player, LinearLayout mUserRing1, LinearLayout mUserBack1)
    {
        // The name is fully qualified because this package has its own Player class, which the
        // simple name would resolve to.
        com.dorvinex.chessmoves.model.Player currentPlayer = ChessAppUtils.loadPlayer(getContext());

        if(player.getPlayerId().equals(currentPlayer.getPlayerId()))
        {
            mUserRing1.setBackgroundResource(R.drawable.selected_label_outline);
            mUserBack1.setBackgroundResource(R.drawable.selected_backgroud_label);
        }
        else {
            mUserRing1.setBackgroundResource(R.drawable.label_outline);
            mUserBack1.setBackgroundResource(R.drawable.black_baground_label);
        }

    }

    /**
     * Formats a millisecond duration as days plus zero-padded hours, minutes and seconds. For
     * 90061000 ms, seconds is 90061 % 60 = 1, minutes is 1501 % 60 = 1, hours is 25 % 24 = 1 and
     * days is 1, giving 01 DAYS 01 : 01 : 01.
     */
    public String getLastActiveTime(long lastActiveTime)
    {
        String returnString = "";

        if(lastActiveTime > 0)
        {

            int seconds = (int) (lastActiveTime / 1000) % 60;
            int minutes = (int)((lastActiveTime / (1000 * 60)) % 60);
            int hours =(int) ((lastActiveTime / (1000 * 60 * 60)) % 24);
            int days = (int) ((lastActiveTime / (1000 * 60 * 60 * 24)));
            // The #00 pattern pads to at least two digits but lets the day count grow wider, so
            // 120 days prints as 120.
            NumberFormat formatter = new DecimalFormat("#00");
            returnString =  formatter.format(days)+" DAYS "+formatter.format(hours) + " : " + formatter.format(minutes)
                    + " : " + formatter.format(seconds);
        }
        else
        {
            // Zero and negative durations both produce this fixed text, whose single 0 for days
            // differs from the padded 00 that the formatting branch would give.
            returnString = "0 DAYS 00 : 00"+" : 00";
        }

        return returnString;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Every findViewById must finish before setContent near the end, because setContent writes
        // into these fields. The close button only calls dismiss, which leads to onDestroyView and
        // stops the timer.
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        Context context=getContext();
        LayoutInflater inflater= LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.layout_league_dialog,null);

         mSeasonId= view.findViewById(R.id.season);
         mTournamentname=view.findViewById(R.id.tournamentname);
         mRank= view.findViewById(R.id.rank);
         mPointEarned= view.findViewById(R.id.pointsearned);
         mDiamondEarned=view.findViewById(R.id.diamondearned);
         mUserPromotedText=view.findViewById(R.id.userpromotedtext);
         mTouenamentnameBanner=view.findViewById(R.id.tournamentnametext);
         mSeasonEndTime=view.findViewById(R.id.seasontimetext);
         mSeasonText=view.findViewById(R.id.seasontext);

         mName1=view.findViewById(R.id.name1);
         mName2=view.findViewById(R.id.name2);
         mName3=view.findViewById(R.id.name3);

         mUserName1=view.findViewById(R.id.username1);
         mUserName2=view.findViewById(R.id.username2);
         mUserName3=view.findViewById(R.id.username3);

         mUserPoint1=view.findViewById(R.id.user1_point);
        mUserPoint2=view.findViewById(R.id.user2_point);
        mUserPoint3=view.findViewById(R.id.user3_point);

        mUserRank1=view.findViewById(R.id.user1_rank);
        mUserRank2=view.findViewById(R.id.user2_rank);
        mUserRank3=view.findViewById(R.id.user3_rank);

        mUserRing1=view.findViewById(R.id.user_ring1);
        mUserRing2=view.findViewById(R.id.user_ring2);
        mUserRing3=view.findViewById(R.id.user_ring3);

        mUserBack1=view.findViewById(R.id.username_background1);
        mUserBack2=view.findViewById(R.id.username_background2);
        mUserBack3=view.findViewById(R.id.username_background3);
        mBannerBack=view.findViewById(R.id.bannerback);

        Button button=view.findViewById(R.id.closebtn);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        // getArguments is non-null only when the fragment came from newInstance. The stored JSON
        // is parsed once each time the dialog is created.
        setContent(getArguments().getString(CONTENT_DATA));
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the ticks from writing to the season-end view after it is gone. Nulling
        // the field makes a repeat call skip cancel.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroyView();
    }


    /**
     * Logs one "league" event whose four values are the same display strings shown in the dialog,
     * under the keys leaguename, rank, diamond and points.
     */
    void setAnalytics(String leagueName, String rank, String diamond, String points)
    {
        HashMap<String, Object> analyticsMap = new HashMap<>();

        analyticsMap.put("leaguename",leagueName);
        analyticsMap.put("rank",rank);
        analyticsMap.put("diamond",diamond);
        analyticsMap.put("points",points);

        ChessAppUtils.logEventWithParams(getContext(), "league", analyticsMap);
    }

    void startCountDown(long endmillis)
    {
        // Remaining time is endmillis minus now. The timer ticks every 1000 ms and passes the time
        // left to getLastActiveTime, so the text counts down toward the season end.
        long endtime=endmillis-System.currentTimeMillis();
        mCountDownTimer = new CountDownTimer(endtime, 1000)
        {
            @Override
            public void onTick(long millis)
            {
                String timesf = getLastActiveTime(millis);
               mSeasonEndTime.setText(timesf);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }
}
