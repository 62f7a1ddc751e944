package com.selmetec.analysispro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvinex.common.ui.CommonActivity;
import com.selmetec.analysispro.BoardController;
import com.selmetec.analysispro.util.AppUtils;
import com.selmetec.chess.R;

/**
 * Analysis board on its own screen, for a position handed over in the "KEY_FEN" extra (a FEN
 * link). The engines stop when the screen is left for good.
 */
public class BoardActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AnalysisFragment.newInstance(getIntent().getStringExtra("KEY_FEN")))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            BoardController.getInstance(this).stopEnginesForActivity(this);
        }
    }

    /**
     * Opens the store page of the paid version, or says that no store app is there.
     */
    public static void openPaidVersion(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(AppUtils.getStoreUri("com.example.analysis.paid"));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.app_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
