package com.dorvinex.chessapp.ui.registration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvinex.chessapp.ble.dfu.BleConnectionManager;
import com.dorvinex.chessapp.ble.dfu.BoardUtils;
import com.dorvinex.chessapp.ui.MainActivity;
import com.dorvinex.chessapp.util.ChessAppUtils;
import com.dorvinex.chessmoves.model.Player;
import com.selmetec.StringArrayAdapter;
import com.selmetec.ble.commands.CommandBase;
import com.selmetec.chess.R;
import com.quatelio.selmetec.model.ErrorResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;


/**
 * A two-page registration form. Page 0 collects personal details and page 1 collects order
 * details. Both pages fill one RegistrationData, which is submitted through RegistrationHelper.
 */
public class BoardRegistrationFragment extends Fragment implements View.OnClickListener, RegistrationHelper.RegistrationListener, DatePickerDialog.OnDateSetListener {

	private RegistrationHelper presenter;
	private RegistrationPagerAdapter pagerAdapter;
	private int[] layoutIds = {R.layout.layout_board_registration, R.layout.layout_board_registration2};
	private ViewPager viewPager;
	private ImageView statusIndicator;
	private TextView pageNumberView;
	private ProgressBar progressBar;
	/**
	 * Spinner positions follow this order. The position branches in setupPurchaseSpinner and the
	 * index checks in submitOrder depend on it.
	 */
	public static final String[] PURCHASE_SOURCES = new String[]{"Square Off Website", "Square Off Partner",
			"Received as Gift", "Amazon"};

	private EditText emailField;
	private Button doneButton;

	private EditText orderNoField;
	private EditText deliveryDateField;
	private EditText boardDetailField;
	private EditText partnerNameField;
	private TextView partnerNameTitle;
	private TextView orderNumberTitle;
	private TextView deliveryDateTitle;
	private Spinner purchaseSpinner;

	String selectedSource;
	private Player player;
	private ImageView helpIcon;
	private RelativeLayout countryLayout;
	private TextView countryNameView;
	private ImageView countryFlagView;
	private Calendar calendar;
	private EditText firstNameField;
	private EditText pincodeField;
	private EditText birthDateField;
	private String hwVersion;
	private RegistrationData boardInfo;
	private ImageView backButton;

	/**
	 * Runs when page 1 is inflated. The order fields stay null until then.
	 */
	void bindOrderFields(View rootView) {
		orderNoField = rootView.findViewById(R.id.orderno);
		deliveryDateField = rootView.findViewById(R.id.deliverydate);
		boardDetailField = rootView.findViewById(R.id.boarddetail);
		partnerNameField = rootView.findViewById(R.id.partnername);
		purchaseSpinner = rootView.findViewById(R.id.purchasedFromSpinner);
		helpIcon = rootView.findViewById(R.id.helpicon);
		partnerNameTitle = rootView.findViewById(R.id.partnernamertitle);
		orderNumberTitle = rootView.findViewById(R.id.ordernumbertitle);
		deliveryDateTitle = rootView.findViewById(R.id.deliverydatetitle);

		deliveryDateField.setOnClickListener(this);
		helpIcon.setOnClickListener(this);

		setupPurchaseSpinner();
	}

	/**
	 * Runs when page 0 is inflated. boardInfo must already exist, so onCreateView creates it
	 * before the adapter is set.
	 */
	private void bindPersonalFields(View rootView) {
		firstNameField = rootView.findViewById(R.id.firstname);
		emailField = rootView.findViewById(R.id.emailid);
		birthDateField = rootView.findViewById(R.id.birthdate);
		countryLayout = rootView.findViewById(R.id.country);
		pincodeField = rootView.findViewById(R.id.pincode);
		countryNameView = rootView.findViewById(R.id.countryname);
		countryFlagView = rootView.findViewById(R.id.countryflag);
		// Without a saved player, the player id is never set on boardInfo.
		if (player != null) {
			boardInfo.setPlayerId(player.getPlayerId());
		}
		birthDateField.setOnClickListener(this);
		countryLayout.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new RegistrationHelper(getContext(), this);
		player = ChessAppUtils.loadPlayer(getContext());
	}

	/**
	 * The board type comes from the last BLE scan result first, then from the saved "boardtype"
	 * preference. The MAC id comes from the command first, then from the "macid" preference, which
	 * defaults to "".
	 */
	private void loadBoardPreferences(Context context) {
		//1. ble scan result
		//2. ble command  manager
		//3. preferences
		final String scanResult = BoardUtils.getBoardName(BleConnectionManager.getInstance().lastScanResult);

		String boardType = null;
		String macId = null;
		String fwversion = null;
		String hwversion = null;
		final String commandManagerBoardType = CommandBase.createCommand(MainActivity.currentDeepLink).getMacId();
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		if (scanResult != null) {
			boardType = scanResult;
		} else {
			boardType = preference.getString("boardtype", null);
		}

		// A missing firmware version is stored as "" rather than null.
		if((fwversion = preference.getString("version", null)) != null){
			boardInfo.setFwVersion(fwversion);
		} else {
			boardInfo.setFwVersion("");
		}
		hwversion = preference.getString("hwversion", null);

		if (commandManagerBoardType != null)
			macId = commandManagerBoardType;
		else
			macId = preference.getString("macid", "");


		boardInfo.setMacId(macId);
		boardInfo.setBoardType(boardType);
		hwVersion = hwversion;

	}

	/*
	Shows the flag for the given country code.
*/
	private void setCountryFlag(String countryCode) {
		// Codes not found in the federation map get the default xyz flag.
		if (ChessAppUtils.getCountryFeds(getContext()).get(countryCode) != null) {

			// "do" is a Java keyword and cannot be a resource name, so that flag is looked up as
			// "dom".
			if ("do".equals(countryCode)) {
				countryCode = countryCode + "m";
			}
			// If no drawable has this name, getIdentifier returns 0.
			int id2 = getResources().getIdentifier(countryCode.toLowerCase(), "drawable", getContext().getPackageName());
			countryFlagView.setImageResource(id2);
		} else {
			countryFlagView.setImageResource(R.drawable.xyz);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.board_reg_pager, container, false);
		// The defaults (United States, USA, and the literal text "null" as the serial number) stay
		// in place unless the user picks a country.
		boardInfo = new RegistrationData();
		boardInfo.setCountry("United States (US)");
		boardInfo.setCountryFed("USA");
		boardInfo.setSerialNo("null");

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		statusIndicator = (ImageView) rootView.findViewById(R.id.status);
		pageNumberView = (TextView) rootView.findViewById(R.id.pagenumber);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		backButton = rootView.findViewById(R.id.backbtn);
		progressBar.setVisibility(View.GONE);
		statusIndicator.setBackgroundResource(R.drawable.registration_slider);

		pagerAdapter = new RegistrationPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// The listener is added after the adapter is set. Every page change then runs through it
		// and re-checks the personal info.
		viewPager.addOnPageChangeListener(pageChangeListener);
		calendar = Calendar.getInstance();
		String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

		doneButton = (Button) rootView.findViewById(R.id.done);
		doneButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void setupPurchaseSpinner() {
		// The starting visibility matches the first source, the website, before any spinner
		// selection arrives.
		selectedSource = PURCHASE_SOURCES[0];
		partnerNameField.setVisibility(View.GONE);
		orderNoField.setVisibility(View.VISIBLE);
		orderNumberTitle.setVisibility(View.VISIBLE);
		deliveryDateField.setVisibility(View.VISIBLE);
		deliveryDateTitle.setVisibility(View.VISIBLE);
		StringArrayAdapter spinnerAdapter = new StringArrayAdapter(getContext(), PURCHASE_SOURCES);
		purchaseSpinner.setAdapter(spinnerAdapter);
		purchaseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

				// Every change of source re-toggles the fields and then clears the partner, order
				// number and delivery date fields.
				selectedSource = PURCHASE_SOURCES[position];
				partnerNameField.setText(selectedSource);
				if (position == 0) {
					// sq website
					partnerNameField.setVisibility(View.GONE);
					partnerNameTitle.setVisibility(View.GONE);
					orderNoField.setVisibility(View.VISIBLE);
					orderNumberTitle.setVisibility(View.VISIBLE);
					deliveryDateField.setVisibility(View.VISIBLE);
					deliveryDateTitle.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					//sq partner
					partnerNameField.setVisibility(View.VISIBLE);
					orderNoField.setVisibility(View.VISIBLE);
					deliveryDateField.setVisibility(View.VISIBLE);
					partnerNameTitle.setVisibility(View.VISIBLE);
					orderNumberTitle.setVisibility(View.VISIBLE);
					deliveryDateTitle.setVisibility(View.VISIBLE);
				} else if (position == 2) {
					//received gift
					partnerNameField.setVisibility(View.GONE);
					orderNoField.setVisibility(View.GONE);
					deliveryDateField.setVisibility(View.GONE);
					partnerNameTitle.setVisibility(View.GONE);
					orderNumberTitle.setVisibility(View.GONE);
					deliveryDateTitle.setVisibility(View.GONE);
				} else {
					//amazon
					partnerNameField.setVisibility(View.GONE);
					orderNoField.setVisibility(View.VISIBLE);
					deliveryDateField.setVisibility(View.VISIBLE);
					partnerNameTitle.setVisibility(View.GONE);
					orderNumberTitle.setVisibility(View.VISIBLE);
					deliveryDateTitle.setVisibility(View.VISIBLE);
				}
				presenter.clearText(partnerNameField);
				presenter.clearText(orderNoField);
				presenter.clearText(deliveryDateField);

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	/**
	 * Only the website and partner sources are checked for blanks. Gift and Amazon submissions go
	 * through even with empty fields.
	 */
	void submitOrder(Context context) {
		if (PURCHASE_SOURCES[0].equals(selectedSource)) {
			if (!(presenter.validateNotBlank(orderNoField) && presenter.validateNotBlank(deliveryDateField))) {
				return;
			}
		} else if (PURCHASE_SOURCES[1].equals(selectedSource)) {
			if (!(presenter.validateNotBlank(partnerNameField) && presenter.validateNotBlank(orderNoField)
					&& presenter.validateNotBlank(deliveryDateField))) {
				return;
			}
		}

		String orderNo = presenter.getText(orderNoField);
		String deliveryDate = presenter.getText(deliveryDateField);
		// The partner name is sent as the literal text "null" unless the field holds more than one
		// character.
		String partnerName = "null";
		if (partnerNameField != null && partnerNameField.length() > 1) {
			partnerName = presenter.getText(partnerNameField);
		}

		boardInfo.setOrderNo(orderNo);
		boardInfo.setDeliveryDate(deliveryDate);
		boardInfo.setPurchasedFrom(selectedSource);
		boardInfo.setPartnerName(partnerName);
		presenter.submitRegistration(boardInfo);
		progressBar.setVisibility(View.VISIBLE);
	}

	/*
	Replaces this screen with the next registration screen.
	 */
	private void openNextScreen() {
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new RegistrationDoneFragment()).commit();
	}

	@Override
	public void onRegistrationDone(ErrorResponse regStatus) {
		// The member is activated whether or not registration reported an error.
		presenter.activateMember(getContext(), requireActivity(), player, boardInfo.fwVersion, hwVersion, boardInfo.macId);

		// A null response is logged as success and anything else as failure. The next screen opens
		// only from onConfigLoaded.
		if (regStatus == null) {
			analyticsParams.put("action", "success");
			ChessAppUtils.logEventWithParams(getContext(), "boardregistration", analyticsParams);
		} else {
			analyticsParams.put("action", "failed");
			ChessAppUtils.logEventWithParams(getContext(), "boardregistration", analyticsParams);
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onRegistrationFailed() {
	}

	@Override
	public void onConfigLoaded() {
		openNextScreen();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.country:
				getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
				com.countrypicker.CountryPicker countryPickerDialog = new com.countrypicker.CountryPicker();
				countryPickerDialog.setListener((country, countryId) -> {
					countryNameView.setText(country);
					boardInfo.setCountry(country);
					boardInfo.setCountryFed(countryId);
					setCountryFlag(countryId);
					countryPickerDialog.dismiss();
				});
				countryPickerDialog.show(getChildFragmentManager(), "country");

				break;

			case R.id.backbtn:

				getActivity().onBackPressed();

				break;

			case R.id.helpicon:
				HelpDialog dialogFragment = new HelpDialog();
				dialogFragment.setCancelable(false);
				dialogFragment.show(getChildFragmentManager(), "dialog");
				break;

			case R.id.done:
				// On page 0, Done moves to page 1 only when all personal fields are filled. On
				// page 1 it submits the order.
				if (viewPager.getCurrentItem() == 0) {
					if (savePersonalInfo(getContext())) {
						viewPager.setCurrentItem(1);
					}
				} else {
					analyticsParams.put("action", "done");

					submitOrder(getContext());
				}

				break;

			case R.id.deliverydate:
				// Launch Date Picker Dialog
				calendar.setTimeInMillis(System.currentTimeMillis());
				// The delivery date opens on today and cannot be set later than now.
				DatePickerDialog dpd = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
				dpd.show();
				break;

			case R.id.birthdate:
				// Launch Date Picker Dialog
				DatePickerDialog birthDatePicker = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				birthDatePicker.getDatePicker().setMaxDate(946719041000L);
				birthDatePicker.show();
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		// Show selected date
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// Both date pickers share this listener. The current page decides the target field, so the
		// birth-date picker must only be used from page 0 and the delivery-date picker from page
		// 1.
		if (viewPager.getCurrentItem() == 0) {
			setBirthDateText(calendar);
		} else {
			setDeliveryDateText(calendar);
		}
	}

	private void setBirthDateText(Calendar birthDateCalendar) {
		SimpleDateFormat myFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
		birthDateField.setText(myFormat.format(birthDateCalendar.getTime()));
	}

	private void setDeliveryDateText(Calendar calendar) {
		SimpleDateFormat myFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
		deliveryDateField.setText(myFormat.format(calendar.getTime()));
	}

	/**
	 * All four personal fields must be non-blank. If they are, boardInfo is filled and the board
	 * details are loaded. The last name is always the literal text "null".
	 */
	private boolean savePersonalInfo(Context context) {
		if ((presenter.validateNotBlank(firstNameField) && presenter.validateNotBlank(emailField)
				&& presenter.validateNotBlank(birthDateField) && presenter.validateNotBlank(pincodeField))) {
			String firstName = presenter.getText(firstNameField);
			String email = presenter.getText(emailField);
			String birthDate = presenter.getText(birthDateField);
			String pincode = presenter.getText(pincodeField);
			boardInfo.setFirstName(firstName);
			boardInfo.setLastName("null");
			boardInfo.setEmail(email);
			boardInfo.setPincode(pincode);
			boardInfo.setDateOfBirth(birthDate);
			loadBoardPreferences(context);
			return true;
		}
		return false;
	}

	private HashMap<String, Object> analyticsParams = new HashMap<>();

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int pageIndex, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pageIndex) {
			ImageView[] dots = new ImageView[layoutIds.length];

			// If the personal info is invalid, any page change snaps back to page 0. Because this
			// check runs on every selection, it also refreshes boardInfo each time the pages
			// change.
			if (!savePersonalInfo(getContext())) {
				viewPager.setCurrentItem(0);
			} else if (pageIndex == 1) {
				statusIndicator.setBackgroundResource(R.drawable.ic_select_bullet);
				pageNumberView.setText("2/2");
				doneButton.setText(R.string.register_board);
			}

			// This runs after the check above, so the page 0 labels are restored when the pager
			// snaps back.
			if (pageIndex == 0) {
				statusIndicator.setBackgroundResource(R.drawable.registration_slider);
				pageNumberView.setText("1/2");
				doneButton.setText(R.string.next);
			}
		}

	};

	private class RegistrationPagerAdapter extends PagerAdapter {
		/**
		 * Return the number of views available.
		 */
		@Override
		public int getCount() {
			return layoutIds.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Create the page for the given position. The adapter is responsible for adding the view to
		 * the container given here, although it only must ensure this is done by the time it returns
		 * from {@link #finishUpdate(ViewGroup)}.
		 *
		 * @param container The containing View in which the page will be shown.
		 * @param position  The page position to be instantiated.
		 * @return Returns an Object representing the new page. This does not need to be a View, but can be
		 * some other container of the page.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets its own layout. Its fields are bound right after inflation, before
			// the page is added.
			View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutIds[position], container, false);
			if (position == 0) {
				bindPersonalFields(view);
			} else {
				bindOrderFields(view);
			}
			container.addView(view);
			return view;
		}

		/**
		 * Determines whether a page View is associated with a specific key object as returned by
		 * {@link #instantiateItem(ViewGroup, int)}. This method is required for a PagerAdapter to
		 * function properly.
		 *
		 * @param view   Page View to check for association with <code>object</code>
		 * @param object Object to check for association with <code>view</code>
		 * @return true if <code>view</code> is associated with the key object <code>object</code>
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
