/*
 * Collects a new user's profile (photo, display name, country and age) and submits it through
 * ProfileEditPresenter, which answers through the ProfileCallback methods in this class. After the
 * views are bound, the presenter is asked to load the player, and onPlayerLoaded fills the form
 * with it. A tap on the photo area opens an image picker; the picked image is sent to a square
 * crop, and the cropped result is scaled and kept until the continue button uploads it with the
 * form fields. The deeplink stored by newInstance is passed on to SignupActivity when the user
 * continues or skips.
 */
package com.dorvinex.chessapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.dorvinex.chessapp.helper.FirebaseDbHelper;
import com.dorvinex.chessapp.signup.SignupActivity;
import com.dorvinex.chessapp.ui.ProfileEditPresenter;
import com.dorvinex.chessapp.util.RoundedImageView;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.fed.FedVO;
import com.soundcloud.android.crop.Crop;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class CreateProfileFragment extends Fragment implements View.OnClickListener, ProfileEditPresenter.ProfileCallback {

    /**
     * Created in onCreate with this fragment as its listener, so upload and load results come back
     * to the callback methods below.
     */
    private ProfileEditPresenter presenter;
    private ProgressBar progressBar;
    private RoundedImageView profileImageView;
    private EditText displayNameInput;
    private TextView countryText;
    private ImageView countryFlag;
    private EditText ageInput;
    private Button continueButton;
    /**
     * Set only by showCountry, from the picker or the loaded player, and read when continue builds
     * the Player; it stays null if neither has happened.
     */
    private String countryCode;
    /**
     * Holds the scaled crop until continue passes it to uploadProfile; it is null if the user
     * never cropped a photo.
     */
    private Bitmap croppedBitmap;
    private String deeplink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProfileEditPresenter();
        presenter.setListener(this);
        // Needs the fragment to be built with newInstance, because getArguments() returns null
        // when no arguments were set.
        deeplink = getArguments().getString("deeplink");
    }

    private void startCrop(Uri sourceUri) {

        // The crop always writes to the same "cropped" file in the cache directory, so each new
        // crop replaces the previous one.
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));

        startActivityForResult(Crop.of(sourceUri, destination).asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);
    }

    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // try-with-resources closes the stream on every path. If opening or decoding fails,
            // the trace is printed and croppedBitmap keeps its earlier value.
            try (InputStream in = getActivity().getContentResolver().openInputStream(Crop.getOutput(result))) {
                Bitmap originalBitmap = BitmapFactory.decodeStream(in);

                // The scaled bitmap, not the full-size decode, is both shown and later uploaded.
                croppedBitmap = presenter.scaleBitmap(originalBitmap, 480);

                profileImageView.setImageBitmap(croppedBitmap);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (resultCode == 404) {
            // crop failed
            Toast.makeText(getContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard() {
        //hide keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static CreateProfileFragment newInstance(String deeplink) {

        CreateProfileFragment fragment = new CreateProfileFragment();
        Bundle args = new Bundle();
        args.putString("deeplink", deeplink);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: code "do" is stored as "dom", and the drawable named "dom" is looked up. Any other
     * code is kept unchanged and lowercased only for the lookup. If no drawable matches,
     * getIdentifier returns 0.
     */
    private void showCountry(String name, String code, Context context) {

        Map<String, FedVO> fedHm = ChessAppUtils.loadFedTable(context);

        FedVO fed = fedHm.get(code);

        if ("do".equalsIgnoreCase(code)) {

            countryCode = code + "m";
        } else {
            countryCode = code;
        }

        countryFlag.setVisibility(View.VISIBLE);

        int flagId = getResources().getIdentifier(countryCode.toLowerCase(), "drawable", context.getPackageName());
        countryFlag.setBackgroundResource(flagId);

        // showPlayer passes a null name, so the federation table supplies the country name. The
        // picker passes its own name, which is shown as given.
        if(name == null && fed != null) {

            countryText.setText(fed.countryName);
            countryText.setTextColor(getResources().getColor(R.color.black));

        }else {
            countryText.setText(name);
            countryText.setTextColor(getResources().getColor(R.color.black));
        }


    }

    private void showPlayer(Player player) {

        progressBar.setVisibility(View.GONE);

        if (player.getPhotoUrl() != null) {

            // Drops Picasso's cached copy for this URL, so a photo replaced at the same URL is
            // fetched again instead of being shown stale.
            Picasso.with(getContext()).invalidate(player.getPhotoUrl());

            Picasso.with(getContext())
                    .load(player.getPhotoUrl())
                    .placeholder(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(profileImageView);

        } else {
            Picasso.with(getContext()).load(R.drawable.ic_blank_profile)
                    .error(R.drawable.ic_blank_profile)
                    .into(profileImageView);
        }

        displayNameInput.setText(player.getDisplayName());


        // Age and country are filled only when present, so blank fields stay empty for the user to
        // complete.
        if (player.getAge() != null) {
            ageInput.setText(String.valueOf(player.getAge()));
        }

        if (player.getCountry() != null) {

            showCountry(null, player.getCountry(), getContext());
        }
    }

    @Override
    public void onPlayerLoaded(Player player) {

        showPlayer(player);
    }

    @Override
    public void onProfileUpdated(Player player) {

        progressBar.setVisibility(View.GONE);

        // Saves the returned player locally, pushes it to Firebase, and only then moves on to
        // SignupActivity.
        ChessAppUtils.savePlayer(getContext(), player);

        FirebaseDbHelper.updatePlayerInfo(player);

        Toast.makeText(getContext(), R.string.profile_updated, Toast.LENGTH_LONG).show();

        SignupActivity.launch(getActivity(), true, deeplink);

    }

    @Override
    public void onProfileError() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ChessAppUtils.logError("EPF onActivitycreated");

        // 9162: image picked, 6709: crop finished
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
            startCrop(data.getData());
        } else if (requestCode == 6709) {

            // Records a "pic" change for every crop result, before the result code is checked.
            presenter.putChange("pic", "");
            handleCropResult(resultCode, data);

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.profileimg:

                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Crop.REQUEST_PICK);
                break;

            case R.id.continue_btn:

                // The checks run in order: display name first, then age. The first failure shows
                // its error and leaves the switch without uploading.
                if (!presenter.isDisplayNameValid(displayNameInput)) {

                    displayNameInput.setFocusableInTouchMode(true);
                    displayNameInput.setError(getString(R.string.edit_display_name_min_length));

                    break;
                }

                if (!presenter.isFieldFilled(ageInput)) {

                    ageInput.setFocusableInTouchMode(true);
                    ageInput.setError(getString(R.string.please_enter_your_age_to_continue));

                    break;
                }

                Player player = new Player();

                player.setDisplayName(displayNameInput.getText().toString());

                if (countryCode != null) {
                    player.setCountry(countryCode);
                }

                // The age text is parsed as a decimal int. The progress bar is shown later, when
                // the presenter calls onUploadStarted.
                player.setAge(Integer.parseInt(ageInput.getText().toString()));

                // No third argument is passed (null). croppedBitmap may also be null when no photo
                // was cropped.
                presenter.uploadProfile(croppedBitmap, player, null, CreateProfileFragment.this.getContext());

                hideKeyboard();

                break;

            case R.id.dolater:
                SignupActivity.launch(getActivity(), true, deeplink);

                break;
            case R.id.country:


                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);

                final CountryPicker dialog = new CountryPicker();

                // The listener both updates the country display and closes the dialog, so one pick
                // ends the dialog.
                dialog.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {

                        showCountry(name, code, getContext());

                        dialog.dismiss();
                    }
                });

                dialog.show(this.getChildFragmentManager(), "country");
                break;
            default:
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_create_profile, container, false);

        RelativeLayout cameraLayout = view.findViewById(R.id.profileimg);
        profileImageView = view.findViewById(R.id.profileimageview);
        displayNameInput = view.findViewById(R.id.displayname);
        progressBar = view.findViewById(R.id.progressbar);

        RelativeLayout countryLayout = view.findViewById(R.id.country);
        countryText = view.findViewById(R.id.countrytext);
        countryFlag = view.findViewById(R.id.countryfed);
        ageInput = view.findViewById(R.id.agetext);
        continueButton = view.findViewById(R.id.continue_btn);

        TextView doLater = view.findViewById(R.id.dolater);

        // The four views registered here carry the ids that onClick switches on.
        continueButton.setOnClickListener(this);
        doLater.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Runs after onCreateView has bound every view, because onPlayerLoaded writes into those
        // views.
        presenter.loadPlayer(getContext());
    }

    @Override
    public void onUploadStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
