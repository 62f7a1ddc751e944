/*
 * Verifies a purchase with a server off the main thread. onPreExecute shows a progress dialog.
 * doInBackground sends an HTTPS GET to verifyUrl with the package name, product sku, purchase
 * token, a fixed legacy value and, when present, the developer payload and a signature. It then
 * reads the integer "code" from the JSON reply. onPostExecute dismisses the dialog and passes a
 * VerifyResponse holding that code and the sku to the callback. As AsyncTask requires, each
 * instance can be executed only once.
 */
package com.dorvinex.common.billing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dorvinex.billing.BillingResourceIds;
import com.selmetec.billing.BillingConstants;
import com.selmetec.billing.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that verifies a purchase with a server.
 */
public class VerifyPurchaseTask extends AsyncTask<String, String, VerifyPurchaseTask.VerifyResponse> {
    private VerifyCallback callback;
    private String signedData;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
     */
    private ProgressDialog progressDialog;
    private final Context context;
    private String verifyUrl;
    private String productSku;
    private String purchaseToken;
    private String developerPayload;

    /**
     * The context supplies the package name sent in the request and also hosts the progress
     * dialog, so it must be able to show a dialog.
     */
    public VerifyPurchaseTask(VerifyCallback callback, String signedData, String verifyUrl, String productSku, String purchaseToken, Context context, String developerPayload) {
        this.callback = callback;
        this.context = context;
        this.signedData = signedData;
        this.verifyUrl = verifyUrl;
        this.productSku = productSku;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    @Override
    protected VerifyResponse doInBackground(String... sign) {
        String urlText = null;
        try {
            // The token and payload are URL-encoded, while the package name and sku are appended
            // as given.
            urlText = URLEncoder.encode(purchaseToken, "UTF-8");
            StringBuilder urlBuilder = new StringBuilder();
            // Query parameter names are built from byte arrays in BillingConstants, decoded with
            // the platform default charset.
            urlBuilder.append(verifyUrl)
                    .append("?").append(new String(BillingConstants.packageNameKey)).append("=").append(context.getPackageName())
                    .append("&").append(new String(BillingConstants.productIdKey)).append("=").append(productSku)
                    .append("&").append(new String(BillingConstants.tokenKey)).append("=").append(urlText)
                    .append("&").append(new String(BillingConstants.legacyKey)).append("=").append("wedontusethisanymoreontheserver")
            ;
            if (!TextUtils.isEmpty(developerPayload)) {
                urlBuilder.append("&").append(new String(BillingConstants.payloadKey)).append("=")
                        .append(URLEncoder.encode(developerPayload, "UTF-8"));
            }
            if (sign != null && sign.length > 0) {
                urlBuilder.append("&").append(new String(BillingConstants.signatureKey)).append("=").append(URLEncoder.encode(sign[0], "UTF-8"));
            }
            URL url = new URL(urlBuilder.toString());
            // The cast requires verifyUrl to use https; a plain http URL throws
            // ClassCastException, which no catch here handles.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            // For HTTP error statuses getInputStream throws IOException, so such replies end in
            // the -1 result below.
            InputStream inStream = httpsConnection.getInputStream();
            if (inStream != null) {
                String retVal = StreamUtils.readStream(inStream);
                // An empty body or the literal text null skips parsing and reaches the default
                // result.
                if (!TextUtils.isEmpty(retVal) && !"null".equals(retVal)) {
                    try {
                        JSONObject jsonObject = new JSONObject(retVal);
                        // A reply such as {"code":0} yields VerifyResponse(0, sku). A body without
                        // code throws JSONException, which is logged and falls through to the
                        // default.
                        int code = jsonObject.getInt("code");
                        return new VerifyResponse(code, productSku);
                    } catch (JSONException je) {
                        Log.w("VerifyPurchaseTask", "Json exception for response " + retVal);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Encoding and URL errors are only printed, so they also end in the default result.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException ie) {
            // Any I/O failure, whether connecting or reading, reports -1 for this sku.
            Log.w("VerifyPurchaseTask", "IOException for product " + productSku);
            return new VerifyResponse(-1, productSku);
        }
        //if no code could be read from the response, assume success
        return new VerifyResponse(1, productSku);
    }

    @Override
    protected void onPostExecute(VerifyResponse verifyResponse) {
        super.onPostExecute(verifyResponse);
        // Checked for null and for showing so that a dialog already closed is not dismissed again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Runs on the main thread; the callback must be non-null.
        callback.onVerifyComplete(verifyResponse);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Empty title; the message comes from the string resource
        // BillingResourceIds.stringResourceId.
        progressDialog = ProgressDialog.show(context, "", context.getString(BillingResourceIds.stringResourceId));
    }

    /**
     * Holder for the verification code and the sku it belongs to; its fields are public and
     * mutable.
     */
    public static class VerifyResponse {
        @Override
        public String toString() {
            return "VerifyResponse{" +
                    "code=" + code +
                    ", productSku='" + productSku + '\'' +
                    '}';
        }

        public int code;
        public String productSku;

        public VerifyResponse(int code, String productSku) {
            this.code = code;
            this.productSku = productSku;
        }
    }
}
