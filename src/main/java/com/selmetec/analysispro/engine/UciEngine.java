package com.selmetec.analysispro.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selmetec.analysispro.ui.ManageEnginesActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Establish a connection to the engine process and handle trivial tasks like
 * fetching the name.
 */
public class UciEngine {

    private static final String TAG = "UCIEngine";
    public File engineFile;
    public volatile String name;
    private InputStream in;
    private OutputStream out;
    private BufferedWriter writer;
    private Context context;
    private Process mProcess;
    private Thread reader;

    private Thread helper;

    /**
     * Constructor
     * <p>
     *     Sets up an engine instance for the provided engine file.
     * </p>
     * @param engineFile The engine file for setting up the engine instance
     */
    public UciEngine(String engineFile,Context context) {
        this.context = context;
        this.name = "";
        File file;
        // A name containing a separator is used as a path. Any other name is relative to the app's
        // files dir.
        if (engineFile.contains(File.separator)) {
            file = new File(engineFile);
        } else {
            file = new File(context.getFilesDir(), engineFile);
        }
        this.engineFile = file ;

    }

    /**
     * Intercept the acquisition of the engine name.
     */
    private void handleEngineLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }

        // Keeps everything after " name ". One waiter on engineLock is woken and the engine is
        // closed, so only the first id name line counts.
        if (line.startsWith("id")) {
            if (line.contains(" name ")) {
                int namePosition = line.indexOf(" name ");
                this.name = line.substring(namePosition + " name ".length());
                                    synchronized (ManageEnginesActivity.engineLock) {
                                        ManageEnginesActivity.engineLock.notify();
                                    }
                close();

            }
        }
    }

    /**
     * Destroy the engine process if one is running.
     */
    public void killProcess() {
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
    }
    public void close () {

        // "quit" goes out while the writer is still open, before the process is killed. Fields are
        // nulled so later sends log instead of writing.
        sendCommand("quit");
        killProcess();
        try {
            if (in != null) {
                in.close();
                in = null;

            }
            if (out != null) {
                out.close();
                out = null;

            }
            if (writer != null) {
                writer.close();
                writer = null;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (helper != null) {
            helper.interrupt();

            helper = null;
        }
        if (reader != null) {
            reader.interrupt();
            reader = null;
        }

    }

    public void start3 () throws IOException {
        final ProcessBuilder builder;


            builder = new ProcessBuilder(engineFile.getAbsolutePath());


        // Merging stderr into stdout lets the single reader thread drain both streams.
        builder.redirectErrorStream(true);
        mProcess = builder.start();
        if (mProcess != null) {

            // The reader starts before "uci" is written, so the reply is consumed as it arrives.
            startReader();
            out = mProcess.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(out));
            sendCommand("uci");
        }

    }

    public void startReader()
    {



        new Thread()
        {
            @Override
            public void run()
            {
                if (mProcess != null) {
                    in = mProcess.getInputStream();

                    if (in != null) {
                        // Runs until EOF or an IOException. Each line is handled on this
                        // background thread.
                        BufferedReader buf = new BufferedReader(new InputStreamReader(in), 8192);

                        while (true)
                        {
                            String line;
                            try
                            {
                                line = buf.readLine();
                                if (line == null)
                                    break; // EOF

                                handleEngineLine(line);

                            }
                            catch (IOException e)
                            {
                                Log.e(TAG, engineFile.getName() + ": Some error occurred while processing message from engine");

                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                    else
                    {
                        Log.w(TAG, engineFile.getName() + ": Inputstream is null, could not read from engine process");
                    }
                }



            }
        }.start();
    }
    /**
     * Send a command directly down the pipe into the engine input. This
     * implementation does not care how the engine handles the message,
     * so be careful what you send.
     *
     * @param command
     *            the command to send to the engine
     */
    public void sendCommand(String command)
    {
        try {
            Writer writer = this.writer;
            if (writer != null) {
                // The newline ends the command, since engines read line by line. Flushing delivers
                // it right away. An IOException is only logged.
                writer.write(command);
                this.writer.newLine();
                this.writer.flush();
            } else {
                Log.e(TAG, engineFile.getName() + ": null out");
            }
        }
        catch (IOException e) {
            Log.e(TAG, engineFile.getName() + ": Some error occurred while sending message to engine: " + e.getMessage());
        }
    }

}
