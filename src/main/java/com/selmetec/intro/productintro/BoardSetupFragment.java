/*
 * Shows the setup steps for one board model before it connects. The board's name, list index and
 * MAC id come from the fragment arguments. The connect button swaps the main content for
 * ProductStatusFragment with the same index and puts that swap on the back stack, so pressing back
 * returns here. The back arrow hands off to the activity's back handling. Board names containing
 * "pro" get a shortened, renumbered step list.
 */
package com.selmetec.intro.productintro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmetec.chess.R;
import com.selmetec.intro.productstatus.ProductStatusFragment;

import java.util.Locale;

public class BoardSetupFragment extends Fragment {

    private String boardName;
    private int boardId;
    private String macId;

    public BoardSetupFragment() {
        // Required empty public constructor
    }

    /**
     * Keys written here must match the ones read in onCreate. param1 is the board name, param2 is
     * the list index later passed to ProductStatusFragment, and param3 is the MAC id, which may be
     * null.
     */
    public static BoardSetupFragment newInstance(String param1, int param2, String param3) {
        BoardSetupFragment fragment = new BoardSetupFragment();
        Bundle args = new Bundle();
        args.putString("boardname", param1);
        args.putInt("boardid", param2);
        args.putString("macid", param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read without a null check, so the fragment must be built through
        // newInstance; a bare constructor call ends in a NullPointerException here.
        boardName = getArguments().getString("boardname");
        boardId = getArguments().getInt("boardid");
        macId = getArguments().getString("macid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_boardsetup_info, container, false);
            TextView firstIndex = view.findViewById(R.id.firstindex);
            TextView secondIndex = view.findViewById(R.id.secondindex);
            TextView thirdIndex = view.findViewById(R.id.thirdindex);
            ImageView backBtn = view.findViewById(R.id.back);
            LinearLayout removeScrew = view.findViewById(R.id.removescrew);
            LinearLayout switchBoard = view.findViewById(R.id.switchonboard);
            LinearLayout setupBoard = view.findViewById(R.id.setupboard);

            Button btn = view.findViewById(R.id.letsconnect);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ProductStatusFragment statusFragment = ProductStatusFragment.newInstance(boardId);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, statusFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // Pro boards skip the screw removal step
            if(boardName.toLowerCase(Locale.ROOT).contains("pro")){
                // Locale.ROOT keeps the lowercase check independent of the device language. The
                // match is a plain substring, so for example "Selmetec Pro" hides the screw step,
                // and the later steps are renumbered to 1 and 2.
                secondIndex.setText("1");
                thirdIndex.setText("2");

                removeScrew.setVisibility(View.GONE);
            }


        return view;
    }
}
