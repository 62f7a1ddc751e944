/*
 * Static file helpers with no shared state. They cover appending or overwriting text, copying
 * files and content URIs, counting lines, deleting trees, and detecting a file's charset. They
 * also list storage roots, rewrite a line range of a PGN file through a temporary file, save
 * bitmaps, share a file through FileProvider, and read or write Java-serialized objects. Most
 * methods catch their own I/O errors and report failure through a return value (false, null, 0 or
 * Long.MAX_VALUE). The bitmap helpers and deleteRecursively throw IOException instead. The two
 * static fields are the slash pattern used by getStorageDirectories and a comparator for maps.
 */
package com.dorvinex.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class FileUtils {

    /**
     * Compiled once and reused by getStorageDirectories to split the external storage path into
     * folders.
     */
    public static final Pattern SLASH_PATTERN = Pattern.compile("/");

    public static boolean appendText(String path, String text){
        try {
        	// The writer opens in append mode. true is returned only when both write and close
        	// succeed, and the finally block still closes the writer if write throws.
        	FileWriter fw = new FileWriter(new File(path), true);
            try {
                fw.write(text);
                fw.close();
            } finally {
                closeQuietly(fw);
            }
            return true;
        } catch (IOException ex) {
            AppHelpers.printLine("IOExcp appendPGN: " + ex.getMessage());
        }
        return false;
    }

    public static boolean isReadableDirectory(File f) {
        return (f.canRead() && f.isDirectory());
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies pgnFile into pc, overwriting pc; the source is the third parameter. Errors are only
     * printed, so the caller cannot tell whether the copy worked.
     */
    public static void copyFile(Context ctx, File pc, File pgnFile) {
		FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(pgnFile);
            fos = new FileOutputStream(pc);

            byte[] buf = new byte[1024];
            int i = 0;

            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }

            fos.flush();
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }       
    }

    /**
     * Counts '\n' bytes, so a last line with no trailing newline is not counted: "a\nb" gives 1. A
     * missing file gives 0.
     */
    public static int countLines(String filename) {
        InputStream is = null;
        // on a read error the lines counted so far are returned
        int count = 0;
        try {
            is = new BufferedInputStream(new FileInputStream(filename), 8192);
            byte[] c = new byte[8192];
            int readChars;
            while ((readChars = is.read(c)) > 0) {
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        count++;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    public static void deleteRecursively(File file)
            throws IOException {
        // The entry is first renamed to its path with the current millisecond time appended. The
        // children of the renamed directory are then removed depth first, and finally the entry
        // itself. If renameTo fails and nothing exists at the new path, delete returns false and a
        // FileNotFoundException naming the original path is thrown.
        File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(to);
        if (to.isDirectory() && to.listFiles() != null) {
            for (File child : to.listFiles())
                deleteRecursively(child);
        }
        if (!to.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + file);
        }
    }

    /**
     * Returns the charset name reported by UniversalDetector. The result is null when the detector
     * cannot decide or the file cannot be read, and the time taken is printed to standard output.
     */
    public static String detectEncoding(String filename) {
        long start = System.currentTimeMillis();
        String encoding = null;
        try {
            FileInputStream fis = new FileInputStream( filename );
            try {
                byte[] buf = new byte[4096];
                org.mozilla.universalchardet.UniversalDetector detector = new org.mozilla.universalchardet.UniversalDetector(null);
                int nread;
                // The loop ends at end of stream or once detector.isDone() returns true, so the whole file
                // need not be read.
                while ( (nread = fis.read(buf)) > 0 && !detector.isDone()) {
                  detector.handleData(buf, 0, nread);
                }
                // dataEnd makes the detector settle on a result from the bytes it has seen before
                // getDetectedCharset is read; reset then clears its state.
                detector.dataEnd();
                encoding = detector.getDetectedCharset();
                detector.reset();
                fis.close();
            } finally {
                closeQuietly(fis);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.out.println("Time taken to get encoding " + (System.currentTimeMillis() - start));
        return encoding;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String[] getExternalStorageDirs(Context context) {
        List<String> results = new ArrayList<>();
        // getExternalFilesDirs returns one app-specific directory per storage volume, with null
        // entries for volumes that are unavailable; the null check skips those.
        File[] externalDirs = context.getExternalFilesDirs("external");
        for (File file : externalDirs) {
            if (file == null)
                continue;
            // The volume root is the part before "/Android/data":
            // "/storage/emulated/0/Android/data/<pkg>/files/external" gives "/storage/emulated/0",
            // which is then canonicalized when possible.
            int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                Log.w("AmazeFileUtils", "Unexpected external file dir: " + file.getAbsolutePath());
            } else {
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                    // Keep non-canonical path.
                }
                results.add(path);
            }
        }
        if (results.isEmpty()) { // Fall back to a default path if no external dir was found.
            results.add("/storage/sdcard1");
        }
        return results.toArray(new String[0]);
    }

    /**
     * Collects candidate storage roots from the EXTERNAL_STORAGE, SECONDARY_STORAGE and
     * EMULATED_STORAGE_TARGET environment variables. It then adds each readable volume root from
     * getExternalStorageDirs that is not already listed. Synchronized, so concurrent callers run
     * it one at a time.
     */
    public static synchronized ArrayList<String> getStorageDirectories(Context context) {
        // Final set of paths
        final ArrayList<String> rv = new ArrayList<>();
        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                rv.add("/storage/sdcard0");
            } else {
                rv.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage; external storage paths should have userId burned into them.
            final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Example: "/storage/emulated/0" splits into folders ending in "0", which parses as an
            // integer, so the entry becomes EMULATED_STORAGE_TARGET + "/0". A non-numeric last
            // folder adds the target unchanged.
            final String[] folders = SLASH_PATTERN.split(path);
            final String lastFolder = folders[folders.length - 1];
            boolean isDigit = false;
            try {
                Integer.valueOf(lastFolder);
                isDigit = true;
            } catch (NumberFormatException ignored) {
            }
            final String rawUserId = isDigit ? lastFolder : "";
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        // Add additional secondary storage.
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(rv, rawSecondaryStorages);
        }
        // On Marshmallow and above with storage permission, only the app's external dirs below are used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasStoragePermission(context)) {
            rv.clear();
        }
        String[] externalDirs = getExternalStorageDirs(context);
        for (int i = 0; i < externalDirs.length; i++) {
            String file = externalDirs[i];
            File f = new File(file);
            // Duplicates are skipped by exact string match, and only existing, readable
            // directories are added.
            if (!rv.contains(file) && isReadableDirectory(f))
                rv.add(file);
        }
        return rv;

    }

    public static boolean isPgnFile(String path){
        // The check ignores case, so "Game.PGN" counts as a PGN file.
        return path.toLowerCase().endsWith(".pgn");
    }

    public static boolean overwriteText(String path, String text){
        try {
            FileWriter fw = new FileWriter(new File(path), false);
            try {
                fw.write(text);
                fw.close();
            } finally {
                closeQuietly(fw);
            }
            return true;
        } catch (IOException ex) {
            AppHelpers.printLine("IOExcp overwritePGN: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Returns null if the file is missing or unreadable, or if it holds a class that cannot be
     * loaded.
     */
    public static Object readSerializedObject(String path){
        Object o = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                o = in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException ignored) {
        }
        return o;
    }

    public static String stripExtension(String file){
        // Cuts at the last '.', so "a.b.pgn" gives "a.b", and a name with no dot is returned
        // unchanged.
        int i = file.lastIndexOf('.');
        if (i > -1){
            return file.substring(0, i);
        } else {
            return file;
        }
    }

    /**
     * Rewrites pgnFile by streaming it into "<pgnFile>.tmppgn". Lines before lineNoToStartWrite
     * (1-based) are copied and replacementLines is written as given, with no newline added. Lines
     * up to lineNoToResumeReadAfterWrite - 1 are skipped, the rest is copied, and the temp file
     * then replaces the original. Returns the new size minus the old size in bytes, or
     * Long.MAX_VALUE on an I/O failure.
     */
    public final static long replacePgnLines(String replacementLines, long lineNoToStartWrite, long lineNoToResumeReadAfterWrite,
                                             String pgnFile){
        long b1 = 0, b2;
        LineNumberReader lnr = null;
        BufferedWriter bw = null;
        File tmp = null;
        try {
            long before = System.currentTimeMillis();
            File orig = new File(pgnFile);
            b1 = orig.length();
            FileReader fr = new FileReader(orig);
            lnr = new LineNumberReader(fr);
            tmp = new File(pgnFile + ".tmppgn");
            FileWriter fw = new FileWriter(tmp);
            bw = new BufferedWriter(fw);
            int line = 1 ;
            String lineText;

            // With a start of 0 or less, no lines before the replacement are kept.
            if (lineNoToStartWrite > 0) {
                while (line < lineNoToStartWrite && (lineText = lnr.readLine()) != null) {
                    bw.write(lineText);
                    bw.newLine();
                    line++;
                }
            }

            System.out.println("line number after writing pre data " + lnr.getLineNumber());
            bw.write(replacementLines);

            while (lnr.getLineNumber() + 1 < lineNoToResumeReadAfterWrite && (lineText = lnr.readLine()) != null) {
                //dummy read without writing
            }

            System.out.println("line number after reaching start of next post data " + lnr.getLineNumber() + " nextgamestartline " + lineNoToResumeReadAfterWrite);

            // A resume line of 0 or less drops everything after the replacement.
            if (lineNoToResumeReadAfterWrite > 0){
                while ((lineText = lnr.readLine()) != null) {
                    bw.write(lineText);
                    bw.newLine();
                }
            }

            bw.flush();
            bw.close();
            lnr.close();
            b2 = tmp.length();
            // On a failed rename the IOException is caught below. The original file is kept, the
            // ".tmppgn" file is deleted, and Long.MAX_VALUE is returned.
            boolean success = tmp.renameTo(orig);
            if (!success) {
                throw new IOException();
            }
            System.out.println("size before " + b1 + " after " + b2);
            System.out.println("time taken to write file " + (System.currentTimeMillis() - before) + " ms");
            // The result is negative when the replacement made the file shorter.
            return b2 - b1;
        } catch (final FileNotFoundException ex) {
            AppHelpers.printLine("FNFE replacePGNLines: " + ex.getMessage());
        } catch (final IOException ex) {
            AppHelpers.printLine("IOExcp replacePGNLines: " + ex.getMessage());
        } finally {
            closeQuietly(bw);
            closeQuietly(lnr);
        }
        // Reached only after an exception, because the success path returns earlier; the partial
        // temp file is removed.
        if (tmp != null) {
            tmp.delete();
        }
        return Long.MAX_VALUE;
    }

    /**
     * Streams the content behind uri into filePath in 4096-byte chunks through the
     * ContentResolver. Returns true only when the copy and both closes complete; an IOException
     * yields false.
     */
    public static boolean copyUriToFile(Context context, Uri uri, String filePath) {
        boolean ret = false;

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
                byte[] b = new byte[4096];
                int read;
                while ((read = is.read(b)) > 0) {
                        fos.write(b, 0, read);
                }
                fos.close();
                is.close();
                ret = true;
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
            }
        }
        catch (IOException ex) {
        }
        return ret;
    }

    @SuppressLint("NewApi")
    public static File saveBitmapAsPng(Bitmap bitmap, Context context, String filename) throws IOException {
        return saveBitmapToExternalFiles(bitmap, context, filename, CompressFormat.PNG);
    }

    public static File saveBitmapToExternalFiles(Bitmap bitmap, Context context, String filename,
            CompressFormat format)
            throws IOException {
        File[] dirs = new File[1];
        dirs[0] = context.getExternalFilesDir(null);
        // Targets the app-specific external files directory. An existing file of the same name is
        // deleted first, so the output is always a freshly written file.
        File f = new File(dirs[0], filename);
        if (f.exists())
            f.delete();
        compressBitmap(bitmap, f, format);
        return f;
    }

    public static File saveBitmapToPictures(Bitmap bitmap, Context context, String filename, String subfolder) throws IOException {
        // mkdir creates only the last folder level under the public Pictures directory, and the
        // PNG is written inside it.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subfolder);
        if (!f.exists()){
            f.mkdir();
        }
        f = new File(f, filename);
        saveBitmapAsPng(bitmap, f);
        return f;
    }

    public static String saveBitmapAsPng(Bitmap bitmap, File f) throws IOException {
        return compressBitmap(bitmap, f, CompressFormat.PNG);
    }

    public static String compressBitmap(Bitmap bitmap, File f, CompressFormat format)
            throws IOException {
        FileOutputStream fos;
        fos = new FileOutputStream(f);
        // The quality value 90 affects lossy formats only; PNG output is lossless and ignores it.
        bitmap.compress(format, 90, fos);
        fos.flush();
        fos.close();
        return f.getAbsolutePath();
    }

    static public void shareFile(Context context, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/x-pgn");
        shareIntent.putExtra(Intent.EXTRA_TEXT, file.getName());

        // The authority is the package name plus ".provider". It must match a FileProvider the app
        // declares, or getUriForFile throws IllegalArgumentException.
        Uri finalUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, finalUri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.send_to)));
    }

    /**
     * Writes o with Java serialization. If o or anything it references is not Serializable, the
     * resulting NotSerializableException, an IOException, is swallowed, and the file may be left
     * partly written.
     */
    public static void writeSerializedObject(Object o, String path) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeObject(o);
            } finally {
                out.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Ignores null and any IOException from close. This lets it run in finally blocks after an
     * explicit close without hiding the first exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Orders maps by their "line1" value, ignoring case. Every map compared must hold a non-null
     * "line1" entry, because toString is called on it.
     */
    public static final Comparator LINE1_COMPARATOR = new Comparator() {

        public int compare(Object arg0, Object arg1) {
            HashMap o1 = (HashMap) arg0;
            String string1 = o1.get("line1").toString();
            HashMap o2 = (HashMap) arg1;
            String string2 = o2.get("line1").toString();
            return string1.compareToIgnoreCase(string2);
        }
    };
}
