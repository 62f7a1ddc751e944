/*
 * Keeps an encrypted local log of wallet transactions in one file in the app's private files
 * directory. Each save first reads the whole log back through loadWallet. It then appends one
 * entry, serializes the batch with Gson, encrypts the JSON string and rewrites the file, so the
 * file always holds the complete list. Loading reverses these steps: read, decrypt, then rebuild
 * each Transaction field by field from the JSON tree with parseTransactionEntry and the two small
 * builders. clearWallet deletes the file, after which loadWallet returns null.
 */
package com.selmetec.wallet;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.StringCipher;
import com.quatelio.wallet.model.DeviceInfo;
import com.quatelio.wallet.model.Player2;
import com.quatelio.wallet.model.RewardRequest;
import com.quatelio.wallet.model.Transaction;
import com.quatelio.wallet.model.TransactionBatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileWalletStorage implements WalletStorage {
    /**
     * The cipher is built with the same string as the file name, and saveTransaction and
     * loadWallet both use this one instance for encrypting and decrypting.
     */
    private StringCipher strCipher = new StringCipher("uswatr.dat");
    private Gson gson = new Gson();

    /**
     * The path is under Context.getFilesDir(), so the file is private to the app and is removed
     * when the app's data is cleared.
     */
    private String getFilePath(Context context){
        return context.getFilesDir() + File.separator + "uswatr.dat";
    }

    /**
     * Reads the five fields by exact key; a missing key makes json.get return null and the getAs
     * call throws, which aborts the whole load.
     */
    private DeviceInfo makeAppInfo(JsonObject  json) {
        DeviceInfo appInfo = new DeviceInfo();
        appInfo.setAppVerInt(json.get("appVerInt").getAsInt());
        appInfo.setAppVerString(json.get("appVerString").getAsString());
        appInfo.setManufacturer(json.get("manufacturer").getAsString());
        appInfo.setModel(json.get("model").getAsString());
        appInfo.setOs(json.get("os").getAsInt());
        return appInfo;
    }
    private RewardRequest makeAction(JsonObject  json) {
        RewardRequest action = new RewardRequest();
        int quantity = json.get("quantity").getAsInt();
        int type = json.get("type").getAsInt();
        action.setQuantity(quantity);
        action.setType(type);
        return action;
    }

    /**
     * sign is stored as the Transaction type, and computeLocalBalance adds entries with 1 and
     * subtracts entries with -1. A missing or unreadable file starts a fresh empty batch.
     */
    @Override
    public void saveTransaction(Context context, RewardRequest action, int sign){
        String filename = getFilePath(context);
        TransactionBatch transactionBatch = loadWallet(context);
        if(transactionBatch == null){
            transactionBatch = new TransactionBatch();
            transactionBatch.setTransactionList(new ArrayList<Transaction>());
        }
        Transaction transaction = new Transaction();
        transaction.setType(sign);
        transaction.setWalletAction(action);
        transactionBatch.getTransactionList().add(transaction);
        // The entire batch, old entries plus the new one, is re-encrypted and overwrites the file,
        // e.g. a log of 3 entries becomes a file holding 4.
        String json = gson.toJson(transactionBatch);
        String encData = strCipher.encrypt(json);

        FileUtils.writeSerializedObject(encData,filename);
    }

    @Override
    public TransactionBatch loadWallet(Context context){
        long t1 = System.currentTimeMillis();
        String  filename = getFilePath(context);

        // The content is expected to be the encrypted String written by saveTransaction; the cast
        // to String below relies on that.
        Object data = FileUtils.readSerializedObject(filename);
        TransactionBatch transactionBatch =  null;
        if(data!=null){
            String pdecrypt = strCipher.decrypt((String) data);
            JsonParser parser= new JsonParser();
            if(pdecrypt!=null) {
                JsonObject  topElement = parser.parse(pdecrypt).getAsJsonObject();

                if (topElement!=null) {
                    transactionBatch =  new TransactionBatch();
                }
                // The key matches the field name Gson writes for the batch's list in
                // saveTransaction.
                JsonArray jsonArray = topElement.get("transactionList").getAsJsonArray();
                if (jsonArray != null) {
                    List<Transaction> trArray = new ArrayList<>();
                    transactionBatch.setTransactionList(trArray) ;
                    for(JsonElement element : jsonArray) {
                        JsonObject  jobject =  element.getAsJsonObject();
                        Transaction t = parseTransactionEntry(jobject);
                        trArray.add(t);
                    }
                }

            }
        }

        return transactionBatch;

    }

    /**
     * Rebuilds one entry: the outer type is the sign, and walletAction carries the request with
     * its player id, device info, transaction id, type and quantity; no other player fields are
     * restored.
     */
    Transaction parseTransactionEntry(JsonObject jobject){
        Transaction t;
        int type = jobject.get("type").getAsInt();
        JsonObject  action = jobject.get("walletAction").getAsJsonObject();
        JsonObject  player = action.get("player").getAsJsonObject();

        RewardRequest walletAction = makeAction(action);
        Player2 p = new Player2();

        String playerId = player.get("playerId").getAsString();
        p.setPlayerId(playerId);
        walletAction.setPlayer(p);
        walletAction.setAppInfo(makeAppInfo(action.get("appInfo").getAsJsonObject()));
        walletAction.setTransactionId(action.get("transactionId").getAsString());
        walletAction.setType(action.get("type").getAsInt());
        walletAction.setQuantity(action.get("quantity").getAsInt());

        t = new Transaction();
        t.setType(type);
        t.setWalletAction(walletAction);
        return t;
    }

    /**
     * Deletion is best effort: an IOException is swallowed, so the file stays and its entries
     * remain in later loads.
     */
    @Override
    public void clearWallet(Context context) {
        String  filename = getFilePath(context);
        File f=new File(filename);
        if(f.exists())
        {
            try {
                FileUtils.deleteRecursively(f);
            } catch (IOException e) {
            }
        }
    }
}
