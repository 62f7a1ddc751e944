/*
 * Picks the BoardCommands implementation for the connected board from the bootloader version and
 * the last BLE scan result. It also turns version strings into numbers and splits long messages
 * into 16-character pieces. The enums name the commands and settings that implementations turn
 * into board strings.
 */
package com.selmetec.ble.commands;

import android.annotation.SuppressLint;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import android.text.TextUtils;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;

import java.util.ArrayList;
import java.util.List;

public class CommandBase {


    /**
     * The pro-board test comes first, so a pro board never reaches the version-401 check below.
     * Some branches build a new sender on every call and others return shared singletons.
     */
    @SuppressLint("MissingPermission")
    public static BoardCommands createCommand(String bootLoaderVersion)
    {
        // The name comes from the scan record's advertised name and falls back to the device's
        // cached name. It stays null when there is no scan result.
        String DeviceName = null;
        if(BleConnectionManager.getInstance().lastScanResult != null) {
            ScanRecord scanRecord = BleConnectionManager.getInstance().lastScanResult.getScanRecord();
            DeviceName = scanRecord.getDeviceName();
            if (DeviceName == null)
            {
                DeviceName = BleConnectionManager.getInstance().lastScanResult.getDevice().getName();
            }
        }

        String version = bootLoaderVersion;

        if (null != DeviceName && BoardUtils.isProBoard(BleConnectionManager.getInstance().lastScanResult))
        {
            // Versions are compared as exact strings. "2.5.7" gets a new StatusSender and "3.0.5"
            // the shared QueuedBoardSender.
            if("2.5.7".equals(version))
                return new  StatusSender();
            else if("3.0.5".equals(version))
                return QueuedBoardSender.getInstance();
            else {
                //Any other version uses the default board commands.
                return DefaultBoardCommands.getInstance();
            }


        }

       // Example: "4.0.1" parses to 401 and gets a LiveBoardSender, while "2.3.5" parses to 235
       // and falls through.
       if(parseVersionNumber(bootLoaderVersion) >= 401) {
                return new LiveBoardSender();
        }else if (!BoardUtils.isSwapOrNeoBoard(BleConnectionManager.getInstance().lastScanResult) && !BoardUtils.isNbBoard(BleConnectionManager.getInstance().lastScanResult) ) {
                return new DfuSender();
       }else {
            if("2.3.5".equals(version))
                return  DirectBoardSender.getInstance();
            else
                return QueuedBoardSender.getInstance();
        }


    }

    public static int parseVersionNumber(String firmwareVersion) {
        if (firmwareVersion != null) {
            // Keeps only the digits and joins them. Example: "v2.3.5" becomes "235" and then 235,
            // while null or a string with no digits gives 0. A digit string too large for an int
            // makes Integer.parseInt throw NumberFormatException.
            String digitsOnly = firmwareVersion.replaceAll("[^0-9]", "");
            return TextUtils.isEmpty(digitsOnly) ? 0 : Integer.parseInt(digitsOnly);
        }
        return 0;
    }

    public static boolean isLegacyFirmware(String bootLoaderVersion) {
        // True if the version is at least 401 or the scanned board type supports it
       return parseVersionNumber(bootLoaderVersion) >= 401 ||
               BoardUtils.isSupportedBoard(BleConnectionManager.getInstance().lastScanResult);
  }

    /**
     * Splits the message into segments of at most 16 characters.
     *
     *
     * @param message Full command string
     * @return List of command segments
     */
    public List<String> splitIntoChunks(String message) {
        // Example: a 40-character message gives pieces of 16, 16 and 8 characters. An empty
        // message gives an empty list, and a null message throws NullPointerException.
        List<String> chunks = new ArrayList<>();
        int index = 0;
        while (index < message.length()) {
            int end = Math.min(index + 16, message.length());
            String segment = message.substring(index, end);
            chunks.add(segment);
            index += 16;
        }
        return chunks;
    }

    /**
     * Implementations choose which values they act on. DefaultBoardCommands handles only
     * fasterstatus, readboardconfig, slowerstatus, stoppreading, lock, swap and neo.
     */
    public enum SystemCommand {
        dfu,
        reboot,
        battery,
        boardtype,
        lock,
        connected,
        endgame,
        invalid,
        enable_buzzer,
        disable_buzzer,
        ok,
        restart,
        promotion,
        gohomescreen,
        resumegame,
        readboardstatus,
        battery_voltage,
        fasterstatus,
        readboardconfig,
        slowerstatus,
        stoppreading,
        swap,
        neo,
        soundon,
        soundoff,

    }

    public enum FileCommand {
        fileuplodcompleted,
        openfile_buffer,
        delete_existing_file
    }

    /**
     * DefaultBoardCommands sends nothing for boardstatus or yellowled.
     */
    public enum  LedCommand {
        playledoff,
        greenled,
        redled,
        boardstatus,
        yellowled,
        stopstatus,
        startgame,
        startgameasblack,
        facetofacegame
    }

    public enum WifiCommand{
        read_wifi,
        removewifi,
        scan_for_wifi_on_board,
        request_for_wificredential,
        get_wifi_connection_result,
        test_wifi_connection
    }

    /**
     * Each value selects a different gattHandler call in DefaultBoardCommands.applySetting.
     */
    public enum  BoardSetting {
        buzzer,
        boardspeed
    }
}
