package com.dorvinex.chessapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.calvazo.enginelib.NativeEngineInstaller;
import com.dorvinex.chessmoves.model.Player;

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
 * Starts the stand-in servers and board first, as the host would have them up; -Daccount=<email>:<password>[:<name>]
 * is an account the auth service already holds (signed up before this start with that name, the e-mail's name when not given); -Dbattery=<percent> is the
 * stand-in board's battery level (80 when not given); -Dboard=<name> the name it advertises; -Dfriend=<name> is a friend's account signed up on his phone;
 * -Dfirmware=<version> a firmware release the vendor published for the board's hardware.
 * Steps, separated by ';': tap:<id name or text>, type:<id name>=<text>, move:<from><to> (on the board view), back, wait:<ms>,
 * web:<field>=<value>[&...] (the form of the shown web view's page filled and sent),
 * link:<url> (a tap on a link of the shown web page), deny:<permission> / allow:<permission>
 * (e.g. ACCESS_FINE_LOCATION, turned off / on in the phone's settings; the phone's permission dialog allows what is not turned off),
 * pick:<name>.png (the image picked in the phone's picker the app opened), swipe:<view id>=left|right|up|down (a fling),
 * friend:request|accept|challenge|seek|take|move=<from><to>|chat=<text> (the friend's phone, towards the signed-in player),
 * push:<key>=<value>[&...] (a push message of the game server, handed to the app's FCM service),
 * board:<from><to>|lit (the player moves a piece on the stand-in board, or the one its lights show; the board then reports as a board does).
 * Prints the texts on screen and the files in the phone's Downloads folder, and writes target/screen.png. Left out of the
 * plain test run (pom).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {PhoneServices.Services.class, PhoneServices.Jobs.class})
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
        // The phone's part: Bluetooth and location allowed (and camera and microphone for calls), the app's services
        // created and bound when it asks (PhoneServices), stockfish where Android puts the app's native libraries.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        NativeEngineInstaller.install(app);
        String[] account = System.getProperty("account", "").split(":", 3);
        if (account.length > 1) {
            AppHost.signedUpBefore(account[0], account[1], account.length > 2 ? account[2] : account[0].substring(0, account[0].indexOf('@')));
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
            else if (step.startsWith("deny:")) host.deny(arg);
            else if (step.startsWith("allow:")) host.allow(arg);
            else if (step.startsWith("pick:")) host.pick(arg);
            else if (step.startsWith("swipe:")) host.swipe(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (step.startsWith("friend:")) host.friend(friend, arg);
            else if (step.startsWith("push:")) host.push(arg);
            else if (step.startsWith("board:")) host.board(board, arg);
            else throw new IllegalArgumentException("unknown step " + step);
        }
        System.out.println(host.screenText());
        // the files the app saved in the phone's Downloads folder, as the phone's files app lists them
        File[] downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        for (File file : downloads == null ? new File[0] : downloads) System.out.println("(downloads) " + file.getName());
        System.out.println("screen: " + host.writePng(new File(System.getProperty("basedir"), "target/screen.png")).getAbsolutePath());
    }
}
