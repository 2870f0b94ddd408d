/*
 * Collects a last name, first name, email and an optional 16-character number, checks them in a
 * fixed order, saves the profile to Preferences and posts a signup request. ServiceCallHelper runs
 * each request and hands the reply to onTaskComplete, which picks the handling branch by the
 * string tag passed when the call was made. A connectivity receiver, registered in onCreate and
 * removed in onDestroy, drives connectivityHandler to show or hide a no-network banner. The
 * isFromMenuRegistration flag comes from the launching intent's extras and decides where success,
 * skipping and back navigation lead: back to the Settings menu of AppMainFragmentActivity, or on
 * to VehicleIdentificationActivity.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.RegisterUserResponseBean;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.listener.NetworkConnectionReceiver;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.DeviceUuidFactory;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class RegistrationActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse>
{

	private TextView btnContinue, txtApp, txtPrivacyStatement;
	private ImageView imgHelp;
	private EditText edtLastName, edtFirstName, edtEmail, edtAZNumber;
	private RelativeLayout layoutPrivacy;
	private Bundle bundle;
	private CheckBox chkAutoZoneNumber;
	private boolean isFromMenuRegistration;
	private LinearLayout layoutNetwork;
	
	private NetworkConnectionReceiver receiver;

	private Intent intent;

	/**
	 * Created while the activity is constructed on the main thread, so messages run on the UI
	 * thread and may touch views; a message code of 0 hides the banner, 1 shows it, and any other
	 * code is ignored.
	 */
	private Handler connectivityHandler = new Handler()
	{
		/*
		 * handling network stage received
		 */
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				layoutNetwork.setVisibility(View.GONE);
			}
			else if (msg.what == 1)
			{
				layoutNetwork.setVisibility(View.VISIBLE);
				// The alert is shown each time a code of 1 arrives, on top of the banner.
				Utils.showGenericModeAlert(RegistrationActivity.this);
			}
		};
	};

	/**
	 * One listener serves the continue button, the privacy row and the help icon, and tells them
	 * apart by comparing view references.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == btnContinue)
			{
				// The network check comes first, so nothing is checked or saved while offline.
				if (!Utils.isNetworkAvailable(RegistrationActivity.this))
				{
					Utils.showGenericModeAlert(RegistrationActivity.this);
					return;
				}
				
				// A blank last name, first name or email opens the skip dialog rather than an
				// error. Text is trimmed first, so a field holding only "   " counts as blank.
				if (!edtLastName.getText().toString().trim().equalsIgnoreCase(""))
				{
					if (!edtFirstName.getText().toString().trim().equalsIgnoreCase(""))
					{
						if (!edtEmail.getText().toString().trim().equalsIgnoreCase(""))
						{
							// A non-empty email that fails Utils.validEmail gets a warning and
							// stays on the form instead of opening the skip dialog.
							if (Utils.validEmail(edtEmail.getText().toString().trim()))
							{
								if (chkAutoZoneNumber.isChecked())
								{
									// The trimmed text must be exactly 16 characters long; 15 or
									// 17 characters show the alert and nothing is saved or sent.
									if (!edtAZNumber.getText().toString().trim().equalsIgnoreCase("") && edtAZNumber.getText().toString().trim().length() == 16)
									{
										// The profile is stored locally before the request goes
										// out, so it is kept even if the server later rejects the
										// signup.
										saveProfileInfo();
										
										registerUser();
									}
									else
									{
										Utils.displayAlertDialog(RegistrationActivity.this, getString(R.string.app_name), "Please enter your 16 digit AZ loyalty number", getString(R.string.btn_ok), null, new View.OnClickListener()
										{
											
											@Override
											public void onClick(View v)
											{
												// Closes the alert through the shared Utils.dialog
												// reference.
												Utils.dialog.dismiss();
											}
										}, null);
									}
								}
								else
								{
									saveProfileInfo();
									
									registerUser();
								}
							}
							else
							{
								showWarningDialog("Please enter your valid email address");
							}
						}
						else
						{
							showSkipDialog();
						}
					}
					else
					{
						showSkipDialog();
					}
				}
				else
				{
					showSkipDialog();
				}

			}
			else if (v == layoutPrivacy)
			{
				Intent intent = new Intent(RegistrationActivity.this, PrivacyStatementActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back on the privacy screen
				// does not return here.
				finish();
			}
			else if (v == imgHelp)
			{
				getRegistrationHelp();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		// Kept in a field so that onDestroy unregisters this same instance.
		receiver = new NetworkConnectionReceiver();
		receiver.registerHandler(connectivityHandler, 0);
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		layoutNetwork = (LinearLayout) findViewById(R.id.layoutNetwork);
		
		btnContinue = (TextView) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(clickListener);

		txtApp = (TextView) findViewById(R.id.txtApp);
		txtApp.setText(R.string.app_registration);

		imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);

		txtPrivacyStatement = (TextView) findViewById(R.id.txtPrivacyStatement);

		edtLastName = (EditText) findViewById(R.id.edtLastName);
		edtFirstName = (EditText) findViewById(R.id.edtFirstName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtAZNumber = (EditText) findViewById(R.id.edtAZNumber);

		chkAutoZoneNumber = (CheckBox) findViewById(R.id.chkAutoZoneNumber);
		// Checking enables the number field and switches its colours. Unchecking disables it,
		// clears its text and closes the keypad, so checking again starts from an empty field.
		chkAutoZoneNumber.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					edtAZNumber.setEnabled(true);
					edtAZNumber.setBackgroundColor(getResources().getColor(R.color.white));
					edtAZNumber.setHintTextColor(getResources().getColor(R.color.black));
					chkAutoZoneNumber.setTextColor(getResources().getColor(R.color.white));
				}
				else
				{
					edtAZNumber.setEnabled(false);
					edtAZNumber.setBackgroundColor(getResources().getColor(R.color.gray_app));
					edtAZNumber.setHintTextColor(getResources().getColor(R.color.white));
					edtAZNumber.setText("");
					chkAutoZoneNumber.setTextColor(getResources().getColor(R.color.gray_app));
					Utils.closekeypad(edtAZNumber, RegistrationActivity.this);
				}
			}
		});

		layoutPrivacy = (RelativeLayout) findViewById(R.id.layoutPrivacy);
		layoutPrivacy.setOnClickListener(clickListener);

		// get intent
		bundle = getIntent().getExtras();
		// With no extras the flag stays false, and every exit path then goes to
		// VehicleIdentificationActivity.
		if (bundle != null)
		{
			isFromMenuRegistration = bundle.getBoolean("FromMenuRegistration");
		}
		
		// Warns at once when the screen opens offline; after that the banner changes only when the
		// receiver reports a new state.
		if (!Utils.isNetworkAvailable(this))
		{
			Utils.showGenericModeAlert(RegistrationActivity.this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver); // UnRegister the receiver
	}
	
	@Override
	public void onBackPressed()
	{
		// The menu path reopens AppMainFragmentActivity with menu_name "Settings" and GeneralInfo
		// true. These are the same extras used after a successful signup and after a skip, so the
		// three must be changed together.
		if (isFromMenuRegistration)
		{
			isFromMenuRegistration = false;

			Intent intent = new Intent(this, AppMainFragmentActivity.class);
			intent.putExtra("menu_name", "Settings");
			intent.putExtra("GeneralInfo", true);
			startActivity(intent);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Stores the untrimmed field text, while registerUser sends trimmed values. The profile date
	 * is today's date in the "MMM dd, yyyy" pattern, using the device's default locale.
	 */
	private void saveProfileInfo()
	{
		Preferences.setFName(edtFirstName.getText().toString());
		Preferences.setLName(edtLastName.getText().toString());
		Preferences.setProfileEmail(edtEmail.getText().toString());
		
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy");
		String formattedDate = df.format(c.getTime());
		
		Preferences.setProfileDate(formattedDate);
	}
	
	/**
	 * Builds a POST with the trimmed names and email. autozonid is added only while the checkbox
	 * is checked, and deviceid is the string form of the UUID from DeviceUuidFactory. The reply
	 * comes back to onTaskComplete under the tag "register_user".
	 */
	private void registerUser()
	{
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=signup");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("fname", edtFirstName.getText().toString().trim());
		apiRequest.addParam("lname", edtLastName.getText().toString().trim());
		apiRequest.addParam("email", edtEmail.getText().toString().trim());
		if (chkAutoZoneNumber.isChecked())
		{
			apiRequest.addParam("autozonid", edtAZNumber.getText().toString().trim());
		}
		DeviceUuidFactory uuFac = new com.jalretra.uci.android.util.DeviceUuidFactory(this);
		UUID uuid = uuFac.getDeviceUuid();
		String device_id = uuid.toString();
		AndroidLog.e("Reg screen", "deviceId: " + device_id);
		apiRequest.addParam("deviceid", device_id);
		apiRequest.addParam("device_type", "android");
		
		// Call service
		new ServiceCallHelper(this, apiRequest, "register_user", this).callServiceAsyncTask(true, null);
	}

	private void getTroubleShootCause()
	{
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=gettroubleshootcause");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("vin", "1FAFP24115G197978");
		apiRequest.addParam("email", "test.user@mail.example");
		apiRequest.addParam("make", "Honda");
		apiRequest.addParam("model", "Ridgeline");
		apiRequest.addParam("year", "2011");
		apiRequest.addParam("engine", "3");
		apiRequest.addParam("deviceid", "android");

		// Call service
		new ServiceCallHelper(this, apiRequest, "get_trouble_shoot_cause", this).callServiceAsyncTask(true, null);
	}

	private void getFilterVehicle()
	{
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=getfilter");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("make", "honda");

		// Call service
		new ServiceCallHelper(this, apiRequest, "get_filter_vehicle", this).callServiceAsyncTask(true, null);
	}

	private void getStorelLocator()
	{
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=storelocator");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		apiRequest.addParam("lat", "35.105518");
		apiRequest.addParam("long", "-90.020470");
		apiRequest.addParam("radius", "100");
		

		// Call service
		new ServiceCallHelper(this, apiRequest, "store_locator", this).callServiceAsyncTask(true, null);
	}

	private void getRegistrationHelp()
	{
		// The cms title is taken from the RegistrationHelp entry of Constants.EnumHelpType; the
		// reply is tagged "help_text".
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=cms&title=" + Constants.EnumHelpType.RegistrationHelp.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);

		// Call service
		new ServiceCallHelper(this, apiRequest, "help_text", this).callServiceAsyncTask(true, null);
	}

	/**
	 * Tags are compared ignoring case. A reply whose data is null falls through every branch and
	 * is silently ignored, and a null parsed bean is ignored in the same way.
	 */
	@Override
	public void onTaskComplete(ServiceResponse response, String tag)
	{
		if (tag.equalsIgnoreCase("register_user") && response.getData() != null)
		{
			AndroidLog.e("RegistrationActivity", "Response: " + response.getData().toString());

			RegisterUserResponseBean registerResbean = JsonHelper.parseRegisterUserResponse(response.getData().toString());
			if (registerResbean != null)
			{
				// Only an ack equal to "true", ignoring case, counts as success; any other value
				// shows the server's message and leaves the user on the form.
				if (registerResbean.getSignupAck().equalsIgnoreCase("true"))
				{
					// The trimmed email is saved only on success; SplashScreenActivity later
					// routes on whether Preferences.getEmail() is null.
					Preferences.setEmail(edtEmail.getText().toString().trim());
					Preferences.setRegScreenShown(true);
					
					if (isFromMenuRegistration)
					{
						isFromMenuRegistration = false;
						
						// intent is a field shared with the skip dialog, and each path assigns it
						// before startActivity uses it.
						intent = new Intent(RegistrationActivity.this, AppMainFragmentActivity.class);
						intent.putExtra("menu_name", "Settings");
						intent.putExtra("GeneralInfo", true);
					}
					else
					{
						intent = new Intent(RegistrationActivity.this, VehicleIdentificationActivity.class);
					}
					startActivity(intent);
					finish();

				}
				else
				{
					Utils.displayAlertDialog(RegistrationActivity.this, getString(R.string.app_name), registerResbean.getMessage(), getString(R.string.btn_ok), null, new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Utils.dialog.dismiss();
						}
					}, null);
				}
			}
		}
		else if (tag.equalsIgnoreCase("help_text") && response.getData() != null)
		{
			AndroidLog.e("Help", "Response: " + response.getData().toString());

			PrivacyPolicyResponseBean privacyPolicyResponseBean = JsonHelper.parserPrivacyPolicyResponse(response.getData().toString());
			if (privacyPolicyResponseBean != null)
			{
				// Shows the article body in the help dialog when the ack is "true", ignoring case;
				// otherwise it shows the server's message.
				if (privacyPolicyResponseBean.getAtticleAck().equalsIgnoreCase("true"))
				{
					Utils.showHelpDialog(RegistrationActivity.this, privacyPolicyResponseBean.getArticleBody());
				}
				else
				{
					Utils.displayAlertDialog(RegistrationActivity.this, getString(R.string.app_name), privacyPolicyResponseBean.getMessage(), getString(R.string.btn_ok), null, new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Utils.dialog.dismiss();
						}
					}, null);
				}
			}
		}
		else if (tag.equalsIgnoreCase("register_user") && response.getData() != null)
		{
			AndroidLog.e("RegistrationActivity", "Response: " + response.getData().toString());
		}
		else if (tag.equalsIgnoreCase("get_filter_vehicle") && response.getData() != null)
		{
			AndroidLog.e("RegistrationActivity", "Response: " + response.getData().toString());
		}
		else if (tag.equalsIgnoreCase("store_locator") && response.getData() != null)
		{
			AndroidLog.e("RegistrationActivity", "Response: " + response.getData().toString());
		}
	}

	/**
	 * Yes marks the registration screen as shown and navigates like a successful signup, but saves
	 * no profile and sends no request. No only closes the dialog and leaves the form as it was.
	 */
	private void showSkipDialog()
	{
		final Dialog dialog = new Dialog(RegistrationActivity.this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.custom_dialog_layout_new);

		TextView textView = (TextView) dialog.findViewById(R.id.txtContent);

		// Superscript and shrink characters 11-12 of the message
		SpannableStringBuilder cs = new SpannableStringBuilder(getString(R.string.skip_jalretra_app_registration));
		// Both spans cover indices 11 and 12, since the end index 13 is exclusive. The string must
		// therefore be at least 13 characters long, or setSpan throws IndexOutOfBoundsException.
		cs.setSpan(new android.text.style.SuperscriptSpan(), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cs.setSpan(new RelativeSizeSpan((float) 0.5), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(cs);

		Button btnYes = (Button) dialog.findViewById(R.id.btnButton2);
		btnYes.setText(getString(R.string.btn_yes));
		btnYes.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();

				Preferences.setRegScreenShown(true);
				
				if (isFromMenuRegistration)
				{
					isFromMenuRegistration = false;
					
					intent = new Intent(RegistrationActivity.this, AppMainFragmentActivity.class);
					intent.putExtra("menu_name", "Settings");
					intent.putExtra("GeneralInfo", true);
				}
				else
				{
					intent = new Intent(RegistrationActivity.this, VehicleIdentificationActivity.class);
				}
				startActivity(intent);
				finish();

			}
		});

		Button btnNo = (Button) dialog.findViewById(R.id.btnClose);
		btnNo.setText(getString(R.string.btn_no));
		btnNo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shows msg in an alert with a single OK button that just closes it.
	 */
	private void showWarningDialog(String msg)
	{
		Utils.displayAlertDialog(RegistrationActivity.this, getString(R.string.app_name), msg, getString(R.string.btn_ok), null, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Utils.dialog.dismiss();
			}
		}, null);
	}
	
}
