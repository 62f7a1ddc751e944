/*
 * Fills a banner row inside a given parent view and sets what a tap on it does. When
 * UserConfigManager supplies a common banner, its title, description, action title and icon are
 * shown, and a tap opens the banner's web link in a custom tab or adds BoardCenterFragment, then
 * records the click. Without a banner, the title shows a gift price, which is replaced by the Plus
 * price when a membership is active, and a tap always opens the board center. getIconResource
 * turns the banner's icon key into either a drawable or a marker value that bindBanner reads.
 */
package com.selmetec;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvinex.chessapp.helper.RemoteConfigHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.boardcenter.BoardCenterFragment;
import com.selmetec.chess.R;
import com.selmetec.home.NotificationListScreen;
import com.selmetec.home.UserConfigManager;
import com.selmetec.plusfeature.PlusFeatureManager;

public class BannerRenderer {

	/**
	 * Maps an icon key to a drawable id; "gif" returns the marker 1, which bindBanner reads as
	 * "show the Lottie animation", and any other key, null included, returns -1, meaning "leave
	 * the icon view untouched".
	 */
	private int getIconResource(String icon) {
		if ("pro".equals(icon)) {
			return R.drawable.pro;
		} else if ("swap".equals(icon)) {
			return R.drawable.swap;
		} else if ("neo".equals(icon)) {
			return R.drawable.neo;
		} else if ("gks".equals(icon)) {
			return R.drawable.gks;
		} else if ("gif".equals(icon)) {
			return 1;
		} else {
			return -1;
		}
	}

	public void bindBanner(View parentView, Context context, AppCompatActivity activity) {
		LinearLayout friendsImage = parentView.findViewById(R.id.friendrequestrow);
		ImageView boardImageImage = parentView.findViewById(R.id.boardicon);
		TextView titleView = parentView.findViewById(R.id.title);
		TextView descView = parentView.findViewById(R.id.description);
		TextView actionNameView = parentView.findViewById(R.id.actionname);
		LottieAnimationView gifIcon = parentView.findViewById(R.id.warrantygificon);
		final UserConfigManager.CommonBanner banner = UserConfigManager.getCommonBanner(context);
		if (banner != null) {
			// The animation view starts hidden and is made visible only when the icon key is
			// "gif".
			gifIcon.setVisibility(View.GONE);
			titleView.setText(banner.getTitle());
			descView.setText(banner.getDescription());
			// The layout may lack an action-name view, so this text is set only when the view
			// exists.
			if (actionNameView != null)
				actionNameView.setText(banner.getActionTitle());

			int iconId = getIconResource(banner.getNotifIcon());
			// For -1 the icon view keeps whatever visibility and image it already had.
			if (iconId != -1) {
				if (iconId == 1) {
					boardImageImage.setVisibility(View.GONE);
					gifIcon.setVisibility(View.VISIBLE);
				} else {
					boardImageImage.setVisibility(View.VISIBLE);
					boardImageImage.setImageResource(iconId);
				}
			}
			// open the web link if there is one, else the board center
			friendsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty link falls back to the board center, so a banner without a
					// link still leads somewhere.
					if (banner.getWebLink() != null && banner.getWebLink().length() > 0) {
						ChessAppUtils.openCustomTab(activity,banner.getWebLink());
					} else {
						// The fragment is added on top of content_main rather than replacing it,
						// and the back-stack entry lets Back remove it.
						activity.getSupportFragmentManager()
								.beginTransaction()
								.add(R.id.content_main,
										new BoardCenterFragment(),
										"OngoingScreen").addToBackStack(null).commit();
					}
					// Tracking runs after either branch, so a click is recorded whether the web
					// link or the board center opened.
					NotificationListScreen.trackNotification(banner.getNotiId(), "pos_click","commonbanner", context);
				}
			});
		} else {
			// The default gift price holds unless an active membership replaces it; for example,
			// an amount of 5 is passed as "5" into the get_price_dollor format.
			int amount = RemoteConfigHelper.getGiftPriceMoney();
			if (PlusFeatureManager.getInstance().isMembershipActive()) {
				amount = RemoteConfigHelper.getGiftPriceMoneyForPlus();
			}
			titleView.setText(context.getString(R.string.get_price_dollor, String.valueOf(amount)));
			boardImageImage.setVisibility(View.GONE);
			friendsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.content_main,
									new BoardCenterFragment(),
									"OngoingScreen").addToBackStack(null).commit();
				}
			});
		}
	}
}
