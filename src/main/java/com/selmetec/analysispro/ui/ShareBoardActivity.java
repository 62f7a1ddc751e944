/*
 * Shows the board image with menu actions to share or save it, asking for storage permission
 * before saving. A share is sent under the name in analysisFileName. A save that needs permission
 * waits for the request's answer, and a denial closes the screen.
 */
package com.selmetec.analysispro.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorvinex.common.ui.shareboard.ParentShareBoardActivity;
import com.dorvinex.common.util.PermissionUtil;
import com.selmetec.analysispro.util.PermissionUtils;
import com.selmetec.chess.R;

public class ShareBoardActivity extends ParentShareBoardActivity {

	private static final char [] analysisFileName = {
			'a','n','a','l','y','z','e','_','t','h','i','s','_','p','o','s','i','t','i','o','n','.','p','n','g'
																					};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The border flag and the layout are set before super.onCreate, so they are already in
		// place when the parent's onCreate runs.
		useBorderView = true;
		setContentView(R.layout.share_board_layout_boardonly);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share_board, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_share) {
			shareImage(new String(analysisFileName));
		} else if (item.getItemId() == R.id.menu_save) {
			// check permissions
			if (PermissionUtils.hasStoragePermission(this)) {
				saveImage();
			}else {
				// Request code 1 must match the case in onRequestPermissionsResult for the save to
				// resume after permission is granted.
				PermissionUtil.requestStoragePermission(this, 1);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as from a cancelled request, counts as a denial, so the user sees
		// the error toast and the activity finishes.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 1:
					saveImage();
					break;
			}
		} else {
			Toast.makeText(this, R.string.permission_err_read_write_storage,
					Toast.LENGTH_LONG).show();
			//finish this activity
			finish();
		}
	}
}
