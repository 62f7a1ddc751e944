/*
 * Lets the user edit their profile. onCreate creates a ProfileEditPresenter and registers this
 * fragment as its ProfileCallback. onCreateView binds the views and asks the presenter to load the
 * player, and the form is filled when onPlayerLoaded arrives. A new avatar takes two activity
 * results: an image pick, then a square crop whose output is scaled and kept in photoBitmap until
 * save. Save checks display name, username and email in that order, then hands the built Player,
 * photo and optional birth date to the presenter. Later progress comes back through
 * onUploadStarted, onProfileUpdated and onProfileError.
 */
package com.dorvinex.chessapp.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.dorvinex.fed.FedVO;
import com.soundcloud.android.crop.Crop;
import com.selmetec.chess.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class EditProfileFragment extends Fragment implements View.OnClickListener,
        ProfileEditPresenter.ProfileCallback,
        DatePickerDialog.OnDateSetListener{

    private EditText usernameInput;
    private EditText displayNameInput;
    private EditText emailInput;
    private EditText birthdateInput;
    private TextView countryNameView;
    private ImageView flagView;
    private RelativeLayout countryRow;
    private CircleImageView avatarView;
    private Button saveButton;
    private ImageView backButton;
    private ProgressBar progressBar;
    private ProfileEditPresenter presenter;
    /**
     * Player last read from local storage by populateProfile; it is reread after each successful
     * update.
     */
    private Player currentPlayer;
    /**
     * Scaled result of the last successful crop; it stays null until one succeeds and is passed to
     * uploadProfile as it is.
     */
    private Bitmap photoBitmap;
    /**
     * Holds the last date chosen in the picker, so the next DatePickerDialog opens on that date.
     */
    private Calendar calendar;

    public EditProfileFragment() {
    }

    private void logEditAction(String name,Context context) {
        ChessAppUtils.logUiAction(context,"editprofile",name);
    }

    public static EditProfileFragment newInstance() {
        EditProfileFragment fragment = new EditProfileFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onCreateView, because onCreateView calls loadPlayer on
        // it.
        presenter = new ProfileEditPresenter();
        presenter.setListener(this);
    }

    /**
     * Searches the federation table for the first entry whose ISO2 or countryName equals the given
     * string, so either form of stored country is found. On a match it sets the label to that
     * entry's name and loads the flag drawable named after the lowercased ISO2. With no match it
     * shows the xyz drawable and leaves the label unchanged.
     */
    private void applyCountry(String shortName) {
        FedVO item = null;
        Iterator<Map.Entry<String, FedVO>> it = ChessAppUtils.loadFedTable(getContext()).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FedVO> entry = it.next();
            if (entry.getValue().ISO2.equals(shortName) ||
                    entry.getValue().countryName.equals(shortName)) {
                item = entry.getValue();
                break;
            }
        }
        if (item != null) {
            countryNameView.setText(item.countryName);
            String flagVal = item.ISO2;
            // For ISO2 "do" the drawable name "dom" is used instead.
            if ("do".equals(item.ISO2)) {
                flagVal = item.ISO2 + "m";
            }
            // getIdentifier returns 0 when no drawable has that name.
            int id = getResources().getIdentifier(flagVal.toLowerCase(), "drawable", getContext().getPackageName());
            flagView.setImageResource(id);
        } else {
            flagView.setImageResource(R.drawable.xyz);
        }
    }

    /**
     * Unlike applyCountry, this uses the code directly as a key of the federation table and only
     * sets the flag; the caller sets the label text itself.
     */
    private void applyCountryCode(String code) {
        FedVO item = ChessAppUtils.loadFedTable(getContext()).get(code);
        if (item != null) {
            String flagVal = code;
            if ("do".equals(code)) {
                flagVal = code + "m";
            }
            int id = getResources().getIdentifier(flagVal.toLowerCase(), "drawable", getContext().getPackageName());
            flagView.setImageResource(id);
        } else {
            flagView.setImageResource(R.drawable.xyz);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.layout_edit_profile, container, false);
        ChessAppUtils.logError("EPF onCreateView");
        avatarView = (CircleImageView) v.findViewById(R.id.profileImg);
        usernameInput = (EditText)v.findViewById(R.id.username);
        displayNameInput = (EditText)v.findViewById(R.id.name);
        emailInput = (EditText)v.findViewById(R.id.emailid);
        birthdateInput = (EditText)v.findViewById(R.id.birthdate);
        countryNameView = (TextView)v.findViewById(R.id.countryname);
        flagView = (ImageView) v.findViewById(R.id.countryflag);
        countryRow = (RelativeLayout) v.findViewById(R.id.country);
        saveButton = (Button)v.findViewById(R.id.savechanges);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        backButton = (ImageView)v.findViewById(R.id.back);

        // Restricts the username to letters and digits, whether typed or pasted.
        usernameInput.setFilters(new InputFilter[] {createLetterDigitFilter()});
        avatarView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        birthdateInput.setOnClickListener(this);
        countryRow.setOnClickListener(this);
        // The calendar starts on today's date, which is where the first birth-date picker opens.
        calendar = Calendar.getInstance();
        calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // The fields stay empty until the presenter answers through onPlayerLoaded.
        presenter.loadPlayer(getContext());
        return v;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

        // The picked date is written back into calendar so the picker reopens on it. Month is
        // zero-based, so year 1990, monthOfYear 4 and day 7 are shown as "07 May 1990", always in
        // US English.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        DateFormat df = new SimpleDateFormat("dd MMMM yyyy",Locale.US);
        String date = df.format(calendar.getTime());
        birthdateInput.setText(date);

    }

    /**
     * Hides the progress bar and refills the form from the locally saved player. The birth-date
     * field is not refilled.
     */
    private void populateProfile() {
        ChessAppUtils.logError("EPF setProfile");
        progressBar.setVisibility(View.GONE);
        currentPlayer = ChessAppUtils.loadPlayer(getContext());
        if (currentPlayer.getPhotoUrl() != null) {
            // Picasso's cached copy of the URL is invalidated first, so a new photo saved under
            // the same URL is downloaded again instead of being shown from cache.
            Picasso.with(getContext()).invalidate(currentPlayer.getPhotoUrl());
            Picasso.with(getContext()).load(currentPlayer.getPhotoUrl()).placeholder(R.drawable.ic_blank_profile).error(R.drawable.ic_blank_profile).into(avatarView);
        }
        usernameInput.setText(currentPlayer.getUserName());
        displayNameInput.setText(currentPlayer.getDisplayName());
        emailInput.setText(currentPlayer.getEmail());
        applyCountry(currentPlayer.getCountry());
    }

    /**
     * Writes the square crop to a file named "cropped" in the activity's cache directory. The
     * result returns to onActivityResult under Crop.REQUEST_CROP.
     */
    private void startImageCrop(Uri imageUri) {
        Crop cropActivity =
                Crop.of(imageUri, Uri.fromFile(new File(getMainActivity().getCacheDir(),"cropped")));
        startActivityForResult(cropActivity.asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);

    }

    /**
     * True when the trimmed text has 3 to 20 characters; for example "  ab " trims to 2 characters
     * and fails, while "abc" passes.
     */
    private boolean hasValidLength(EditText input) {
        return (input.getText().toString().trim().length() > 2) &&
                (input.getText().toString().trim().length() <= 20);
    }

    /**
     * On RESULT_OK it decodes the crop output, scales it through presenter.scaleBitmap with 480
     * and shows it. If the stream cannot be opened, the exception is only printed and photoBitmap
     * keeps its earlier value.
     */
    private void applyPickedImage(int resultCode,Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            try (InputStream imageStream = getActivity().getContentResolver().openInputStream(Crop.getOutput(result))) {
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                photoBitmap = presenter.scaleBitmap(selectedImage,480);
                avatarView.setImageBitmap(photoBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 404) {
            Toast.makeText(getContext(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        ChessAppUtils.logError("EPF onActivitycreated");
        // A successful pick starts the crop. Every crop result, a cancel included, first records a
        // "pic" change with the presenter before the image is applied.
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            Uri imageUri = result.getData();
            startImageCrop(imageUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            presenter.putChange("pic","");
            applyPickedImage(resultCode,result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profileImg:
            case R.id.addbutton: {
                // The chosen image comes back to onActivityResult under Crop.REQUEST_PICK.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Crop.REQUEST_PICK);
                break;
            }
            case R.id.back: {
                logEditAction("back",getContext());
                getMainActivity().onBackPressed();
                break;
            }
            case R.id.savechanges: {
                displayNameInput.setFocusableInTouchMode(true);
                usernameInput.setFocusableInTouchMode(true);

                // The checks stop at the first failure and mark only that field. The email format
                // is checked only when the presenter reports the email field as filled, so an
                // empty email passes.
                if (!presenter.isDisplayNameValid(displayNameInput)) {
                    displayNameInput.setError(getString(R.string.edit_display_name_min_length));
                } else if (!hasValidLength(usernameInput)) {
                    usernameInput.setError(getString(R.string.edit_username_min_length));
                } else if (presenter.isUserNameFilled(emailInput) &&
                        !presenter.isValidEmail(emailInput.getText().toString())) {
                    emailInput.setError(getString(R.string.email_address_badly_formatted));
                } else {
                    Player player = new Player();
                    player.setUserName(usernameInput.getText().toString().trim());
                    player.setDisplayName(displayNameInput.getText().toString().trim());
                    // The country sent is the label text, which holds a country name set either by
                    // applyCountry or by the picker.
                    player.setCountry(countryNameView.getText().toString());
                    // A birth date is sent only when the field has 3 to 20 trimmed characters;
                    // otherwise null is passed.
                    String birthDate = null;
                    if (hasValidLength(birthdateInput)) {
                        birthDate = birthdateInput.getText().toString();
                    }
                    presenter.uploadProfile(photoBitmap, player, birthDate,getContext());
                    hideKeyboard();
                }
                // The "tick" action is logged on every save tap, whether or not the checks passed.
                logEditAction("tick",getContext());
                break;
            }
            case R.id.birthdate: {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Stops the picker from offering any date later than this fixed epoch-millisecond
                // value.
                datePickerDialog.getDatePicker().setMaxDate(946719041000L);
                datePickerDialog.show();
                break;
            }
            case R.id.country: {
                final CountryPicker picker = new CountryPicker();
                // The picker gives both a name and a code: the name goes to the label and the code
                // to the flag lookup.
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String countryName, String code) {
                        countryNameView.setText(countryName);
                        applyCountryCode(code);
                        picker.dismiss();
                    }
                });
                picker.show(getChildFragmentManager(), "country");
                break;
            }
        }
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPlayerLoaded(Player player) {
        populateProfile();
    }

    @Override
    public void onUploadStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProfileUpdated(Player player) {
        // Skipped when the fragment has no context, since the toast, the local save and
        // populateProfile all need one. Otherwise the player is saved locally and sent to
        // FirebaseDbHelper before populateProfile rereads it, so the form shows the saved copy.
        if (getContext() != null) {
            progressBar.setVisibility(View.GONE);
            ChessAppUtils.savePlayer(getContext(), player);
            FirebaseDbHelper.updatePlayerInfo(player);
            Toast.makeText(getContext(), R.string.profile_updated, Toast.LENGTH_LONG).show();
            populateProfile();
        }
    }

    @Override
    public void onProfileError() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns null unless the fragment is attached to a MainActivity.
     */
    MainActivity getMainActivity() {
        if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
            return (MainActivity) getActivity();
        } else {
            return null;
        }
    }

    /**
     * Returning "" drops the whole inserted chunk when any character in it is not a letter or
     * digit, so pasting "ab c" inserts nothing. Returning null keeps the input as it was typed.
     */
    InputFilter createLetterDigitFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
    }
}
