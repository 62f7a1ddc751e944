/*
 * Shows one earned achievement as a dialog card with a title, a subtitle, an image, and diamond
 * and gold counts. newInstance stores these values in the arguments Bundle. onCreateView reads
 * them back, styles the dialog window and binds the views. getAchievementImage turns the stored
 * index into a drawable. Both the close image and the OK button only dismiss the dialog.
 */
package com.selmetec.achievement;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetec.chess.R;

public class AchievementDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    private ImageView closeImage, achievementImage;
    private TextView title, subTitle, diamondCount, goldCount;
    private Button okButton;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeimage:
                dismiss();
                break;
            case R.id.okbtn:
                dismiss();
                break;
        }
    }

    /**
     * achievementId is a zero-based index into getAchievementImage's table, and diaids is the
     * diamond count.
     */
    public static AchievementDialog newInstance(String title, String subtitle, int achievementId, int gold, int diaids) {
        AchievementDialog fragment = new AchievementDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putInt("imageid", achievementId);
        args.putInt("goldcount", gold);
        args.putInt("diamondcount", diaids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.achivement_dialog_layout, container, false);
        // The dialog already exists here, since DialogFragment creates it before the view. Its
        // title bar is removed and its window background made transparent, so only the layout's
        // own card shows, and it is stretched to the full screen width.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        closeImage = view.findViewById(R.id.closeimage);
        achievementImage = view.findViewById(R.id.achievementimage);
        title = view.findViewById(R.id.title);
        subTitle = view.findViewById(R.id.subtitle);
        diamondCount = view.findViewById(R.id.diamondcount);
        goldCount = view.findViewById(R.id.goldcount);
        okButton = view.findViewById(R.id.okbtn);

        title.setText(getArguments().getString("title"));
        subTitle.setText(getArguments().getString("subtitle"));
        // The stored index becomes a drawable through getAchievementImage, so an out-of-range
        // index fails here.
        achievementImage.setImageResource(getAchievementImage(getArguments().getInt("imageid")));
        // The counts are shown as plain numbers; for example, 50 diamonds becomes the text "50".
        diamondCount.setText(String.valueOf(getArguments().getInt("diamondcount")));
        goldCount.setText(String.valueOf(getArguments().getInt("goldcount")));
        closeImage.setOnClickListener(this);
        okButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Indexes a table of 39 drawables, so positions 0 to 38 are valid and any other value throws
     * ArrayIndexOutOfBoundsException; position 0 returns the first image.
     */
    int getAchievementImage(int position) {
        int[] achievementImage = {R.drawable.ac_image_one, R.drawable.ic_ac_image_two, R.drawable.ic_ac_image_three,
                R.drawable.ic_ac_image_four, R.drawable.ic_ac_image_five, R.drawable.ic_ac_image_six, R.drawable.ic_ac_image_seven,
                R.drawable.ic_ac_image_eight, R.drawable.ic_ac_image_nine, R.drawable.ic_ac_image_ten, R.drawable.ic_ac_image_eleven,
                R.drawable.ic_ac_image_twelve, R.drawable.ic_ac_image_thirteen, R.drawable.ic_ac_image_fourteen, R.drawable.ic_ac_image_fifteen,
                R.drawable.ic_ac_image_sixteen, R.drawable.ic_ac_image_seventeen, R.drawable.ic_ac_image_eighteen, R.drawable.ic_ac_image_nineteen,
                R.drawable.ic_ac_image_twenty, R.drawable.ac_image_twentyone, R.drawable.ac_image_twentytwo, R.drawable.ac_image_twentythree,
                R.drawable.ac_image_twentyfour, R.drawable.ac_image_twentyfive, R.drawable.ac_image_twentysix, R.drawable.ic_ac_image_twenty_eight,
                R.drawable.ic_ac_image_twenty_nine, R.drawable.ic_ac_image_thirty, R.drawable.ic_ac_image_thirtyone, R.drawable.ic_ac_image_thirtytwo,
                R.drawable.ic_ac_image_thirtythree, R.drawable.ic_ac_image_thirtyfour, R.drawable.ic_ac_image_thirtyfive, R.drawable.ic_ac_image_thirtysix,
                R.drawable.ic_ac_image_thirtyseven, R.drawable.ic_ac_image_thirtyeight, R.drawable.ic_ac_image_thirtynine, R.drawable.ic_ac_image_fourty};
        return achievementImage[position];
    }
}
