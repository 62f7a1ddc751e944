/*
 * Collects timestamped log lines in memory and appends them to the app-private file error.log.
 * While logging is false, each log call starts a background thread that writes the whole buffer
 * under the instance lock and clears it. Once readLog has run, logging stays true and lines only
 * pile up in the buffer. File writes need the context that readLog stores, so before readLog
 * nothing reaches the file and the buffer keeps every entry.
 */
package com.selmetec.ble.message;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLog2 {


    private Context context;
    private static ErrorLog2 instance;
    /**
     * Shared by log and the flush threads, which both touch it while holding the instance lock; it
     * is cleared only after a successful write.
     */
    public StringBuilder buffer = new StringBuilder();

    public boolean logging = false;

    boolean isLogging() {
        return logging;
    }

    /**
     * Each call starts its own thread, and the lock makes these writes take turns with each other
     * and with log. A thread that arrives after an earlier one has cleared the buffer writes an
     * empty string.
     */
    private void flushAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ErrorLog2.this) {
                    writeToFile(buffer.toString());
                }
            }
        }).start();
    }


    /**
     * Day-first, 24-hour text from the current clock, with a new formatter built on every call.
     */
    private String timestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss");
        Date today = new Date(System.currentTimeMillis());
        String time = formatter.format(today);
        return time;

    }

    public static ErrorLog2 getInstance() {
        if(instance == null)
            instance = new ErrorLog2();
        return instance;

    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized void setLogging(boolean logging) {
        this.logging = logging;
    }


    public synchronized void log(String msg) {
        buffer.append(timestamp()).append(' ').append(msg).append("\n");
        if (!isLogging()) {
            flushAsync();
        }

    }

    /**
     * Append mode keeps earlier contents of the file; on an IOException the buffer is not cleared,
     * so those lines are written again by the next flush.
     */
    private void writeToFile(String data) {
        Context ctx = getContext();
        if (ctx != null) {

            long currentTimeStamp = System.currentTimeMillis();

            FileOutputStream fOut = null;
            try {
                fOut = ctx.openFileOutput("error.log",
                        Context.MODE_APPEND);
                fOut.write(data.getBytes());
                fOut.close();

                // reset buffer
                buffer.setLength(0);

            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds source/dir/timestamp, a space, the message and a newline, and log then adds a further
     * timestamp in front and a second newline. So logEntry("B","TO","x") stores a timestamp, a
     * space, "B/TO/", a second timestamp, " x" and an empty line.
     */
    public void logEntry(String source, String dir, String msg) {
        String fullMessage = source + "/" + dir + "/" + timestamp() + " " + msg + "\n";
        log(fullMessage);
    }


    /**
     * Keeps the application context for the writes, then turns logging mode on and leaves it on,
     * so later log() calls only buffer. Returns at most 1000 lines, or null if the file is missing
     * or reading fails.
     */
    public String readLog(Context context) {
        String ret = null;
        boolean stop = true;
        this.context = context.getApplicationContext();
        setLogging(true);
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput("error.log");

            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                int count = 0;

                // The stop flag ends reading after 1000 lines, so only the file's first 1000 lines
                // come back, each followed by a newline.
                while (stop &&(receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                    count++;
                    if( count >= 1000 ) // limit to 1000 lines
                        stop = false;
                }


                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
           }
        catch (IOException e) {
            // On a read error the stream is closed here and null is returned, because ret is still
            // unset.
            Log.e("login activity", "Can not read file: " + e.toString());
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return ret;
    }
}
