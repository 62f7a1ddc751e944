/*
 * Tracks moves made on the physical board that have not yet been matched, and drives the board
 * LEDs from that list. applyMove is the entry point for each scanned move: a move that is neither
 * in the list nor the reverse of an entry is chained onto earlier entries and stored, while a move
 * that repeats or reverses an entry takes it back out. After each scan the board is either sent a
 * status request or shown the last pending move to undo, depending on the connected firmware
 * version. One shared instance holds the list until reset drops it.
 */
package com.selmetec.util;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ui.MainActivity;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.squareoffpro.FenCommandEncoder;

import java.util.ArrayList;
import java.util.List;

public class MoveTracker {
    /**
     * Indexed by square index modulo 8 in toSquareName.
     */
    String[] fileNames = new String[]{"a", "b", "c", "d", "e", "f", "g", "h"};

    private static MoveTracker instance = null;
    /**
     * Entries are normally four-character moves such as e2e4; getLastMove and sendLedCommand also
     * handle two-character single squares.
     */
    List<String> pendingMoves = new ArrayList<>();
    private LedColor ledColor = LedColor.green;

    public static MoveTracker getInstance() {

        if (instance == null) {
            instance = new MoveTracker();
        }
        return instance;
    }

    // Returns true only when no pending moves remain.
    public boolean applyMove(String scannerMove) {
        // The first branch needs a move of at least four characters, since isUnique slices
        // characters 2 to 4. Example: with [e2e4], scanning e4e2 matches the reverse, so e2e4 is
        // removed, the list is empty and true is returned; scanning d2d4 instead turns the LED
        // red, is stored and returns false.
        boolean moveValidated = true;

        if (isUnique(scannerMove)) {
            ledColor = LedColor.red;
            CommandBase.createCommand(MainActivity.currentDeepLink).setLed(CommandBase.LedCommand.redled);
            String move = resolveMove(scannerMove);
            pendingMoves.add(move);
            moveValidated = false;
        } else {
            moveValidated = removeMove(scannerMove);

            FenCommandEncoder.getInstance().onMoveMatched();

        }
        // Supported firmware gets a board status request; otherwise the last pending move is
        // replayed on the LEDs.
        if (BleConnectionManager.getInstance().isSupportedVersion()) {
            sendBoardStatus();
        } else {
            resendLastMove();
        }

        System.out.println("InvalidHelperForPro list = " + pendingMoves);
        return moveValidated;
    }


    // find and remove immediate list moves which are not related to commanded move.

    public void removeInvalidMoves(List<Integer> boxes) {
        // A pending move survives only if it contains every square in boxes. Example: boxes 12 and
        // 28 give e2 and e4; with [e2e4, d2d4], d2d4 lacks e2 and is removed. An index is
        // collected once per missing square, and removeAll also drops equal duplicates; an empty
        // boxes list removes nothing.
        List<String> squares = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            squares.add(toSquareName(boxes.get(i)));
        }
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < squares.size(); i++) {
            String check = squares.get(i);
            for (int j = 0; j < pendingMoves.size(); j++) {
                if (!pendingMoves.get(j).contains(check)) {
                    indexes.add(j);
                }
            }
        }
        List<String> stale = new ArrayList<>();
        for (int i = 0; i < indexes.size(); i++) {
            stale.add(pendingMoves.get(indexes.get(i)));
        }
        pendingMoves.removeAll(stale);
    }

    public boolean resendLastMove() {

        return sendLastMove();
    }

    public void clearPending() {
        pendingMoves.clear();
    }

    public void reset() {
        // Only clears the static reference; this object keeps its list, and the next getInstance
        // creates a new, empty tracker.
        instance = null;
    }

    // Strip extra commands from moves.
    public String cleanMove(String posMove) {
        return posMove.replace("30#", "").replace("*", "");
    }

    public String getLastMove() {
        // Returns the newest entry reversed, which is the move that undoes it: e2e4 gives e4e2. A
        // two-character square comes back unchanged and an empty list gives null.
        if (pendingMoves.size() > 0) {
            String lastMove = pendingMoves.get(pendingMoves.size() - 1);
            if (lastMove.length() > 2) {
                return getDestination(lastMove) + getSource(lastMove);
            }
            return lastMove;
        }
        return null;
    }

    // generates string eg. a1b2.
    public String toSquareString(List<Integer> boxes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < boxes.size(); i++) {
            sb.append(toSquareName(boxes.get(i)));
        }
        return sb.toString();
    }

    public List<String> toSquareNames(List<Integer> boxes) {
        List<String> squares = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            squares.add(toSquareName(boxes.get(i)));
        }
        return squares;
    }


    // Converts a square index (0 = a1, 7 = h1, 8 = a2) to its name.
    public String toSquareName(Integer id) {
        // Example: 12 gives x 4 and y 1, so e2; indexes 0 to 63 cover a1 to h8, and a negative
        // index fails on the array lookup.
        int x = id % 8, y = id / 8;
        return fileNames[x] + (y + 1);
    }

    public boolean isEmpty() {
        return pendingMoves.size() > 0 ? false : true;
    }


    //Resolve with first two Ids. Next two Id is used as it is. e.g. List contains, d2d3, e1f2, if input is f2g3. This becomes e1g3.
    String resolveMove(String position) {
        // Entries that aren't four characters are skipped. Because sourceNew is read from
        // resolvedMove, which changes after a match, later entries can extend the chain further;
        // only the last matching entry is removed from the list.
        int foundIndex = -1;
        String resolvedMove = position;
        for (int i = 0; i < pendingMoves.size(); i++) {


            String oldMove = pendingMoves.get(i);
            if (oldMove == null || oldMove.length() != 4) {
                continue;
            }
            String source = getDestination(oldMove);
            String destinationNew = getDestination(resolvedMove);
            String sourceNew = getSource(resolvedMove);

            String oldSource = getSource(oldMove);
            if (sourceNew.equals(source)) {
                resolvedMove = oldSource + destinationNew;
                foundIndex = i;
            }
        }
        if (foundIndex != -1) {
            pendingMoves.remove(foundIndex);
        }

        return resolvedMove;
    }

    private String getSource(String s) {
        return s.substring(0, 2);
    }

    private String getDestination(String s) {
        return s.substring(2, 4);
    }

    public boolean removeMove(String position) {
        // Anything other than a four-character move removes nothing and only reports whether the
        // list is empty. The reverse is tried first, then the exact move, and at most one entry is
        // removed.
        String rev = "";
        if (position != null && position.length() == 4) {
            rev = getDestination(position) + getSource(position);
        } else {
            return pendingMoves.size() == 0 ? true : false;
        }
        if (pendingMoves.size() > 0) {
            if (!pendingMoves.remove(rev)) {
                pendingMoves.remove(position);
            }
        }
        return pendingMoves.size() == 0 ? true : false;
    }

    public boolean isUnique(String position) {
        // The move counts as not unique when the list holds it either as is or reversed; fewer
        // than four characters makes substring throw.
        String reversed = getDestination(position) + getSource(position);
        Boolean unique = true;
        for (int i = 0; i < pendingMoves.size(); i++) {
            if (pendingMoves.get(i).equals(reversed) || pendingMoves.get(i).equals(position)) {
                unique = false;

                break;
            }
        }
        return unique;
    }


    private boolean sendLastMove() {
        String lastMove = getLastMove();

        if (lastMove != null) {

            sendLedCommand(lastMove);
            return true;
        }
        return false;
    }

    enum LedColor {
        green, red, yellow,
    }


    void sendBoardStatus() {
        CommandBase.createCommand(MainActivity.currentDeepLink).setLed(CommandBase.LedCommand.boardstatus);
    }

    private void sendLedCommand(String lastMove) {

        // Play LEDs are switched off before the move or single square is shown.
        CommandBase.createCommand(MainActivity.currentDeepLink).setLed(CommandBase.LedCommand.playledoff);

        if (lastMove.length() > 2) {
            CommandBase.createCommand(MainActivity.currentDeepLink).showMove(lastMove);

        } else {
            CommandBase.createCommand(MainActivity.currentDeepLink).showSquare(lastMove, true);

        }
    }


}
