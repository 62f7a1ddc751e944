/*
 * Runs a single chess puzzle screen. It takes a PuzzleVO from the launching intent, or a built-in
 * sample, and hands it to a PuzzleController that drives the board and reports back through the
 * PuzzleCallbacks methods. Each mistake hides one of three icons and shows a toast. Solving
 * reveals the content panel with its view, share and analyze buttons and widens the progress strip
 * by animation. The fields status, failCount, startTime and lastMoveTime collect outcome data that
 * onStop logs once per activity instance.
 */
package com.dorvinex.common.puzzles;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.ColorIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.BoardController;
import com.dorvinex.common.ui.ParentBoardActivity;
import com.dorvinex.common.util.BoardShareUtil;
import com.dorvinex.common.views.BoardDecorationView;
import com.dorvinex.common.views.NewBaseBoardView;

public class PuzzleOfTheDayActivity extends ParentBoardActivity implements PuzzleCallbacks,
    View.OnClickListener {

  /**
   * Outcome reported by onStop: 0 while unsolved, 1 once solved, -1 after a mistake (a later solve
   * sets it back to 1).
   */
  private int status;
  private int failCount;
  /**
   * Timestamps in milliseconds; onStop reports their difference in whole seconds as the puzzle
   * duration.
   */
  private long startTime;
  private long lastMoveTime;
  /**
   * Ensures the statistics bundle is logged at most once, even if onStop runs again after a
   * restart.
   */
  private boolean statsSent;
  private PuzzleVO puzzle;
  /**
   * Created in onCreate after the board view exists, because its constructor already calls
   * setBoardFlipped and refreshBoard.
   */
  private PuzzleController controller4;
  private NewBaseBoardView boardView;
  private int boardColor;
  private TextView descriptionView;
  private LinearLayout progressLayout;
  private View contentPanel;
  private ImageButton viewButton;
  private ImageButton shareButton;
  private ImageButton analyzeButton;
  private View loadingView;
  private ImageView mistakeIcon1;
  private ImageView mistakeIcon2;
  private ImageView mistakeIcon3;
  private SoundPool soundPool;
  private AudioManager audioManager;
  private int moveSoundId;

  /**
   * Builds, shows and returns the dialog that offers the analysis app. Both buttons remove dialog
   * id 6, the id that onCreateDialog maps to this dialog, so it is rebuilt fresh next time. The
   * positive button opens the store entry with the given campaign tag and uses request code 13.
   */
  public static AlertDialog createAnalysisDialog(final AppCompatActivity activity,
      final String campaign) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getString(StringIds.TITLE));
    builder.setMessage(StringIds.MESSAGE)
        .setCancelable(true)
        .setNegativeButton(activity.getString(StringIds.CLOSE_BUTTON),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                activity.removeDialog(6);
              }
            }
        )
        .setPositiveButton(activity.getString(StringIds.ANALYSIS_BUTTON),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri campaignUrl = AppHelpers.getMarketUri("com.dorvinex.analysis", activity.getPackageName(), campaign);
                intent.setData(campaignUrl);
                activity.startActivityForResult(intent, 13);
                activity.removeDialog(6);
              }
            }
        );
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    return alertDialog;
  }

  /**
   * Fallback puzzle used when the launching intent carries no PuzzleVO; it has no gameLink, so
   * shared text carries no link.
   */
  private PuzzleVO createSamplePuzzle() {
    PuzzleVO vo = new PuzzleVO();
    vo.puzzleId = "moreno-vidal-vs-krause-2nd-san-cristobal-8-sep-2019";
    vo.fen = "r1b2rk1/3n1ppp/pq2p3/1pb1B3/3N4/3B1Q2/PPP2PPP/3RR1K1 w - - 0 18";
    vo.gameInfo = "White to play and win";
    vo.notation = "18. Bxh7+ Kxh7 19. Qh5+ Kg8 20. Bxg7 f6 21. Qg6 Rf7 22. Bh6+ Kh8 23. Qxf7 1-0";
    vo.title = "Moreno Vidal vs Krause, 2nd San Cristobal, 8-Sep-2019";

    return vo;
  }

  /**
   * Plays only in normal ringer mode, so silent and vibrate settings mute it; plays at full volume
   * on both channels, with no loop and at normal rate.
   */
  private void playSound(int moveSoundId) {
    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
      soundPool.play(moveSoundId, 1, 1, 0, 0, 1);
    }
  }

  private void analyzeGame() {
    // Any exception while opening the board shows dialog 6, which offers the store page for
    // com.dorvinex.analysis.
    try {
      AppHelpers.openBoardActivity(this, puzzle.fen, boardView.isFlipped(), boardColor);
    } catch (Exception e) {
      showDialog(6);
    }
  }

  private void sharePuzzle() {
    String message = PuzzleTextBuilder.buildShareText(this, this.puzzle);
    BoardShareUtil.shareBoardImage(this, message, puzzle.fen, boardView, "chess_puzzle.png");
  }

  private void trackEvent(String label) {
    AppHelpers.logFirebaseBundle(this, "POTD",
        new String[]{label},
        new Object[]{puzzle.puzzleId});
  }

  /**
   * If no activity can open the game link, falls back to opening it as a plain URI when it is not
   * empty.
   */
  private void viewGame() {
    AppHelpers.printLine("POTDA vG " + puzzle);
    try {
      AppHelpers.openOnlineGame(this, puzzle.gameLink);
    } catch (ActivityNotFoundException e) {
      AppHelpers.openUriIfNotEmpty(this, puzzle.gameLink);
    }
  }

  @Override
  public void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  @Override
  protected BoardController createController() {
    return controller;
  }

  @Override
  protected BoardDecorationView getBoardView() {
    return boardView;
  }

  @Override
  public void setBoardFlipped(boolean flipped) {
    boardView.setFlipped(flipped);
    boardView.invalidate();
  }

  /**
   * Called after the user completes a move: the controller checks the move 500 ms later, while the
   * square selection is cleared now.
   */
  @Override
  protected void onMoveCompleted() {
    controller4.handleUserMove();
    boardView.setSelectedSquare(-1, -1);
  }

  /**
   * Hides the first min(3, count) mistake icons, e.g. count 2 hides icons 1 and 2; from the third
   * mistake on, the progress strip is also animated.
   */
  @Override
  public void updateMistakes(int count) {
    ImageView[] icons = new ImageView[]{mistakeIcon1, mistakeIcon2, mistakeIcon3};
    if (count > 2) {
      animateProgressLayout();
    }
    int hideCount = Math.min(3, count);
    for (int i = 0; i < hideCount; i++) {
      icons[i].setVisibility(View.GONE);
    }
  }

  @Override
  public void onSolved() {
    contentPanel.setVisibility(View.VISIBLE);
    progressLayout.setVisibility(View.VISIBLE);
    descriptionView.setVisibility(View.GONE);
    animateProgressLayout();
    playSound(moveSoundId);
    // Recorded as solved; lastMoveTime fixes the end of the duration that onStop reports.
    status = 1;
    lastMoveTime = System.currentTimeMillis();
    showMessage(this, getString(StringIds.SOLVED_MESSAGE));
  }

  /**
   * Touches reach the board only on the puzzle side's turn and before the puzzle finishes, as the
   * controller decides.
   */
  @Override
  protected boolean canHandleTouch() {
    return controller4.isPlayerTurn();
  }

  /**
   * Animates the progress strip's width over 500 ms, from its measured width to six times the
   * share button's width, and sets the layout params on every frame.
   */
  void animateProgressLayout() {
    ValueAnimator anim = ValueAnimator
        .ofInt(progressLayout.getMeasuredWidth(), shareButton.getWidth() * 6);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(final ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = progressLayout.getLayoutParams();
        layoutParams.width = val;
        progressLayout.setLayoutParams(layoutParams);
      }
    });
    anim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(final Animator animation) {

      }

      @Override
      public void onAnimationEnd(final Animator animation) {

      }

      @Override
      public void onAnimationCancel(final Animator animation) {

      }

      @Override
      public void onAnimationRepeat(final Animator animation) {

      }
    });
    anim.setDuration(500);
    anim.start();
  }

  /**
   * The controller passes true while fewer than three mistakes have been made, which selects the
   * retry message, and false on the third, which selects the final message; either way the outcome
   * is marked -1 and the fail count rises.
   */
  @Override
  public void onMoveResult(boolean rejected) {
    int stringId = rejected ? StringIds.MISTAKE_RETRY_MESSAGE : StringIds.MISTAKE_FINAL_MESSAGE;
    Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
    status = -1;
    lastMoveTime = System.currentTimeMillis();
    failCount++;
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == ViewIds.VIEW_BUTTON) {
      viewGame();
      trackEvent("view");
    } else if (id == ViewIds.SHARE_BUTTON) {
      sharePuzzle();
      trackEvent("share");
    } else if (id == ViewIds.ANALYZE_BUTTON) {
      analyzeGame();
      trackEvent("analyze");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.PUZZLE_LAYOUT);
    // The board controller must exist before PuzzleController is built, since that constructor
    // stores the loaded game in it.
    controller = BoardController.getInstance2(this, false);
    startTime = System.currentTimeMillis();
    puzzle = getIntent().getParcelableExtra("key_pz_vo");
    if (puzzle == null) {
      puzzle = createSamplePuzzle();
    }
    boardView = findViewById(ViewIds.BOARD_VIEW);
    boardView.interactive = true;
    attachAccessibilityHelper(boardView);
    boardColor = getIntent().getIntExtra("key_bo_co", 0);
    boardView.setColor(boardColor);
    controller4 = new PuzzleController(this, puzzle, controller);
    TextView titleView = findViewById(ViewIds.TITLE_VIEW);
    titleView.setText(puzzle.title);
    descriptionView = findViewById(ViewIds.DESCRIPTION_VIEW);
    descriptionView.setText(puzzle.gameInfo);
    contentPanel = findViewById(ViewIds.CONTENT_PANEL);
    progressLayout = findViewById(ViewIds.PROGRESS_LAYOUT);
    viewButton = findViewById(ViewIds.VIEW_BUTTON);
    shareButton = findViewById(ViewIds.SHARE_BUTTON);
    analyzeButton = findViewById(ViewIds.ANALYZE_BUTTON);
    loadingView = findViewById(ViewIds.LOADING_VIEW);
    mistakeIcon1 = findViewById(ViewIds.MISTAKE_ICON_1);
    mistakeIcon2 = findViewById(ViewIds.MISTAKE_ICON_2);
    mistakeIcon3 = findViewById(ViewIds.MISTAKE_ICON_3);
    // Allows up to five simultaneous streams on the music stream; the loaded id is what playSound
    // receives on solve.
    soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    moveSoundId = soundPool.load(this, ColorIds.colorLight, 1);
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    viewButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    analyzeButton.setOnClickListener(this);
    status = 0;
    AppHelpers.logScreen(this, "POTD", "PuzzleGameActivity");
    AppHelpers.printLine("POTDA oC " + puzzle);
  }

  /**
   * Only id 6 yields a dialog; any other id returns null. The string dlgPuzz is passed as the
   * store campaign tag.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    String source = "dlgPuzz";
    switch (id) {
      case 6:
        dialog = createAnalysisDialog(this, source);
        break;
    }
    return dialog;
  }

  @Override
  public void refreshBoard(final byte[] board) {
    super.refreshBoard2();
  }

  @Override
  protected void onDestroy() {
    // Frees the sound pool's native resources before the activity is torn down.
    soundPool.release();
    super.onDestroy();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (!statsSent) {
      // When no move outcome was recorded, the stop time ends the measured duration; e.g. a start
      // at 10,000 ms and a stop at 75,500 ms logs 65 seconds.
      if (lastMoveTime == 0) {
        lastMoveTime = System.currentTimeMillis();
      }
      int duration = (int) ((lastMoveTime - startTime) / 1000);
      AppHelpers.logFirebaseBundle(this, "POTD",
          new String[]{"id", "duration", "fail_cnt", "status", "fen"},
          new Object[]{puzzle.puzzleId, duration, failCount, status, puzzle.fen});
      statsSent = true;
    }
  }
}
