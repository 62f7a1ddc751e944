package com.calvazo.enginelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test and start-command helper (not app code): puts the host's stockfish (Debian's
 * /usr/games/stockfish) where Android puts the app's native libraries, under the name
 * EngineUtil picks, so the app spawns it as it would its bundled engine.
 */
public final class NativeEngineInstaller {

    public static final String HOST_ENGINE = "/usr/games/stockfish";

    private NativeEngineInstaller() {
    }

    /**
     * Gives the app a native library directory when the host left none, and links the engine
     * into it. Returns the engine file the app will start.
     */
    public static File install(Context context) throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(context.getFilesDir().getParentFile(), "lib").getAbsolutePath();
        }
        File dir = new File(info.nativeLibraryDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File engine = EngineUtil.getEngineLibFile(context);
        if (!engine.exists()) {
            Files.createSymbolicLink(engine.toPath(), new File(HOST_ENGINE).toPath());
        }
        return engine;
    }

    /**
     * Puts the host engine's network where the app looks for the net it bundles (EngineUtil's
     * NNUE file): the engine exports its embedded net once into target/, and the file links to it.
     */
    public static File installNet(Context context) throws IOException, InterruptedException {
        File net = new File(System.getProperty("basedir"), "target/host-engine.nnue").getAbsoluteFile();
        if (!net.exists()) {
            Process p = new ProcessBuilder(HOST_ENGINE).redirectErrorStream(true).start();
            p.getOutputStream().write(("export_net " + net + "\nquit\n").getBytes());
            p.getOutputStream().close();
            p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            p.waitFor();
        }
        File file = EngineUtil.getNnueFile(context);
        if (!file.exists()) {
            Files.createSymbolicLink(file.toPath(), net.toPath());
        }
        return file;
    }
}
