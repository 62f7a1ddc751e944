/*
 * Screen with no toolbar that reads a FEN string, a board color (default 0) and a flipped flag
 * from the launching intent, and that swallows the back key.
 */
package com.dorvinex.common.positionsetup;

import android.content.Intent;
import android.os.Bundle;

import com.dorvinex.common.ui.CommonNoToolbarActivity;

public class PositionSetupActivity extends CommonNoToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when restoring from saved state, so the intent is read only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction();
            Intent intent = getIntent();
            String fen = intent.getStringExtra("KEY_FEN");
            int boardColor = intent.getIntExtra("extra_board_color", 0);
            boolean flipped = intent.getBooleanExtra("flipped", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press is ignored
    }
}
