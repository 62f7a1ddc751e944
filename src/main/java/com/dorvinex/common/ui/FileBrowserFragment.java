/*
 * Lists a directory's entries in a ListView, optionally headed by preset paths and a blank
 * separator row. Tapping a directory moves into it, and tapping a file reports its path to the
 * host activity through FileSelectListener. Long-pressing a .pgn file opens an action mode to
 * share it or delete it. Delete renames the file with a ".pgd" suffix that the list filter hides,
 * then shows an undo bar: onUndo renames it back and onHidden deletes it. The fragment and its
 * adapter share the files array, which the adapter reads directly. Lifecycle order matters:
 * onCreate reads the arguments, onActivityCreated loads presets and picks the start directory, and
 * onResume lists the files and builds the adapter.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.dorvinex.common.AppHelpers;
import com.dorvinex.common.DrawableIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.controller.UndoBar;
import com.dorvinex.common.util.FileComparator;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PrefsCompat;
import com.dorvinex.common.util.RecentFiles;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowserFragment extends Fragment implements UndoBar.Listener {

    ListView listView;
    /**
     * The row last long-pressed; finishRename fades it out.
     */
    View selectedView;
    /**
     * A new adapter replaces this one on every onResume.
     */
    public FileListAdapter adapter;
    /**
     * Holds the directory shown. After navigation it is updated only by the delayed showDirectory
     * call, and onSaveInstanceState stores it under "current_dir".
     */
    File currentDir;
    private String initialPath;
    /**
     * Backs every row. In preset mode it holds the preset Files first, then a null separator at
     * index presetPaths.length, then the sorted directory entries.
     */
    private File[] files;
    private UndoBar pathBar;
    /**
     * Name of a newly created file; getView draws it in blue until the delayed callback in
     * onActivityResult clears it.
     */
    private String highlightName;
    private FileSelectListener listener;
    /**
     * Starts true, and navigateTo sets it false, so presets are only shown until the first
     * navigation.
     */
    private boolean showPresets = true;
    /**
     * Taken from the first non-preset row drawn, then used to restore normal colors on recycled
     * rows.
     */
    protected ColorStateList defaultTextColors = null;
    /**
     * Non-null while the delete/share action mode is open; the long-press handler ignores presses
     * during that time.
     */
    protected Object actionMode;
    /**
     * The file picked by long press. Its ".pgd" twin is the one that is deleted or restored.
     */
    File selectedFile;
    /**
     * Comma-separated regular expressions, or empty for all entries; "atdir" also shows the
     * select-directory button.
     */
    String fileType;
    private String[] presetPaths = {};
    /**
     * Runs the delayed navigation and the delayed new-file selection.
     */
    final Handler handler = new Handler();

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @SuppressLint("NewApi")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Taken before finishRename renames the file on disk; selectedFile keeps the original
            // name so that undo can find its ".pgd" twin.
            String path = selectedFile.getAbsolutePath();
            if (item.getItemId() == ViewIds.action_delete) {
                finishRename(path);
            } else if (item.getItemId() == ViewIds.action_share) {
                FileUtils.shareFile(getContext(), selectedFile);
            }
            mode.finish();
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates this mode's menu resource.
            mode.getMenuInflater().inflate(StringIds.labelFirst, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets long presses work again, and the refresh redraws the blue
            // selected row in its normal color.
            actionMode = null;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Hides the selected file by adding the ".pgd" suffix; it is deleted once the
     * undo bar goes away, or renamed back on undo.
     */
    private void finishRename(final String path) {
        // With the ".pgd" suffix, createFilter rejects the file, so the next reload drops it from
        // the list.
        selectedFile.renameTo(new File(path + ".pgd"));
        if (selectedView != null) {
            // The row fades out over 600 ms before the list reloads. Alpha is then reset because
            // the view is recycled for other rows.
            selectedView.animate().setDuration(600).alpha(0).withEndAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            reloadFiles();
                            selectedView.setAlpha(1f);
                        }
                    });
        }
        // Shows the undo bar; its listener callbacks, onUndo or onHidden, finish the job.
        pathBar.show(false, getString(StringIds.file_deleted), null);
    }

    private void reloadFiles() {
        AppHelpers.printLine("LFF lF");
        // Relists the current directory from disk with the same filter, so hidden files and ".pgd"
        // entries stay out.
        files = currentDir.listFiles(createFilter(fileType));
        Arrays.sort(files, new FileComparator());
        // Presets come back only while still in the starting preset mode.
        if (showPresets)
            prependPresets();
        adapter.notifyDataSetChanged();
    }

    interface FileSelectListener {
        void onPathSelected(String path);
    }

    public static FileBrowserFragment newInstance(String path, String fileType,
                                                  String presets, String initialPath) {
        FileBrowserFragment frag = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString("storagepath", path);
        args.putString("fty", fileType);
        args.putString("prf", presets);
        args.putString("plp", initialPath);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Prepend presets in front of real files
     **/
    private void prependPresets() {
        // Adds one extra slot for the separator when presets exist. Example: 2 presets and 5 files
        // give 8 slots, with presets at 0–1, null at 2 and files at 3–7.
        int addition = hasPresets() ? presetPaths.length + 1 : presetPaths.length;
        File[] fs = new File[files.length + addition];
        int c = 0;
        for (int i = 0; i < presetPaths.length; i++) {
            File f = new File(presetPaths[i]);
            fs[c++] = f;
        }
        // The skipped index stays null; getItemViewType and getView treat that position as the
        // separator.
        if (hasPresets()) {
            // empty slot for the separator
            c++;
        }
        for (int i = 0; i < files.length; i++) {
            fs[c++] = files[i];
        }
        files = fs;
    }

    /**
     * Filter paths that exist.
     */
    private String[] filterExisting(String[] presetPaths) {
        // Drops empty entries, such as those from "a,,b", and paths that no longer exist.
        List<String> newPreset = new ArrayList<String>();
        for (int i = 0; i < presetPaths.length; i++) {
            String s = presetPaths[i];
            if (!TextUtils.isEmpty(s) && new File(s).exists()) {
                newPreset.add(s);
            }
        }
        return newPreset.toArray(new String[newPreset.size()]);
    }

    /**
     * An existing initialPath becomes the start directory and triggers the tip. A missing one
     * keeps currentDir unchanged. With no initialPath, the first entry in currentDir accepted by
     * RecentFiles.chessFileFilter becomes currentDir.
     */
    private void resolveStartDir() {
        if (!TextUtils.isEmpty(initialPath)) {
            if (new File(initialPath).exists()) {
                currentDir = new File(initialPath);
                showTip();
            }
        } else {
            File[] list = currentDir.listFiles(RecentFiles.chessFileFilter());
            if (list != null && list.length > 0) {
                currentDir = list[0];
            }
        }
    }

    private void loadPresets() {
        AppHelpers.printLine("LFF sRF");
        String s = getArguments().getString("prf");
        if (!TextUtils.isEmpty(s)) {
            // The "prf" argument is a comma-separated path list.
            presetPaths = s.split(",");
            presetPaths = filterExisting(presetPaths);
        }
    }

    private void updateTitle() {
        if (getActivity() != null) {
            getActivity().setTitle(currentDir.getPath());
        }
    }

    private void showTip() {
        // The tip shows once, because the flag is stored as false after the first display.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (shared.getBoolean("file_browser_tip",
                true)) {
            Toast.makeText(getContext(), StringIds.file_browser_tip,
                    Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("file_browser_tip", false);
            PrefsCompat.apply(editor);
        }
    }

    /**
     * A readable directory is listed, sorted and swapped into files at once, while currentDir and
     * the title follow 200 ms later. A readable file is reported to the listener. A null or
     * unreadable path is only logged.
     */
    protected void navigateTo(final File dir) {
        System.out.println("new path " + dir);

        if (dir != null && dir.canRead()) {
            // navigate
            showPresets = false;
            if (dir.isDirectory()) {
                System.out.println("is directory, mFileType " + fileType);
                File[] f = dir.listFiles(createFilter(fileType));
                // if possible to read, change view
                if (f != null) {
                    // Files is replaced before currentDir changes, so during the 200 ms delay the
                    // title still names the old directory.
                    files = f;
                    Arrays.sort(f, new FileComparator());
                    adapter.notifyDataSetChanged();
                    // show the new directory after a short delay
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showDirectory(dir);
                        }
                    }, 200);
                } else {
                    Toast.makeText(getContext(), StringIds.cannot_read_dir,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // open path
                System.out.println("setting result");
                if (listener != null)
                    listener.onPathSelected(dir.getPath());
            }
        } else {
            System.out.println("cannot read");
        }
    }

    /**
     * With an empty type, it accepts any non-hidden entry not ending in ".pgd". Otherwise, each
     * comma-separated part must match the whole lowercased absolute path as a regex, or the entry
     * must be a directory. For example, ".*\\.pgn" accepts "/sdcard/A.PGN" but rejects
     * "/sdcard/a.txt". Hidden and ".pgd" entries are always rejected.
     */
    public FileFilter createFilter(final String fileType) {
        return new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (TextUtils.isEmpty(fileType)) {
                    if (!pathname.isHidden()
                            && !pathname.getAbsolutePath().endsWith(
                            ".pgd")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    boolean out = false;
                    String[] types = fileType.split(",");
                    for (String s : types) {
                        out = pathname.getAbsolutePath().toLowerCase()
                                .matches(s);
                        if (out) {
                            break;
                        }
                    }
                    if (!pathname.isHidden()) {
                        if (pathname.isDirectory() || out) {
                            if (!pathname.getAbsolutePath().endsWith(
                                    ".pgd")) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
        };
    }

    /**
     * Whether there are preset locations to show before the real files.
     **/
    public boolean hasPresets() {
        return presetPaths.length > 0;
    }

    public void showDirectory(File currentPath) {
        // adapter is in charge of changing path info
        adapter.setDirectory(currentPath);
        updateTitle();
        // Scrolls back to the first row for the new directory.
        listView.setSelectionFromTop(0, 0);
    }

    /**
     * The ArrayAdapter's own list stays empty. Count and items come from browser.files, so a
     * change there shows only after notifyDataSetChanged.
     */
    public static class FileListAdapter extends ArrayAdapter<File> {

        private final LayoutInflater inflater;
        private final FileBrowserFragment browser;

        public FileListAdapter(FileBrowserFragment browser, int textViewRes) {
            super(browser.getContext(), textViewRes);
            inflater = LayoutInflater.from(browser.getContext());
            this.browser = browser;
        }

        /**
         * Positions out of range give null, and so does the separator slot.
         */
        @Override
        public File getItem(int position) {
            if (position >= 0 && position < browser.files.length) {
                return browser.files[position];
            } else {
                return null;
            }
        }

        public void goUp() {
            // The parent of a root directory is null, and navigateTo does nothing with null.
            browser.navigateTo(browser.currentDir.getParentFile());
        }

        public void setDirectory(File dir) {
            browser.currentDir = dir;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return browser.files.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The separator sits at index presetPaths.length while presets are shown; with 2 presets,
         * position 2 gives type 1.
         */
        @Override
        public int getItemViewType(int position) {
            String[] paths = browser.presetPaths;
            if (browser.showPresets && paths.length > 0 && position == paths.length) {
                // separator
                return 1;
            } else {
                // file item
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            int type = getItemViewType(position);
            // Rows are inflated by type, so a recycled view always matches the row's layout.
            if (view == null) {
                if (type == 1) {
                    view = inflater.inflate(LayoutIds.item_line_break, parent,
                            false);
                    view.setTag(new ViewHolder(view));
                } else {
                    view = inflater.inflate(LayoutIds.file_item,
                            parent, false);
                    view.setTag(new ViewHolder(view));
                }
            }
            ViewHolder holder = (ViewHolder) view.getTag();

            String[] paths = browser.presetPaths;
            if ((browser.showPresets && paths.length > 0 && position == paths.length)) {
                // nothing to do for separator
            } else if (position < browser.files.length) {
                // Presets occupy only the indexes below presetPaths.length, and only while presets
                // are shown.
                boolean isPreset = browser.showPresets && position < paths.length;
                TextView fileName = (TextView) view
                        .findViewById(ViewIds.file_name);
                // Captures the theme's colors before this row's color is overridden; preset rows
                // are skipped because they get gray.
                if (browser.defaultTextColors == null && !isPreset) {
                    browser.defaultTextColors = fileName.getTextColors();
                }
                File f = browser.files[position];

                // update icons
                fileName.setText(f.getName());
                ImageView imv = (ImageView) view
                        .findViewById(ViewIds.icon);
                // A file's icon and color depend on whether it is a preset, a PGN file, or the new
                // file to highlight.
                if (f.isFile()) {
                    if (isPreset) {
                        imv.setBackgroundResource(DrawableIds.pgn_preset_icon);
                    } else if (FileUtils.isPgnFile(f.getName())) {
                        imv.setBackgroundResource(DrawableIds.pgn_file_icon);
                    } else {
                        imv.setBackgroundResource(DrawableIds.file_icon);
                    }
                    if (isPreset) {
                        fileName.setTextColor(Color.GRAY);
                    } else if (!TextUtils.isEmpty(browser.highlightName)
                            && browser.highlightName.equals(f.getName())) {
                        fileName.setTextColor(Color.BLUE);
                    } else {
                        fileName.setTextColor(browser.defaultTextColors);
                    }
                } else if (f.isDirectory()) {
                    // Directories fall back to black when no file row has yet supplied the default
                    // colors.
                    imv.setBackgroundDrawable(getContext().getResources().getDrawable(
                            DrawableIds.dir_icon));
                    if (browser.defaultTextColors != null) {
                        fileName.setTextColor(browser.defaultTextColors);
                    } else {
                        fileName.setTextColor(Color.BLACK);
                    }
                }
            }
            return view;
        }

        /**
         * Holds the file-name TextView found when the row is inflated.
         */
        class ViewHolder {

            TextView label = null;

            public ViewHolder(View view) {
                this.label = (TextView) view.findViewById(ViewIds.file_name);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts exist only while the separator can appear.
            if (browser.showPresets) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Runs when the undo bar goes away without undo, and makes the deletion final.
     */
    @Override
    public void onHidden() {
        if (selectedFile != null) {
            new File(selectedFile.getAbsolutePath() + ".pgd").delete();
        }
    }

    /**
     * Renames the ".pgd" twin back, then reloads on the UI thread so the row reappears.
     */
    @Override
    public void onUndo(Parcelable token) {
        new File(selectedFile.getAbsolutePath() + ".pgd")
                .renameTo(selectedFile);
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                reloadFiles();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppHelpers.printLine("LFF oAC");
        // Restores the directory saved in onSaveInstanceState, in place of the "storagepath" value
        // set in onCreate; resolveStartDir may still replace it.
        if (savedInstanceState != null) {
            currentDir = new File(savedInstanceState.getString("current_dir"));
        }
        loadPresets();
        resolveStartDir();
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the new-file result, and its "iefnm" extra holds the path of the file
        // to create.
        if (requestCode == 1) {
            // new file creation
            final String path = data.getStringExtra("iefnm");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            File file = new File(path);
            // Set before the reload so that the new row is drawn in blue.
            highlightName = file.getName();
            boolean success = false;
            try {
                // createNewFile returns false when the file already exists, so an existing name
                // also shows the failure toast.
                success = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (success) {
                reloadFiles();
                // After 700 ms, reports the new file's path to the listener and clears the
                // highlight.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPathSelected(path);
                        }
                        highlightName = null;
                    }
                }, 700);
            } else {
                Toast.makeText(getContext(), StringIds.file_create_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FileSelectListener, or this cast throws
        // ClassCastException.
        listener = (FileSelectListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelpers.printLine("LFF oC");
        // The flag is only applied on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // "storagepath" gives the default start directory before onActivityCreated resolves the
        // final one.
        String path = getArguments().getString("storagepath");
        currentDir = new File(path);
        fileType = getArguments().getString("fty");
        initialPath = getArguments().getString("plp");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so only this fragment's menu is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(StringIds.labelFourth, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppHelpers.printLine("LFF oCv");

        View root = inflater.inflate(
                LayoutIds.file_browser, container, false);
        listView = (ListView) root.findViewById(android.R.id.list);
        // The undo bar calls back into this fragment through onUndo and onHidden.
        pathBar = new UndoBar(root.findViewById(ViewIds.undo_bar),
                this);

        // In "atdir" mode, this button picks the current directory itself rather than a file.
        if ("atdir".equals(fileType)) {
            Button btnSelect = (Button) root.findViewById(ViewIds.select_dir_button);
            btnSelect.setVisibility(View.VISIBLE);
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPathSelected(currentDir.getPath());
                    }
                }
            });
        }
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppHelpers.printLine("LFF oOIS " + item.getTitle());
        if (item.getItemId() == ViewIds.action_up) {
            if (adapter != null) {
                adapter.goUp();
            }
        } else if (item.getItemId() == ViewIds.action_new_file) {
            // Opens the file-name dialog for the current directory, and the result comes back
            // through onActivityResult.
            FileNameDialogFragment f = FileNameDialogFragment
                    .newInstance(currentDir.getAbsolutePath());
            f.show(getChildFragmentManager(), "efndlg");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relisted on every resume; presets are prepended again only while still in preset mode.
        files = currentDir.listFiles(createFilter(fileType));
        // If the directory cannot be listed, the preset entries alone fill the list.
        if (presetPaths != null && files == null) {
            files = new File[presetPaths.length];
            for (int i = 0; i < presetPaths.length; i++) {
                files[i] = new File(presetPaths[i]);
            }
        }
        if (files != null) {
            adapter = new FileListAdapter(this, ViewIds.file_name);
            Arrays.sort(files, new FileComparator());
            if (showPresets) {
                prependPresets();
            }

            listView.setAdapter(adapter);
            updateTitle();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The separator row gives null through getItem, and navigateTo ignores it.
                    File f = (File) parent.getItemAtPosition(position);
                    navigateTo(f);
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int position, long id) {
                    if (actionMode != null) {
                        return false;
                    }
                    selectedView = view;
                    // Indexes files directly, so the separator slot gives null and is rejected by
                    // the check below.
                    File f = files[position];
                    // Only .pgn files can be selected, in any letter case.
                    if (f != null && f.isFile()
                            && f.getName().toLowerCase().endsWith(".pgn")) {

                        AppCompatActivity act = (AppCompatActivity) getActivity();
                        actionMode = act.startSupportActionMode(
                                actionModeCallback);

                        // delete old selection if any
                        if (selectedFile != null) {
                            // A new selection permanently deletes the file hidden by an earlier
                            // delete.
                            new File(selectedFile.getAbsolutePath()
                                    + ".pgd").delete();
                        }

                        selectedFile = f;
                        TextView v = (TextView) view
                                .findViewById(ViewIds.file_name);
                        // The row stays blue until onDestroyActionMode refreshes the list.
                        v.setTextColor(Color.BLUE);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated.
        outState.putString("current_dir", currentDir.getPath());
    }

}
