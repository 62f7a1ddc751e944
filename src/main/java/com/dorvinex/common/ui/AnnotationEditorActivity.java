/*
 * Edits the comments and annotation symbols of the current node of the shared game held in
 * GameHelper.currentGame. Two spinners each list one category of symbols as "symbol (description)"
 * entries; picking one removes any symbol of that category already on the node, adds the new one
 * and redraws the notation text. Comment fields are written back to the game when changes are
 * applied and again on back, and the result carries back the "last_node" value the activity was
 * started with. refreshFields loads the fields from the game, and the strip menu item replaces the
 * game with a copy without annotations.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.common.ArrayIds;
import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.controller.GamesListener;

import java.util.Collections;

public class AnnotationEditorActivity extends CommonActivity implements GamesListener, AdapterView.OnItemSelectedListener {
	private TextView annotationText;
	private EditText postMoveComment;
	private EditText preMoveComment;
	private Spinner annotationSpinner;
	private Spinner positionSpinner;
	/**
	 * Node index read from the "last_node" start extra (-1 if absent) and returned unchanged on
	 * back.
	 */
	private int lastNode;
	/**
	 * Count selection callbacks per spinner, so the first callback from each one, fired for its
	 * initial selection, does not change the game.
	 */
	private int annotationSelections;
	private int positionSelections;

	private boolean hasText(String val) {
		return !AppHelpers.isNullOrEmpty(val);
	}

	/**
	 * Returns the index of the entry whose text before the first '(' matches symbol after
	 * trimming, or -1; for an entry "!? (interesting move)" the compared text is "!?". Every entry
	 * needs a '(', because indexOf would return -1 and substring(0, -1) throws.
	 */
	public static int indexOfSymbol(String symbol, Context context, int arrayId) {
		String[] arr = context.getResources().getStringArray(arrayId);
		String item;
		for (int i = 0; i < arr.length; i++) {
			item = arr[i];
			item = item.substring(0, item.indexOf('(')).trim();
			if (item.equals(symbol))
				return i;
		}
		return -1;
	}

	void clearFields() {
		postMoveComment.setText("");
		preMoveComment.setText("");
		positionSpinner.setSelection(0);
		annotationSpinner.setSelection(0);
	}

	/**
	 * arg is the array resource of the spinner that fired, used to find which existing symbols
	 * belong to the same category. An entry without '(' leaves val empty, so the category is only
	 * cleared and nothing is added.
	 */
	public void onAnnotationSelected(AdapterView<?> parent, View view, int position, long id, int arg) {
		galtetix.game.Game game = GameHelper.currentGame;
		String item = (String) parent.getItemAtPosition(position);
		Log.d("AnnotationEditor", "parent " + parent + " view " + view + " selected pos " + position + " id " + id + " item " + item);
		String val = "";
		int parenPos = item.indexOf('(');
		if (parenPos > -1) {
			val = item.substring(0, parenPos).trim();
		}
		// if there is an existing symbol in same category, an element in the same array, remove it
		char[] nags = game.getNags();
		if (nags != null) {
			for (int i = 0; i < nags.length; i++) {
				String nag = galtetix.position.NagSymbols.symbolOf(nags[i]);
				Log.d("AnnotationEditor", "existing nag " + nag);
				if (indexOfSymbol(nag, this, arg) != -1) {
					Log.d("AnnotationEditor", "removing existing nag " + nag);
					GameHelper.currentGame.removeNag(nags[i]);
				}
			}
		}
		if (!TextUtils.isEmpty(val)) {
			// add symbol to node
			char shortVal = galtetix.position.NagSymbols.nagOf(val);
			Log.d("AnnotationEditor", "symbol is " + val + " length " + val.length() + " short val " + shortVal);
			game.addNag(shortVal);
		}
		GameHelper.buildNotationWithFlag(this, false);
		annotationText.setText(GameHelper.getCurrentNotation());
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		Log.d("AnnotationEditor", "AnnotationEditor onPostNotationClicked");
		annotationText.setText(GameHelper.getCurrentNotation());
		refreshFields();
	}

	public void refreshFields() {
		galtetix.game.Game game = GameHelper.currentGame;
		galtetix.move.Move lastMove = game.getLastMove();
		String postCom = game.getPostComment();
		if (postCom != null) {
			postMoveComment.setText(postCom);
			postMoveComment.setSelection(postCom.length());
		} else {
			postMoveComment.setText("");
		}
		String preCom = game.getPreComment();
		int currNode = game.getCurrentNodeIndex();
		Log.d("AnnotationEditor", "lastMove " + lastMove + " postmovecomment " + postCom + " premove " + preCom + " comm " + game.getPostComment());
		Log.d("AnnotationEditor", "currnode " + currNode);
		preMoveComment.setText(preCom);
		if (lastMove != null) {
			postMoveComment.setHint(getString(StringIds.postCommentHint) + " " + lastMove);
			preMoveComment.setHint(getString(StringIds.preCommentHint) + " " + lastMove);
		}
		// binarySearch needs lineStartNodes sorted ascending; with [0, 5, 12], node 5 gives index
		// 1 and keeps the pre-move field visible, while node 6 gives a negative index and hides it
		// unless a pre comment already exists.
		int lineStartIdx = Collections.binarySearch(GameHelper.lineStartNodes, currNode);
		Log.d("AnnotationEditor", " plynum " + game.getCurrentPosition().getPlyNumber() + " linestartidx " + lineStartIdx);
		if (lineStartIdx < 0 && !hasText(preCom)) {
			preMoveComment.setVisibility(View.GONE);
		} else {
			preMoveComment.setVisibility(View.VISIBLE);
		}
		// zero out the annotation spinners
		annotationSpinner.setSelection(0);
		positionSpinner.setSelection(0);
		char[] nags = game.getNags();
		if (nags != null && nags.length > 0) {
			// Each symbol on the node is looked up in both arrays, and when several match one
			// array the last one found decides that spinner's selection.
			for (int i = 0; i < nags.length; i++) {
				String nag = galtetix.position.NagSymbols.symbolOf(nags[i]);
				int abbrIdx = indexOfSymbol(nag, this, ArrayIds.annotationSymbols);
				if (abbrIdx != -1) {
					annotationSpinner.setSelection(abbrIdx);
				}
				int posIdx = indexOfSymbol(nag, this, ArrayIds.positionalSymbols);
				if (posIdx != -1) {
					positionSpinner.setSelection(posIdx);
				}
			}
		}
	}

	@Override
	public void onLoadFinished() {
		Log.d("AnnotationEditor", "onPreNotationClicked");
	}

	public void applyChanges(View v) {
		// hide soft keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard using the token of the clicked view before saving, so the refreshed
		// notation is not covered.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		saveComments();
		GameHelper.buildNotationWithFlag(this, false);
		annotationText.setText(GameHelper.getCurrentNotation());
	}

	@Override
	public void onBackPressed() {
		// Comments are saved before the result is set, and super is not called, so finish is the
		// only way this activity closes on back.
		saveComments();
		Intent i = new Intent();
		i.putExtra("last_node", lastNode);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		setContentView(LayoutIds.annotationEditor);
		Intent startIntent = getIntent();
		lastNode = startIntent.getIntExtra("last_node", -1);
		annotationText = (TextView) findViewById(ViewIds.notationText);
		GameHelper.buildNotationWithFlag(this, false);
		annotationText.setText(GameHelper.getCurrentNotation());
		annotationText.setText(GameHelper.notationBuilder);
		annotationText.setFocusable(false);
		// LinkMovementMethod lets clickable spans in the notation text respond to taps, while the
		// view itself stays unfocusable.
		annotationText.setMovementMethod(LinkMovementMethod.getInstance());
		// item selection listeners for the spinners of both symbol arrays
		annotationSpinner = (Spinner) findViewById(ViewIds.annotationSpinner);
		annotationSpinner.setOnItemSelectedListener(this);
		positionSpinner = (Spinner) findViewById(ViewIds.positionSpinner);
		positionSpinner.setOnItemSelectedListener(this);
		postMoveComment = (EditText) findViewById(ViewIds.postMoveComment);
		preMoveComment = (EditText) findViewById(ViewIds.preMoveComment);
		// refreshFields reads the shared game, so with no game the screen closes and shows a
		// message instead.
		if (GameHelper.currentGame != null) {
			Log.d("AnnotationEditor", "premove comment " + GameHelper.currentGame.getPreComment());
			refreshFields();
		} else {
			finish();
			Toast.makeText(this, StringIds.noGame, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(StringIds.annotationEditorMenu, menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Any spinner other than annotationSpinner is treated as the positional one.
		if (parent.getId() == ViewIds.annotationSpinner) {
			Log.d("AnnotationEditor", "regular annotation symbols");
			// the first selection event is ignored
			if (++annotationSelections > 1) {
				onAnnotationSelected(parent, view, position, id, ArrayIds.annotationSymbols);
			}
		} else {
			Log.d("AnnotationEditor", "positional symbols");
			if (++positionSelections > 1) {
				onAnnotationSelected(parent, view, position, id, ArrayIds.positionalSymbols);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == ViewIds.stripAnnotations) {
			// strip all annotation
			clearFields();
			galtetix.game.Game oldGame = GameHelper.currentGame;
			GameHelper.currentGame = GameHelper.stripAnnotations(this, oldGame);
			Log.d("AnnotationEditor", "game after removing annotations " + GameHelper.gameToPgn(oldGame));
			GameHelper.buildNotationWithFlag(this, false);
			annotationText.setText(GameHelper.getCurrentNotation());
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes both comment fields to the current node and needs currentGame to be non-null. An
	 * empty post field removes the post comment, while an empty pre field stores an empty pre
	 * comment instead of removing it.
	 */
	public void saveComments() {
		Editable post = postMoveComment.getText();
		galtetix.game.Game game = GameHelper.currentGame;
		if (!TextUtils.isEmpty(post)) {
			Log.d("AnnotationEditor", "adding postmove comment " + post.toString() + " at node " + GameHelper.currentGame.getCurrentNodeIndex());
			game.setPostComment(post.toString());
		} else {
			Log.d("AnnotationEditor", "removing post comment");
			game.removePostComment();
		}
		Editable pre = preMoveComment.getText();
		if (!TextUtils.isEmpty(pre)) {
			Log.d("AnnotationEditor", "adding preMoveComment comment " + pre.toString() + " at node " + game.getCurrentNodeIndex());
			game.setPreComment(pre.toString());
		} else {
			Log.d("AnnotationEditor", "removing pre comment");
			game.setPreComment("");
		}
		game.getModel().getMoveModel().printTree(System.out);
	}
}
