package com.dorvinex.common.util;

import android.os.AsyncTask;

import com.dorvinex.common.controller.FileOpenListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Expects objects[0] as the URL and objects[1] as the target directory. The result is the saved
 * file's path or null.
 */
public class FileDownloadTask extends AsyncTask<Object, Integer, String> {

    private final FileOpenListener callback;

    public FileDownloadTask(FileOpenListener callback) {
        this.callback = callback;
    }
    @Override
    protected String doInBackground(Object... objects) {
        File output = downloadFile((String) objects[0], (String)objects[1] );
        if (output != null) {
            return output.getPath();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // we could publish the progress if we want
    }

    private File downloadFile(String urlToDownload, String location) {
        InputStream is = null;
        OutputStream os = null;
        BufferedOutputStream bo = null;
        File output = null;
        try {
            // Only spaces are encoded. The file name is taken from the raw URL, so it keeps any
            // spaces.
            String encodedURL = urlToDownload.replaceAll(" ", "%20");
            String filename = urlToDownload.substring(urlToDownload.lastIndexOf("/") + 1);
            URL url = new URL(encodedURL);
            URLConnection connection = url.openConnection();
            is = new BufferedInputStream(connection.getInputStream());
            // A file with the same name in that directory is overwritten.
            output = new File(location + File.separator + filename);
            os = new FileOutputStream(output);
            bo = new BufferedOutputStream(os, 1024);
            byte buffer[] = new byte[1024];
            int size;
            // Let's Start Reading Response
            while (true) {
                size = is.read(buffer, 0, 1024);
                if (size < 0) {
                    break;
                } else if (isCancelled()) {
                    return null;
                }
                bo.write(buffer, 0, size);
            }
            bo.flush();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // If the failure comes after the file is opened, output is cleared and null is
            // returned.
            e.printStackTrace();
            output = null;
        } finally {
            // Close all the streams
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (bo != null) {
                    bo.close();
                }
            } catch (IOException e) {
            }
        }
        return output;
    }

    @Override
    protected void onPreExecute() {
        // If we need to do something here before starting we can add here
        // For example we can use Progress Dialog or Show Toast
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Runs on the main thread. filePath is null when the URL, the connection or the download
        // failed.
        callback.onFileSelected(filePath);
    }
}
