/*
 * Drives a board firmware update by downloading a binary over HTTP into app storage as pro.bin,
 * reading it back, cutting it into 512-byte blocks and handing them to the BLE GATT handler, with
 * percentage progress reported to the listener. A list of ProUpdate2 rows tracks the visible
 * update stages; each row's fileSize holds a FirmwareUpdater.StageStatus ordinal. initStages,
 * buildStagesForDownload and updateStages change that list, and showStages and refreshStages push
 * it to the listener. logUpdate reports each attempt to the server and keeps the updationId it
 * returns for later calls. Network work runs in AsyncTasks whose onPostExecute hands results to
 * callbacks on the main thread.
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
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdater2 {
    OkHttpClient client = new OkHttpClient();
    private final FirmwareUpdateListener listener;
    private final Context context;
    /**
     * The same list object is passed to showStages, so the listener sees later edits to it once
     * refreshStages is called.
     */
    private List<ProUpdate2> stages = new ArrayList<>();
    /**
     * Set from a logUpdate response and sent with every later non-zero status log.
     */
    private String updationId;

    public FirmwareUpdater2(FirmwareUpdateListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Splits data into 512-byte blocks, with a shorter final block for any remainder. For 1300
     * bytes that gives 3 blocks: bytes 0–511, 512–1023, and 1024–1299 (276 bytes). 1024 bytes
     * gives exactly 2 full blocks, and empty input gives zero blocks.
     */
    public static byte[][] splitIntoBlocks(byte[] in) {
        byte[][] out = new byte[in.length % 512 > 0 ? (in.length / 512) + 1 : (in.length / 512)][];

        // When there is a remainder, the loop stops one block early so the partial last block is
        // copied separately below.
        for (int i = 0; i < (in.length % 512 > 0 ? out.length - 1 : out.length); i++) {
            out[i] = Arrays.copyOfRange(in, i * 512, i * 512 + 512);
        }
        if (in.length % 512 > 0) {
            // The start offset out.length*512-512 is the start of the last block, (n-1)*512, and
            // the copy length is just the remainder.
            out[out.length - 1] = Arrays.copyOfRange(in, out.length * 512 - 512, out.length * 512 - 512 + in.length % 512);
        }

        return out;
    }

    private void sendBlocks(byte[][] frames) {
        // With no connection manager instance, nothing is sent and the listener gets no progress
        // at all.
        if (BleConnectionManager.getInstance() != null)
            BleConnectionManager.getInstance().getUartService().gattHandler.sendFrames(frames, new BoardHandler.ProgressListener() {
                @Override
                public void onProgress(int totalFrames, int currentFrameIndex) {

                    // Multiplying by 1.0 avoids integer division; frame 3 of 4 gives 75.0.
                    double perc = ((currentFrameIndex * 1.0) / totalFrames) * 100;

                    listener.onProgress(perc);
                    // Completion fires only when the reported index equals the total count.
                    boolean isCompleted = (currentFrameIndex * 1.0) == totalFrames;
                    if (isCompleted) {
                        listener.onProgressComplete();
                    }
                }
            });
    }

    public void logUpdate(String playerId, String boardMacId, String boardType, String currentFwVer, String newFwVer, int status) {
        String demandEndpoint = "";
        // Status 0 starts a log entry without an updationId; other statuses send the stored one,
        // which String.format renders as "null" if none was received yet.
        if (status == 0)
            demandEndpoint = String.format("logFwUpdate?playerId=%s&boardMacId=%s&boardType=%s&currentFwVer=%s&newFwVer=%s&status=%s&reqFrom=%s&appVer=%s", playerId, boardMacId, boardType, currentFwVer, newFwVer, status, "android", "6.0.13");
        else
            demandEndpoint = String.format("logFwUpdate?updationId=%s&playerId=%s&boardMacId=%s&boardType=%s&currentFwVer=%s&newFwVer=%s&status=%s&reqFrom=%s&appVer=%s", updationId, playerId, boardMacId, boardType, currentFwVer, newFwVer, status, "android", "6.0.13");

        String endpoint = NetworkHelper.getP1ApiUrl() + demandEndpoint;
        new UpdateLogTask(endpoint, new UpdateLogCallback() {
            @Override
            public void onResponse(String data) {

                // A failed request yields null, which is ignored here, as is an empty body.
                if (data != null && data.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(data);

                        // A response carrying updationId replaces the stored value and forwards it
                        // to the listener.
                        if (json.has("updationId")) {
                            updationId = json.getString("updationId");
                            listener.onUpdationIdReceived(updationId);
                        }
                        ChessAppUtils.sendBleMessage("status responce = " + data);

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
     * The argument is used directly as the full download URL. A non-null result means the file was
     * saved, which moves the stage list to the installing step.
     */
    public void downloadFirmware(String firmwareVer) {
        String endpoint = firmwareVer;
        new FirmwareDownloadTask(endpoint, new DownloadResultCallback() {
            @Override
            public void onResult(Integer integer) {
                if (integer != null) {
                    listener.onSuccess();
                    updateStages("10");
                } else {
                    listener.onFailure();
                }
            }
        }).execute();
    }

    /**
     * Marks the first existing stage failed unless it already succeeded, marks the second failed,
     * then appends three rows: connected (success), download (ongoing) and install (pending).
     * Labels count on from the list size. After initStages' two rows, for example, they become
     * STAGE3, STAGE4 and STAGE5, without the space used by initStages. updateStages("10") relies
     * on the download row being second to last.
     */
    void buildStagesForDownload() {

        if (stages.size() > 0) {
            ProUpdate2 stage1 = stages.get(0);

            // The fileSize field stores a status ordinal here, not a byte count.
            if (stage1.getFileSize() != FirmwareUpdater.StageStatus.success.ordinal()) {
                stage1.setFileSize(FirmwareUpdater.StageStatus.failed.ordinal());
            }

        }

        if (stages.size() > 1) {
            ProUpdate2 stage2 = stages.get(1);
            stage2.setFileSize(FirmwareUpdater.StageStatus.failed.ordinal());
            stage2.setVersion("Installing the firmware file Failed");
        }

        int size = stages.size() + 1;
        ProUpdate2 stage = new ProUpdate2();
        stage.setType("STAGE" + size);
        stage.setFileSize(FirmwareUpdater.StageStatus.success.ordinal());
        stage.setVersion("Attempting to connect via the app");
        stage.setProductId(R.drawable.ic_bluetooth);
        stages.add(stage);

        size = stages.size() + 1;
        ProUpdate2 stage2 = new ProUpdate2();
        stage2.setType("STAGE" + size);
        stage2.setFileSize(FirmwareUpdater.StageStatus.ongoing.ordinal());
        stage2.setVersion("Download the firmware file");
        stage2.setProductId(R.drawable.ic_download_icon);
        stages.add(stage2);

        size = stages.size() + 1;
        ProUpdate2 stage3 = new ProUpdate2();
        stage3.setType("STAGE" + size);
        stage3.setFileSize(FirmwareUpdater.StageStatus.yettodone.ordinal());
        stage3.setVersion("Installing the firmware");
        stage3.setProductId(R.drawable.ic_fw_download);
        stages.add(stage3);

        listener.showStages(stages);
        listener.refreshStages();

    }

    /**
     * Appends rather than replaces, so call clearStages first to avoid duplicate rows. The "0" and
     * "3" branches of updateStages expect these two rows at indexes 0 and 1.
     */
    void initStages() {
        ProUpdate2 stage1 = new ProUpdate2();
        stage1.setType("STAGE 1");
        stage1.setFileSize(FirmwareUpdater.StageStatus.ongoing.ordinal());
        stage1.setVersion("Connecting to server");
        stage1.setProductId(R.drawable.ic_wifi_icon);

        ProUpdate2 stage2 = new ProUpdate2();
        stage2.setType("STAGE 2");
        stage2.setFileSize(FirmwareUpdater.StageStatus.yettodone.ordinal());
        stage2.setVersion("Installing the firmware file");
        stage2.setProductId(R.drawable.ic_fw_download);

        stages.add(stage1);
        stages.add(stage2);
        listener.showStages(stages);
    }

    /**
     * The buffer is sized from the file length. A missing file has length 0, and the
     * FileInputStream constructor then throws, so nothing is sent. The context parameter shadows
     * the field of the same name.
     */
    public void sendStoredFirmware(Context context) {
        File file = new File(context.getFilesDir(), "pro.bin");

        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {

            in.read(data);

            byte[][] frames = splitIntoBlocks(data);

            sendBlocks(frames);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        }
    }

    /**
     * Recognised codes are "0", "3" and "10"; any other value only triggers a refresh. For "10"
     * with five rows, index 3 (download) becomes success and index 4 (install) ongoing. Fewer rows
     * than an index used here throws IndexOutOfBoundsException.
     */
    void updateStages(String pro) {
        if ("0".equals(pro)) {
            stages.get(0).setFileSize(FirmwareUpdater.StageStatus.ongoing.ordinal());
        } else if ("3".equals(pro)) {
            stages.get(0).setFileSize(FirmwareUpdater.StageStatus.success.ordinal());
            stages.get(1).setFileSize(FirmwareUpdater.StageStatus.ongoing.ordinal());
        } else if ("10".equals(pro)) {
            ProUpdate2 download = stages.get(stages.size() - 2);
            download.setFileSize(FirmwareUpdater.StageStatus.success.ordinal());
            download.setVersion("Download the firmware file success");
            stages.get((stages.size() - 1)).setFileSize(FirmwareUpdater.StageStatus.ongoing.ordinal());
        }
        listener.refreshStages();
    }

    /**
     * Yields 0 once the stream has been fully saved, and null on any exception.
     */
    class FirmwareDownloadTask extends AsyncTask<Void, Void, Integer> {

        String url;
        DownloadResultCallback callback;

        public FirmwareDownloadTask(String endpoint, DownloadResultCallback callback) {
            this.url = endpoint;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {

                InputStream is = HttpUtils.openStream(url);

                saveFirmware(is);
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
         * Overwrites pro.bin in the app files directory. The nested finally blocks close the
         * output and then the input even when copying fails, leaving whatever was already written
         * in the file.
         */
        public void saveFirmware(InputStream is) throws Exception {
            String fileName = "pro.bin";
            String outFile = context.getFilesDir() + "/" + fileName;

            try {
                OutputStream out = new FileOutputStream(outFile);
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }

                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                is.close();
            }

        }
    }

    /**
     * Runs a GET on the shared OkHttp client and returns the body text, or null when the call
     * throws IOException.
     */
    class UpdateLogTask extends AsyncTask<Void, Void, String> {
        String url;
        UpdateLogCallback callback;

        public UpdateLogTask(String endpoint, UpdateLogCallback callback) {
            this.url = endpoint;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();

                ResponseBody rb = response.body();

                String strr = rb.string();
                return strr;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callback.onResponse(s);
        }
    }

    /**
     * onSuccess, onFailure and onUpdationIdReceived are called from onPostExecute. onProgress and
     * onProgressComplete are called from the BLE handler's progress callback.
     */
    public interface FirmwareUpdateListener {


        void onProgress(double perc);

        void onUpdationIdReceived(String updationId);

        void onSuccess();

        void onFailure();

        void showStages(List<ProUpdate2> s);

        void onProgressComplete();

        void refreshStages();

    }

    /**
     * Receives 0 on a saved download and null on failure.
     */
    public interface DownloadResultCallback {
        void onResult(Integer integer);
    }

    /**
     * Receives the raw response body, or null if the request failed.
     */
    public interface UpdateLogCallback {
        void onResponse(String s);
    }
}
