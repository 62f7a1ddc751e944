/*
 * Copies one bundled asset into a file in 1 KB chunks. Read or write errors are only logged, not
 * rethrown, and both streams are closed in the finally block whether or not the copy succeeded.
 */
package com.calvazo.enginelib;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    public static void copyAsset(Context context, String assetName, File outputFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(assetName);
            outputStream = new FileOutputStream(outputFile);
            // The loop writes exactly bytesRead bytes each pass, so a short final read does not
            // carry over stale bytes from the previous chunk.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // The output file is deleted only when its stream was already opened. A failure while
            // opening the asset therefore leaves any existing file at that path untouched.
            if (outputStream != null)
                outputFile.delete();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
