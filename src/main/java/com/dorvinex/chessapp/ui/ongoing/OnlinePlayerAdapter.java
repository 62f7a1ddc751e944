/*
 * Shows OnlinePlayer entries as rows and passes taps on a row's profile area, challenge button and
 * friend icon to a PlayerActionListener. The federation table is loaded once in the constructor
 * and used only to turn full country names into two-letter codes for the flag drawable. Each bind
 * sets the name, elo, flag, friend icon, presence dot and a badge chosen by the player's user
 * type, and clicks read the entry at the holder's layout position. Rows with user type 3 need a
 * stored Lichess access token; without one the listener's onDismissed is called instead of the
 * usual action.
 */
package com.dorvinex.chessapp.ui.ongoing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.fed.FedVO;
import com.selmetec.PlayerActionListener;
import com.selmetec.chess.R;
import com.selmetec.friend.FriendStatus;
import com.selmetec.lichess.LichessUtil;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OnlinePlayerAdapter extends RecyclerView.Adapter<OnlinePlayerAdapter.OnlinePlayerViewHolder> {
    List<OnlinePlayer> onlinePlayers;
    /**
     * Keyed by name, but only its values are searched, by country name.
     */
    final Hashtable<String, FedVO> fedByName;
    private final Context context;

    private final PlayerActionListener listener;

    public OnlinePlayerAdapter(PlayerActionListener listener, List<OnlinePlayer> onlinePlayers, Context context) {
        this.onlinePlayers = onlinePlayers;

        this.context = context;
        this.listener = listener;

        fedByName = ChessAppUtils.loadFedTable(context);
    }

    private void logEvent(String text) {

        ChessAppUtils.logUiAction(context, "ongoing", text);
    }


    private void setCountryFlag(OnlinePlayerViewHolder holder, Player player) {

        if (!TextUtils.isEmpty(player.getCountry())) {
            String iso2 = player.getCountry();
            // a full country name is mapped to its ISO2 code
            if (player.getCountry().length() > 2) {
                // A linear scan comparing lower-cased names. The first match wins; with no match
                // the full name stays, getIdentifier yields 0, and the flag background is removed.
                Set<Map.Entry<String, FedVO>> set = fedByName.entrySet();
                Iterator<Map.Entry<String, FedVO>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, FedVO> en = it.next();
                    FedVO fedVO = en.getValue();
                    if (player.getCountry().toLowerCase().equals(fedVO.countryName.toLowerCase())) {
                        iso2 = fedVO.ISO2;
                        break;
                    }
                }
            }

            // do is a Java keyword and cannot name a drawable, so this code is looked up as dom.
            if ("do".equalsIgnoreCase(iso2))
                iso2 = iso2 + "m";
            int countryFedId = context.getResources().getIdentifier(iso2.toLowerCase(), "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(countryFedId);
        } else {
            int ctryFedId = context.getResources().getIdentifier("xyz", "drawable", context.getPackageName());
            holder.countryFlag.setBackgroundResource(ctryFedId);
        }

    }

    /**
     * A non-empty URL is loaded with the blank image as both placeholder and error image.
     * Otherwise, any pending load for this view is cancelled so an earlier request cannot replace
     * the blank image.
     */
    private void loadProfileImage(OnlinePlayerViewHolder holder, Player p1) {
        if (!TextUtils.isEmpty(p1.getPhotoUrl())) {
            Uri uri = Uri.parse(p1.getPhotoUrl());
            Picasso.with(context).load(uri).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(holder.profileImage);
        } else {
            Picasso.with(context).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.ic_blank_profile);
        }
    }

    /**
     * Status 2 disables the challenge button, dims it to 30% and shows the orange dot. Status 1
     * enables the button and shows the green dot. Any other value enables the button and removes
     * the dot from the layout.
     */
    private void setOnlineStatus(OnlinePlayerViewHolder holder, OnlinePlayer onlineVO) {

        if (onlineVO.getStatus() == 2) {
            holder.challengeButton.setEnabled(false);
            holder.challengeButton.setAlpha(0.3f);
            holder.greenDot.setVisibility(View.VISIBLE);
            holder.greenDot.setBackgroundResource(R.drawable.orange_dot_white_border);
            holder.chessComLogo.setVisibility(View.INVISIBLE);
        } else if (onlineVO.getStatus() == 1) {
            holder.challengeButton.setEnabled(true);
            holder.challengeButton.setAlpha(1.0f);
            holder.greenDot.setVisibility(View.VISIBLE);
            holder.greenDot.setBackgroundResource(R.drawable.online_green_dot);
            holder.chessComLogo.setVisibility(View.INVISIBLE);
        } else {
            holder.challengeButton.setEnabled(true);
            holder.challengeButton.setAlpha(1.0f);
            holder.greenDot.setVisibility(View.VISIBLE);
            holder.greenDot.setVisibility(View.GONE);
            holder.chessComLogo.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        if (onlinePlayers == null || onlinePlayers.size() == 0)
            return 0;
        return onlinePlayers.size();
    }

    @Override
    public void onBindViewHolder(final OnlinePlayerViewHolder holder, int position) {
        OnlinePlayer onlineVO = onlinePlayers.get(position);
        Player player = onlineVO.getPlayer();
        // Resetting to the blank image before loading clears the photo a recycled row was showing.
        holder.profileImage.setImageResource(R.drawable.ic_blank_profile);
        loadProfileImage(holder, player);
        setCountryFlag(holder, player);
        if (player.getDisplayName() == null)
            holder.displayName.setText(ChessAppUtils.formatName(player.getUserName(), false));
        else
            holder.displayName.setText(ChessAppUtils.formatName(player.getDisplayName(), false));
        // The elo shown comes from the Player itself; the OnlinePlayer's separate elo is used only
        // when challenging.
        if (onlineVO.getPlayer().getElo() == null || onlineVO.getPlayer().getElo() <= 0)
            holder.eloText.setText("-");
        else
            holder.eloText.setText(String.valueOf(onlineVO.getPlayer().getElo()));


        // An ACCEPTED friend gets a dimmed, non-clickable icon, and other type-1 players get the
        // active icon. Everyone else has the icon hidden, though it still takes its space.
        if(onlineVO.getFriendStatus() == FriendStatus.ACCEPTED.ordinal()) {

            holder.addFriendIcon.setVisibility(View.VISIBLE);
            holder.addFriendIcon.setAlpha(0.3f);
            holder.addFriendIcon.setClickable(false);
        }
        else if (player.getUserType() != null && player.getUserType() == 1) {
            holder.addFriendIcon.setVisibility(View.VISIBLE);
            holder.addFriendIcon.setAlpha(1.0f);
            holder.addFriendIcon.setClickable(true);
        }
        else{
                holder.addFriendIcon.setVisibility(View.INVISIBLE);
        }


        setOnlineStatus(holder, onlineVO);

        // This block must follow setOnlineStatus, which hides the badge; each branch here shows it
        // again, with a picture chosen by user type 2, 3 or any other.
        if (player.getUserType() != null && player.getUserType() == 2) {
            holder.chessComLogo.setVisibility(View.VISIBLE);
            holder.chessComLogo.setImageResource(R.drawable.new_chesscom);
        } else if (player.getUserType() != null && player.getUserType() == 3) {
            holder.chessComLogo.setVisibility(View.VISIBLE);
            holder.chessComLogo.setImageResource(R.drawable.lichess_login);
        } else {
            holder.chessComLogo.setVisibility(View.VISIBLE);
            holder.chessComLogo.setImageResource(R.drawable.ai_image);
        }
    }

    @Override
    public OnlinePlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.online_row, parent, false);

        return new OnlinePlayerViewHolder(view);
    }

    public class OnlinePlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView profileImage;
        public TextView displayName;
        public ImageView challengeButton;
        public ImageView chessComLogo;
        public ImageView addFriendIcon;
        public ImageView enterIcon;
        public TextView eloText;
        public final ImageView countryFlag;
        public View greenDot;
        public LinearLayout friendRow;
        public LinearLayout eloLayout;
        public View rowView;


        public OnlinePlayerViewHolder(final View view) {
            super(view);


            profileImage = (ImageView) view.findViewById(R.id.profile_image);
            displayName = (TextView) view.findViewById(R.id.display_name);
            addFriendIcon = (ImageView) view.findViewById(R.id.addfriendicon);
            greenDot = (View) view.findViewById(R.id.green_dot);
            challengeButton = (ImageView) view.findViewById(R.id.challengebtn);
            friendRow = (LinearLayout) view.findViewById(R.id.friend_row);
            chessComLogo = (ImageView) view.findViewById(R.id.chesscomlogo);
            enterIcon = (ImageView) view.findViewById(R.id.entericon);
            eloText = (TextView) view.findViewById(R.id.elorating);
            eloLayout = (LinearLayout) view.findViewById(R.id.elolayout);
            greenDot.setVisibility(View.VISIBLE);
            countryFlag = (ImageView) view.findViewById(R.id.countryFed);

            rowView = view;


            friendRow.setOnClickListener(this);
            challengeButton.setOnClickListener(this);
            enterIcon.setOnClickListener(this);

            addFriendIcon.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Uses the layout position, the index as of the last layout pass.
            final int position = getLayoutPosition();
            OnlinePlayer onlineVO = onlinePlayers.get(position);
            // A null user type is written into the Player as 1, so the unboxed comparisons below
            // cannot throw, and later binds of this player also see type 1.
            if (onlineVO.getPlayer().getUserType() == null)
                onlineVO.getPlayer().setUserType(1);


            switch (v.getId()) {
                case R.id.friend_row:

                    // For user type 3 a stored token decides between the profile call and
                    // onDismissed; every other type goes straight to the profile call, which hands
                    // the player to onChallengeAccepted with a null second argument.
                    if (onlineVO.getPlayer().getUserType() == 3) {
                       if(LichessUtil.getAccessTokenFromPreference(context)!=null)
                       {
                           logEvent("profile");
                           listener.onChallengeAccepted(onlineVO.getPlayer(), null);
                       } else {
                           listener.onDismissed();
                       }

                    } else {
                        logEvent("profile");
                        listener.onChallengeAccepted(onlineVO.getPlayer(), null);
                    }

                    break;

                case R.id.challengebtn:

                    if (onlineVO.getPlayer().getUserType() != null && onlineVO.getPlayer().getUserType() == 3) {
                        if(LichessUtil.getAccessTokenFromPreference(context)==null) {
                            //login with lichess
                            listener.onDismissed();
                        }
                        else {
                            logEvent("challenge");
                            // The entry's elo is copied onto the Player before it is passed on,
                            // overwriting the Player's own elo.
                            int elo = onlineVO.getElo();


                            Player onlineplayer = onlineVO.getPlayer();

                            onlineplayer.setElo(elo);

                            listener.onPlayerSelected(onlineplayer);
                        }

                    } else {
                        logEvent("challenge");
                        // Same copy as for type 3, without the token check.
                        int elo = onlineVO.getElo();


                        Player onlineplayer = onlineVO.getPlayer();


                        onlineplayer.setElo(elo);

                        listener.onPlayerSelected(onlineplayer);
                    }

                    break;

                case R.id.addfriendicon:
                    logEvent("addfriend");
                    // A BLOCKED friend status calls onPlayerChallenged, and every other status
                    // calls onPlayerDeclined.
                    if(onlineVO.getFriendStatus()==FriendStatus.BLOCKED.ordinal())
                    {
                        listener.onPlayerChallenged (onlineVO.getPlayer());
                    }
                    else
                    listener.onPlayerDeclined(onlineVO.getPlayer());

                    break;
            }
        }
    }

}
