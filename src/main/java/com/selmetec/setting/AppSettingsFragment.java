/*
 * Backs the app settings screen. onCreateView inflates the layout and fills the switches, theme
 * button, status spinner, update notice and version text from SharedPreferences and cached update
 * JSON, and it routes the screen's clicks to onClick. Sound choices are saved to local
 * preferences. The history-privacy switch is written to, and read back from, the player's settings
 * node in Firebase Realtime Database. onActivityCreated loads the player and then attaches
 * settingsListener, which keeps that switch in step with the server until onDestroy detaches it.
 */
package com.selmetec.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.dorvinex.chessapp.pojo.Settings;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.common.AppHelpers;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusFeatureManager;

public class AppSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only by getUpdateStatusText during view creation, and read in onClick to log
     * "isappupdate" as "1" or "0".
     */
    private boolean appUpdateAvailable;

    private TextView infoText;
    private boolean soundEnabled;
    private SwitchCompat soundSwitch;
    private SwitchCompat historyPrivacySwitch;
    private SwitchCompat proLedEffectSwitch;
    private SwitchCompat proBuzzerEffectSwitch;
    private Spinner statusSpinner;
    private Player player;
    private com.google.firebase.database.DatabaseReference settingsRef;
    private Button themeButton;

    /**
     * Registered on users/<playerId>/settings, so it fires once with the current data on attach
     * and again on each change. A gamesPrivacy of exactly 1 checks the switch and any other value
     * unchecks it. A missing node or a failed decode leaves the switch as it was. It writes to
     * historyPrivacySwitch, so it must only be attached after onCreateView has assigned that
     * field.
     */
    com.google.firebase.database.ValueEventListener settingsListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                Settings settings = snapshot.getValue(Settings.class);
                if (settings != null) {
                    if (settings.getGamesPrivacy() == 1) {
                        historyPrivacySwitch.setChecked(true);
                    } else {
                        historyPrivacySwitch.setChecked(false);
                    }
                }

            }
        }

        // Database errors are ignored, so the privacy switch keeps its last state.
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError error) {

        }
    };

    /**
     * Both keys default to true, so with nothing saved yet both effect switches show as on.
     */
    private void restoreEffectSwitches() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean proledeffect = prefs.getBoolean("proledeffect", true);
        boolean probuzzereffect = prefs.getBoolean("probuzzereffect", true);
        proBuzzerEffectSwitch.setChecked(probuzzereffect);
        proLedEffectSwitch.setChecked(proledeffect);
    }

    private void setupStatusSpinner() {

        // The spinner entries come from the status_array resource, laid out with the stock
        // platform item layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(), R.array.status_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusSpinner.setAdapter(adapter);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

    }

    /**
     * Puts the stored theme title from ThemePrefs on the theme button. It runs at view creation
     * and again when onActivityResult sees request code 1.
     */
    private void showBoardMacId() {
        String macid = ThemePrefs.getThemeTitle(getContext());
        themeButton.setText(macid);
    }

    /**
     * Returns null when "appupdatedata" was never stored. The stored string must parse to a JSON
     * object, because the cast to JsonObject fails for any other JSON value.
     */
    private com.google.gson.JsonObject getCachedAppUpdateData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String asJson = prefs.getString("appupdatedata", null);
        com.google.gson.JsonObject details = null;
        if (asJson != null) {
            details = (com.google.gson.JsonObject) new com.google.gson.JsonParser().parse(asJson);
        }
        return details;
    }

    /**
     * The installed version name and version code are substituted into the app_version format
     * string.
     */
    private String getAppVersionText() {
        String v = getString(R.string.app_version, AppHelpers.getVersionName(getContext()), AppHelpers.getVersionCode(getContext()));
        return v;
    }

    /**
     * The result is non-null only when an update is flagged. For example, a cached versionint of
     * 120 against installed code 118 gives the update text and sets the flag, while 118 or lower
     * gives null and infoText shows nothing. With no cached data at all, the method also reports
     * an update.
     */
    private String getUpdateStatusText() {
        com.google.gson.JsonObject details = getCachedAppUpdateData();
        String updateStatusText = null;
        if (details != null) {
            // Read as an int and widened to long, so the comparison with the installed version
            // code is numeric.
            long version = details.get("versionint").getAsInt();
            long currentVersion = AppHelpers.getVersionCode(getContext());
            if (version > currentVersion) {
                updateStatusText = getString(R.string.update_available);
                appUpdateAvailable = true;
            }
        } else {
            updateStatusText = getString(R.string.update_available);
            appUpdateAvailable = true;
        }
        return updateStatusText;
    }

    /**
     * Writes only the gamesPrivacy child (1 or 0), so other fields under settings are left as they
     * are. The write then echoes back through settingsListener, which sets the switch to the same
     * state.
     */
    private void saveGamesPrivacy(int status) {
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(player.getPlayerId()).child("settings").child("gamesPrivacy").setValue(status);
    }

    private void onSettingsLoaded(){}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player has to be loaded first, because attachSettingsListener builds its path from
        // the player id.
        player = ChessAppUtils.loadPlayer(getContext());
        attachSettingsListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 refreshes the theme button text after the started screen returns.
        if (requestCode == 1) {
            showBoardMacId();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. A SwitchCompat has already toggled by the time its click
        // arrives, so isChecked reflects the new state.
        switch (v.getId()) {
            case R.id.soundswitch:
                if (soundSwitch.isChecked()) {
                    SettingsFragment.logSettingChoice(getContext(), "gamesound", "1");
                    ChessAppUtils.saveBooleanPreference("issoundenable", true, getContext());
                } else {
                    SettingsFragment.logSettingChoice(getContext(), "gamesound", "0");
                    ChessAppUtils.saveBooleanPreference("issoundenable", false, getContext());
                }
                break;

            case R.id.historyprivacyswitch:
                if (historyPrivacySwitch.isChecked()) {
                    SettingsFragment.logSettingChoice(getContext(), "historygameprivacy", "1");
                    saveGamesPrivacy(1);
                } else {
                    SettingsFragment.logSettingChoice(getContext(), "historygameprivacy", "0");
                    saveGamesPrivacy(0);
                }
                break;

            case R.id.appversion:
                if (appUpdateAvailable) {
                    SettingsFragment.logSettingChoice(getContext(), "isappupdate", "1");
                } else {
                    SettingsFragment.logSettingChoice(getContext(), "isappupdate", "0");
                }
                // The store page opens only for users who are not under 13; others see the
                // age-restricted notice. "Rate us" applies the same gate.
                if (ChessAppUtils.isUnder13(getContext())) {
                    ChessAppUtils.showAgeRestricted(getContext());
                } else {
                    AppHelpers.openOwnStorePage(getContext());
                }
                break;

            case R.id.rateus:
                SettingsFragment.logSettingChoice(getContext(), "rateus", "");
                if (ChessAppUtils.isUnder13(getContext())) {
                    ChessAppUtils.showAgeRestricted(getContext());
                } else {
                    AppHelpers.openOwnStorePage(getContext());
                }
                break;

            case R.id.back:
                getActivity().onBackPressed();
                break;

            case R.id.choosethemebtn:

                // This is a three-way result. FALSE replaces content_main with a full
                // ThemeChooserFragment and adds a back-stack entry. TRUE or null instead shows
                // ThemeChooserSheet through the child fragment manager under the tag
                // "choosetheme".
                Boolean accessToBoardThemes = PlusFeatureManager.getInstance().getFeatureAccess("board_themes_sett");
                if (!Boolean.TRUE.equals(accessToBoardThemes) && accessToBoardThemes != null) {
                    ThemeChooserFragment themes = new ThemeChooserFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, themes).addToBackStack(null).commit();
                } else {
                    ThemeChooserSheet sheet = new ThemeChooserSheet();
                    sheet.show(getChildFragmentManager(), "choosetheme");
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up here are kept in fields that the listener, onClick and the helper
        // methods below depend on.
        View view = inflater.inflate(R.layout.layout_app_setting, container, false);
        ImageView back = (ImageView) view.findViewById(R.id.back);
        soundSwitch = (SwitchCompat) view.findViewById(R.id.soundswitch);
        infoText = (TextView) view.findViewById(R.id.infotext);
        RelativeLayout rateus = (RelativeLayout) view.findViewById(R.id.rateus);
        RelativeLayout appversion = (RelativeLayout) view.findViewById(R.id.appversion);
        TextView appversiontext = (TextView) view.findViewById(R.id.appversiontext);
        historyPrivacySwitch = (SwitchCompat) view.findViewById(R.id.historyprivacyswitch);
        statusSpinner = (Spinner) view.findViewById(R.id.status);
        proBuzzerEffectSwitch = (SwitchCompat) view.findViewById(R.id.probuzzereffect);
        proLedEffectSwitch = (SwitchCompat) view.findViewById(R.id.proledeffect);
        themeButton = (Button) view.findViewById(R.id.choosethemebtn);
        themeButton.setOnClickListener(this);
        showBoardMacId();
        setupStatusSpinner();
        restoreEffectSwitches();
        // This must run during view creation, because it is what sets appUpdateAvailable before
        // any click on the version row.
        String update = getUpdateStatusText();
        infoText.setText(update);
        String versiontext = getAppVersionText();
        appversiontext.setText(versiontext);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        soundEnabled = prefs.getBoolean("issoundenable", true);
        onSettingsLoaded();
        back.setOnClickListener(this);
        // The saved sound state is applied through setChecked, which does not trigger the
        // OnClickListener, so no choice is logged or saved here.
        soundSwitch.setChecked(soundEnabled);
        soundSwitch.setOnClickListener(this);
        rateus.setOnClickListener(this);
        appversion.setOnClickListener(this);
        historyPrivacySwitch.setOnClickListener(this);
        return view;
    }

    /**
     * The listener is removed only when the fragment is destroyed, not when its view is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        detachSettingsListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Afterwards settingsListener is null.
     */
    public void detachSettingsListener() {
        settingsRef.removeEventListener(settingsListener);
        settingsListener = null;
    }

    /**
     * Any earlier registration is removed before the new one is added, so repeated calls do not
     * stack listeners on the same node.
     */
    public void attachSettingsListener() {
        com.google.firebase.database.FirebaseDatabase mDatabase = com.google.firebase.database.FirebaseDatabase.getInstance();
        if (settingsRef != null) {
            settingsRef.removeEventListener(settingsListener);
        }
        settingsRef = mDatabase.getReference().child("users").child(player.getPlayerId()).child("settings");
        settingsRef.addValueEventListener(settingsListener);
    }

}
