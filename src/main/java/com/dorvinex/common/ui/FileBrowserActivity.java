/*
 * Lets the user pick a file from a storage directory and returns its path as the "KEY_FILE_PATH"
 * result. The drawer lists the directories from FileUtils.getStorageDirectories, and each entry
 * swaps in a FileBrowserFragment for that directory; the first one opens on start with the file
 * type, recent files and last file from the intent. The fragment reports the choice through
 * onPathSelected, which swaps an .epd file for a sibling .pgn, creating it once, before finishing.
 * Storage permission is requested on start, and the current fragment's list is refreshed when it
 * is granted.
 */
package com.dorvinex.common.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.dorvinex.common.CommonAttrIds;
import com.dorvinex.common.DrawableIds;
import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.StringIds;
import com.dorvinex.common.ViewIds;
import com.dorvinex.common.epd.EpdToPgn;
import com.dorvinex.common.util.FileUtils;
import com.dorvinex.common.util.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileBrowserActivity extends CommonNoToolbarActivity implements NavigationView.OnNavigationItemSelectedListener, FileBrowserFragment.FileSelectListener {
	private String fileType;
	/**
	 * Holds the storage directories, not file names; each drawer item's id is its index in this
	 * list.
	 */
	ArrayList<String> recentFiles;
	private FileBrowserFragment browserFragment;

	/**
	 * The pending transition is overridden only for packages outside the "com.dorvinex.ichess"
	 * prefix.
	 */
	private void applyTransition() {
		String packageName = getPackageName();
		if (packageName != null) {
			if (!packageName.startsWith("com.dorvinex.ichess")) {
				overridePendingTransition(CommonAttrIds.attrPrimary, CommonAttrIds.attrBorder);
			}
		}
	}

	@Override
	public void onPathSelected(String path) {
		// "/sd/puzzles.epd" is converted to "/sd/puzzles.epd.pgn"; if that file already exists it
		// is reused without converting again.
		if (path.endsWith(".epd")) {
			File epdFile = new File(path);
			File parentDir = epdFile.getParentFile();
			File pgnFile = new File(parentDir, epdFile.getName() + ".pgn");
			if (!pgnFile.exists()) {
				try {
					System.currentTimeMillis();
					new EpdToPgn().exportToFile(path, pgnFile);
					// If the conversion throws, path keeps the .epd path, and that path is still
					// returned.
					path = pgnFile.getPath();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (galtetix.pgn.PGNSyntaxError e) {
					e.printStackTrace();
				}
			} else {
				path = pgnFile.getPath();
			}
		}
		Intent i = new Intent();
		i.putExtra("KEY_FILE_PATH", path);
		setResult(RESULT_OK, i);
		// applyTransition comes after finish so it sets the exit animation of this activity.
		finish();
		applyTransition();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawerLayout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
			applyTransition();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.fileBrowser);
		recentFiles = FileUtils.getStorageDirectories(this);
		// Get a support ActionBar corresponding to this toolbar
		Toolbar tb = (Toolbar) findViewById(ViewIds.toolbar);
		setSupportActionBar(tb);
		// This local string from the intent hides the field, so the directory list is reached
		// through this.recentFiles below.
		String recentFiles = null;
		String lastFile = null;
		Intent gameMenuIntent = getIntent();
		if (gameMenuIntent != null) {
			fileType = gameMenuIntent.getStringExtra("file_type");
			recentFiles = gameMenuIntent.getStringExtra("recent_files");
			lastFile = gameMenuIntent.getStringExtra("LAST_FILE_PATH");
		}
		DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawerLayout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, tb, StringIds.drawerOpen, StringIds.drawerClose);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		// list the directories in the navigation drawer
		NavigationView nv = (NavigationView) findViewById(ViewIds.navigationView);
		Menu menu = nv.getMenu();
		SubMenu sub = menu.addSubMenu(StringIds.storageMenuTitle);
		for (int i = 0; i < this.recentFiles.size(); i++) {
			// The item id is the list index i, which onNavigationItemSelected uses to look the
			// directory up again.
			sub.add(0, i, 100, this.recentFiles.get(i));
			sub.getItem(i).setIcon(DrawableIds.storageIcon);
		}
		nv.setNavigationItemSelectedListener(this);
		if (savedInstanceState == null) {
			// The first directory opens by default and is the only one given the intent's recent
			// files and last file.
			if (this.recentFiles != null && this.recentFiles.size() > 0) {
				String fragDirectory = this.recentFiles.get(0);
				FragmentManager sfm = getSupportFragmentManager();
				FragmentTransaction st = sfm.beginTransaction();
				FileBrowserFragment tempF = FileBrowserFragment.newInstance(fragDirectory, fileType, recentFiles, lastFile);
				st.replace(ViewIds.fragmentContainer, tempF).commit();
				browserFragment = tempF;
			} else {
				Toast.makeText(this, StringIds.noStorageFound, Toast.LENGTH_LONG).show();
			}
		}
		if (!PermissionUtil.hasStoragePermission(this)) {
			// Request code 1 matches the case handled in onRequestPermissionsResult.
			PermissionUtil.requestStoragePermission(this, 1);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked.
		if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(this, StringIds.permissionDenied, Toast.LENGTH_LONG).show();

		} else {
			switch (requestCode) {
				case 1:
					if (browserFragment != null) {
						// Redraws the listing the fragment built before access was granted.
						browserFragment.adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		String title = recentFiles.get(itemId);
		if (itemId >= 0) {
			if (itemId == 1) {
				// sd card
				if (title.startsWith("/storage/") && !title.contains("emulated")) {
					Toast.makeText(FileBrowserActivity.this, StringIds.externalStorageWarning, Toast.LENGTH_LONG).show();
				}
			}
			// browserFragment is updated so a later permission grant refreshes the fragment now
			// shown.
			browserFragment = FileBrowserFragment.newInstance(title, this.fileType, null, null);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(ViewIds.fragmentContainer, browserFragment).commit();
		}
		DrawerLayout drawer = (DrawerLayout) findViewById(ViewIds.drawerLayout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
