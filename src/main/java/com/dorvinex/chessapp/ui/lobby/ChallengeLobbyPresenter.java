/*
 * Drives the lobby screen: it merges direct challenges from the chessmove ChallengeManager2 lobby
 * with open challenges from ChallengeRepository, splits off the current player's own challenges,
 * and reports each group to LobbyView. The constructor loads the player and creates the
 * repository, and registerListeners must then run before any list callback arrives;
 * unregisterListeners undoes it. Accepting runs acceptChallenge, then confirmChallenge, then
 * markChallengeAccepted, which writes the accepted challenge to the challenges node and, once that
 * succeeds, publishChallenge writes it to both players' active nodes. Two different classes are
 * named ChallengeManager2: the imported one from com.selmetec.challenge, and the one from
 * com.selmetec.chessmove, which is always written with its full package.
 */
package com.dorvinex.chessapp.ui.lobby;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.util.AppConstants;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Challenge;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.ble.message.ErrorLog2;
import com.selmetec.challenge.ChallengeListener;
import com.selmetec.challenge.ChallengeManager2;
import com.selmetec.chessmove.endpoint.StartChallengeTask;
import com.selmetec.online.OnlinePlayerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChallengeLobbyPresenter implements
        OpenChallengesAdapter.ChallengeActionListener,
        ChallengeRepository.ChallengesListener,
        OnlinePlayerListener, ChallengeListener, com.selmetec.chessmove.ChallengeManager2.ChallengeListener {

    /**
     * Callbacks from the presenter to the lobby screen.
     */
    public interface LobbyView {

        /**
         * Players data loaded
         */
        void onPlayersLoaded(List<Player> players);

        /**
         * No direct or open challenges to show
         */
        void onChallengesEmpty();



        /**
         * Direct and open challenges with their keys
         */
        void showChallengeLists(List<Challenge> players,List<String> keyslist);

        /**
         * Challenges created by the current player
         */
        void onChallengesLoaded(List<Challenge> challenges);

        /**
         * An accepted open challenge is ready to start
         */
        void onChallengeReady(Challenge challenge);

        /**
         * Accept requested while a supported board is in use
         */
        void onChallengeAcceptWithDevice(Challenge challenge,String node);

        /**
         * Own challenge is open, no opponent yet
         */
        void onChallengeOpened(Challenge challenge);

        /**
         * The current player has no own challenges
         */
        void onNoChallengesAvailable();

    }

    // ---------------------------------------------------------------------
    // INTERNAL STATE
    // ---------------------------------------------------------------------

    // Own challenges taken from the latest open challenge list
    private List<Challenge> pendingChallenges;

    // Open challenges
    private List<Challenge> openChallenges = new ArrayList<>();


    // Direct challenges
    private List<Challenge> directChallenges = new ArrayList<>();

    // Open challenge ids
    private List<String> openChallengeIds = new ArrayList<>();

    // Direct challenge ids
    private List<String> directChallengeIds = new ArrayList<>();

    // ---------------------------------------------------------------------
    // DEPENDENCIES
    // ---------------------------------------------------------------------

    private final Context appContext;
    /**
     * Used only as a non-null check before ready challenges are reported to the view.
     */
    private final AppCompatActivity activity; // Activity reference (for UI lifecycle checks)
    private final LobbyView view;
    private Player currentPlayer; // Logged-in player

    /**
     * Set by initChallengeManager during construction, so every method that uses it can run once
     * the presenter exists.
     */
    private ChallengeRepository challengeManager;
    // the player's active challenges are heard once he made an open challenge (ChallengeManager2 keeps one listener, the ongoing page's until then)
    private boolean listeningToActive;

    // ---------------------------------------------------------------------
    // CONSTRUCTOR
    // ---------------------------------------------------------------------

    public ChallengeLobbyPresenter(
            Context ctx,
            AppCompatActivity activity,
            LobbyView view) {
        this.appContext = ctx;
        this.activity = activity;
        this.view = view;


        // Must be set before any list callback, since onChallengesLoaded and extractOwnChallenges
        // compare each challenge's P1 id against this player's id.
        this.currentPlayer = ChessAppUtils.loadPlayer(ctx);
        onStart();


        initChallengeManager();
    }


    /**
     * Writes the challenge under playersPath/{playerId}/active/{challengeId}; the write's result
     * is not observed.
     */
    private void writeChallengeToActiveNode(
            Player player,
            Challenge challenge
    ) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        String challengePushKey = challenge.getChallengeId();
        DatabaseReference node = ref
                .child(AppConstants.playersPath)
                .child(player.getPlayerId())
                .child("active")
                .child(challengePushKey);

        node.setValue(challenge);

    }

    private void publishChallenge(Challenge challenge) {

        // The challenge's P2 must be non-null, because its id picks the first node written.
        logDebug(" set challenge in active node = " + challenge.getChallengeId());
        DatabaseReference ref =
                FirebaseDatabase.getInstance().getReference();

        String challengePushKey = challenge.getChallengeId();
        Player p2 = challenge.getP2();

        Player localPlayer = challenge.getP1();

        // Write the challenge to the active node of both players, then to the challenges node
        ref.child(AppConstants.playersPath)
                .child(p2.getPlayerId())
                .child("active")
                .child(challengePushKey)
                .setValue(challenge);
        ref.child(AppConstants.playersPath)
                .child(localPlayer.getPlayerId())
                .child("active")
                .child(challengePushKey)
                .setValue(challenge);
        // Only this write reports failure, and the logged event name depends on the subtype: 0
        // gives a create error, 1 an open-accept error and 2 a random-create error. Any other
        // subtype logs nothing. When called from markChallengeAccepted the subtype has just been
        // set to 1.
        ref.child(AppConstants.challengesPath)
                .child(challengePushKey).setValue(challenge).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (challenge.getChallengeSubType().intValue() == 0) {
                            ChessAppUtils.logDisappointment(appContext, "err_challenge_create", e.getMessage());
                        } else if (challenge.getChallengeSubType().intValue() == 1) {
                            ChessAppUtils.logDisappointment(appContext, "err_open_challenge_accept", e.getMessage());
                        } else if (challenge.getChallengeSubType().intValue() == 2){
                            ChessAppUtils.logDisappointment(appContext, "err_rand_challenge_create", e.getMessage());
                        }
                    }
                });

    }

    /**
     * Direct challenges come first and open ones after, and the ids are joined in the same order.
     * Index i of both lists therefore names the same challenge, as long as each source list is
     * aligned with its own keys. For example, 2 direct and 3 open challenges give 5 rows, and keys
     * 0 and 1 belong to the direct ones.
     */
    private void dispatchChallengeLists() {
        List<Challenge> tempChallenges = new ArrayList<>();
        List<String> tempChallengescal = new ArrayList<>();
        tempChallenges.addAll(directChallenges);
        tempChallenges.addAll(openChallenges);

        tempChallengescal.addAll(directChallengeIds);
        tempChallengescal.addAll(openChallengeIds);
        if (tempChallenges.size() > 0) {
            view.showChallengeLists(tempChallenges,tempChallengescal);
        } else {
            view.onChallengesEmpty();
        }
    }




    /**
     * pendingChallenges always takes the latest list, including an empty or null one, and
     * onLobbyUpdated replays it.
     */
    private void handleChallengeList(List<Challenge> challenges) {
        // A non-empty list raises the active-challenge flag on the com.selmetec.challenge
        // ChallengeManager2, and anything else clears it.
        if (challenges != null && challenges.size() > 0) {
            ChallengeManager2.getInstance().setActiveChallengeFlag(true);
            pendingChallenges = challenges;
            view.onChallengesLoaded(challenges);
        } else {

            ChallengeManager2.getInstance().setActiveChallengeFlag(false);
            pendingChallenges = challenges;
            view.onNoChallengesAvailable();
        }
    }

    /**
     * The own challenges are removed from the list passed in, so afterwards that list holds only
     * other players' challenges. For example, [mine, mine, other] returns two challenges and
     * leaves [other]. A null input returns null, which handleChallengeList treats as having no
     * challenges.
     */
    private List<Challenge> extractOwnChallenges(
            List<Challenge> challenges
    ) {
        if (challenges == null) return null;
        List<Challenge> myChallenges = new ArrayList<>();
        // Separate logged-in player’s own challenge
        for (int i = 0; i < challenges.size(); i++) {
            Challenge challenge = challenges.get(i);
            if (challenge.getP1().getPlayerId().equals(currentPlayer.getPlayerId())) {
                myChallenges.add(challenges.remove(i));
                // Removing shifts the next element down to index i, and stepping back keeps it
                // from being skipped.
                i--;
            }
        }
        return myChallenges;
    }


    private void notifyReadyChallenges(List<Challenge> challenges) {
        // Accepted open challenges are handed to the view
        for (int i = 0; i < challenges.size(); i++) {
            Challenge c = challenges.get(i);
            // Status 2 with subtype 1 is exactly what markChallengeAccepted writes when accepting
            // an open challenge.
            if (activity != null && c.getGameState().getStatus().intValue() == 2 && c.getChallengeSubType() != null && c.getChallengeSubType().intValue() == 1) {
                view.onChallengeReady(c);
            }
        }
    }

    // ---------------------------------------------------------------------
    // LISTENER CALLBACKS
    // ---------------------------------------------------------------------

    @Override
    public void onPlayersUpdated(List<Player> players) {
        view.onPlayersLoaded(players);


    }

    @Override
    public void onActiveChallengesChanged(List<Challenge> activeChallenges) {
        // An empty list is ignored.
        if (activeChallenges.size() > 0) {
            Challenge challenge = activeChallenges.get(0);
            // Only the first challenge is tested. If its P2 carries the no-challenge user type,
            // the player's own challenge is still waiting for an opponent; otherwise every
            // challenge in the list is checked for readiness.
            if (challenge != null && Objects.equals(challenge.getP2().getUserType(), AppConstants.noChallengeValue)) {
                view.onChallengeOpened(challenge);
            } else {
                notifyReadyChallenges(activeChallenges);
            }
        }
    }

    @Override
    public void onPendingChallengesChanged(List<Challenge> pendingChallenges) {

    }

    @Override
    public void onStatusChanged(Integer status) {

    }

    @Override
    public void onError(String message) {

    }

    /**
     * Open challenges with their keys
     */
    @Override
    public void onChallengesLoaded(List<Challenge> newChallenges, List<String> keys) {




        // Stays empty when no open challenges arrive, so handleChallengeList then reports that the
        // player has none.
        List<Challenge> myChallenges = new ArrayList<>();
        if (newChallenges != null && newChallenges.size() > 0) {
            // Keys of own challenges are dropped so the keys stay aligned with the open challenges.
            List<String> openKeys = new ArrayList<>();
            // Keys must be picked before extractOwnChallenges removes items, because removing
            // shifts the indices. For example, challenges [A (mine), B, C] with keys [k0, k1, k2]
            // give openKeys [k1, k2] and leave newChallenges as [B, C].
            for (int i = 0; i < newChallenges.size(); i++) {
                if (!newChallenges.get(i).getP1().getPlayerId().equals(currentPlayer.getPlayerId())) {
                    openKeys.add(keys.get(i));
                }
            }
            myChallenges = extractOwnChallenges(newChallenges);


            // Holds the same list object that extractOwnChallenges just pruned, so it contains
            // only other players' challenges.
            openChallenges = newChallenges;
            openChallengeIds = openKeys;
        } else {
            // The lists are cleared in place instead of replaced, and the flag is cleared here as
            // handleChallengeList will also do with the empty list.
            openChallenges.clear();
            openChallengeIds.clear();
            ChallengeManager2.getInstance().setActiveChallengeFlag(false);
        }
        handleChallengeList(myChallenges);

        // Show direct and open challenge lists
        dispatchChallengeLists();
    }



    @Override
    public void onLobbyUpdated(List<Challenge> newChallenges, List<String> keys) {

        // The direct lists are replaced whole, and their keys are expected to line up with the
        // challenges index by index.
        directChallenges  = newChallenges;

        directChallengeIds = keys;
        // Replays the own challenges from the last open list so the view gets them again with each
        // lobby update. Before any open list has arrived the value is null and is reported as no
        // challenges.
        handleChallengeList(pendingChallenges);
        // Show direct and open challenge lists
        dispatchChallengeLists();

    }

    // ---------------------------------------------------------------------
    // UI CALLBACK FROM ADAPTER
    // ---------------------------------------------------------------------

    /**
     * User clicked "Accept" for a challenge
     */
    @Override
    public void onAcceptChallenge(
            Challenge challenge,String node
    ) {
        // ---------------- SELMETEC BOARD CHECK ----------------
        if (BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult)) {
            // When the last BLE scan result is a supported board, the view takes over the accept
            // and passes a board node along. Otherwise the challenge is accepted straight away
            // with the node given.
            view.onChallengeAcceptWithDevice(
                    challenge,node
            );
        } else {
            // Normal accept flow
            acceptChallenge(challenge,node);
        }

    }

    /**
     * User clicked "Cancel" on own challenge
     */
    @Override
    public void onCancelChallenge(String challengeKey) {
        // Deletes the challenge by its key through the repository.
        challengeManager.deleteChallenge(challengeKey,appContext);
    }

    @Override
    public void onChallengeAccepted(
            Challenge challenge,
            Player player
    ) {

        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queueing it
        // behind them on the default serial executor.
        new StartChallengeTask(challenge, appContext)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Writes only to the current player's active node, not to the opponent's.
        writeChallengeToActiveNode(currentPlayer, challenge);
    }

    // ---------------------------------------------------------------------
    // INTERNAL LOGIC
    // ---------------------------------------------------------------------

    /**
     * Main accept logic
     */
    void acceptChallenge(
            Challenge challenge,
            String boardId
    ) {
        // Type 12 is accepted through the chessmove ChallengeManager2 with the board id; every other
        // type is confirmed at once here.
        if (challenge.getChallengeType().intValue() == 12) {
            // The node received from onAcceptChallenge or the view is passed on here as the board
            // id.
            com.selmetec.chessmove.ChallengeManager2.getInstance().joinChallenge(boardId, challenge.getChallengeId(), currentPlayer, appContext);
        } else {

            // The accept is logged before the challenge is confirmed.
            OpenChallengeFragment.logOpenChallengeAction(appContext, challenge.getChallengeId(), "accept", challenge.getChallengeCreateDate());
            OpenChallengeFragment.logScreenEvent(appContext, "accept");
            // Confirm immediately
            confirmChallenge(challenge);
        }
    }

    /**
     * Marks challenge as accepted & writes to DB
     */
    void markChallengeAccepted(Challenge challenge) {

        // Points at challengesPath/{challengeId}, so the write replaces the whole stored
        // challenge.
        DatabaseReference ref =
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child(AppConstants.challengesPath)
                        .child(challenge.getChallengeId());

        // Status 2 and subtype 1 are the values notifyReadyChallenges looks for when it reports an
        // accepted open challenge as ready.
        challenge.getGameState().setStatus(2);
        challenge.setChallengeSubType(1);

        // The active nodes are written only after this write succeeds; on failure nothing more is
        // written and the error is logged.
        ref.setValue(challenge)
                .addOnSuccessListener(aVoid -> publishChallenge(challenge))
                .addOnFailureListener(e -> {
                    ChessAppUtils.logDisappointment(appContext, "err_open_challenge_accept", e.getMessage());
                });
    }

    // ---------------------------------------------------------------------
    // INITIALIZE CHALLENGE DATABASE
    // ---------------------------------------------------------------------
    public void initChallengeManager() {
        // Called by the constructor.
        challengeManager = new ChallengeRepository();
    }

    public void createChallenge(
            Player currentPlayer,
            int setCount,
            int time,
            int incrementMs,
            boolean randColor,
            boolean randomMatching) {
        // The time and increment are handed to buildChallenge exactly as received.
        logDebug("create chal bs tm = " + time + " incre = " + incrementMs);
        Challenge challenge =
                ChallengeRepository.buildChallenge(
                        appContext,
                        setCount,
                        time,
                        incrementMs,
                        randColor,
                        randomMatching
                );

        // Creating the challenge starts listening to the current player's active challenges, so
        // onActiveChallengesChanged can report it as opened or ready. The flag lets
        // unregisterListeners stop that listener only when it was started here.
        challengeManager.createChallenge(challenge,appContext);
        ChallengeManager2.getInstance().startListening(this.currentPlayer.getPlayerId(), appContext, this);
        listeningToActive = true;
    }

    public void confirmChallenge(Challenge challenge) {
        // The repository returns the accepted challenge, which is changed further here before it
        // is written.
        Challenge myChallenge = challengeManager.acceptChallenge(challenge,appContext);
        myChallenge.getGameState().setStatus(2);
        BleConnectionManager manager = BleConnectionManager.getInstance();
        // isWithSqf is 1 when a BLE GATT connection is up and 2 otherwise. The clock is marked
        // ready only if the challenge has one.
        if (manager != null && BleConnectionManager.getInstance().isGattConnected()) {
            myChallenge.getP2().setIsWithSqf(1);
        } else {
            myChallenge.getP2().setIsWithSqf(2);
        }
        if (myChallenge.getClock() != null) {
            myChallenge.getClock().setClockReady(1);
        }
        markChallengeAccepted(myChallenge);
    }

    public void registerListeners() {
        // The repository listens for the current player and calls back onChallengesLoaded with
        // open challenges and their keys.
        challengeManager.startListening(
                this,
                currentPlayer.getPlayerId()
        );
        // The listener is set before listenToLobby so that the first lobby result reaches
        // onLobbyUpdated.
        com.selmetec.chessmove.ChallengeManager2.getInstance().setListener(this);
        com.selmetec.chessmove.ChallengeManager2.getInstance().listenToLobby(appContext);
    }

    public void unregisterListeners() {
        // The active-challenge listener is stopped only if createChallenge started it, and the
        // flag is reset so it can be started again.
        challengeManager.stopListening();
        if (listeningToActive) {
            ChallengeManager2.getInstance().stopListening();
            listeningToActive = false;
        }
    }

    public void onStart() {

    }

    public void logDebug(String msg) {
        // Each message gets the "OPCP " prefix and is written to both ErrorLog2 and the app's
        // error log.
        String finalMsg = "OPCP " + msg;
        ErrorLog2.getInstance().logEntry(
                "A",
                "__",
               finalMsg
        );
        ChessAppUtils.logError(finalMsg);

    }


}
