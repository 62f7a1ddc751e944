package com.dorvinex.common.ui.ourapps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.s;

import com.dorvinex.common.LayoutIds2;
import com.dorvinex.common.ViewIds2;

/**
 * Hosts OurAppsFragment in the fragment container under the tag "eventFragment".
 */
public class OurChessAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container id belongs to this layout, so the layout is set before the fragment is
        // placed.
        setContentView(LayoutIds2.activityOurChessApps);
        OurAppsFragment ourAppsFragment = new OurAppsFragment();
        s transaction = d0().m();
        transaction.s(ViewIds2.fragmentContainer, ourAppsFragment, "eventFragment");
        transaction.j();
    }
}
