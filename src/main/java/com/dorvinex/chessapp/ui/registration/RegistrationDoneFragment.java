package com.dorvinex.chessapp.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvinex.chessapp.ui.AppEventHandler;
import com.selmetec.chess.R;
import com.selmetec.home.HomeFragment;

/**
 * Always reports itself as foreground to AppEventHandler.
 */
public class RegistrationDoneFragment extends Fragment implements AppEventHandler.ForegroundCheck {
    @Override
    public boolean isInForeground() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view=inflater.inflate(R.layout.layout_registration_done, container,false);
        Button button=view.findViewById(R.id.gohomebtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //goto home: clear the back stack and show the home screen.
                FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                // The bound is read again on every pass, so it is compared with the back-stack
                // count as it stands after each popBackStack call.
                for (int x=0;x<fragmentManager.getBackStackEntryCount();x++){
                    fragmentManager.popBackStack();
                }


                // The home fragment is placed into R.id.content_main after the loop runs.
                HomeFragment homeFragment=HomeFragment.newInstance(false,null);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, homeFragment).commit();
            }
        });
        return view;
    }
}
