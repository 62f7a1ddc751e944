/*
 * Hosts a test screen that adds the store fragment into content_main as soon as it is created.
 * Button clicks are routed by each view's tag string to helpers that open the engine-level dialog
 * or add a game-over fragment. Of the live-session chat and challenge-auth callbacks it
 * implements, only onLoggedIn acts: it sends a chat message through the singleton live manager's
 * connection.
 */
package com.dorvinex.chessapp.test;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvolio.live.client.chat.ChatMessage;
import com.dorvolio.live.client.chat.ChatRoom;
import com.dorvolio.live.common.chat.ChatId;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.ui.EngineLevelFragment;
import com.dorvinex.chessapp.ui.aftergame.GameOverFragment;
import com.selmetec.chess.R;
import com.selmetec.chesscom.live.ChessComLiveManager;
import com.selmetec.chesscom.live.LiveSessionManager;
import com.selmetec.store.StoreFragment;

public class TestActivity extends AppCompatActivity implements View.OnClickListener, LiveSessionManager.ChatCallback,
        ChessComLiveManager.ChallengeAuthListener {

    private static final String[] titles = new String[] { "Game Over Screen", "Game Overlay", "Board Fragment", "Engine Level" };
    private static final String TAG = TestActivity.class.getSimpleName();

    void showStoreFragment() {
        StoreFragment fragment = StoreFragment.newInstance();
        // The fragment is added, not replaced, under the tag "store", so it can be found later by
        // that tag.
        getSupportFragmentManager().beginTransaction().add(R.id.content_main, fragment, "store").commit();
    }

    @Override
    public void onError2(String s) {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_test);
        showStoreFragment();
    }

    @Override
    public void onClick(View view) {
        // Each clickable view must carry a String tag. A non-String tag throws ClassCastException,
        // and a null tag makes the string switch throw NullPointerException. Unknown tags fall
        // through to default and do nothing.
        String tag = (String) view.getTag();
        switch (tag) {
            case "Engine Level":
                showEngineLevelDialog();
                break;
            case "Game Overlay":
                showGameOverlay();
                break;
            case "Game Over Screen":
                showGameOverFragment();
                break;
            case "Board Fragment":
                showBoardFragment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showBoardFragment() {
    }

    private void showEngineLevelDialog() {
        // The dialog gets 1 as its starting level, which it stores under "lastlevel".
        EngineLevelFragment.newInstance(1).show(getSupportFragmentManager(), "dialog fragment");
    }

    private void showGameOverFragment() {
        GameOverPojo gameOverPojo = createGameOverPojo();
        GameOverFragment gameOverFragment = GameOverFragment.newInstance(null, null, null, null);
        getSupportFragmentManager().beginTransaction().add(R.id.content_main, gameOverFragment, "gameoverfrag").commit();
    }

    private void showGameOverlay() {
    }

    /**
     * Builds a sample result: the standard starting position as FEN, a PGN holding only
     * placeholder headers with result "*", and lastPly 1.
     */
    private GameOverPojo createGameOverPojo() {
        GameOverPojo gameOverPojo = new GameOverPojo();
        gameOverPojo.fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        gameOverPojo.lastPly = 1;
        gameOverPojo.challengeId = "chalID";
        gameOverPojo.mode = 7;
        gameOverPojo.pgn = "[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[Result \"*\"]\n\n*\n";
        gameOverPojo.userResult = 99;
        return gameOverPojo;
    }

    @Override
    public void onChatMessage2(ChatRoom chat, ChatMessage message) {

    }

    @Override
    public void onRatingUpdated(String s) {

    }

    @Override
    public void onLoggedIn() {
        // Sent only after login completes, to the player chat with id 123, built with the Player
        // prefix.
        ChessComLiveManager.getInstance(this).connection.sendChatMessage(new ChatId(com.dorvolio.live.common.chat.ChatPrefix.Player, 123L), "hellosdf");
    }

}
