/*
 * Shows the About screen: app version, the connected board's type and firmware read from default
 * shared preferences, a bundled HTML page, and a beta-program control. betaState is chosen in
 * onCreateView as 0 (not joined), 1 (opted in but not yet on a beta build) or 2 (on a beta build).
 * onClick uses that state to open a confirmation dialog with request code 105 (join) or 106
 * (leave). The dialog's answer comes back through the DialogClickListener callbacks, and every
 * positive answer ends by opening the Play testing page. Tapping the board image four times sends
 * the device log.
 */
package com.dorvinex.chessapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.helper.BetaUserRegistrar;
import com.dorvinex.chessapp.helper.ErrorReporter;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ui.DialogClickListener;
import com.selmetec.chess.R;

import java.util.HashMap;

public class AboutFragment extends Fragment implements View.OnClickListener, DialogClickListener {
	WebView aboutWebView;
	TextView appVersionText;
	ImageView boardImage;
	private TextView boardTypeText;
	private TextView boardVersionText;
	private Button betaButton;
	private boolean isBetaTester;
	private TextView betaSubtext;
	private TextView receiveBetaTitle;
	private int betaState;
	/**
	 * Counts taps on the board image; it goes back to 0 once the fourth tap fires.
	 */
	private int boardImageTapCount = 0;

	private void openBetaTestingLink() {
		String JOIN_BETA_URL = "https://play.google.com/apps/testing/com.selmetec.chess";
		ChessAppUtils.openCustomTab(getActivity(), JOIN_BETA_URL);
	}

	/**
	 * Both texts are set only when the board type and firmware version are both stored. The
	 * hardware version may still be null when it is formatted into the firmware string.
	 */
	private void updateBoardInfo() {
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		String boardType = appPrefs.getString("boardtype", null);
		String boardVersion = appPrefs.getString("version", null);
		String hardwareVersion = appPrefs.getString("hwversion", null);
		if (boardType != null && boardVersion != null) {
			String boardTypeInfo = getString(R.string.board_type, boardType);
			String boardVersionInfo = getString(R.string.firmware_version, boardVersion, hardwareVersion);
			boardTypeText.setText(boardTypeInfo);
			boardVersionText.setText(boardVersionInfo);
		}
		// Hardware version "4" takes precedence over board type. For example, type "GKS" with
		// hwversion "4" shows the half-board image; "GKS" with any other hardware version shows
		// the GKS image; anything else shows the KDS image.
		if (hardwareVersion != null && hardwareVersion.equals("4")) {
			boardImage.setBackgroundResource(R.drawable.black_half_chessboard);
		} else if (boardType != null && boardType.equals("GKS")) {
			boardImage.setBackgroundResource(R.drawable.about_gks);
		} else {
			boardImage.setBackgroundResource(R.drawable.about_kds);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {  }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.betaswitch:
				String betaActionName = betaButton.getText().toString().trim();
				// As onCreateView sets them, state 0 only occurs on a non-beta build and state 2
				// only on a beta build, so the inner checks pass. State 1 skips the dialog and
				// goes straight to the testing page.
				if(betaState == 0) {
					if(!isBetaTester) {
						AppDialog appDialog = AppDialog.newInstance(this, getString(R.string.beta_tester),
								getString(R.string.msg_beta_optin_tester), R.string.agree, R.string.cancel, 105);
						appDialog.show(getChildFragmentManager(), "BetaDialog");
					}
				}
				else if(betaState == 2) {
					if (isBetaTester) {
						AppDialog appDialog = AppDialog.newInstance(this, getString(R.string.beta_tester),
								getString(R.string.msg_beta_optout_tester), R.string.btn_leave, R.string.cancel, 106);
						appDialog.show(getChildFragmentManager(), "BetaDialog");
					}
				}
				else {
					openBetaTestingLink();
				}
				break;
			case R.id.menu:
				((MainActivity)getActivity()).drawerLayout.openDrawer(Gravity.START);
				break;
			case R.id.link:
				ChessAppUtils.openCustomTab(this.getActivity(), getString(R.string.https_quatelio_com));
				break;
			case R.id.boardImg:
				boardImageTapCount ++;
				// The check is "> 3", so the fourth tap triggers: taps 1, 2 and 3 only count, and
				// tap 4 resets the counter and sends the log.
				if (boardImageTapCount > 3) {
					boardImageTapCount = 0;
					// sendDeviceLog reports whether anything was sent; false shows the no-logs
					// message.
					if (ErrorReporter.sendDeviceLog(getContext())) {
						Toast.makeText(getContext(), R.string.thank_you_for_feedback, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), R.string.msg_no_logs_found, Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChessAppUtils.launchActivity(getActivity(), "AboutFragment", AboutFragment.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_about, container, false);
		aboutWebView = view.findViewById(R.id.about_text);
		appVersionText = view.findViewById(R.id.app_version);
		boardTypeText = view.findViewById(R.id.boardtype);
		boardVersionText = view.findViewById(R.id.boardVersion);
		betaButton = view.findViewById(R.id.betaswitch);
		betaSubtext = view.findViewById(R.id.subtext);
		receiveBetaTitle = view.findViewById(R.id.receive_beta);
		boardImage = view.findViewById(R.id.boardImg);
		TextView link = view.findViewById(R.id.link);

		// The version name and numeric version code are both formatted into the app_version
		// string.
		String versionName= AppHelpers.getVersionName(getContext());
		int versionCode = AppHelpers.getVersionCode(getContext());
		appVersionText.setText(getString(R.string.app_version, versionName,versionCode));
		betaButton.setText(R.string.join);
		betaSubtext.setText(R.string.before_join_beta_subtext);
		receiveBetaTitle.setText(R.string.join_beta_title);
		updateBoardInfo();
		// The state is recomputed every time the view is built. It starts at 0 with the Join
		// labels. For example, "isbetaupdate" true on a non-beta build gives 1 (waiting), and any
		// beta build gives 2 (leave).
		betaState = 0;
		isBetaTester = ChessAppUtils.isBetaBuild(getContext());
		if (ChessAppUtils.getBooleanPreference(getContext(), "isbetaupdate") && !isBetaTester) {
			betaState = 1;
			betaButton.setText(R.string.more_str);
			betaSubtext.setText(R.string.beta_waiting_subtext);
			receiveBetaTitle.setText(R.string.waiting_to_beta_title);
		} else if (isBetaTester || ChessAppUtils.getBooleanPreference(getContext(), "isbetaupdate")) {
			betaState = 2;
			betaButton.setText(R.string.btn_leave);
			betaSubtext.setText(R.string.leave_beta_prog_subtext);
			receiveBetaTitle.setText(R.string.already_beta_title);
		}
		aboutWebView.loadUrl("file:///android_asset/about.html");
		appVersionText.setOnClickListener(this);
		betaButton.setOnClickListener(this);
		boardImage.setOnClickListener(this);
		link.setOnClickListener(this);
		// Stores false under "aboutnewlable" each time this view is built.
		ChessAppUtils.saveBooleanPreference("aboutnewlable", false, getContext());
		return view;
	}

	@Override
	public void onNegativeClick(int requestCode) {
		// Cancelling the join dialog restores the Join label; cancelling the leave dialog changes
		// nothing.
		if (105 == requestCode) {
			betaButton.setText(R.string.join);
		}
	}

	@Override
	public void onPositiveClick(int requestCode) {
		if(requestCode == 105) {
			// Confirming join moves to the waiting state, registers the player, and logs an event
			// with the player id. It also persists "isbetaupdate", so the next onCreateView on a
			// non-beta build starts in state 1.
			betaState = 1;
			betaButton.setText(R.string.more_str);
			Player player = ChessAppUtils.loadPlayer(getContext());
			BetaUserRegistrar.registerBetaUser(getContext(), player);
			HashMap<String, Object> betaUser = new HashMap<>();
			betaUser.put("playerId", player.getPlayerId());
			ChessAppUtils.logEventWithParams(getContext(), "BetaUser", betaUser);
			ChessAppUtils.saveBooleanPreference("isbetaupdate", true, getContext());
		}
		else if (requestCode == 106) {
			// Confirming leave only records "isleavedbeta"; betaState and labels are left as they
			// are.
			ChessAppUtils.saveBooleanPreference("isleavedbeta", true,getContext());
		}
		// Reached for any positive answer, so both join and leave continue on the Play testing
		// page.
		openBetaTestingLink();
	}

	@Override
	public void onStart() {
		super.onStart();
		ChessAppUtils.launchActivity(getActivity(), "AboutScreen", getClass());
	}
}
