/*
 * Drives a board firmware update: it downloads a firmware image over HTTP into the app's files
 * directory as pro.bin, reads it back, cuts it into 512-byte blocks and streams them over the BLE
 * UART connection while reporting percentage progress. Alongside, it keeps an ordered list of
 * ProUpdate2 stage rows whose file-size field carries a StageStatus ordinal, and reports each
 * change through UpdateListener. Each status report is a GET to the logFwUpdate endpoint; the
 * updationId the server returns is kept, added to later reports and handed to the listener. Both
 * network tasks run on AsyncTask, so their callbacks arrive on the main thread after the calling
 * method has returned.
 */
package com.selmetec.squareoffpro;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.helper.NetworkHelper;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.common.HttpUtils;
import com.selmetec.ble.handler.BoardHandler;
import com.selmetec.chess.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdater {
    /**
     * Only the ordinals are used, stored in each stage's file-size field: success 0, failed 1,
     * ongoing 2, yettodone 3.
     */
    public enum StageStatus {
        success, failed, ongoing, yettodone
    }

    /**
     * Server-issued id from the last logFwUpdate response that contained one; appended to every
     * report except status 0 and passed to onUpdationIdReceived.
     */
    private String updationId;
    private final UpdateListener listener;
    private final Context context;
    /**
     * Shared by every StringRequestTask this instance starts.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Stage rows by position: 0 and 1 come from addInitialStages and 2 to 4 from
     * addDownloadStages. updateStage and addDownloadStages address rows by these indexes, and the
     * same list object is handed to onStagesReady, so edits made here show up once the listener
     * refreshes.
     */
    private List<ProUpdate2> stages = new ArrayList<>();

    public FirmwareUpdater(UpdateListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    // Splits the data into 512-byte blocks; the last block holds any remainder
    public static byte[][] splitIntoBlocks(byte[] data) {
        int blockSize = 512;
        // Rounds up: 1300 bytes gives 1300 / 512 = 2 full blocks plus a remainder of 276, so 3
        // blocks; an empty array gives 0 blocks and an empty result.
        int totalBlocks = (data.length % blockSize) > 0
                ? (data.length / blockSize) + 1
                : (data.length / blockSize);

        byte[][] blocks = new byte[totalBlocks][];
        // Counts only the full 512-byte blocks; when there is a remainder, the last slot is left
        // for the shorter tail block filled below.
        int full = (data.length % blockSize) > 0 ? totalBlocks - 1 : totalBlocks;

        for (int i = 0; i < full; i++) {
            blocks[i] = Arrays.copyOfRange(data, i * blockSize, (i + 1) * blockSize);
        }

        if ((data.length % blockSize) > 0) {
            int remainder = data.length % blockSize;
            blocks[full] = Arrays.copyOfRange(data, full * blockSize, full * blockSize + remainder);
        }

        return blocks;
    }

    /**
     * Hands all blocks to the GATT handler in one call and turns its per-frame callbacks into a
     * percentage: with 40 frames, current 10 gives 10.0 / 40.0 * 100 = 25.0. Nothing is sent, and
     * no callback fires, when the connection manager has no instance.
     */
    private void sendBlocks(byte[][] blocks) {
        if (BleConnectionManager.getInstance() != null) {
            BleConnectionManager.getInstance().getUartService().gattHandler.sendFrames(blocks, new BoardHandler.ProgressListener() {

                @Override
                public void onProgress(int total, int current) {

                    final double totalSizeKB = total * 1.0;
                    final double sentSizeKB = current * 1.0;

                    listener.onProgress(sentSizeKB / totalSizeKB * 100);
                    // Equality of the two converted counts marks the last frame; earlier callbacks
                    // only update the percentage.
                    if (sentSizeKB == totalSizeKB)
                        listener.onStopTransfer();


                }
            });
        }


    }

    /**
     * Sends a status report to the server as query parameters on the P1 API base URL. Status 0
     * starts a new record and so carries no updationId; any other status includes the id from an
     * earlier response. On a non-empty JSON reply the id is refreshed if present and
     * onUpdationIdReceived is called even when the reply has no id, in which case the previously
     * held value is passed. Null, empty or non-JSON replies end without a callback.
     */
    public void logUpdateStatus(String playerId, String boardMacId, String boardType,
                                String currentFwVer, String newFwVer, int status) {
        String path;
        if (status == 0) {
            path = String.format("logFwUpdate?playerId=%s&boardMacId=%s&boardType=%s&currentFwVer=%s&newFwVer=%s&status=%s&reqFrom=%s&appVer=%s",
                    playerId, boardMacId, boardType, currentFwVer, newFwVer, status, "android", "6.0.13");
        } else {
            path = String.format("logFwUpdate?updationId=%s&playerId=%s&boardMacId=%s&boardType=%s&currentFwVer=%s&newFwVer=%s&status=%s&reqFrom=%s&appVer=%s", updationId,
                    playerId, boardMacId, boardType, currentFwVer, newFwVer, status, "android", "6.0.13");
        }

        String url = NetworkHelper.getP1ApiUrl() + path;

        new StringRequestTask(url, new StringCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null && response.length() > 0) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        if (json.has("updationId")) {
                            updationId = json.getString("updationId");
                        }
                        ChessAppUtils.sendBleMessage("status responce = " + response);
                        listener.onUpdationIdReceived(updationId);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }).execute();

    }

    public void clearStages() {
        stages.clear();
    }

    /**
     * The argument is used as the download URL. A non-null result means pro.bin was written: the
     * listener starts the transfer and stage "10" marks the download done, so addDownloadStages
     * must have run before this callback arrives. A null result, from any exception, reports
     * failure.
     */
    public void downloadFirmware(String firmwareType) {
        new FirmwareFileDownloadTask(firmwareType,
                new ResultCallback() {
                    @Override
                    public void onResult(Integer result) {
                        if (result != null) {
                            listener.onDownloadStarted();
                            updateStage("10");
                        } else {
                            listener.onUpdateFailed();
                        }

                    }
                }).execute();
    }

    /**
     * Moves the list from two rows to five. Row 0 keeps success only if it already holds success
     * (0); any other value becomes failed (1). Row 1 is marked failed with a new label. Three rows
     * are appended: STAGE 3 already succeeded, STAGE 4 ongoing, STAGE 5 not yet started. This
     * needs at least two rows, so addInitialStages must have run first.
     */
    void addDownloadStages() {
        ProUpdate2 stageone = stages.get(0);
        int fileSize = stageone.getFileSize();

        if (fileSize != StageStatus.success.ordinal()) {
            stageone.setFileSize(StageStatus.failed.ordinal());
        }

        ProUpdate2 staset = stages.get(1);
        staset.setFileSize(StageStatus.failed.ordinal());
        staset.setVersion("Installing the firmware file Failed");

        ProUpdate2 proUpdate3 = new ProUpdate2();
        proUpdate3.setType("STAGE 3");
        proUpdate3.setFileSize(StageStatus.success.ordinal());
        proUpdate3.setVersion("Attempting to connect via the app");
        proUpdate3.setProductId(R.drawable.ic_bluetooth);
        stages.add(proUpdate3);

        ProUpdate2 proUpdate4 = new ProUpdate2();
        proUpdate4.setType("STAGE 4");
        proUpdate4.setFileSize(StageStatus.ongoing.ordinal());
        proUpdate4.setVersion("Download the firmware file");
        proUpdate4.setProductId(R.drawable.ic_download_icon);
        stages.add(proUpdate4);

        ProUpdate2 proUpdate5 = new ProUpdate2();
        proUpdate5.setType("STAGE 5");
        proUpdate5.setFileSize(StageStatus.yettodone.ordinal());
        proUpdate5.setVersion("Installing the firmware");
        proUpdate5.setProductId(R.drawable.ic_fw_download);
        stages.add(proUpdate5);

        listener.onStagesChanged();

    }

    /**
     * Appends the two starting rows, STAGE 1 as success and STAGE 2 as ongoing, then gives the
     * listener the live list. It appends without clearing, so callers clear first when restarting.
     */
    void addInitialStages() {
        ProUpdate2 proUpdate2 = new ProUpdate2();
        proUpdate2.setType("STAGE 1");
        proUpdate2.setFileSize(StageStatus.success.ordinal());
        proUpdate2.setVersion("Connecting to server");
        proUpdate2.setProductId(R.drawable.ic_wifi_icon);

        ProUpdate2 proUpdate3 = new ProUpdate2();
        proUpdate3.setType("STAGE 2");
        proUpdate3.setFileSize(StageStatus.ongoing.ordinal());
        proUpdate3.setVersion("Installing the firmware file");
        proUpdate3.setProductId(R.drawable.ic_fw_download);


        stages.add(proUpdate2);
        stages.add(proUpdate3);
        listener.onStagesReady(stages);
    }


    /**
     * Reads pro.bin, as written by saveStream, fully into memory and sends it as 512-byte blocks.
     * If the file is missing or unreadable, the error is printed and nothing is sent, so no
     * progress or stop callbacks follow.
     */
    public void loadFirmwareFile(Context context) {
        File file = new File(context.getFilesDir(), "pro.bin");
        long lengthLong = file.length(); // gets file length, but as a long
        int length = (int) lengthLong; // convert to an int

        byte[] fileBytes = new byte[length];
        try {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(fileBytes);
            }
            byte[][] blocks = splitIntoBlocks(fileBytes);
            sendBlocks(blocks);

        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();

        }

    }

    /**
     * Maps a status code from the board onto stage rows. "0" sets row 0 ongoing. "3" sets row 0
     * success and row 1 ongoing. "10" marks row 3 done with a new label and row 4 ongoing, which
     * needs the five rows from addDownloadStages. Any other code, including null, changes no row
     * but still triggers onStagesChanged.
     */
    void updateStage(String currentStatus) {
        if ("0".equals(currentStatus)) {
            ProUpdate2 proUpdate2 = stages.get(0);
            proUpdate2.setFileSize(StageStatus.ongoing.ordinal());

        } else if ("3".equals(currentStatus)) {
            ProUpdate2 proUpdate2 = stages.get(0);
            proUpdate2.setFileSize(StageStatus.success.ordinal());
            ProUpdate2 proUpdate3 = stages.get(1);
            proUpdate3.setFileSize(StageStatus.ongoing.ordinal());
        } else if ("10".equals(currentStatus)) {
            ProUpdate2 proUpdate2 = stages.get(3);
            proUpdate2.setFileSize(StageStatus.success.ordinal());
            proUpdate2.setVersion("Download the firmware file success");
            ProUpdate2 proUpdate3 = stages.get(4);
            proUpdate3.setFileSize(StageStatus.ongoing.ordinal());
        }

        listener.onStagesChanged();
    }

    /**
     * onStagesReady and onStagesChanged follow the stage methods, and onUpdationIdReceived,
     * onDownloadStarted and onUpdateFailed come on the main thread from task results. onProgress
     * and onStopTransfer are called from inside the GATT handler's progress callback.
     */
    public interface UpdateListener {
        void onUpdationIdReceived(String id);

        void onDownloadStarted();

        void onProgress(double progress);


        void onStopTransfer();

        void onStagesChanged();

        void onUpdateFailed();

        void onStagesReady(List<ProUpdate2> stages);
    }

    /**
     * Background download that returns 0 once the whole stream is saved and null on any exception;
     * the result goes to the callback on the main thread.
     */
    class FirmwareFileDownloadTask extends AsyncTask<Void, Void, Integer> {
        String url;
        ResultCallback callback;

        public FirmwareFileDownloadTask(String fwpath, ResultCallback callback) {
            this.url = fwpath;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                InputStream inputStream = HttpUtils.openStream(url);

                saveStream(inputStream);
                return 0;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            callback.onResult(integer);
        }

        /**
         * Overwrites files/pro.bin with the stream in 1 KB chunks. The nested finally blocks close
         * the file even when a write fails, and close the input stream even when the file cannot
         * be opened; any error is rethrown to doInBackground.
         */
        public void saveStream(InputStream is) throws Exception {

            String fileSavePath = context.getFilesDir()
                    + "/pro.bin";
            try {
                OutputStream output = new FileOutputStream(fileSavePath);
                try {


                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                } finally {
                    output.close();
                }
            } finally {
                is.close();
            }
        }
    }

    public interface ResultCallback {
        void onResult(Integer value);
    }

    /**
     * Fetches a URL as a string on a background thread and hands it to the callback on the main
     * thread; an IOException yields null.
     */
    class StringRequestTask extends AsyncTask<Void, Void, String> {
        String url;
        StringCallback callback;

        public StringRequestTask(String url, StringCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                return client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            callback.onResponse(response);
        }
    }

    public interface StringCallback {
        void onResponse(String response);
    }

}
