/*
 * Handles two intent actions on an IntentService worker thread. The install action downloads an
 * engine zip, extracts it into the app's files directory, and updates the engine list both in
 * BoardController and in the database. The check action compares the server config's last-modified
 * time and "v" field with stored values and installs the first listed engine when the version
 * differs. Progress and results go out as local broadcasts that carry the install action, a status
 * code and the display name. Shared preference keys hold the server file time, the last check time
 * and the stored config between runs.
 */
package com.selmetec.analysispro.engine;

import static com.selmetec.analysispro.util.AppUtils.logIfEnabled;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.common.HttpUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.EngineInfo;
import com.selmetec.analysispro.db.EngineDatabaseHelper;
import com.selmetec.analysispro.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to install and check for engines
 */

public class EngineInstallService extends IntentService {
    /**
     * Action and path strings are kept as char arrays and rebuilt with new String at each use. The
     * install action doubles as the action of the status broadcast.
     */
    public static final char[] INSTALL_ACTION = {'c', 'o', 'm', '.',
            'e', 'x', 'a', 'm', 'p', 'l', 'e', '.', 'a', 'n', 'a', 'l', 'y', 's', 'i', 's', '.',
            'e', 'n', 'g', 'i', 'n', 'e', 'i', 'n', 's', 't', 'a', 'l', 'l'};
    public static final char[] CHECK_ACTION = {'c', 'o', 'm', '.',
            'e', 'x', 'a', 'm', 'p', 'l', 'e', '.', 'a', 'n', 'a', 'l', 'y', 's', 'i', 's', '.',
            'e', 'n', 'g', 'i', 'n', 'e', 'v', 'e', 'r', 'c', 'h', 'e', 'c', 'k'};
    /**
     * ENGINES_PATH is appended to AppUtils.encodedUrlChars to form the base of both the config URL
     * and each engine zip URL.
     */
    public static final char[] ENGINES_PATH = {'e',
            'n', 'g', 'i', 'n', 'e', 's', '/'};
    public static final char[] CONFIG_FILE_NAME = {'c', 'o', 'n', 'f', 'i',
            'g', '.', 'j', 's', 'o', 'n'};
    private static final char[] ZIP_EXTENSION = {'.', 'z', 'i', 'p'};

    // extras of the install status broadcast
    private static final String ENGINE_INSTALL_STATUS = "status";
    private static final String ENGINE_DISPLAY_NAME = "displayname";
    // install status values
    private static final int ENGINE_INSTALL_STATUS_DOWNLOADING = 1;
    private static final int ENGINE_INSTALL_STATUS_UNZIPPING = 2;
    private static final int ENGINE_INSTALL_STATUS_INSTALLED = 3;
    private static final int ENGINE_INSTALL_STATUS_FAILED = 4;

    /**
     * The name passed to super is the name IntentService gives its worker thread.
     */
    public EngineInstallService() {
        super(EngineInstallService.class.getSimpleName());
    }

    /**
     * IntentService delivers intents one at a time on its single worker thread, so installs and
     * checks never run at the same time. An intent with any other action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        logIfEnabled("EIS oHI intent " + action);
        if (new String(INSTALL_ACTION).equals(action)) {
            String engineIdentifier = intent.getStringExtra("engineid");
            String displayName = intent.getStringExtra("displayname");
            String engineFileName = intent.getStringExtra("filename");
            // The default of -1 means no position, which makes updateEngineRecord append a new
            // entry instead of replacing one.
            int enginePos = intent.getIntExtra("enginepos", -1);
            boolean isDefaultInstall = intent.getBooleanExtra("6beu", false);
            installEngine(engineIdentifier, displayName, engineFileName, enginePos, isDefaultInstall);
        } else if (new String(CHECK_ACTION).equals(action)) {
            checkEngineServerConfig(intent);
        }
    }

    private void checkEngineServerConfig(Intent intent) {
        // This value is only logged; the decision below depends on the stored "i_e_cf_fmt" time.
        long lastConfigCheckTime = intent.getLongExtra("ecft", -1);
        String existingConfig = intent.getStringExtra("ecf");

        logIfEnabled("check engine server config, last time " + lastConfigCheckTime + " existing " + existingConfig);

        String url = new String(AppUtils.encodedUrlChars) + new String(ENGINES_PATH)
                + new String(CONFIG_FILE_NAME);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            long lastModifiedOnServer = HttpUtils.fetchLastModified(url);
            logIfEnabled("lastmod server " + lastModifiedOnServer);

            long lastStoredFileTime = prefs.getLong("i_e_cf_fmt", -1);
            // With no stored time (-1), any server time of 0 or more counts as changed. A stored
            // time of 1000 against a server time of 1000 counts as unchanged.
            boolean changed = lastModifiedOnServer > lastStoredFileTime;
            logIfEnabled("checkEngineVersion lastStoredFileTime " + lastStoredFileTime + " lastModServer " + lastModifiedOnServer);
            if (changed) {
                try {
                    // download new file and check the version here
                    String engineConfig = fetchServerConfig(url);

                    boolean engineVersionChanged = isConfigVersionChanged(
                            existingConfig, engineConfig);
                    long timeNow = System.currentTimeMillis();
                    if (engineConfig == null || !engineVersionChanged) {
                        // config is null or not changed, save time for next check
                        boolean exists = intent.getBooleanExtra("eef", false);
                        logIfEnabled("checkEngineVersion exists " + exists);
                        if (!exists) {
                            // bad installation, here we will notify that engine installation is not complete
                            broadcastInstallStatus(ENGINE_INSTALL_STATUS_FAILED, "");
                        }
                        // Times are recorded only when the server reported a positive
                        // last-modified value.
                        if (lastModifiedOnServer > 0) {
                            saveConfigTime(timeNow);
                        }

                    } else {
                        logIfEnabled("parseEngineConfig " + engineConfig);
                        parseEngineConfig(prefs, engineConfig, timeNow);
                    }
                    if (lastModifiedOnServer > 0) {
                        // The server time is saved only after processing succeeds, so the next
                        // check skips the download until the file changes. An IOException from the
                        // fetch skips this save, so the next run tries again.
                        saveLastModifiedTime(lastModifiedOnServer);
                    }
                } catch (IOException e) {
                    logIfEnabled("checkEngineVersion IOExeption " + e.getMessage());
                }
            } else {
                // When the file is unchanged, only the check time is updated.
                saveConfigTime(System.currentTimeMillis());
                logIfEnabled("checkEngineVersion server file not changed");
            }
        } catch (IOException e) {
            logIfEnabled("checkEngineVersion IOException while getting lastmod " + e.getMessage());
        }
    }

    /**
     * Saves the download into targetFolder under the URL's last path segment. That name is taken
     * before spaces become %20, so the local name keeps its spaces. Returns null if the URL is
     * malformed or any IOException occurs.
     */
    public static File downloadFile(String urlPath, File targetFolder) {
        File downloadedFile;

        String fileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
        downloadedFile = new File(targetFolder + File.separator + fileName);

        BufferedInputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // replace any spaces in filename with %20
            urlPath = urlPath.replaceAll(" ", "%20");
            URL url = new URL(urlPath);
            URLConnection conn = url.openConnection();
            // These headers ask any cache along the way to fetch a fresh copy.
            conn.addRequestProperty("Cache-Control", "no-cache,max-age=0");
            conn.addRequestProperty("Pragma", "no-cache");

            is = new BufferedInputStream(conn.getInputStream());
            fos = new FileOutputStream(downloadedFile);
            bos = new BufferedOutputStream(fos, 1024);

            byte[] data = new byte[1024];
            int x;
            // read returns -1 at end of stream, so each chunk of up to 1024 bytes is written until
            // then.
            while ((x = is.read(data, 0, 1024)) >= 0) {
                bos.write(data, 0, x);
            }
            bos.flush();
        } catch (MalformedURLException e) {
            logIfEnabled("MalformedURL " + e.getMessage());
            downloadedFile = null;
        } catch (IOException e) {
            logIfEnabled("IOException " + e.getMessage());
            downloadedFile = null;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return downloadedFile;
    }

    /**
     * Extracts every entry with its first path component removed, so "pkg/bin/eng" becomes
     * "bin/eng" under the target folder. Returns the File of the last entry handled, or null if
     * there was none. An IOException stops extraction, and the last file reached is still
     * returned.
     */
    private static File unzipFile(String targetFolderPath, String zipFilePath) {
        File topFile = null;

        File targetFolder = new File(targetFolderPath);
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        final int BUFFER = 2048;

        try (FileInputStream fis = new FileInputStream(zipFilePath);
             ZipInputStream zis = new ZipInputStream(fis)) {

            // entries are extracted without their top level folder; the last one is returned
            ZipEntry topEntry = zis.getNextEntry();
            while (topEntry != null) {
                String fileName = topEntry.getName();
                // The index must be greater than 0, so a name that starts with "/" or has no slash
                // is kept whole.
                int sepIndex = fileName.indexOf("/");
                if (sepIndex > 0) {
                    fileName = fileName.substring(sepIndex + 1);
                }
                File entryFile = new File(targetFolderPath + File.separator + fileName);
                // Entries whose canonical path falls outside the target folder, such as
                // "x/../../f", are skipped. An IOException from the check ends the whole
                // extraction through the outer catch.
                if (!isInsideFolder(targetFolder, entryFile)) {
                    logIfEnabled("unzipFile skipping entry outside target folder " + topEntry.getName());
                    topEntry = zis.getNextEntry();
                    continue;
                }
                topFile = entryFile;
                if (topFile.exists()) {
                    topFile.delete();
                }
                if (!topEntry.isDirectory()) {

                    try (FileOutputStream fos = new FileOutputStream(topFile)) {
                        byte[] data = new byte[BUFFER];
                        int count;
                        // ZipInputStream.read reads only the current entry and returns -1 at its
                        // end, so this loop stops at each entry boundary.
                        while ((count = zis.read(data)) > 0) {
                            fos.write(data, 0, count);
                        }
                    }
                } else {
                    File dir = new File(topFile.getAbsolutePath());
                    if (!dir.exists())
                        dir.mkdirs();
                }

                topEntry = zis.getNextEntry();

            }

            zis.closeEntry();

        } catch (IOException e) {
            logIfEnabled("unzipFile ioexception " + e.getMessage());
        }

        return topFile;
    }

    /**
     * Adding the separator before the prefix test keeps a sibling such as "/files2/a" from
     * matching the base "/files", while the folder itself still matches by equality.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * A failure throws IOException, which checkEngineServerConfig catches, and then no times are
     * saved.
     */
    protected String fetchServerConfig(String url) throws IOException {
        // get new file
        return HttpUtils.fetchText(url, AppUtils.getUserAgent());
    }

    /**
     * For identifier "abc", ABI "arm64-v8a" and file name "eng", the URL ends in
     * "engines/abc/arm64-v8a/eng.zip".
     */
    protected void installEngine(String engineIdentifier, String displayName,
                                 String engineFileName, int enginePos, boolean isDefaultInstall) {

        String cpu = AppUtils.getAbi();
        logIfEnabled("installEngine, engineIdentifier " + engineIdentifier + " displayname " + displayName
                + " enginePos " + enginePos + " engineFileName " + engineFileName
                + " cpu " + cpu);
        // download file
        broadcastInstallStatus(ENGINE_INSTALL_STATUS_DOWNLOADING, displayName);

        String downUrl = new String(AppUtils.encodedUrlChars) + new String(ENGINES_PATH)
                + engineIdentifier + File.separator + cpu
                + File.separator + engineFileName + new String(ZIP_EXTENSION);

        // The zip lands in the files directory and is deleted after extraction whether or not
        // extraction worked; if the download fails, only the failed status is sent.
        File engineZip = downloadFile(downUrl, getFilesDir());

        if (engineZip != null) {
            // downloaded zip; unzip to app directory
            broadcastInstallStatus(ENGINE_INSTALL_STATUS_UNZIPPING, displayName);
            File engineFile = unzipFile(getFilesDir().getAbsolutePath(),
                    engineZip.getAbsolutePath());
            if (engineFile != null) {
                try {
                    LegacyFileUtils.delete(engineFile);

                    // update record on database
                    updateEngineRecord(displayName, engineFileName, engineFile.getAbsolutePath(), enginePos);

                    broadcastInstallStatus(ENGINE_INSTALL_STATUS_INSTALLED, displayName);
                    logIfEnabled("ENGINE_INSTALL_STATUS_INSTALLED");

                    // Only a default install clears the "6beu" flag that EngineDatabaseHelper sets
                    // during upgrade.
                    if (isDefaultInstall) {
                        android.content.SharedPreferences prefs =
                                android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        android.content.SharedPreferences.Editor ed = prefs.edit();
                        ed.remove("6beu");
                        com.dorvinex.common.util.PrefsCompat.apply(ed);
                    }

                } catch (IOException e) {
                    logIfEnabled("installEngine IOException " + e.getMessage());
                    broadcastInstallStatus(ENGINE_INSTALL_STATUS_FAILED, displayName);
                }
            } else {
                broadcastInstallStatus(ENGINE_INSTALL_STATUS_FAILED, displayName);
            }
            engineZip.delete();

        } else {
            broadcastInstallStatus(ENGINE_INSTALL_STATUS_FAILED, displayName);
            logIfEnabled("ENGINE_INSTALL_STATUS_FAILED");
        }
    }

    /**
     * Returns false only when both configs parse and their "v" values match. A missing config or
     * any JSON error counts as changed: existing v=3 against new v=3 gives false, and a null
     * existing config gives true.
     */
    protected boolean isConfigVersionChanged(String existingConfig, String engineConfig) {
        boolean result = true;

        if (engineConfig != null && existingConfig != null) {
            try {
                JSONObject configObj = new JSONObject(engineConfig);
                JSONObject existingConfigObj = new JSONObject(existingConfig);

                int version = configObj.getInt("v");
                int existingVerion = existingConfigObj.getInt("v");
                result = version != existingVerion;
            } catch (JSONException e) {
            }
        }

        return result;
    }

    /**
     * Installs only the first element of the "e" array, at position 0, so it replaces the first
     * stored engine. The install runs to completion before the config, check time and "e0nm" are
     * saved, and those are saved whatever the install's outcome. A JSON error skips everything, so
     * no preferences change.
     */
    protected void parseEngineConfig(SharedPreferences prefs, String engineConfig, long saveTime) {
        try {
            JSONObject jsonObj = new JSONObject(engineConfig);
            JSONArray engineArray = jsonObj.getJSONArray("e");
            if (engineArray != null && engineArray.length() > 0) {
                JSONObject engine1Obj = engineArray.getJSONObject(0);
                String engineIdentifier = engine1Obj.getString("i");
                String displayName = engine1Obj.getString("n");
                String engineFileName = engine1Obj.getString("p");
                installEngine(engineIdentifier, displayName, engineFileName, 0, false);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("i_e_cf", engineConfig);
                editor.putLong("i_e_cf_t", saveTime);
                int index = displayName.indexOf(' ');
                displayName = displayName.substring(index + 1);

                editor.putString("e0nm", engineFileName);
                PrefsCompat.apply(editor);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Loads BoardController.engineInfo from the database first if it is still null. It then
     * replaces the entry at enginePos or appends a new one, points the matching active controllers
     * at the new file, and saves the whole list.
     */
    public void updateEngineRecord(String displayName, String engineName, String filePath, int enginePos) {
        if(BoardController.engineInfo == null) {
            EngineDatabaseHelper databaseHelper = new EngineDatabaseHelper(this);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            BoardController.engineInfo = EngineDatabaseHelper.loadEngines(db);
            databaseHelper.close();
            if(db != null)
                db.close();
        }
        List<EngineInfo> engines = BoardController.engineInfo;
        //Update enginePos with new version
        EngineInfo engineInfo = null;
        if (enginePos >= 0) {
            // enginePos must be a valid index into the list; get throws otherwise.
            engineInfo = engines.get(enginePos);
            engineInfo.isDownloaded = 1;
            engineInfo.displayName = displayName;
            engineInfo.fileName = engineName;
        } else {
            // An appended entry stores the full extracted path, while an updated entry keeps the
            // engine file name instead.
            engineInfo = new EngineInfo(displayName, filePath, 1, 1, 1);
            engines.add(engineInfo);
        }

        //index in active engine controller
        int activeEngineIndex = 0;

        if (enginePos >= 0) {
            BoardController.engineInfo.set(enginePos, engineInfo);
        }

            List<Integer> activeEngineIndexes = BoardController.activeEngineIndexes;
            // Every active slot whose stored engine index equals enginePos has its controller's
            // name and file updated, and activeEngineIndex ends at the last such slot.
            for (int j = 0; j < activeEngineIndexes.size(); j++) {
                if (activeEngineIndexes.get(j) == enginePos) {
                    activeEngineIndex = j;
                    EngineController engineController = BoardController.engineControllers[activeEngineIndex];
                    engineController.engineName = displayName;
                    engineController.engineFile = new File(filePath);
                }
            }

            EngineDatabaseHelper databaseHelper = new EngineDatabaseHelper(this);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // saveEngines closes the writable database when it finishes.
            EngineDatabaseHelper.saveEngines(engines, db);
            logIfEnabled("saved to DB " + engines);
    }



    /**
     * Writes the same check-time key that parseEngineConfig writes after an install.
     */
    protected void saveConfigTime(long saveTime) {
        // save config check time if config is not changed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("i_e_cf_t", saveTime);
        PrefsCompat.apply(editor);
    }

    /**
     * The stored value is read back as lastStoredFileTime on the next check.
     */
    protected void saveLastModifiedTime(long lastModifiedOnServer) {
        // save last modified time of the config file on the server
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("i_e_cf_fmt", lastModifiedOnServer);
        PrefsCompat.apply(editor);
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process.
     */
    public void broadcastInstallStatus(int status, String displayName) {
        Intent intent = new Intent(new String(INSTALL_ACTION));
        intent.putExtra(ENGINE_INSTALL_STATUS, status);
        intent.putExtra(ENGINE_DISPLAY_NAME, displayName);
        LocalBroadcastManager.getInstance(EngineInstallService.this).sendBroadcast(intent);
    }

}
