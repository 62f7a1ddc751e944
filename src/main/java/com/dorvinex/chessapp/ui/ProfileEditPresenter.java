/*
 * Supports a profile edit screen. It validates form fields, loads the stored player as the
 * baseline, uploads only the edited profile data through ProfileUploadTask, and reports which
 * fields changed to analytics. setListener must come before loadPlayer, and loadPlayer before
 * uploadProfile, because originalPlayer is the comparison baseline and the listener receives every
 * result. The task's outcome returns through onSuccess or onFailure to the ProfileCallback.
 */
package com.dorvinex.chessapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.EditText;

import com.dorvinex.chessapp.async.ProfileUploadTask;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileEditPresenter implements ProfileUploadTask.PhotoUploadCallback {

    private Player originalPlayer;

    /**
     * Filled by putChange and reportChanges and sent as the parameters of the "Editprofile" event.
     */
    HashMap<String, Object> changes = new HashMap<>();

    private ProfileCallback listener;

    public boolean isFieldFilled(EditText textView){
        return textView.getText().toString().trim().length() > 0;
    }

    public boolean isDisplayNameValid(EditText textView){
        // Trimmed length must be 2 to 30 inclusive; " A " trims to length 1 and fails.
        return textView.getText().toString().trim().length() > 1
                && textView.getText().toString().trim().length() <= 30;
    }

    public boolean isUserNameFilled(EditText textView){
        return textView.getText().toString().trim().length() > 0;
    }

    public boolean isValidEmail(String email) {
        // Requires at least one character on each side of an '@': "a@b" matches, "@b" does not.
        String pattern = "^(.+)@(.+)$";

        Pattern emailPattern = Pattern.compile(pattern);
        Matcher m = emailPattern.matcher(email);
        return m.matches();
    }

    public void putChange(String key, String value){
        changes.put(key, value);
    }

    public void loadPlayer(Context context){
        originalPlayer = ChessAppUtils.loadPlayer(context);
        listener.onPlayerLoaded(originalPlayer);
    }

    private boolean differs(String newValue, String oldValue){
        // newValue must be non-null; a null oldValue counts as different.
        return !newValue.equals(oldValue);
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int resizeViewLength){
        ChessAppUtils.logError("Profile scaleImg");
        // Scale is the target length over the longer side. Example: 4000x3000 with 1000 gives
        // 0.25, so the result is 1000x750. Images already smaller are returned unchanged, and the
        // int casts truncate.
        double scale = resizeViewLength / (double) Math.max(bitmap.getHeight(), bitmap.getWidth());
        System.out.println("scale = " + scale);
        if(scale > 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap,
                (int)(bitmap.getWidth() * scale),
                (int)(bitmap.getHeight() * scale), false);
    }
    public void setListener(ProfileCallback listener){
        this.listener = listener;
    }

    public void uploadProfile(Bitmap bitmap, Player updateInfo, String imagePath, Context context){
        // originalPlayer must already be loaded; the upload Player starts with only its id.
        ChessAppUtils.logError("EPF upload id = "+originalPlayer.getPlayerId());
        Player player = new Player();
        player.setPlayerId(originalPlayer.getPlayerId());

        String displayName = null;
        // The display name is set only when it changed.
        if(differs(updateInfo.getDisplayName(), originalPlayer.getDisplayName())){
            displayName = updateInfo.getDisplayName();
            player.setDisplayName(displayName);
        }

        String userName = null;
        // The username is always set, either the new value if it changed or the original. So
        // userName is non-null whenever the original has one, which meets the upload condition
        // even without a photo or name change.
        if(updateInfo.getUserName() != null && differs(updateInfo.getUserName(), originalPlayer.getUserName())){
            userName = updateInfo.getUserName();
            player.setUserName(userName);
        }else{
            userName = originalPlayer.getUserName();
            player.setUserName(userName);//set same username
        }

        // Age and country are copied whenever present, whether or not they changed.
        if(updateInfo.getAge() != null){
            player.setAge(updateInfo.getAge());
        }
        if(updateInfo.getCountry() != null){
            player.setCountry(updateInfo.getCountry());
        }

        if(bitmap != null || displayName != null || userName != null) {
            new ProfileUploadTask(
                    bitmap, player, imagePath, context, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            listener.onUploadStarted();
        }

        // Changes are reported whether or not an upload started.
        reportChanges(updateInfo, context);
    }

    private void reportChanges(Player newPlayer, Context context){
        // Changed fields are recorded as "uname" and "dname" with empty values, and the event is
        // logged only when some change exists.
        if(newPlayer.getUserName() != null && differs(newPlayer.getUserName(), originalPlayer.getUserName())) changes.put("uname","");
        if(differs(newPlayer.getDisplayName(), originalPlayer.getDisplayName())) changes.put("dname", "");
        if(changes.size() > 0) ChessAppUtils.logEventWithParams(context, "Editprofile", changes);
    }

    @Override
    public void onFailure(Context context) {
        // The listener is told first, then the failure is logged as "err_profile_update".
        listener.onProfileError();
        ChessAppUtils.logDisappointment(context, "err_profile_update", null);
    }

    @Override
    public void onSuccess(Player player) {
        listener.onProfileUpdated(player);
    }

    public interface ProfileCallback{
        void onPlayerLoaded(Player player);
        void onUploadStarted();
        void onProfileUpdated(Player player);
        void onProfileError();
    }
}
