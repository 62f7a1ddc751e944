/*
 * Web view screen for the achievements page. onCreateView loads a URL made of the page address,
 * the player query and tracking parameters. onActivityCreated then records the screen launch and
 * installs AchievementWebClient as the URL handler.
 */
package com.selmetec.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.webviews.WebViewFragment;

public class AchievementsFragment extends WebViewFragment {

	public static AchievementsFragment newInstance() {
		Bundle args = new Bundle();
		AchievementsFragment fragment = new AchievementsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ChessAppUtils.launchActivity(getActivity(),"AchievementsScreen", AchievementsFragment.class);
		urlHandler = new AchievementWebClient(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View parentView = super.onCreateView(inflater, container, savedInstanceState);
		// The tracking parameters are appended directly after buildPlayerQuery's output, so that
		// output must end with a query separator for the URL to stay well formed.
		loadUrl("https://rewards.chessboard.example/achievements"  + buildPlayerQuery() +
				String.format("utm_source=SQDB&utm_medium=App&utm_campaign=%s", "achievement"));
		return parentView;
	}
}
