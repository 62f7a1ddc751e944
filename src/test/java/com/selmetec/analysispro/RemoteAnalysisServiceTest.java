/*
 * Talks to RemoteAnalysisService over its raw binder, the way a client in another app would. call
 * writes the interface token and then each argument in order, transacts, rewinds the reply and
 * rethrows any exception written into it. The reply it returns sits after that header, ready for
 * typed reads. Code 1 is sent with a FEN, a number and "infinite". Code 2 is polled and read as a
 * string list. Code 4 is sent with no arguments when a test is done. The second test then checks
 * that the app's own analysis path still works after a remote analysis.
 */
package com.selmetec.analysispro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessapp.host.AppHost;
import com.dorvinex.common.controller.GameHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote analysis for another app: a client speaks the binder's protocol (descriptor, transaction
 * codes, fields) to have a position analysed and reads the engine's lines back.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAnalysisServiceTest {

    /**
     * The token is written first in every call; it has to match the interface descriptor the
     * service's binder checks.
     */
    private static final String DESCRIPTOR = "com.dorvinex.analysis.IRemoteAnalysis";

    /**
     * Each Integer argument is written with writeInt and anything else is cast to String, so
     * passing another type throws ClassCastException before the transaction.
     */
    private static Parcel call(IBinder binder, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (Object arg : args) {
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else {
                data.writeString((String) arg);
            }
        }
        binder.transact(code, data, reply, 0);
        // The reply has to be rewound before readException, which reads the status header from the
        // start of the parcel.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /** The service as another app binds it, its own analysis service bound as Android would. */
    private static IBinder bindRemote() throws Exception {
        // Installs the network engine and registers AnalysisService as a bound engine service, so
        // the remote service can bind the app's own analysis service as Android would.
        Application app = RuntimeEnvironment.getApplication();
        NativeEngineInstaller.installNet(app);
        AppHost.engineServices(AnalysisService.class);
        IBinder remote = Robolectric.setupService(RemoteAnalysisService.class)
                .onBind(new Intent("com.dorvinex.analysis.IRemoteAnalysis"));
        // Idling runs the work the bind posted before the first transaction is sent.
        shadowOf(Looper.getMainLooper()).idle();
        return remote;
    }

    @Test
    public void analysesAPositionForAnotherApp() throws Exception {
        IBinder remote = bindRemote();
        // With the number 2 sent here, exactly two lines are expected back below.
        call(remote, 1, "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", 2, "infinite");
        List<String> lines = new ArrayList<>();
        // Polls code 2 every 50 ms, up to 200 times, until the first line ends with the mating
        // move Ra8.
        for (int i = 0; i < 200 && (lines.isEmpty() || !lines.get(0).endsWith("Ra8")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            lines = call(remote, 2).createStringArrayList();
        }
        call(remote, 4);
        assertEquals(2, lines.size());
        // Removing the spaces lets the check ignore padding; the first line is expected as
        // ",1,Ra8".
        assertEquals(",1,Ra8", lines.get(0).replace(" ", ""));
        assertTrue(lines.toString(), lines.get(1).length() > 0);
    }

    @Test
    public void theAnalysisScreenShowsItsEnginesAfterARemoteAnalysis() throws Exception {
        IBinder remote = bindRemote();
        call(remote, 1, "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", 1, "infinite");
        call(remote, 4);
        // then the app's analysis screen makes its engines and analyses the game's position
        Context context = RuntimeEnvironment.getApplication();
        GameHelper.loadPgn("[FEN \"6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1\"]\n[SetUp \"1\"]\n\n*\n");
        List<String> shown = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    shown.add(msg.arg1 + ":" + msg.obj);
                }
            }
        };
        // The app's own screen path then creates its engines with a handler and runs
        // AnalysisService on the loaded game's position.
        BoardController.getInstance(context).createEngines(context, ui);
        Robolectric.setupService(AnalysisService.class).runEngine(0, 0, BoardController.getEngineMoves(),
                GameHelper.currentFen, GameHelper.currentGame.getCurrentPosition());
        for (int i = 0; i < 200 && !shown.contains("1:Mate in 1"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The engine is terminated before the assertion, so it stops whether or not the check
        // passes; this class has no tearDown.
        BoardController.engineControllers[0].terminate();
        assertTrue(shown.toString(), shown.contains("1:Mate in 1"));
    }
}
