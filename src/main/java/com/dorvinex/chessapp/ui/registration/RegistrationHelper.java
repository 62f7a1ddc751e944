/*
 * Sends a filled RegistrationData to the game server and checks form input. submitRegistration
 * asks Firebase for a fresh ID token and stores the uid and token in the data as an AuthRequest.
 * It then starts RegisterTask, which makes the server call in the background and hands the result
 * to RegistrationListener. activateMember runs a separate UserConfigTask and passes only its
 * config success on to the same listener.
 */
package com.dorvinex.chessapp.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.dorvinex.chessapp.async.UserConfigTask;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.FirmwareInfo;
import com.selmetec.util.GameServerApi;
import com.quatelio.selmetec.model.AuthRequest;
import com.quatelio.selmetec.model.ErrorResponse;

import java.io.IOException;

import org.json.JSONObject;

class RegistrationHelper {
    private final Context context;
    RegistrationListener listener;

    public RegistrationHelper(Context context, RegistrationListener listener){
        this.context=context;
        this.listener=listener;
    }

    void submitRegistration(final RegistrationData data){
        final FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();
        // Passing true makes Firebase fetch a new token instead of reusing a cached one. The
        // callback runs later, so this method returns before registration starts.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> tokenTask) {
                // If the token request fails, no server call is made; the listener gets
                // onRegistrationFailed with no ErrorResponse.
                if(tokenTask.isSuccessful()){
                    String idToken = tokenTask.getResult().getToken();
                    AuthRequest authRequest=new AuthRequest();
                    authRequest.setUid(user.getUid());
                    authRequest.setAuthToken(idToken);
                    // This has to happen before execute, because doInBackground reads the
                    // AuthRequest from this same data object.
                    data.setAuthRequest(authRequest);

                    new RegisterTask(data).execute();

                }else{
                    listener.onRegistrationFailed();
                }
            }
        });

    }

    /**
     * Returns "" instead of null when the field has no text, so callers can store the result
     * without a null check.
     */
    String getText(EditText editText){
        if(editText.getText()!=null){
            return editText.getText().toString();
        }else{
            return "";
        }
    }

    class RegisterTask extends AsyncTask<Void,Void, ErrorResponse> {

        private final RegistrationData data;

        public RegisterTask(RegistrationData data) {

            this.data=data;

        }

        @Override
        protected ErrorResponse doInBackground(Void... voids) {
            try {

                // The arguments are passed by position, and all but the last are strings, so a
                // swapped pair would still compile. This order must stay in step with
                // registerUser's parameters; it differs from the field order in RegistrationData,
                // for example countryFed right after country.
                return GameServerApi.registerUser(data.getPlayerId(),
                                            data.getFirstName(),
                                            data.getLastName(),
                                            data.getEmail(),
                                            data.getCountry(),
                                            data.getCountryFed(),
                                            data.getPincode(),
                                            data.getOrderNo(),
                                            data.getDeliveryDate(),
                                            data.getSerialNo(),
                                            data.getMacId(),
                                            data.getFwVersion(),
                                            data.getBoardType(),
                                            data.getDateOfBirth(),
                                            data.getPurchasedFrom(),
                                            data.getPartnerName(),
                                            data.getAuthRequest());

            } catch (IOException e) {
                // After the stack trace is printed the method falls through to return null.
                // onRegistrationDone then receives null, the same as when registerUser itself
                // returns null.
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(ErrorResponse errorResponse) {
            super.onPostExecute(errorResponse);
            if(listener!=null) {
                listener.onRegistrationDone(errorResponse);
            }
        }
    }


    public void activateMember(Context context, Activity activity, Player player, String country,String pin,String name) {

         // Of the four callbacks, only onConfigSuccess reaches the listener, as onConfigLoaded;
         // the other three do nothing here.
         new UserConfigTask(context, activity, player, country, pin, name, new UserConfigTask.UserConfigListener() {
            @Override
            public void onMemberActivationDone(JSONObject user, JSONObject versionInfo, String
                    status) {}

            @Override
            public void showFwUpdateDialog(String version, String date) {

            }

            @Override
            public void onConfigSuccess(FirmwareInfo firmwareInfo) {
                listener.onConfigLoaded();
            }

             @Override
             public void goForRegistration() {

             }
         }).execute();

    }

    public interface RegistrationListener{
        void onRegistrationDone(ErrorResponse errorResponse);
        void onRegistrationFailed();
        void onConfigLoaded();
    }

    /**
     * Text that is empty or only whitespace, such as "  ", trims to length 0. In that case the
     * error message is set on the field and the method returns false. A field whose getText is
     * null counts as valid.
     */
    boolean validateNotBlank(EditText view){
        if(view.getText()!=null){
            String text=view.getText().toString();
            if(text.trim().length()==0){
                view.setError(context.getString(R.string.this_field_canot_be_blank));
                return false;
            }
        }
        return true;
    }

    void clearText(EditText view){
        view.setText("");
    }
}
