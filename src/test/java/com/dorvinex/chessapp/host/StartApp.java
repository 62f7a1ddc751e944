package com.dorvinex.chessapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.dorvinex.chessmoves.model.Player;
import com.selmetec.analysis.ThreatAndHintService;
import com.selmetec.analysis.TutorHelperService;
import com.selmetec.analysispro.AnalysisService;
import com.selmetec.play.EngineAnalysisService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import localservers.FirmwareServer;
import localservers.LocalServers;
import standin.StandInBoard;

/**
 * The start command (README): mvn -q test -Dtest=StartApp -Dsteps='tap:skip_login_button;...'
 * Starts the stand-in servers and board first, as the host would have them up; -Daccount=<email>:<password>
 * is an account the auth service already holds (signed up before this start); -Dbattery=<percent> is the
 * stand-in board's battery level (80 when not given); -Dboard=<name> the name it advertises; -Dfriend=<name> is a friend's account signed up on his phone;
 * -Dfirmware=<version> a firmware release the vendor published for the board's hardware.
 * Steps, separated by ';': tap:<id name or text>, type:<id name>=<text>, move:<from><to> (on the board view), back, wait:<ms>,
 * web:<field>=<value>[&...] (the form of the shown web view's page filled and sent),
 * link:<url> (a tap on a link of the shown web page), deny:<permission> / allow:<permission>
 * (e.g. ACCESS_FINE_LOCATION, turned off / on in the phone's settings),
 * friend:request|accept|challenge|seek (the friend's phone, towards the signed-in player),
 * push:<key>=<value>[&...] (a push message of the game server, handed to the app's FCM service).
 * Prints the texts on screen and writes target/screen.png. Left out of the plain test run (pom).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServers.start();
        // -Dboard=<advertised name>: the board model the phone is paired with (a Neo when not given)
        StandInBoard board = new StandInBoard(System.getProperty("board", "Selmetec Neo"), "AA:BB:CC:DD:EE:01", "AABBCCDDEE01", "2.4.0");
        board.setBattery(Integer.getInteger("battery", 80));
        board.advertise();
        // -Dfirmware=<version>: the vendor has published that firmware for the board's hardware
        if (!System.getProperty("firmware", "").isEmpty()) FirmwareServer.publishRelease(board.hwVersion, System.getProperty("firmware"), false);
        // The phone's part for the board: the app's UART service bound, Bluetooth and location allowed (and camera and microphone for calls).
        Application app = RuntimeEnvironment.getApplication();
        AppHost.boardServices();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // and the engine's: stockfish where Android puts the app's native libraries, the game's analysis services bound.
        AppHost.engineServices(EngineAnalysisService.class, ThreatAndHintService.class, TutorHelperService.class, AnalysisService.class);
        String account = System.getProperty("account", "");
        if (!account.isEmpty()) {
            AppHost.signedUpBefore(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        String friendName = System.getProperty("friend", "");
        Player friend = friendName.isEmpty() ? null : AppHost.friendSignedUp(friendName);
        AppHost host = new AppHost().launch().settle(1000);
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("tap:")) host.tap(arg);
            else if (step.startsWith("type:")) host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (step.startsWith("move:")) host.move(arg);
            else if (step.equals("back")) host.back();
            else if (step.startsWith("wait:")) host.settle(Long.parseLong(arg));
            else if (step.startsWith("web:")) host.web(arg);
            else if (step.startsWith("link:")) host.link(arg);
            else if (step.startsWith("deny:")) shadowOf(app).denyPermissions("android.permission." + arg);
            else if (step.startsWith("allow:")) shadowOf(app).grantPermissions("android.permission." + arg);
            else if (step.startsWith("friend:")) host.friend(friend, arg);
            else if (step.startsWith("push:")) host.push(arg);
            else throw new IllegalArgumentException("unknown step " + step);
        }
        System.out.println(host.screenText());
        System.out.println("screen: " + host.writePng(new File(System.getProperty("basedir"), "target/screen.png")).getAbsolutePath());
    }
}
