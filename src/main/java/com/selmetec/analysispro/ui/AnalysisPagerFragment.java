/*
 * Hosts a two-page analysis screen: a ViewPager whose child fragments are a game review page and
 * an advanced analysis page, with a TabLayout of custom icon tabs, the player names and result
 * above it, and a popup menu for saving or copying the PGN. Arguments from newInstance are
 * unpacked in onCreate and handed to the child pages when the adapter builds them. onCreateView
 * wires the pager before the tabs, then parses the PGN once into chessGame, which feeds both the
 * header texts and the download file name. Downloading goes through a storage-permission check
 * and, when needed, a permission request whose result retries it.
 */
package com.selmetec.analysispro.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorvinex.chessapp.pojo.GameOverPojo;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.ui.facetoface.FacetoFaceGameSetting;
import com.dorvinex.chessapp.ui.menupop.MenuAdapter;
import com.dorvinex.chessapp.ui.menupop.MenuItem2;
import com.dorvinex.common.controller.GameHelper;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PermissionUtil;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.selmetec.analysis.AnalysisObj;
import com.selmetec.chess.R;
import com.selmetec.plusfeature.PlusFeatureManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnalysisPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Tab labels indexed by pager position; its length and order must match TAB_ICONS and the
     * count of 2 returned by getCount, or tab building reads past an array.
     */
    private static final int[] TAB_TITLES = {R.string.game_review, R.string.advance_analysis};

    private static final int TAB_ICONS[] = {R.drawable.game_review_icon, R.drawable.advance_analysis_icon};

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView menuButton;
    private TextView whitePlayerText, blackPlayerText, resultText;

    private TabPagerAdapter tabAdapter;

    /**
     * Read from the arguments in onCreate; its pgn is used by the advanced page, the header parse,
     * copy and download, so it must be non-null before the view is created.
     */
    private GameOverPojo gameOverPojo;

    private AnalysisFragment advancedAnalysisFragment;

    private com.selmetec.analysis.AnalysisFragment gameReviewFragment;

    /**
     * Holds whichever position getItem last built, which is the page being created rather than
     * necessarily the page on screen.
     */
    private int currentTabIndex;

    /**
     * Null until onCreateView parses the PGN, and stays null if that parse throws;
     * buildPgnFileName then falls back to a time-only name.
     */
    private galtetix.game.Game chessGame;

    private RelativeLayout overlayLayout;

    ArrayList<AnalysisObj> analysisList;
    private boolean isFromGpt;


    /**
     * Builds the two child pages and the two visual states of each tab; the fragments it returns
     * are owned by the child FragmentManager passed in setUpViewPager.
     */
    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            currentTabIndex = position;

            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so the two fragment fields are assigned on that first build and not on later adapter
            // updates.
            switch (position) {
                case 0:
                    // game review tab
                    gameReviewFragment = com.selmetec.analysis.AnalysisFragment.newInstance(analysisList, gameOverPojo, isFromGpt);
                    return gameReviewFragment;
                case 1:
                    // Unlike the review page, which also gets the precomputed analysis list and
                    // the flag, the advanced page is built from the raw PGN text only.
                    advancedAnalysisFragment = AnalysisFragment.newInstance(gameOverPojo.pgn);
                    return advancedAnalysisFragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Layout used for each unselected tab
         */
        public View getTabView(int position) {
            View customTabLayout = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout_with_image, null);

            TextView tabLabel = (TextView) customTabLayout.findViewById(R.id.tabtitle);
            tabLabel.setSelected(true);
            // Inflating with a null parent drops the root's layout params, so they are set here
            // explicitly.
            customTabLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tabLabel.setText(TAB_TITLES[position]);

            // Gray marks an unselected tab; getSelectedTabView differs only in using black, and
            // the listener in onCreateView switches tabs between these two colors afterwards.
            tabLabel.setTextColor(getResources().getColor(R.color.gray_text_color));

            ImageView icon = (ImageView) customTabLayout.findViewById(R.id.icon);
            icon.setImageResource(TAB_ICONS[position]);
            // SRC_IN keeps the icon's shape but replaces its colors with the tint, so the
            // drawable's own colors never show.
            icon.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.gray_text_color),
                    PorterDuff.Mode.SRC_IN
            );

            return customTabLayout;
        }

        /**
         * Layout used for the selected tab
         */
        public View getSelectedTabView(int position) {
            View customTabLayout = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_layout_with_image, null);

            TextView tabLabel = (TextView) customTabLayout.findViewById(R.id.tabtitle);
            tabLabel.setSelected(true);
            customTabLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tabLabel.setText(TAB_TITLES[position]);

            tabLabel.setTextColor(getResources().getColor(R.color.black));

            ImageView icon = (ImageView) customTabLayout.findViewById(R.id.icon);
            icon.setImageResource(TAB_ICONS[position]);
            icon.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.black),
                    PorterDuff.Mode.SRC_IN
            );

            return customTabLayout;
        }

    }

    /**
     * Packs the three inputs into the argument bundle so they survive the fragment being
     * recreated; the keys must match the ones read in onCreate.
     */
    public static AnalysisPagerFragment newInstance(ArrayList<AnalysisObj> analysisList, GameOverPojo gameOverPojo, boolean isFromGpt) {
        AnalysisPagerFragment fragment = new AnalysisPagerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("analysisList", analysisList);
        args.putParcelable("gameoverpojo", gameOverPojo);
        args.putBoolean("isfromgpt", isFromGpt);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty public constructor lets the framework recreate the fragment, after which onCreate
     * reads the bundle set by newInstance.
     */
    public AnalysisPagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced without a check, so the fragment must be created through
        // newInstance.
        this.analysisList = getArguments().getParcelableArrayList("analysisList");
        this.gameOverPojo = getArguments().getParcelable("gameoverpojo");
        this.isFromGpt = getArguments().getBoolean("isfromgpt");
        // Enables onCreateOptionsMenu, which adds analyse_menu to the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.analysispager_layout, container, false);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        whitePlayerText = view.findViewById(R.id.whiteplayer);
        blackPlayerText = view.findViewById(R.id.blackplayer);
        resultText = view.findViewById(R.id.resulttext);
        menuButton = view.findViewById(R.id.menubtn);
        ImageView back = view.findViewById(R.id.back);

        viewPager.setOnPageChangeListener(this);

        // The adapter must be set before setupWithViewPager so the TabLayout has pages to create
        // tabs from.
        setUpViewPager(viewPager);

        back.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // With autoRefresh false, TabLayout does not rebuild its tabs when the adapter changes, so
        // the custom views set next survive the notifyDataSetChanged call in onStart.
        tabLayout.setupWithViewPager(viewPager, false);
        // Must follow setupWithViewPager, because the tabs it decorates exist only afterwards; tab
        // 0 gets the selected look since the pager opens on page 0.
        setTabLayout(); // Set custom tab layout


        // Any exception from parsing or header binding is swallowed, leaving the header texts as
        // the layout defines them; if the parse itself throws, chessGame stays null.
        try {
            chessGame = GameHelper.loadGameFromPgn(gameOverPojo.pgn);
            bindGameHeaders(chessGame);
        } catch (Exception e) {
            //ignored
        }


        // Recolors on selection changes, black for the newly selected tab and gray for the one
        // left, and relies on every tab carrying the custom view installed by setTabLayout.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                TextView text = v.findViewById(R.id.tabtitle);
                text.setTextColor(getResources().getColor(R.color.black));
                ImageView img = v.findViewById(R.id.icon);
                img.setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.black),
                        PorterDuff.Mode.SRC_IN
                );
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                TextView text = v.findViewById(R.id.tabtitle);
                text.setTextColor(getResources().getColor(R.color.gray_text_color));
                ImageView img = v.findViewById(R.id.icon);
                img.setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.gray_text_color),
                        PorterDuff.Mode.SRC_IN
                );
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }

    /**
     * Fills the three header texts; a null game or header leaves them untouched. A drawn result
     * "1/2-1/2" is shown as "½-½", while results such as "1-0" pass through unchanged. When both
     * names are the PGN unknown marker "?", fixed placeholder texts are shown instead of formatted
     * names.
     */
    private void bindGameHeaders(galtetix.game.Game game) {

        if (game == null) return;

        galtetix.game.GameHeaderModel header = game.getModel().getHeaderModel();
        if (header == null) return;

        String result = header.getResult();
        if ("1/2-1/2".equals(result)) result = "½-½";

        String whitePlayer = header.getWhite();
        String blackPlayer = header.getBlack();

        if (whitePlayer != null && "?".equals(whitePlayer) && blackPlayer != null && "?".equals(blackPlayer)) {
            whitePlayerText.setText("whiteplayer");
            blackPlayerText.setText("blackplayer");
        } else {

            String formattedWhite = ChessAppUtils.formatName(whitePlayer, false);
            whitePlayerText.setText(formattedWhite);

            String formattedBlack = ChessAppUtils.formatName(blackPlayer, false);
            blackPlayerText.setText(formattedBlack);
            if (whitePlayer.toLowerCase().contains("analyze this")) {

            }
        }

        resultText.setText(result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Attaches the tab adapter to the pager.
     *
     * @param viewPager
     */
    private void setUpViewPager(ViewPager viewPager) {
        // The child FragmentManager makes the page fragments belong to this fragment, so they are
        // torn down with it.
        tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
    }

    private void setTabLayout() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i == 0) //Default Selected Page
                tabLayout.getTabAt(i).setCustomView(tabAdapter.getSelectedTabView(i));
            else
                tabLayout.getTabAt(i).setCustomView(tabAdapter.getTabView(i));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Casting getActivity to MainActivity requires this fragment to be hosted by MainActivity
     * whenever a member reaches the advanced page; non-members and the review page trigger
     * nothing.
     */
    @Override
    public void onPageSelected(int position) {
        // index 1 is the advanced analysis tab
        if (position == 1 && PlusFeatureManager.getInstance().isMembershipActive()){
                ((MainActivity) getActivity()).showPlusCelebration("advanced_analysis");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the pager re-query the adapter on every start; existing page fragments are kept,
        // since getItemPosition is not overridden.
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds but does not show a popup anchored to the given view; the caller sets the click
     * listener and calls show.
     */
    private ListPopupWindow createMenuPopup(View anchorView, int width, final List<MenuItem2> menuItemList) {
        ListPopupWindow menuPopup = new ListPopupWindow(getContext());
        final MenuAdapter adapter = new MenuAdapter(menuItemList);

        menuPopup.setAnchorView(anchorView);
        menuPopup.setWidth(width);
        menuPopup.setAdapter(adapter);

        return menuPopup;
    }

    private void showMenu(View v) {
        // Item order here defines the positions handled in onMenuItemSelected, 0 for download and
        // 1 for copy PGN, so adding or reordering entries needs both places changed.
        List<MenuItem2> menuItems = new ArrayList<>();

        menuItems.add(new MenuItem2(getString(R.string.download), R.drawable.ic_download_icon));
        menuItems.add(new MenuItem2(getString(R.string.copy_pgn), R.drawable.ic_copy_icon));

        // 180 dp converted to pixels is passed on as the popup width.
        int menuHeight = (int) ChessAppUtils.dpToPixels(180, getContext());

        final ListPopupWindow popup = createMenuPopup(v, menuHeight, menuItems);

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                onMenuItemSelected(position);
            }
        });

        popup.show();
    }

    private void onMenuItemSelected(int position) {
        // Positions other than 0 and 1 do nothing.
        switch (position) {
            case 0: {
                downloadPgn();
                break;
            }

            case 1: {
                copyPgnToClipboard();
                break;
            }
        }
    }

    private void copyPgnToClipboard() {
        // Copy and download both pass the stored PGN through normalizePgn, so either action
        // produces the same text.
        String pgn = normalizePgn(gameOverPojo.pgn);
        FacetoFaceGameSetting.Companion.copyLinktoShareGame(pgn, getString(R.string.pgn_copied_to_the_clipboard), requireContext());
    }

    public String normalizePgn(String pgn) {
        return GameHelper.normalizePgn(pgn);
    }

    private void downloadPgn() {
        // Without a context nothing happens. With permission the normalized PGN is written and the
        // toast follows only a successful save; without it, request code 1 asks for write access
        // and onRequestPermissionsResult calls this method again if it is granted.
        if (getContext() != null) {
            if (PermissionUtil.hasStoragePermission(getContext())) {
                String pgn = normalizePgn(gameOverPojo.pgn);
                if (savePgnToDownloads(pgn, buildPgnFileName(chessGame))) {
                    Toast.makeText(getContext(), R.string.find_the_file_in_the_downloads_folder, Toast.LENGTH_LONG).show();
                }
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.analyse_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks for the views registered in onCreateView: the menu button opens the
        // popup and back defers to the activity's back handling.
        int id = view.getId();
        if (id == R.id.menubtn) {
            showMenu(view);
        } else if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.cancelicon) {
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the text before the first space, e.g. "Anna Lee" gives "Anna"; a name without a
     * space is returned whole, and a leading space gives "".
     */
    private String firstToken(String name) {
        return name.contains(" ") ? name.substring(0, name.indexOf(" ")) : name;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 matches the one passed to requestPermissions in downloadPgn.
        if (requestCode == 1) {
            // Only a granted first permission retries the download; a denial or an empty result
            // does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadPgn();
            }
        }
    }

    /**
     * Builds "<name1>_vs_<name2>_<result><seconds>.pgn". Each name is its first word, lowercased,
     * with commas, spaces, semicolons and path separators removed. Result punctuation becomes "_".
     */
    public String buildPgnFileName(galtetix.game.Game chessGame) {
        if (chessGame == null) {
            // Without a parsed game the name is only "game_" plus seconds since the epoch, e.g.
            // "game_1000.pgn".
            return "game_" + (System.currentTimeMillis() / 1000) + ".pgn";
        }
        // Example: white "Anna, Lee", black "Bo", result "1/2-1/2", 1000 seconds; firstToken gives
        // "Anna," and "Bo", cleaning gives "anna" and "bo", the result becomes "1_2_1_2", and the
        // name is "anna_vs_bo_1_2_1_21000.pgn", because result and seconds are joined without a
        // separator.
        String attacker = firstToken(chessGame.getWhite())
                .replaceAll("[, ;/\\\\]", "")
                .toLowerCase();

        String defender = firstToken(chessGame.getBlack())
                .replaceAll("[, ;/\\\\]", "")
                .toLowerCase();

        String result = chessGame.getResult().replaceAll("[-+.^:,/]", "_");
        // Seconds since the epoch give repeat saves of the same game different names.
        long time = System.currentTimeMillis() / 1000;

        return attacker + "_vs_" + defender + "_" + result + time + ".pgn";
    }

    /**
     * Writes into the public Downloads directory; mkdir creates only that last directory level and
     * its result is ignored. The returned value is FileUtils.overwriteText's, which downloadPgn
     * uses to decide whether to show the toast.
     */
    boolean savePgnToDownloads(String pgn, String fileName) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        downloadsDir.mkdir();
        File file = new File(downloadsDir, fileName);
        return FileUtils.overwriteText(file.getPath(), pgn);
    }
}
