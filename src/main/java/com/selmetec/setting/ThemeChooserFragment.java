/*
 * Lets the user pick a board theme from a RecyclerView list, with a membership upsell card below
 * it. onCreateView reads the membership status and fills the card. It then builds the list with
 * the saved theme marked as selected. Each tap in ThemeAdapter comes back through onThemeSelected,
 * which rebuilds the list with the tapped theme marked and keeps that theme until the apply button
 * saves it. Analytics keys are collected in analyticsParams by logEvent and sent as one
 * boardtheme_plus event when the fragment is destroyed.
 */
package com.selmetec.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.PlusCard;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusCards;
import com.selmetec.plusfeature.PlusFeatureManager;

import java.util.HashMap;
import java.util.List;

public class ThemeChooserFragment extends Fragment implements ThemeAdapter.ThemeListener {
    private static final String TAG = ThemeChooserSheet.class.getSimpleName();
    /**
     * Replaced by a new ThemePrefs on every list rebuild.
     */
    private ThemePrefs themeManager;
    private RecyclerView themeList;
    /**
     * Last theme tapped in the list; it stays null until the first tap, so the apply button does
     * nothing before then.
     */
    private BoardTheme selectedTheme;
    private Player player;
    /**
     * Decides whether every theme is marked owned; it is set once in onCreateView.
     */
    private Boolean isPlusUser;
    private PlusCard plusUpsell;
    private PlusCards.PlusCard themeInfo;

    private void selectSavedTheme() {
        String saveThemeName = ThemePrefs.getSavedThemeName(getContext());
        // A free count of 0 means a non-member always takes the ownership loop here, never the
        // scroll branch.
        refreshThemeList(saveThemeName, 0);
    }

    private void refreshThemeList(String saveThemeName, int freeThemeCount) {
        // Overwrites the pending action key on every rebuild, so the batched event keeps only the
        // last value written.
        logEvent("action", "submit");

        themeManager = new ThemePrefs();
        // Each call builds new items and a new adapter rather than updating the old ones, so
        // selection lives only in these ThemeModel objects.
        List<ThemeModel> items = themeManager.buildThemeItems(getContext());
        if (isPlusUser) {
            for (ThemeModel item : items) {
                item.owned = true;
                String type = item.getTheme().name();
                // Members are matched by enum name, as non-members are below,
                // ignoring case in both.
                if (type.equalsIgnoreCase(saveThemeName)) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        } else {
            // For example, with four themes and a count below 2, indices 0 and 1 are owned while 2
            // and 3 are not.
            if (freeThemeCount < 2) {
                // only the first two themes are owned without membership
                int i = 0;
                for (ThemeModel item : items) {
                    String type = item.getTheme().name();
                    if (i > 1) {
                        item.owned = false;
                    } else {
                        item.owned = true;
                    }
                    i++;
                    if (type.equalsIgnoreCase(saveThemeName)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
            } else {
                // At a count of 2 or more, ownership and selection stay as buildThemeItems
                // returned them and the view scrolls to the upsell card; the list is still rebuilt
                // below.
                onLockedThemeTapped();
            }
        }
        ThemeAdapter adapter = new ThemeAdapter(getContext(), items, this, false);
        themeList.setAdapter(adapter);
    }

    @Override
    public void onThemeSelected(BoardTheme theme, int freeThemeCountPerRegion) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "assign");

        // This "theme" event is sent at once, unlike the boardtheme_plus keys batched by logEvent.
        ChessAppUtils.logEventWithParams(getContext(), "theme", params);
        selectedTheme = theme;
        // Passing the tapped theme's enum name marks it as selected in the rebuilt list, even
        // though nothing has been saved yet.
        refreshThemeList(theme.name(), freeThemeCountPerRegion);
    }

    @Override
    public void onThemePurchase(BoardTheme theme, int freeThemeCountPerRegion) {
        // Membership is read fresh here into a local variable, so this check does not use the
        // value stored in the field by onCreateView.
        Boolean isPlusUser = PlusFeatureManager.getInstance().isMembershipActive();

        // Premium themes, or any theme for a member, are saved at once with a toast; otherwise the
        // card is refilled with a fixed button label and the view scrolls down to it.
        if (theme.premium || isPlusUser) {
            Toast.makeText(getContext(), R.string.theme_selection_success, Toast.LENGTH_LONG).show();
            ThemePrefs.saveTheme(theme.name(), getContext());
        } else {
            String cardTitle = themeInfo.getCardTitle();
            String cardSubTitle = themeInfo.getCardSubtitle();
            String buttonName = "Explore Membership";
            plusUpsell.updateCard(null, null, 0, cardTitle, cardSubTitle, buttonName, null, isPlusUser);
            onLockedThemeTapped();
        }
    }

    private ScrollView scrollView;

    @Override
    public void onLockedThemeTapped() {
        logEvent("disappointment", "not_plus_user");
        // Posted so the scroll runs after pending layout, when the rebuilt list's height is known
        // and FOCUS_DOWN reaches the bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.player = ChessAppUtils.loadPlayer(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {
        View fragmentLayout = inflater.inflate(R.layout.layout_mem_choosetheme, container, false);

        themeList = (RecyclerView) fragmentLayout.findViewById(R.id.recyclerview);
        themeList.setLayoutManager(new LinearLayoutManager(getContext()));
        scrollView = fragmentLayout.findViewById(R.id.scroll);
        ImageView backBtn = (ImageView) fragmentLayout.findViewById(R.id.backbtn);
        Button applyBtn = fragmentLayout.findViewById(R.id.applythemebtn);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedTheme != null){
                    Toast.makeText(getContext(), "Done",Toast.LENGTH_SHORT).show();
                    ThemePrefs.saveTheme(selectedTheme.name(), getContext());
                }
            }
        });

        // When membership is inactive, the value is replaced by the isFeatureLocked result for
        // board_themes_sett, and that result drives both the card and the ownership branch in
        // refreshThemeList.
        isPlusUser = PlusFeatureManager.getInstance().isMembershipActive();
        if (!isPlusUser) {
            isPlusUser = PlusFeatureManager.getInstance().isFeatureLocked("board_themes_sett");
        }
        // The same themeInfo later supplies the title and subtitle that onThemePurchase reuses.
        themeInfo = PlusCards.Factory.cardFor("board_themes_sett", 0);
        String statText = PlusFeatureManager.getInstance().getStatTextForCard("board_themes_sett");
        String cardTitle = themeInfo.getCardTitle();
        String cardSubTitle = themeInfo.getCardSubtitle();
        String btnText = themeInfo.getButtonName();
        plusUpsell = new PlusCard(fragmentLayout, (AppCompatActivity) requireActivity(), "boardtheme_plus");
        plusUpsell.updateCard(null, null, 0, cardTitle, cardSubTitle, btnText, statText, isPlusUser);
        // Must run after isPlusUser is assigned, because refreshThemeList unboxes it and would
        // throw on null.
        selectSavedTheme();

        // Boolean.TRUE.equals tolerates null; the cast requires the host activity to be
        // MainActivity, otherwise it throws ClassCastException.
        if (Boolean.TRUE.equals(isPlusUser)) {
            ((MainActivity) getActivity()).showPlusCelebration("game_history");
        }

        // Only records the key; nothing is sent until onDestroy.
        logEvent("screen_status", "open");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return fragmentLayout;
    }

    /**
     * Each key keeps only its latest value; for example, opening the screen and then tapping a
     * locked theme leaves {screen_status=open, action=submit, disappointment=not_plus_user}.
     */
    private HashMap<String, Object> analyticsParams = new HashMap<>();

    void logEvent(String key, String value) {
        analyticsParams.put(key, value);
    }

    void sendEvent() {
        ChessAppUtils.logEventWithParams(getContext(), "boardtheme_plus", analyticsParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent in onDestroy rather than when the view goes away, so keys from every view this
        // fragment created are combined into one event.
        sendEvent();
    }

}
