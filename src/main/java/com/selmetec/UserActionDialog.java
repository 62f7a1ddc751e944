/*
 * Dialog that asks the user to confirm an action on a player, showing an avatar, a message,
 * optional subtext and two labelled buttons. newInstance packs every value into the arguments
 * Bundle, onCreate reads them back into fields, and onCreateDialog inflates the layout and binds
 * it through setupViews. A click sends the result to the parent fragment's onActivityResult:
 * request code 1 for the positive button and 2 for the negative one, with an Intent that carries
 * the player and the request type. The dialog must be shown with a parent fragment, because
 * onClick calls getParentFragment.
 */
package com.selmetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvinex.chessapp.pojo.LocalPlayer;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

public class UserActionDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

	private Button negativeButton, positiveButton;
	private RoundedImageView avatarView;
	private TextView challengeText;


	private LocalPlayer player;
	private String message, subtext;
	/**
	 * The two labels are string resource ids, and an imageId of 0 means "use the player's photo".
	 */
	private int positiveLabel, negativeLabel, imageId, requestType;

    private void setupViews(View parentView) {
		avatarView = parentView.findViewById(R.id.oppoimage);
		challengeText = parentView.findViewById(R.id.challengetext);
		negativeButton = parentView.findViewById(R.id.negativeBtn);
		positiveButton = parentView.findViewById(R.id.possitiveBtn);
		TextView subtextView = parentView.findViewById(R.id.subtext);
		// A null subtext hides its view, so no blank line is left in the layout.
		if(subtext!=null){
			subtextView.setText(subtext);
		}else{
			subtextView.setVisibility(View.GONE);
		}
		challengeText.setText(message);
		positiveButton.setText(positiveLabel);
		negativeButton.setText(negativeLabel);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		// With imageId 0, an empty photo URL shows the blank profile icon; otherwise Picasso loads
		// the URL and shows the same icon while loading and on failure.
		if (imageId == 0) {
			if (TextUtils.isEmpty(player.photoUrl)) {
				avatarView.setImageResource(R.drawable.ic_blank_profile);
			} else {
				Picasso.with(getContext())
						.load(player.photoUrl)
						.placeholder(R.drawable.ic_blank_profile)
						.error(R.drawable.ic_blank_profile)
						.into(avatarView);
			}
		} else {
			avatarView.setImageResource(imageId);
		}
    }

	/**
	 * The labels are resource ids, because setupViews passes them to setText(int).
	 */
	public static UserActionDialog newInstance(LocalPlayer player, String msg,String subtext, int requestType, int imageId,
											   int positiveLbl, int negLbl) {
		UserActionDialog dialog = new UserActionDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("player", player);
		bundle.putString("message", msg);
		bundle.putInt("posbtn", positiveLbl);
		bundle.putInt("negbtn", negLbl);
		bundle.putInt("imageid", imageId);
		bundle.putInt("requesttype", requestType);
		bundle.putString("subtext", subtext);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The same Intent is built for both buttons; only the request code tells them apart.
		Intent intent = new Intent();
		intent.putExtra("player",player);
		intent.putExtra("requesttype",requestType);
		switch (v.getId()) {
			case R.id.negativeBtn:
				// The result code is RESULT_OK for both buttons, so the parent must branch on the
				// request code, 2 here and 1 below.
				getParentFragment().onActivityResult(2, Activity.RESULT_OK, intent);
				dismiss();
				break;
			case R.id.possitiveBtn:
				getParentFragment().onActivityResult(1, Activity.RESULT_OK, intent);
				dismiss();
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Values come from the arguments rather than from fields set by newInstance, so they are
		// read again when the framework recreates the dialog.
		player = getArguments().getParcelable("player");
		message = getArguments().getString("message");
		positiveLabel = getArguments().getInt("posbtn");
		negativeLabel = getArguments().getInt("negbtn");
		imageId = getArguments().getInt("imageid");
		requestType = getArguments().getInt("requesttype");
		subtext = getArguments().getString("subtext");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_action, null);
		// setupViews reads the fields filled in onCreate, which runs before onCreateDialog.
		setupViews(dialogView);
		alertDialog.setView(dialogView);
		return alertDialog.create();
	}
}
