/*
 * Lets the user pick the engine's skill level from a dial and a horizontal list of labels, which
 * are kept in sync. Either input writes the chosen level into level, the number text, the ELO text
 * and the other control. It also switches the Done button between proceed and upgrade styles by
 * comparing against maxLevel. maxLevel is the membership limit from PlusFeatureManager, or 20
 * while a membership is active. Done with an allowed level returns it to the parent fragment
 * through onActivityResult; a higher level opens the Plus web page instead. Levels are 1-based,
 * while list positions are 0-based.
 */
package com.dorvinex.chessapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.engine.EngineParams;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.util.ProtractorView;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.event.ChatWebViewFragment;
import com.selmetec.plusfeature.PlusFeatureManager;

import java.util.HashMap;

/**
 * Dialog to choose the skill level of the computer.
 */
public class EngineLevelFragment extends DialogFragment implements
		View.OnClickListener {
	RecyclerView levelList;
	TextView levelNumberView;
	int level;
	private ProtractorView protractor;
	private TextView eloText;
	RecyclerView.LayoutManager layoutManager;
	Button doneButton;
	ImageView backButton;
	/**
	 * Highest level playable without upgrading; levels above it are still selectable but shown as
	 * locked.
	 */
	private int maxLevel;

	/**
	 * Of the dial callbacks, only onLevelChanged acts; angle and touch-tracking events are
	 * ignored.
	 */
	private void setupProtractor() {
		protractor.setOnProtractorViewChangeListener(new ProtractorView.OnProtractorViewChangeListener() {
			@Override
			public void onAngleChanged( ProtractorView protractorView, double angle, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch( ProtractorView protractorView) {

			}

			@Override
			public void onLevelChanged(int newLevel) {
				// Rebuilds the list so its underline follows the dial.
				updateLevelList(newLevel);
				levelNumberView.setText(String.valueOf(newLevel));
				level = newLevel;
				showEngineElo(newLevel);
				// Levels above the limit switch Done to the upgrade style. For example, with
				// maxLevel 5, level 6 shows upgrade and level 5 shows proceed.
				if (maxLevel < newLevel) {
					updateDoneButton(true);
				} else {
					updateDoneButton(false);
				}
				HashMap<String, Object> params = new HashMap<>();
				// "selectusing" is 1 for the dial and 0 for a tap on a list label.
				params.put("selectusing", 1);
				ChessAppUtils.logEventWithParams(getContext(), "EngineLevel", params);
				trackLevelSelection("ring");
			}

			@Override
			public void onStopTrackingTouch( ProtractorView protractorView) {

			}
		});
	}

	private void updateLevelList(int level) {
		String[] levelsInFun = getContext().getResources().getStringArray(R.array.level_text_int);
		// Position is level - 1, so level 1 scrolls to the first label.
		levelList.scrollToPosition(level - 1);
		// A fresh adapter is created rather than the existing one updated, so the selection and
		// lock state come from its constructor.
		LevelAdapter levelAdapter = new LevelAdapter(getContext(), this, level, levelsInFun, maxLevel);
		levelList.setAdapter(levelAdapter);
	}

	private void showEngineElo(int level) {
		// The ELO table is indexed by level - 1, so level must lie between 1 and the table's
		// length; level 1 reads index 0.
		eloText.setText(getString(R.string.engine_elo, EngineParams.ELO_BY_SKILL_LEVEL[level - 1]));
	}

	private void updateDoneButton(boolean isPlusFeature) {
		if (isPlusFeature) {
			doneButton.setText(R.string.upgrade_to_plus_to_play);
			doneButton.setBackgroundResource(R.drawable.golden_button_gradient);
			doneButton.setTextColor(getContext().getResources().getColor(R.color.black));
		} else {
			doneButton.setText(R.string.proceed);
			doneButton.setBackgroundResource(R.drawable.red_ring_btn_onclick);
			doneButton.setTextColor(getContext().getResources().getColor(R.color.dark_orange));
		}
	}

	private void trackLevelSelection(String how) {
		ChessAppUtils.logUiAction(getContext(), "selectleveldlg", how);
	}

	public static EngineLevelFragment newInstance(int level) {
		EngineLevelFragment frag = new EngineLevelFragment();
		Bundle args = new Bundle();
		// Stored under "lastlevel", which onCreateView reads as the initial selection.
		args.putInt("lastlevel", level);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.done) {
			// The stored level is compared inclusively, so level equal to maxLevel is allowed.
			if(level <= maxLevel) {
				// return onActivityResult
				Intent intent =getActivity().getIntent();
				intent.putExtra("level", level);
				Fragment fragment = getParentFragment();
				// Request code 9999 lets the parent tell this result apart from others.
				fragment.onActivityResult(9999, Activity.RESULT_OK, intent);
				getDialog().dismiss();
				trackLevelSelection("done");
			}
			else {
				PlusFeatureManager plusFeatureManager = PlusFeatureManager.getInstance();
				Player player = ChessAppUtils.loadPlayer(getContext());
				String userType = plusFeatureManager.getMembershipTier();
				// Email and user name are URI-encoded before being put into the query string;
				// player id and membership tier are inserted as they are.
				String url = String.format("https://plus.example/plus?player_id=%s&email=%s&user_type=%s&name=%s",
						player.getPlayerId(), Uri.encode(player.getEmail()), userType, Uri.encode(player.getUserName()));
				ChatWebViewFragment fragment = ChatWebViewFragment.Companion.newInstance(url, false);
				// The web page replaces content_main and is added to the back stack, so Back
				// returns to the previous content.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();
			}
		}
		else if (v.getId() == R.id.back){
			trackLevelSelection("back");
			getDialog().dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless style with the bottom-sheet theme.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppBottomSheetDialogTheme);
	}

	@SuppressWarnings("deprecation")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_select_engine_level, container, false);
		protractor = view.findViewById(R.id.protractorview);
		setupProtractor();
		// Requires the arguments set by newInstance; the level read here drives the ELO text, list
		// scroll and dial position below.
		level = getArguments().getInt("lastlevel");
		levelList = view.findViewById(R.id.selectlevel_scroll);
		levelNumberView = view.findViewById(R.id.levelNumber);
		eloText = view.findViewById(R.id.tvEngineElo);
		doneButton = view.findViewById(R.id.done);
		backButton = view.findViewById(R.id.back);
		levelNumberView.setText(String.valueOf(level));
		layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		levelList.setLayoutManager(layoutManager);
		doneButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		String[] levelsInFun = getContext().getResources().getStringArray(R.array.level_text_int);
		// Must be set before the adapter is built, because the adapter locks rows from this value;
		// an active membership overrides the limit with 20.
		maxLevel = PlusFeatureManager.getInstance().getMembershipLimit();
		if (PlusFeatureManager.getInstance().isMembershipActive()) {
			maxLevel = 20;
		}
		showEngineElo(level);
		LevelAdapter levelAdapter = new LevelAdapter(getActivity(), this, level, levelsInFun, maxLevel);
		levelList.setAdapter(levelAdapter);
		// Scrolls so the initial level's label is in view.
		levelList.scrollToPosition(level - 1);
		protractor.setLevel(level);
		return view;
	}

	/**
	 * Adapter with one row per label in level_text_int; row position p stands for level p + 1.
	 * selectedIndex gets the underline, and positions at or above unlockedLevels get a lock icon
	 * and gray text. It holds the fragment so a tapped row can push the selection back into the
	 * dialog.
	 */
	private static class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelAdapterLevelViewHolder> {

		String[] levelLabels;
		int selectedIndex;
		EngineLevelFragment fragment;

		private final int unlockedLevels;
		private final Context context;

		public LevelAdapter(Context context, EngineLevelFragment fragment, int level,
							String[] levelLabels, int unlockedLevels) {
			this.context = context;
			this.fragment = fragment;
			this.levelLabels = levelLabels;
			this.selectedIndex = level - 1;
			this.unlockedLevels = unlockedLevels;
		}

		@Override
		public int getItemCount() {
			return levelLabels.length;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onBindViewHolder(LevelAdapterLevelViewHolder holder, int position) {
			// changes the text of the TextView to represent the
			// data at the given position
			holder.levelText.setText(levelLabels[position]);

			// set the item as selected if it is equal to the adapter's selectedIndex
			if (selectedIndex == position) {
				holder.bottomLine
						.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLine
						.setVisibility(View.GONE);
			}

			// With unlockedLevels 5, positions 0–4 (levels 1–5) are unlocked and position 5 (level
			// 6) is locked. This matches the fragment's maxLevel < level test.
			if (position >= unlockedLevels) {
				holder.lockIcon
						.setVisibility(View.VISIBLE);
				holder.levelText.setTextColor(context.getResources().getColor(R.color.gray_text_color));
			} else {
				holder.lockIcon
						.setVisibility(View.GONE);
				holder.levelText.setTextColor(context.getResources().getColor(R.color.black));
			}

		}

		@Override
		public LevelAdapterLevelViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			// Create a new View
			View itemView = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.layout_selectlevel_scrollrow,
							parent, false);

			return new LevelAdapterLevelViewHolder(itemView);
		}

		public class LevelAdapterLevelViewHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener {

			TextView levelText;
			View bottomLine;
			RelativeLayout levelLayout;
			ImageView lockIcon;

			public LevelAdapterLevelViewHolder(View itemView) {
				super(itemView);

				levelText = itemView
						.findViewById(R.id.leveltext);
				bottomLine = itemView.findViewById(R.id.btm_line);
				levelLayout = itemView.findViewById(R.id.levelTextLayout);
				lockIcon = itemView.findViewById(R.id.lockicon);
				levelLayout.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// A row whose position is not yet known, during a layout change, ignores the tap.
				if (getAdapterPosition() == RecyclerView.NO_POSITION) {
					return;
				}
				HashMap<String, Object> params = new HashMap<>();
				params.put("selectusing", 0);
				ChessAppUtils.logEventWithParams(context, "EngineLevel", params);
				fragment.trackLevelSelection("label");
				// Both branches apply the same selection to the fragment, dial and list; they
				// differ only in the Done button style. This lets a locked level be chosen so that
				// Done offers the upgrade.
				if (unlockedLevels > getAdapterPosition()) {
					// unlocked level
					int levelStrength = getAdapterPosition() + 1;
					fragment.updateDoneButton(false);
					fragment.levelNumberView.setText(
							String.valueOf(getAdapterPosition() + 1));
					fragment.showEngineElo(levelStrength);
					fragment.level = levelStrength;
					selectedIndex = getAdapterPosition();
					fragment.protractor.setLevel(levelStrength);
					// Rebinds every row so the previous row's underline is cleared.
					notifyDataSetChanged();
				} else {
					int levelStrength = getAdapterPosition() + 1;
					fragment.updateDoneButton(true);
					fragment.levelNumberView.setText(
							String.valueOf(getAdapterPosition() + 1));
					fragment.level = levelStrength;
					fragment.showEngineElo(levelStrength);
					selectedIndex = getAdapterPosition();
					fragment.protractor.setLevel(levelStrength);
					notifyDataSetChanged();
				}
			}
		}
	}
}
