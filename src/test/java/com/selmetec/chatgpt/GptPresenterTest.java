/*
 * Exercises GptPresenter without any UI: its listener ignores every callback, and its prompts come
 * from a JSON array loaded before the query. sendQuery picks the prompt by its key. The test then
 * polls textualanalysis/game7/ann, reading each child as a GptMessageToPush, until one is stored.
 * The expected message shows how the prompt was filled: the first %s takes the player's colour
 * from isUserWhite, and the second takes the moves with each one prefixed by its move number.
 */
package com.selmetec.chatgpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import localservers.LocalServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A coach question on a finished game: the presenter builds the prompt from the chosen question
 * and the game's moves, asks the coach stand-in and stores its answer in the game's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class GptPresenterTest {

    @Test
    public void storesTheCoachsAnswerToAQuestionOnTheGame() throws Exception {
        LocalServers.start();
        GameOverPojo gameOver = new GameOverPojo();
        gameOver.challengeId = "game7";
        gameOver.isUserWhite = true;
        // Every callback is empty; only what reaches the database is checked.
        ChatGptResultListener view = new ChatGptResultListener() {
            @Override
            public void onCleared() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onAnswer(String question, String answer) {
            }

            @Override
            public void onHistoryLoaded(List<ChatGptMessage> history) {
            }
        };
        GptPresenter presenter = new GptPresenter(view, RuntimeEnvironment.getApplication(), gameOver, "ann");
        // Each entry maps a key to a prompt with two %s slots and to the question shown to the
        // user.
        presenter.loadPrompts("[{\"key\":\"mistakes\",\"prompt\":\"Playing %s I made these moves %s and want to know: which were my mistakes?\","
                + "\"userquetion\":\"What were my mistakes?\"}]");
        // The PGN carries tag pairs before the moves, and none of their text appears in the
        // expected prompt.
        presenter.sendQuery("mistakes", "[White \"Ann\"]\n[Black \"Bob\"]\n\n1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0\n");

        final List<GptMessageToPush> stored = new ArrayList<>();
        // Each round sleeps 25 ms, idles so queued work runs, registers a fresh single-value read,
        // and idles again so its callback fires. It runs for up to 200 rounds (about 5 s) and
        // stops as soon as a child has been read.
        for (int i = 0; i < 200 && stored.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            FirebaseDatabase.getInstance().getReference("textualanalysis/game7/ann")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            for (DataSnapshot child : snapshot.getChildren()) {
                                stored.add(child.getValue(GptMessageToPush.class));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, stored.size());
        // The stored question is the prompt key, not the question text shown to the user.
        assertEquals("mistakes", stored.get(0).getQuetion());
        assertEquals(1, stored.get(0).getType());
        // Seven half-moves are counted: e4, e5, Qh5, Nc6, Bc4, Nf6 and Qxf7#. The 1-0 result stays
        // in the moves text but is not counted as a move.
        assertEquals("About \"Playing White I made these moves 1. e4 1. e5 2. Qh5 2. Nc6 3. Bc4 3. Nf6 4. Qxf7# 1-0"
                + " and want to know: which were my mistakes?\": the game has 7 moves, the last one Qxf7#.",
                stored.get(0).getMessage());
    }
}
