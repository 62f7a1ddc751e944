/*
 * Each challenge operation runs off the caller's thread. Every public method wraps an action and
 * its arguments in a BackgroundTask and queues it on a single daemon-thread executor, so the call
 * returns at once and tasks run one at a time in submission order. The task switches on the
 * action, casts its arguments back to their types and calls the matching LichessClient method. An
 * IOException is printed and reported through the client's challenge listener. The constructor
 * installs that listener on the client, so server responses and failures both reach it.
 */
package com.selmetec.lichess.challenge;

import com.selmetec.lichess.LichessClient;
import com.selmetec.lichess.challenge.models.ChallengeRequest;
import com.selmetec.lichess.challenge.models.SeekRequest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ChallengeManagerImpl implements ChallengeManager {
    /**
     * With a single worker, tasks never overlap; a slow request delays every request queued after
     * it.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable aRunnable) {
            Thread thread = new Thread(aRunnable);
            // A daemon thread does not keep the JVM alive, so tasks still queued at exit are
            // dropped.
            thread.setDaemon(true);
            return thread;
        }
    });
    private final LichessClient mLcc;

    public ChallengeManagerImpl(LichessClient aLcs, IChallengeListener aChallengeListener) {
        mLcc = aLcs;
        mLcc.setChallengeListener(aChallengeListener);
    }


    @Override
    public void acceptChallenge(String aChallengeId) {
        executorService.execute(new BackgroundTask(LichessClient.ACTIONS.acceptChallenge, aChallengeId));
    }

    @Override
    public void createChallenge(String aPlayerName, ChallengeRequest aChallengeRequest) {
        executorService.execute(new BackgroundTask(LichessClient.ACTIONS.challengeUser, aPlayerName, aChallengeRequest));
    }

    @Override
    public void deleteChallenge(String aChallengeId) {
        executorService.execute(new BackgroundTask(LichessClient.ACTIONS.deleteChallenge, aChallengeId));
    }

    @Override
    public void rejectChallenge(String aChallengeId) {
        executorService.execute(new BackgroundTask(LichessClient.ACTIONS.rejectChallenge, aChallengeId));
    }

    @Override
    public void seekGame(boolean aRated, int aTimeLimit, int aIncrementSeconds, String aRatingRange) {
        SeekRequest request = new SeekRequest();
        request.setRated(aRated);
        request.setTime(aTimeLimit);
        request.setIncrement(aIncrementSeconds);
        // A null range is not passed on, so the request keeps whatever rating range SeekRequest
        // holds by default.
        if (aRatingRange != null) {
            request.setRatingRange(aRatingRange);
        }
        executorService.execute(new BackgroundTask(LichessClient.ACTIONS.createSeek, request));
    }

    class BackgroundTask implements Runnable {
        private final LichessClient.ACTIONS mAction;
        /**
         * Arguments are positional and must match the action: challengeUser expects a name then a
         * ChallengeRequest, createSeek a SeekRequest, and the rest a challenge id. A wrong type
         * raises ClassCastException, which the IOException handler does not catch.
         */
        private final Object[] mParams;

        public BackgroundTask(LichessClient.ACTIONS aAction, Object... aParams) {
            mAction = aAction;
            mParams = aParams;
        }

        @Override
        public void run() {
            try {
                switch (mAction) {
                    case challengeUser: {
                        String playerName = (String)mParams[0];
                        ChallengeRequest request = (ChallengeRequest)mParams[1];
                        getLichessClient(ChallengeManagerImpl.this).challengeUser(playerName, request);
                        break;
                    }

                    case acceptChallenge: {
                        String cid = (String)mParams[0];
                        getLichessClient(ChallengeManagerImpl.this).acceptChallenge(cid);
                        break;
                    }

                    case rejectChallenge: {
                        String cid = (String)mParams[0];
                        getLichessClient(ChallengeManagerImpl.this).rejectChallenge(cid);
                        break;
                    }

                    case deleteChallenge: {
                        String cid = (String)mParams[0];
                        // deleteChallenge is carried out by cancelChallenge on the client.
                        getLichessClient(ChallengeManagerImpl.this).cancelChallenge(cid);
                        break;
                    }

                    case createSeek: {
                        SeekRequest request = (SeekRequest)mParams[0];
                        getLichessClient(ChallengeManagerImpl.this).createSeek(request);
                        break;
                    }

                    // Any other action does nothing and reports nothing.
                    default:
                        break;
                }
            } catch (IOException e) {
                System.out.println(" ioexception = "+e);
                // Failure is only reported when a listener is registered; otherwise the console
                // print is the only trace.
                if (getLichessClient(ChallengeManagerImpl.this).getChallengeListener() != null) {
                    getLichessClient(ChallengeManagerImpl.this).getChallengeListener().onChallengeActionFailed(mAction);
                }
            }
        }
    }

    public enum ACTIONS {
        challengeUser,
        acceptChallenge,
        rejectChallenge,
        deleteChallenge,
        createSeek;
    }

    /**
     * Static accessor that the inner task uses to reach the enclosing manager's client.
     */
    static LichessClient getLichessClient(ChallengeManagerImpl manager) {
        return manager.mLcc;
    }
}
