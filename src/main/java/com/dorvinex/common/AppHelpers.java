/*
 * Static helpers shared by the chess apps: screen and device checks, package and store lookups,
 * intents that open or share with other apps, default-preference and Firebase Analytics access, an
 * error-report email, Java serialization, notification channels, FEN building and PGN game
 * counting. Store links go through isAmazonStore, which reads storeNameChars; getStoreUrl,
 * getStoreUri and getMarketUri use its result, and the open-store methods use theirs. Installed
 * version codes from getPackageVersionCode decide which extras openBoardActivity sends. The
 * "cu_pid" preference is written only by createCuPidIfMissing. Until that has run, getCuPid
 * returns null and sendErrorReport leaves out its "ci:" line.
 */
package com.dorvinex.common;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.ui.ourapps.OurChessAppsActivity;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PrefsCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class AppHelpers {

    /**
     * Plain generator, package-private, used by randomInRange; identifiers come from secureRandom
     * instead.
     */
    static Random random = new Random();
    private static SecureRandom secureRandom = new SecureRandom();

    public static boolean isDigitChar(char ch) {
        // Character.isDigit accepts any Unicode decimal digit, not only ASCII '0' to '9'.
        if (Character.isDigit(ch)) {
            return true;
        }
        return false;
    }

    public static boolean isNullOrEmpty(String string) {
        // A length can't be negative, so this is true only for null or "".
        return string == null || string.length() <= 0;
    }

    public static boolean isHuawei() {
        // Substring test on the lower-cased manufacturer, so any manufacturer string containing
        // the word matches.
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
            // installed stays false in that case.
            pm.getPackageInfo(uri, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return installed;
    }

    public static boolean isNumeric(String str) {

        try {
            // Double.parseDouble accepts more than plain digits: surrounding whitespace is
            // trimmed, and forms such as "1e5", "NaN" and "Infinity" parse. A null argument throws
            // NullPointerException rather than returning false.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isPortrait(Context context) {
        boolean result = false;
        // Only ORIENTATION_PORTRAIT counts, so landscape and undefined orientations both give
        // false.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = true;
        }
        return result;
    }

    public static boolean isNarrowPortrait(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The 600 limit is compared against raw pixels, not dp. A 1080-pixel-wide phone in
        // portrait is therefore not narrow, but a 480-pixel one is.
        return isPortrait(activity) && dm.widthPixels < 600;
    }

    public static boolean isTablet(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Pixels divided by density give dp. For example, 1080 px at density 2.625 is about 411
        // dp, and the smaller of the two sides is checked.
        float widthDp = screenWidth / dm.density;
        float heightDp = screenHeight / dm.density;
        float shortestWidth = Math.min(widthDp, heightDp);
        // The comparison is strict, so a shortest side of exactly 600 dp is not a tablet.
        return shortestWidth > 600;
    }

    public static void printLine(final String line) {
        System.out.println(line);
    }

    public static byte clearBits(byte flag, int bits) {
        // Removes the flag bits from bits; for flag 4 (0100) and bits 13 (1101), the result is 9
        // (1001). The cast keeps only the low eight bits of the int.
        return (byte) (bits & (~flag));
    }

    public static byte bitwiseOr(byte bits, byte flag) {
        return (byte) (bits | flag);
    }

    public static boolean hasFlag(final byte flag, final byte bits) {
        // True only when every bit of flag is set in bits, so a flag of 0 always matches. For
        // example, flag 2 with bits 10 (1010) gives true, and flag 4 gives false.
        return ((bits & flag) == flag);
    }

    /**
     * Each character is drawn by SecureRandom from the 62 letters and digits. A length of 7 gives
     * 62^7, about 3.5 trillion, possible ids; a length of 0 gives "".
     */
    public static String randomId(int len) {
        final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(AB.charAt(secureRandom.nextInt(AB.length())));
        }
        return sb.toString();
    }

    /**
     * Returns a rank by piece type, pawn 1 up to king 6, and treats upper and lower case the same.
     * Any other character gives -1.
     */
    public static int pieceValue(char piece) {
        switch (piece) {
            case 'P':
            case 'p':
                return 1;
            case 'N':
            case 'n':
                return 2;
            case 'B':
            case 'b':
                return 3;
            case 'R':
            case 'r':
                return 4;
            case 'Q':
            case 'q':
                return 5;
            case 'K':
            case 'k':
                return 6;
        }
        return -1;

    }

    public static void openOurChessApps(Context context) {
        Intent intent = new Intent(context, OurChessAppsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the analysis app's store page. If no app handles the store URI, it falls back to a web
     * page built from AppConstants.analysisPackage.
     */
    public static void openAnalysisAppStore(Context context) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setData(getStoreUri("com.dorvinex.analysis"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + new String(AppConstants.analysisPackage)));
            // This fallback start is outside the try, so an ActivityNotFoundException here reaches
            // the caller.
            context.startActivity(intent);
        }
    }

    /**
     * Targets an explicit activity in the live-app package. If that app or activity is absent,
     * startActivity throws ActivityNotFoundException to the caller, as declared.
     */
    public static void openOnlineGame(Context context, String data) throws ActivityNotFoundException {
        String activityName = "com.dorvinex.live.ui.OnlineGameActivity";

        String packageName = new String(AppConstants.liveAppPackage);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.setData(Uri.parse(data));
        context.startActivity(intent);
    }

    /**
     * Both ends are inclusive: min 3 and max 5 gives nextInt(3), which is 0 to 2, shifted to 3 to
     * 5. If max is less than min, the bound passed to nextInt is not positive and it throws
     * IllegalArgumentException.
     */
    public static int randomInRange(int min, int max) {
        int diff = max - min;
        int r = random.nextInt(diff + 1);
        r += min;
        return r;
    }

    public static boolean containsDigit(String str) {
        // String.matches must cover the whole string, and '.' does not match line terminators. A
        // string with a newline therefore fails even when it holds a digit.
        if (str.matches(".*\\d.*")) return true;
        return false;
    }


    public static void openOwnStorePage(Context context) {
        openStoreUri(context, getStoreUri(context.getPackageName()));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. If no app handles the
     * URI, the user sees the noAppToOpen toast instead of an exception.
     */
    public static void openStoreUri(Context context, Uri storeUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(storeUri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.noAppToOpen), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Creates the id at most once. After the first call stores it, later calls find it and return
     * false. A new id is saved to preferences and set as a Firebase user property under the same
     * key.
     */
    public static boolean createCuPidIfMissing(Context context) {
        boolean created = false;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String id = prefs.getString("cu_pid", null);
        if (id == null) {
            id = randomId(7);
            prefs.edit().putString("cu_pid", id).apply();
            FirebaseAnalytics.getInstance(context).setUserProperty("cu_pid", id);
            created = true;
        }
        return created;
    }

    /**
     * Only String, Integer, Long and Boolean values are written. Any other type, or null, leaves
     * the editor empty, but it is still passed to PrefsCompat.apply.
     */
    public static void putPreference(Context context, String key, Object object) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        }

        PrefsCompat.apply(editor);
    }

    public static void sharePgnToApp(Context context, String pgn) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The target package is fixed, so the send fails with ActivityNotFoundException if that
        // app is missing or doesn't accept the PGN type.
        intent.setPackage(new String(AppConstants.pgnAppPackage));
        intent.setType("application/x-chess-pgn");
        intent.putExtra(Intent.EXTRA_TEXT, pgn);
        context.startActivity(intent);
    }

    /**
     * open the analysis board app
     *
     * @param fenString   fen pass in for editing
     * @param flip        should board be flipped
     * @param cbRotateVal rotation to apply on the board
     */
    public static void openBoardActivity(Context context, String fenString, boolean flip, int cbRotateVal) {

        // Prefers the paid package when it is installed. Both packages are given the same activity
        // class name.
        String analysisPkg = isAppInstalled(context, "com.dorvinex.analysis.paid") ? "com.dorvinex.analysis.paid" : "com.dorvinex.analysis";
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(analysisPkg, "com.dorvinex.analysis.ui.BoardActivity"));

        // getPackageVersionCode returns -1 for a missing package, so an app that isn't installed
        // counts as older than any threshold below.
        int versionCodePaid = getPackageVersionCode(context, "com.dorvinex.analysis.paid");
        int versionCodeFree = getPackageVersionCode(context, "com.dorvinex.analysis");
        // older versions of the board app do not know the rotation values used below
        if (versionCodeFree < 19 && versionCodePaid < 19) {
            // Example: free version 10, paid not installed, rotation 6. Both are below 19, so the
            // rotation becomes 1, and the outer test below passes because it is no longer 6.
            if (cbRotateVal == 6) {
                cbRotateVal = 1;
            }
        }
        if ((versionCodeFree >= 19 || versionCodePaid >= 19) || cbRotateVal != 6) {
            // Leaves KEY_COLOR out when both versions are 62 or lower and the rotation is 7 or
            // more. Free 40 with rotation 8 sends no KEY_COLOR, while free 70 with rotation 8
            // sends 8.
            if ((versionCodeFree <= 62 && versionCodePaid <= 62 && cbRotateVal >= 7) == false) {
                intent.putExtra("KEY_COLOR", cbRotateVal);
            }
        }
        intent.putExtra("KEY_FEN", fenString);
        intent.putExtra("KEY_FLIPPED", flip);
        // If neither analysis package is installed, this throws ActivityNotFoundException to the
        // caller.
        context.startActivity(intent);
    }

    public static void shareGameText(Context context, String pgnText, galtetix.game.Game game) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, pgnText);
        // The subject comes from GameHelper.getSummary with the flags given, the same call
        // shareGameWithApps makes.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, GameHelper.getSummary(true, true, false, game));
        sharingIntent.setType("text/plain");

        context.startActivity(Intent.createChooser(sharingIntent, null));
    }


    /**
     * Builds a text/plain chooser and adds extra targets. These are apps that accept mimeType, are
     * not already offered for plain text, and are on the isKnownChessApp list.
     */
    public static void shareGameWithApps(Context context, String title,
                                         String pgnText, String mimeType, String subject, galtetix.game.Game game) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, pgnText);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, GameHelper.getSummary(true, true, false, game));
        sharingIntent.setType("text/plain");

        PackageManager pm = context.getPackageManager();

        // Package names of plain-text handlers are collected first, so the extra targets below
        // never repeat an app already in the chooser.
        List<ResolveInfo> sharingList = pm.queryIntentActivities(sharingIntent, 0);
        List<String> sharingPackageList = new ArrayList<String>();
        for (ResolveInfo item : sharingList) {
            sharingPackageList.add(item.activityInfo.packageName);
        }

        final List<Intent> targetInviteIntents = new ArrayList<Intent>();

        Intent inviteIntent = new Intent(Intent.ACTION_SEND);
        inviteIntent.setType(mimeType);

        List<ResolveInfo> invitingList = pm.queryIntentActivities(inviteIntent, 0);
        for (Iterator<ResolveInfo> iterator = invitingList.iterator(); iterator.hasNext(); ) {
            ResolveInfo item = iterator.next();
            String packageName = item.activityInfo.packageName;
            // only known chess apps that are not already offered for plain text
            if (!sharingPackageList.contains(packageName) && isKnownChessApp(packageName)) {
                // Copying sharingIntent keeps its subject and text, and then the package and type
                // are narrowed to this one app.
                Intent targetInviteIntent = new Intent(sharingIntent);
                targetInviteIntent.setPackage(packageName);
                targetInviteIntent.setType(mimeType);
                targetInviteIntent.putExtra(Intent.EXTRA_TEXT, pgnText);

                targetInviteIntents.add(targetInviteIntent);
            }
        }

        Intent chooserIntent = Intent.createChooser(sharingIntent, title);
        // EXTRA_INITIAL_INTENTS puts these targeted intents ahead of the chooser's normal list; an
        // empty array adds nothing.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetInviteIntents.toArray(new Parcelable[]{}));

        context.startActivity(chooserIntent);
    }

    private static boolean isKnownChessApp(String packageName) {
        boolean result = false;
        // Exact, case-sensitive package names; only these two can be added as extra share targets.
        final String apps[] = {
                "chessbase.android.chessdb",
                "org.petero.droidfish",
        };
        for (int i = 0; i < apps.length; i++) {
            if (apps[i].equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static void shareText(Context context, String body) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.emailSubject));
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, null));
    }

    public static void printDebugLine(final String line) {
        System.out.println(line);
    }

    public static boolean scanSavedBitmap(final Context context, Bitmap bmp, String chapterName) {
        File file = null;
        // The name uses hh, a 12-hour clock with no AM/PM marker, so one o'clock in the morning
        // and one in the afternoon of the same day format alike. Saves within the same second also
        // get the same name.
        final String fname = "AT_" + (new SimpleDateFormat("MMddyyyy_hhmmss").format(new Date())) + ".png";

        try {
            file = FileUtils.saveBitmapToPictures(bmp, context, fname, chapterName);

            // Scanning runs asynchronously, so true is returned before the scan finishes. The
            // callback only logs the path and the resulting content URI.
            MediaScannerConnection.scanFile(context,
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (IOException e) {
            // Only an IOException from the save gives false.
            return false;
        }
        return true;
    }


    /**
     * Returns the Java-serialized bytes, or null if writing fails. A non-Serializable object
     * raises NotSerializableException, which is an IOException and is caught here.
     */
    public static byte[] serializeObject(Object obj) {
        ObjectOutputStream oos = null;
        byte[] yourBytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Flushing before toByteArray pushes the stream's buffered data into bos, so the
            // returned array holds the whole object.
            oos.flush();
            yourBytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return yourBytes;
    }
    /**
     * Null input, an IOException or an unknown class all give null, so callers can't tell these
     * cases apart from a stored null.
     */
    public static Object deserializeObject(byte[] model) {
        Object object = null;
        if (model != null) {
            long time = System.currentTimeMillis();

            ObjectInputStream ois = null;
            ByteArrayInputStream bis = new ByteArrayInputStream(model);

            try {
                ois = new ObjectInputStream(bis);
                object = ois.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Logs the elapsed milliseconds through printDebugLine, meaning standard output.
            printDebugLine("time taken toObject " + (System.currentTimeMillis() - time));
        }
        return object;
    }

    public static void sendErrorReport(Context context, String text, String uiInfo) {

        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_SENDTO);

            // The log is looked for in the external cache directory and attached only if the file
            // exists.
            String path = context.getExternalCacheDir() + File.separator + "error.log";
            File file = new File(path);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                intent.setType("vnd.android.cursor.dir/email");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            // The recipient comes from getSupportEmail, so the live app and the other apps write
            // to different addresses.
            String emailAddress = getSupportEmail(context);

            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_SUBJECT, text);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress});

            String instanceId = "";
            // The Firebase instance token is read only when a FirebaseApp has been initialized;
            // otherwise the body has an empty line in its place.
            if (!FirebaseApp.getApps(context).isEmpty()) {
                FirebaseInstanceId instanceIdService = FirebaseInstanceId.getInstance();
                if (instanceIdService != null) {
                    instanceId = instanceIdService.getToken();
                }
            }
            // Body layout: two newlines, the buildDeviceInfo line, a newline, the token, then
            // "ci:" with the cu_pid and "ui: " with uiInfo, each only when non-null.
            StringBuilder builder = new StringBuilder();
            String deviceInfo = buildDeviceInfo(context);
            builder.append("\n\n");
            builder.append(deviceInfo);
            builder.append("\n");
            builder.append(instanceId);


            String cuPid = getCuPid(context);
            if (cuPid != null) {
                builder.append("\nci:");
                builder.append(cuPid);
            }
            if (uiInfo != null) {
                builder.append("\nui: ");
                builder.append(uiInfo);
            }

            intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            // NEW_TASK lets a non-Activity context start the mail app. If no app handles mailto,
            // the catch below shows a toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context,
                    "Sorry, could not find any app on your device that can compose an email",
                    Toast.LENGTH_LONG).show();
        }
    }

    public static String getSupportEmail(Context context) {
        // Chooses the live-support address only when this app's package equals
        // AppConstants.liveAppPackage exactly.
        String emailAddress = context.getString(new String(AppConstants.liveAppPackage).equals(context.getPackageName())
                ? R.string.supportEmailLive : R.string.supportEmailOther);
        return emailAddress;
    }

    /**
     * count the games in a pgn file by counting lines that start with the White tag
     */
    public static int countGames(String fileName) throws IOException {
        printDebugLine("Count total games, filename " + fileName);
        // Bytes are cast to char one at a time, which is enough to match the ASCII tag prefix.
        InputStream is = new BufferedInputStream(new FileInputStream(fileName), 8192);
        try {
            byte[] buffer = new byte[8192];
            char[] whiteTag = {'[', 'W', 'h', 'i', 't', 'e', ' '};
            StringBuilder line = new StringBuilder();
            char[] lineStart = new char[7];
            int count = 0;
            int readChars;
            // A line is checked only when its '\n' is reached, so a final line without a trailing
            // newline is never counted. Lines shorter than 7 characters are skipped.
            while ((readChars = is.read(buffer)) > 0) {
                for (int i = 0; i < readChars; i++) {
                    line.append((char) buffer[i]);
                    if (buffer[i] == '\n') {
                        if (line.length() >= 7) {
                            line.getChars(0, 7, lineStart, 0);
                            // Needs exactly "[White " at the start of the line, so "[WhiteElo ..."
                            // and indented tags don't count. "[White \"?\"]\n" counts once.
                            if (Arrays.equals(lineStart, whiteTag)) {
                                count++;
                            }
                        }
                        line.delete(0, line.length());
                    }
                }
            }
            return count;
        } finally {
            is.close();
        }
    }

    public static void logScreen(Activity activity, String screenName, String screenClass) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, screenClass);
    }

    /**
     * Returns "MCA" only for a null package name, and null when the package matches none of the
     * checks. The analysis and cbs checks are prefix matches, while the live app must match
     * exactly.
     */
    public static String getAppPrefix(Context context) {
        String packageName = context.getPackageName();
        String packagePrefix = null;
        if (packageName == null) {
            packagePrefix = "MCA";
        } else {
            if (packageName.startsWith(String.valueOf(AppConstants.analysisPackage))) {
                packagePrefix = "AT";
            } else if (packageName.startsWith(String.valueOf(AppConstants.cbsPackage))) {
                packagePrefix = "CBS";
            } else if (String.valueOf(AppConstants.liveAppPackage).equals(packageName)) {
                packagePrefix = "FC";
            }
        }
        return packagePrefix;
    }


    public static void logFirebaseEvent(String eventName, String key, String value, Context context) {
        String[] keys = {key};
        String[] vals = {value};
        logFirebaseBundle(context, eventName, keys, vals);
    }

    /**
     * vals must be at least as long as keys, or vals[i] throws ArrayIndexOutOfBoundsException.
     * Null values and types other than String, Boolean and Integer are skipped. A null keys array
     * still logs the event with an empty bundle.
     */
    public static void logFirebaseBundle(Context context, String eventName, String[] keys, Object[] vals) {

        Bundle bundle = new Bundle();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                Object value = vals[i];
                if (value != null) {
                    String key = keys[i];
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    }
                }
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    public static String getCuPid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until createCuPidIfMissing has stored an id.
        return prefs.getString("cu_pid", null);
    }

    public static boolean isCsepieEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the "csepie" preference, which is false until something stores true.
        return prefs.getBoolean("csepie", false);
    }

    /**
     * Produces one line: the package tail, "v", the version name, the version code in brackets,
     * the SDK level, the manufacturer and the model. Example: "...v2.1(45) Android 29, <maker>,
     * <model>, network type: 1".
     */
    public static String buildDeviceInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        StringBuilder builder = new StringBuilder();
        int versionCode = getVersionCode(context);
        String versionName = getVersionName(context);
        String packageName = context.getPackageName();
        int length = packageName.length();
        // Keeps only the last 5 characters of the package name, so "com.dorvinex.analysis" gives
        // "lysis". A package name shorter than 5 characters would throw. Nothing separates this
        // from the "v" that follows.
        builder.append(packageName.substring(length - 5));
        builder.append("v").append(versionName);
        builder.append("(").append(versionCode).append(") ");
        builder.append("Android ").append(Build.VERSION.SDK_INT);
        builder.append(", ").append(Build.MANUFACTURER);
        builder.append(", ").append(Build.MODEL);

        // getActiveNetworkInfo returns null with no active network, so the network part is left
        // out then. The subtype name is added only when non-empty.
        if (info != null) {
            builder.append(", network type: ").append(info.getType());
            if (!TextUtils.isEmpty(info.getSubtypeName()))
                builder.append(", sub: ").append(info.getSubtypeName());
        }
        return builder.toString();
    }

    public static String removeZeroWidthChars(String text) {
        // U+FEFF is the byte-order mark, also used as a zero-width no-break space, and U+200B is
        // the zero-width space. A null text throws NullPointerException.
        final String zeroWidthSpace = "\ufeff";
        final String zeroWidthSpace2 = "\u200b";
        String content = text;
        content = content.replace(zeroWidthSpace, "");
        content = content.replace(zeroWidthSpace2, "");
        return content;
    }

    public static void registerNotificationChannel(Context context, int soundRes,
                                                   int channelNameHeader, int channelDescriptionHeader, String channelId) {
        // Channels exist only from API 26; on older systems this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = makeNotificationChannel(context, soundRes, channelNameHeader, channelDescriptionHeader, channelId);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    private static NotificationChannel makeNotificationChannel(Context context, int soundRes,
                                                               int channelNameHeader, int channelDescriptionHeader, String channelId) {
        // Stays null below API 26, so buildNotificationChannel can return null there.
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(channelNameHeader);
            String description = context.getString(channelDescriptionHeader);

            channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            if (soundRes != 0) {
                Uri notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + context.getPackageName() + "/raw/" + soundRes);
                //notification attributes
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build();

                channel.setSound(notificationSound, attributes);
            } else {
                // A soundRes of 0 means a silent channel, with no sound and no audio attributes.
                channel.setSound(null, null);
            }
            channel.setDescription(description);
        }
        return channel;
    }
    /**
     * Expects squares in row-major order with at least 64 entries. If squares[11] equals sq, then
     * i is 1 and j is 3, giving "13". No match gives "".
     */
    public static String findSquareCode(String sq, String squares[]) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (sq.equals(squares[i * 8 + j])) {
                    return new StringBuffer().append(i).append(j).toString();
                }
            }
        }
        return "";
    }

    /**
     * Tests whether "google" contains the string built from storeNameChars. The result picks
     * between the two store URL forms in getStoreUrl and getMarketUri.
     */
    public static boolean isAmazonStore() {
        String appStore = new String(storeNameChars);
        boolean result = "google".contains(appStore);
        return result;
    }

    /**
     * build a fen from separate parts
     */
    public static String boardToFen(byte[] pieces, String move, byte castle, String ep, int fullmove) {
        StringBuffer fen = new StringBuffer();

        // Rank 0 is written first, and a FEN starts with the eighth rank, so pieces[0..7] must
        // hold that top rank.
        for (int rank = 0; rank <= 7; rank++) {
            int empty = 0;
            for (int file = 0; file <= 7; file++) {
                int currentPiece = pieces[rank * 8 + file] % 10;
                if (currentPiece == 0) {
                    empty++;
                } else {

                    // A run of empty squares is flushed as a digit before the next piece.
                    // Otherwise three empties then a piece would lose the "3".
                    if (empty != 0) {
                        fen.append(empty);
                        empty = 0;
                    }
                    String pieceName = AppConstants.pieceNames[currentPiece].trim();
                    if (pieceName.length() > 0) {
                        char p = pieceName.charAt(0);
                        if (pieces[rank * 8 + file] / 10 == 2) {
                            p = Character.toLowerCase(p);
                        }
                        fen.append(p);
                    }
                }
            }

            if (empty != 0) {
                fen.append(empty);
            }

            if (rank != 7) {
                fen.append('/');
            }
        }

        // Only the exact string "White" gives 'w'; anything else, null included, gives 'b'.
        if ("White".equals(move)) {
            fen.append(' ');
            fen.append('w');
            fen.append(' ');
        } else {
            fen.append(' ');
            fen.append('b');
            fen.append(' ');
        }

        // Castling bits are 8 for K, 4 for Q, 2 for k and 1 for q. For example, 10 (8+2) writes
        // "Kk", and 0 writes "-".
        if (castle == 0) {
            fen.append('-');
        } else {
            if (hasFlag((byte) 8, castle)) {
                fen.append('K');
            }
            if (hasFlag((byte) 4, castle)) {
                fen.append('Q');
            }
            if (hasFlag((byte) 2, castle)) {
                fen.append('k');
            }
            if (hasFlag((byte) 1, castle)) {
                fen.append('q');
            }
        }
        // The en passant text is appended as given, and the halfmove clock is written as 0
        // whatever the position.
        fen.append(' ').append(ep).append(' ').append('0').append(' ').append(fullmove);
        return fen.toString();
    }

    public static void openUriIfNotEmpty(Context context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            // Goes through openStoreUri, so an unhandled URI shows a toast instead of throwing.
            openStoreUri(context, Uri.parse(uri));
        }
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return year;
    }


    public static int getVersionCode(Context context) {
        return getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * Returns -1 when the package isn't installed. openBoardActivity relies on this, because -1 is
     * below each of its version thresholds.
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        try {
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }


    /**
     * Null when the context is null or the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return versionName;
    }


    /**
     * Gives the same answer as isAppInstalled: true when getPackageInfo succeeds.
     */
    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    public static Uri getStoreUri(String packageName) {
        return Uri.parse(getStoreUrl(packageName));
    }

    /**
     * The referrer value is percent-encoded, with %3D for '=' and %26 for '&'. Source "app" and
     * medium "menu" therefore decode to utm_source=app&utm_medium=menu. The source and medium
     * themselves are inserted without encoding.
     */
    public static Uri getMarketUri(String packageName, String source, String medium) {

        Uri uri;
        if (isAmazonStore()) {
            uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName);
        } else {
            String url = "market://details?id=" + packageName;
            String referrer = "&referrer=utm_source%3D" + source + "%26utm_medium%3D" + medium;

            uri = Uri.parse(url + referrer);
        }
        return uri;
    }

    /**
     * Unlike getMarketUri, this form adds no referrer parameters.
     */
    public static String getStoreUrl(String packageName) {
        return isAmazonStore() ? "http://www.amazon.com/gp/mas/dl/android?p=" + packageName
                : "market://details?id=" + packageName;

    }

    /**
     * Returns the channel without registering it, and null below API 26.
     */
    public static NotificationChannel buildNotificationChannel(Context context, int soundRes,
                                                               int channelNameHeader, int channelDescriptionHeader, String channelId) {
        return makeNotificationChannel(context, soundRes, channelNameHeader, channelDescriptionHeader, channelId);
    }

    public final static char devStoreUrl[] = {'h', 't', 't', 'p', 's', ':', '/', '/', 'p', 'l', 'a',
            'y', '.', 'g', 'o', 'o', 'g', 'l', 'e', '.', 'c','o', 'm', '/', 's', 't', 'o', 'r',
            'e', '/', 'a', 'p', 'p', 's', '/', 'd', 'e', 'v', '?', 'i','d', '=', 'Y', 'O', 'U',
            'R', '_', 'D', 'E', 'V', '_', 'I', 'D'};
    /**
     * isAmazonStore builds its compared string from these characters.
     */
    public final static char  storeNameChars[] = {'a', 'm', 'a', 'z', 'o', 'n',};
    public final static char  assetsPathChars[] = {'/', 'a', 's', 's', 'e', 't', 's'};
}
