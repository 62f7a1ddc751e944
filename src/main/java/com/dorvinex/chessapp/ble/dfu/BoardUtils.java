/*
 * Static helpers that sort a Bluetooth scan result or advertised name into a board family using
 * case-insensitive substring tests. They map that family to a label, code or numeric type, and
 * keep a JSON array of already-connected names in default shared preferences under
 * "lastconnectedboard". Most ScanResult checks read the scan record's device name first and use
 * the device's own name only when the record or its name is absent. Some helpers also use the
 * shared BleConnectionManager instance: the supported-board checks need a GATT connection,
 * isSettingEnabled reads its ready state and storeScanResult writes its lastScanResult.
 * isFirstConnection reads the stored list, then appends to it through addLastConnectedBoard.
 */
package com.dorvinex.chessapp.ble.dfu;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONArray;
import org.json.JSONException;

public class BoardUtils {

    /**
     * Only names whose display label resolves to this label qualify. For example "GKS-1"
     * lowercases to "gks-1" and matches, but "GKS Pro" hits the earlier "pro" test in
     * getDisplayName and gives false.
     */
    public static boolean isGkDevice(String name) {
        return "GKS".equals(getDisplayName(name));
    }

    /**
     * Returns true when the name is missing from the stored list or the stored list cannot be
     * parsed. Returns false when nothing is stored yet. In every case a non-null name is recorded
     * afterwards, so a second call with the same name returns false.
     */
    public static boolean isFirstConnection(Context context, String boardName) {
        boolean firstTime = true;
        String lastConnectedBoardString = PreferenceManager.getDefaultSharedPreferences(context).getString("lastconnectedboard", null);
        // A null name skips both the lookup and the recording and returns true.
        if(boardName != null) {
            if (lastConnectedBoardString != null) {
                try {

                    // If parsing fails, the catch leaves firstTime true. addLastConnectedBoard
                    // then fails on the same text and writes nothing, so an unparseable value
                    // makes every call return true.
                    final JSONArray lastConnectedBoards = new JSONArray(lastConnectedBoardString);
                    for(int i=0; i<lastConnectedBoards.length(); i++) {

                        // The loop does not stop at a match, and any equal entry clears firstTime.
                        // The cast expects string elements, which is what addLastConnectedBoard
                        // stores.
                        if (boardName.equals((String)lastConnectedBoards.get(i))) {
                            firstTime = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                firstTime = false;
            }
        }
        // Recording runs after the lookup, so this call still sees the old list. For example,
        // stored ["A"] with name "B" returns true and leaves ["A","B"].
        if (boardName != null) addLastConnectedBoard(context,boardName);

        return firstTime;
    }

    /**
     * Pro is tested before Swap and Neo, and that order differs from getBoardType. A name
     * containing both "swap" and "neo" is labelled Swap here but typed 1 (Neo) there. Returns null
     * when no family matches.
     */
    public static String getBoardName(ScanResult board) {
        String boardName = null;
        if(isProBoard(board)) {
            boardName = "Selmetec Pro";
        } else if(isSwapBoard((board))) {
            boardName = "Selmetec Swap";
        } else if(isNeoBoard((board))) {
            boardName = "Selmetec Neo";
        }
        return boardName;
    }

    /**
     * Returns 0 when nothing matches, otherwise 1 for Neo, 2 for Swap and 3 for Pro, tested in
     * that order. Neo therefore wins when a name carries several markers.
     */
    public static int getBoardType(ScanResult board) {
        int boardType = 0;
        if(isNeoBoard((board))) {
            boardType = 1;
        }else if(isSwapBoard((board))) {
            boardType = 2;
        } else if(isProBoard(board)) {
            boardType = 3;
        }
        return boardType;
    }

    /**
     * Uses the same Pro, Swap, Neo order as getBoardName. Returns "NA" when none matches,
     * including for a null board, since each family check gives false on null.
     */
    public static String getBoardCode(ScanResult board) {
        String boardName = "NA";
        if(isProBoard(board)) {
            boardName = "pro";
        } else if(isSwapBoard((board))) {
            boardName = "swap";
        } else if(isNeoBoard((board))) {
            boardName = "neo";
        }
        return boardName;
    }

    /**
     * Keeps the board as the one in use, so the board checks that read lastScanResult see it. A
     * null result leaves the current board in place.
     */
    public static void storeScanResult(ScanResult board) {
        if (board != null) {
            BleConnectionManager.getInstance().lastScanResult = board;
        }
    }


    /**
     * Rewrites the preference even when nothing matched or nothing was stored, so afterwards the
     * key holds at least an empty array. A parse failure leaves the stored text as it was.
     */
    public static void removeLastConnectedBoard(String boardName, Context context) {
        String lastConnectedBoardString = PreferenceManager.getDefaultSharedPreferences(context).getString("lastconnectedboard", null);
        try {
            JSONArray lastConnectedBoards;
            if (lastConnectedBoardString == null) {
                lastConnectedBoards = new JSONArray ();
            } else {
                lastConnectedBoards = new JSONArray (lastConnectedBoardString);
            }
            int flag = -1;
            if(lastConnectedBoards.length() > 0) {
                for(int i=0; i<lastConnectedBoards.length(); i++) {
                    if((boardName.equals((String)lastConnectedBoards.get(i)))) {
                        // flag ends as the last matching index, so only that one entry is removed
                        // per call.
                        flag = i;
                    }
                }
            }
            if(flag >= 0) {
                lastConnectedBoards.remove(flag);
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("lastconnectedboard", lastConnectedBoards.toString());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later read in the same process sees the new list.
            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the name only if no equal entry exists, keeping insertion order with no size limit.
     * For example ["A"] plus "A" stays ["A"], and plus "B" becomes ["A","B"].
     */
    public static void addLastConnectedBoard(Context context, String boardName) {
        String lastConnectedBoardString = PreferenceManager.getDefaultSharedPreferences(context).getString("lastconnectedboard", null);
        try {
            JSONArray lastConnectedBoards;
            if (lastConnectedBoardString == null) {
                lastConnectedBoards = new JSONArray ();
            } else {
                lastConnectedBoards = new JSONArray (lastConnectedBoardString);
            }
            boolean flag = true;
            if(lastConnectedBoards.length() > 0) {
                for(int i=0; i<lastConnectedBoards.length(); i++) {
                    if((boardName.equals((String)lastConnectedBoards.get(i)))) {
                        flag  = false;
                    }
                }
            }
            if(flag) {
                lastConnectedBoards.put(boardName);
            }


            // The list is written back even when nothing was appended.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("lastconnectedboard", lastConnectedBoards.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false whenever GATT is not connected, whatever the name. Otherwise it matches "swap"
     * or "neo" anywhere in the lowercased name, or the pro-name test.
     */
    public static boolean isSupportedBoardName(String boardName) {
        boolean isBoard = false;
        if(boardName != null && BleConnectionManager.getInstance().isGattConnected()) {
            if(boardName.toLowerCase().contains("swap") || boardName.toLowerCase().contains("neo")
                    || isSelmeTecProName(boardName)) {
                isBoard = true;
            }
        }
        return isBoard;
    }

    /**
     * The scan record name is used only while GATT is connected. When it is not, or the record has
     * no name, the device name is tested instead. isProBoard still picks its own name with scan
     * record precedence, so the tests in one branch can read different names.
     */
    public static boolean isSupportedBoard(ScanResult board) {
        boolean isBoard = false;
        if(board != null && board.getScanRecord() != null && BleConnectionManager.getInstance().isGattConnected()
                && board.getScanRecord().getDeviceName() != null) {
            String boardName = board.getScanRecord().getDeviceName();
            if (boardName.toLowerCase().contains("swap") || boardName.toLowerCase().contains("neo")
                    ||  BoardUtils.isProBoard(board)) {
                isBoard = true;
            }
        } else if (board != null && board.getDevice() != null && board.getDevice().getName() != null) {
            String boardName = board.getDevice().getName();
            if (boardName.toLowerCase().contains("swap") || boardName.toLowerCase().contains("neo")
                    ||  BoardUtils.isProBoard(board)) {
                isBoard = true;
            }
        }
        return isBoard;
    }

    public static boolean isKnownBoard(ScanResult board) {
        // The tests run left to right and stop at the first true. The third reads the scan record
        // name directly, without the device-name fallback the others have.
        return isSwapOrNeoBoard(board) || isProBoard(board) || (board.getScanRecord() != null && isSelmeTecName(board.getScanRecord().getDeviceName())) || matchesKnownName(board);
    }

    /**
     * Unlike the per-family checks, this prefers the device name and uses the scan record name
     * only when the device name is missing. A null board or no name at all gives false.
     */
    public static boolean isRecognizedBoard(ScanResult board) {
        String boardName = null;
        if(board != null && board.getDevice() != null && board.getDevice().getName() != null) {
            boardName = board.getDevice().getName();
        }
        if(boardName == null && board != null && board.getScanRecord() != null && board.getScanRecord().getDeviceName() != null) {
            boardName = board.getScanRecord().getDeviceName();
        }
        return boardName != null && (isSwapOrNeoName(boardName) || isSelmeTecProName(boardName) || isSelmeTecName(boardName));
    }

    /**
     * Checks whether the lowercased scan record name, or failing that the device name, contains
     * any entry of Board.knownNames, stopping at the first hit. An entry with uppercase letters
     * can never match. A null board gives false.
     */
    public static boolean matchesKnownName(ScanResult board) {
        boolean matchesKnown = false;
        for (String name : Board.knownNames) {
            if (board != null && board.getScanRecord() != null && board.getScanRecord().getDeviceName() != null) {
                if (board.getScanRecord().getDeviceName().toLowerCase().contains(name)) {
                    matchesKnown = true;
                    break;
                }
            }else if (board != null && board.getDevice() != null && board.getDevice().getName() != null) {
                if (board.getDevice().getName().toLowerCase().contains(name)) {
                    matchesKnown = true;
                    break;
                }
            }
        }
        return matchesKnown;
    }

    /**
     * The name is lowercased first, so Board.selmeTecKeyword matches only if it is lowercase.
     */
    public static boolean isSimulatorName(String name) {
        boolean isSim = false;
        if(name != null) {
            name = name.toLowerCase();
            // Besides the keyword, the only other match is the exact lowercased name "sqsim".
            isSim = name.contains(Board.selmeTecKeyword) || "SQSIM".toLowerCase().equals(name);
        }
        return isSim;
    }

    public static boolean isSelmeTecName(String name) {
        boolean isSqOff = false;
        if(name != null) {
            name = name.toLowerCase();
            // True when the lowercased name contains the fixed two-word phrase tested here, or
            // when isSimulatorName accepts it.
            isSqOff = "square off".equals(name) || isSimulatorName(name)
                    || "SQSIM".toLowerCase().equals(name) || name.contains("square off");
        }
        return isSqOff;
    }

    public static boolean isSelmeTecProName(String name) {
        boolean isSqOff = false;
        if(name != null) {
            name = name.toLowerCase();
            // The middle test runs the other way round: it is true when the lowercased name is
            // itself part of the fixed pro phrase. A short name such as "pro" or "off pro"
            // therefore also passes.
            isSqOff = name.contains("ghostsqf")
                    || "square off pro".contains(name) || name.contains("selmetec pro");
        }
        return isSqOff;
    }

    public static boolean isTestBoardName(String name) {
        // This is an exact, case-sensitive comparison, unlike the other name checks.
        return "Square Off test A".equals(name) || "Square Off test B".equals(name);
    }

    /**
     * The device name is used only when the scan record or its name is absent. A record name
     * without "swap" gives false even if the device name contains it.
     */
    public static boolean isSwapBoard(ScanResult board) {
        boolean isSwap = false;
        if(board != null && board.getScanRecord() != null && board.getScanRecord().getDeviceName() != null) {
            if (board.getScanRecord().getDeviceName() != null) {
                String boardName = board.getScanRecord().getDeviceName();
                if (boardName.toLowerCase().contains("swap")) {
                    isSwap = true;
                }
            }
        } else if(board != null && board.getDevice() != null && board.getDevice().getName() != null) {
            if (board.getDevice().getName() != null) {
                String boardName = board.getDevice().getName();
                if (boardName.toLowerCase().contains("swap")) {
                    isSwap = true;
                }
            }
        }
        return isSwap;
    }

    /**
     * Uses the same name precedence as isSwapBoard, testing for "neo". Names containing "neoz"
     * match too.
     */
    public static boolean isNeoBoard(ScanResult board) {
        boolean isNeo = false;
        if(board != null && board.getScanRecord() != null && board.getScanRecord().getDeviceName() != null) {
            if (board.getScanRecord().getDeviceName() != null) {
                String boardName = board.getScanRecord().getDeviceName();
                if (boardName.toLowerCase().contains("neo")) {
                    isNeo = true;
                }
            }
        }else if(board != null && board.getDevice() != null && board.getDevice().getName() != null) {
            if (board.getDevice().getName() != null) {
                String boardName = board.getDevice().getName();
                if (boardName.toLowerCase().contains("neo")) {
                    isNeo = true;
                }
            }
        }

        return isNeo;
    }

    /**
     * Matches the letters "nb" anywhere in the lowercased name, with the same name precedence as
     * isSwapBoard.
     */
    public static boolean isNbBoard(ScanResult board) {
        boolean isNb = false;
        if(board != null && board.getScanRecord() != null && board.getScanRecord().getDeviceName() != null) {
            if (board.getScanRecord().getDeviceName() != null) {
                String boardName = board.getScanRecord().getDeviceName();
                if (boardName.toLowerCase().contains("nb")) {
                    isNb = true;
                }
            }
        }else if(board != null && board.getDevice() != null && board.getDevice().getName() != null) {
            if (board.getDevice().getName() != null) {
                String boardName = board.getDevice().getName();
                if (boardName.toLowerCase().contains("nb")) {
                    isNb = true;
                }
            }
        }
        return isNb;
    }

    public static boolean isSwapBoardSupported(ScanResult board, String swapVersion) {

        boolean isSwapDisabled = false;

        // Only the exact version string "2.3.5" disables Swap. A null or any other version leaves
        // the result to isSwapBoard, so ("3.0.0", a swap board) gives true.
        if ("2.3.5".equals(swapVersion)) {
            isSwapDisabled = true;
        }

        return !isSwapDisabled && isSwapBoard(board);
    }

    /**
     * True when the chosen name contains any of the three pro markers, with the scan record name
     * taking precedence as in isSwapBoard.
     */
    public static boolean isProBoard(ScanResult board) {
        boolean isPro = false;
        if(board != null && board.getScanRecord() != null && board.getScanRecord().getDeviceName() != null) {
            if (board.getScanRecord().getDeviceName() != null) {
                String boardName = board.getScanRecord().getDeviceName();
                if (boardName.toLowerCase().contains("ghostsqf") || boardName.toLowerCase().contains("square off pro") || boardName.toLowerCase().contains("selmetec pro")) {
                    isPro = true;
                }
            }
        }else if(board != null && board.getDevice() != null && board.getDevice().getName() != null) {
            if (board.getDevice().getName() != null) {
                String boardName = board.getDevice().getName();
                if (boardName.toLowerCase().contains("ghostsqf") || boardName.toLowerCase().contains("square off pro") || boardName.toLowerCase().contains("selmetec pro")) {
                    isPro = true;
                }
            }
        }
        return isPro;
    }

    public static boolean isDfuTarget(String name) {
        if(name != null) {
            name = name.toLowerCase();
        }
        // This is an exact match after lowercasing, so "DFUTarg" passes but "DfuTarg1" does not. A
        // null name stays null and gives false.
        return "dfutarg".equals(name);
    }

    /**
     * Reports the board-ready state of the shared BleConnectionManager instance, not a stored
     * setting.
     */
    public static boolean isSettingEnabled() {
        return BleConnectionManager.getInstance().isReady();
    }

    /**
     * String form of the test in isSwapOrNeoBoard; a null name gives false.
     */
    public static boolean isSwapOrNeoName(String boardName) {
        boolean isSwapOrNeo = false;
        if(boardName != null) {
            if(boardName.toLowerCase().contains("swap") || boardName.toLowerCase().contains("neo")) {
                isSwapOrNeo = true;
            }
        }
        return isSwapOrNeo;
    }

    /**
     * Uses the same name precedence as isSwapBoard, accepting either "swap" or "neo".
     */
    public static boolean isSwapOrNeoBoard(ScanResult board) {
        boolean isBoard = false;
        if(board != null && board.getScanRecord() != null && board.getScanRecord().getDeviceName() != null) {
            if (board.getScanRecord().getDeviceName() != null) {
                String boardName = board.getScanRecord().getDeviceName();
                if (boardName.toLowerCase().contains("swap") || boardName.toLowerCase().contains("neo")) {
                    isBoard = true;
                }
            }
        }else if(board != null && board.getDevice() != null && board.getDevice().getName() != null) {
            if (board.getDevice().getName() != null) {
                String boardName = board.getDevice().getName();
                if (boardName.toLowerCase().contains("swap") || boardName.toLowerCase().contains("neo")) {
                    isBoard = true;
                }
            }
        }
        return isBoard;
    }

    /**
     * Return user displayed BT adapter name.
     *
     * @param name board name
     * @return name to display to users.
     */
    public static String getDisplayName(String name) {
        if (name != null) {
            name = name.toLowerCase();
        } else { return "NONE"; }

        // The tests run in a fixed order and the first hit wins: "pro" beats every other marker.
        // "neoz" must come before "neo" because every neoz name also contains neo. For example
        // "NeoZ 2" gets the NeoZ label and "Neo Pro" gets the Pro label.
        if (name.contains("pro")) {
            return "SelmeTec Pro";
        }

        if (name.contains("neoz")) {
            return "SelmeTec NeoZ";
        }

        if (name.contains("neo")) {
            return "SelmeTec Neo";
        }
        if (name.contains("swap")) {
            return "SelmeTec SWAP";
        }

        if (name.contains("gks")) {
            return "GKS";
        }

        if (name.contains("kds")) {
            return "KDS";
        }

        return "NONE";
    }



    /**
     * Reads the system location mode; a null context or a missing setting counts as off.
     */
    public static boolean isLocationEnabled(Context context) {
        if (!(context != null)) {
            return false;
        }
        try {
            final int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked, and a null context gives false.
     */
    public static boolean hasFineLocationPermission(Context context) {
        return context != null &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
