/*
 * Finds the ECO opening entry for a game by looking up position hashes in a table that is
 * deserialised once. getInstance builds the single instance on its first call, and the constructor
 * loads the table from the raw resource ColorIds.colorDark. findEco copies the game, jumps to the
 * end of its main line, and walks back move by move until a position's hash key is found in the
 * table. If loading fails, the table stays null and findEco returns null.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.util.Log;

import com.dorvinex.common.ColorIds;
import com.dorvinex.eco.ECOVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.logging.Logger;

import galtetix.game.Game;

public class EcoFinder {

	private static final Logger logger = Logger.getLogger(EcoFinder.class.getName());

	private static EcoFinder instance;
	/**
	 * Keys are the decimal string of a position's hashCode().
	 */
	private Hashtable<String, ECOVO> ecoTable;

    private static final Charset UTF8 = Charset.forName("utf-8");

	private EcoFinder(Context context) {
        loadEcoTable(context, "/WEB-INF/eco.dat");
    }

	private static EcoFinder create(Context c) {
		instance = new EcoFinder(c);
		return instance;
	}

	public static EcoFinder getInstance(Context c) {
		if (instance == null) {
			instance = create(c);
		}
		return instance;
	}

    private void loadEcoTable(Context c, String defaultAsset) {
        Log.d("EcoFinder", "readWithContext:  = ");
        // Whatever the defaultAsset argument says, the stream comes from this raw resource.
        InputStream is = c.getResources().openRawResource(ColorIds.colorDark);
        try {
            ObjectInputStream oos = new ObjectInputStream(is);
            ecoTable = (Hashtable<String, ECOVO>) oos.readObject();
            Log.d("EcoFinder", "ecoHashtable " + ecoTable.size());
            oos.close();
            is.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	public ECOVO findEco(Game input) {
	    ECOVO output = null;
	    if (ecoTable != null && input != null) {
            Game test = new Game(input.getModel());
            // A game is searched when it has more than three main-line moves, or when its result
            // code is anything other than 3.
            if (test.getMainLineMoveCount() > 3 || test.getResultCode() != 3) {
                test.goToEndOfLine();
                // Searching from the last position backwards returns the deepest matching
                // position; the loop ends on the first hit or when goBack returns false at the
                // start.
                do {
                    int hashCode = test.getCurrentPosition().hashCode();
                    String hash = String.valueOf(hashCode);
                    output = ecoTable.get(hash);
                    Log.d("EcoFinder", "getEco:  = " + hash + " hash table = " + output + " game = ");
                } while (test.goBack() && null == output);
            } else {
                logger.info("Skipping eco finder for pgn " + test.getWhite() + " - " + test.getBlack());
            }
        }
	    return output;
	}

}
