/*
 * Hosts OurAppsFragment: after setting its layout, each onCreate puts a new fragment into the
 * fragment container under the tag "eventFragment", replacing whatever was there.
 */
package com.dorvinex.common.ui.ourapps;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorvinex.common.LayoutIds;
import com.dorvinex.common.ViewIds;

public class OurChessAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityOurChessApps);
        OurAppsFragment ourAppsFragment = new OurAppsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, ourAppsFragment, "eventFragment");
        transaction.commit();
    }
}
