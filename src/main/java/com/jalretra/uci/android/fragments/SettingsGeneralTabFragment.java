/*
 * Builds a settings menu of rows and unit buttons, and sends every tap through one shared click
 * listener. Most rows swap a child fragment into the host's layoutContent container. Registration
 * and logout restart RegistrationActivity and close the current activity, and the report row opens
 * an e-mail chooser with log files attached. The temperature and speed buttons write the chosen
 * unit to Preferences, then repaint both buttons of the pair from that stored value.
 * onTaskComplete handles the reply to a privacy-policy request, which is told apart by the tag
 * given to ServiceCallHelper.
 */
package com.jalretra.uci.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.RegistrationActivity;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.brivetia.crashlog.Globals;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.io.File;
import java.util.ArrayList;

public class SettingsGeneralTabFragment extends BaseFragment implements
		AsyncTaskCompleteListener<ServiceResponse> {
	private View view = null;
	private LinearLayout layoutGeneralTab;
	private RelativeLayout rlProfile, rlSoftVer, rlHardVer, rlRegistration,
			rlTermsConditions, rlTechSupport, rlLogout, rlReportError;
	private ToggleButton toggleMeasure;
	private WebView webView;
	private LinearLayout llInclude;
	private Button btnMile, btnKilometer, btnFahrenheit, btnCelsius;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings_general_tab_layout,
				container, false);

		layoutGeneralTab = (LinearLayout) view
				.findViewById(R.id.layoutGeneralTab);
		rlProfile = (RelativeLayout) view.findViewById(R.id.rlProfile);
		
		// In global opt mode the profile row is removed from the layout; its click listener is
		// still attached below, but a GONE view receives no taps.
		if(Preferences.isGlobalOptMode()){
			rlProfile.setVisibility(View.GONE);
		}

		rlRegistration = (RelativeLayout) view
				.findViewById(R.id.rlRegistration);
		rlTermsConditions = (RelativeLayout) view
				.findViewById(R.id.rlTermsConditions);
		rlTechSupport = (RelativeLayout) view.findViewById(R.id.rlTechSupport);
		rlLogout = (RelativeLayout) view.findViewById(R.id.rlLogout);
		rlSoftVer = (RelativeLayout) view.findViewById(R.id.rlSoftVer);
		rlHardVer = (RelativeLayout) view.findViewById(R.id.rlHardVer);
		rlReportError = (RelativeLayout) view.findViewById(R.id.rlReportError);

		toggleMeasure = (ToggleButton) view.findViewById(R.id.toggleMeasure);
		// The toggle is always forced on when the view is created, and this class attaches no
		// listener to it.
		toggleMeasure.setChecked(true);

		rlProfile.setOnClickListener(clickListener);
		rlRegistration.setOnClickListener(clickListener);
		rlTermsConditions.setOnClickListener(clickListener);
		rlTechSupport.setOnClickListener(clickListener);
		rlLogout.setOnClickListener(clickListener);
		rlSoftVer.setOnClickListener(clickListener);
		rlHardVer.setOnClickListener(clickListener);
		rlReportError.setOnClickListener(clickListener);

		btnMile = (Button) view.findViewById(R.id.btnMile);
		btnMile.setOnClickListener(clickListener);
		btnKilometer = (Button) view.findViewById(R.id.btnKilometer);
		btnKilometer.setOnClickListener(clickListener);
		btnFahrenheit = (Button) view.findViewById(R.id.btnFahrenheit);
		btnFahrenheit.setOnClickListener(clickListener);
		btnCelsius = (Button) view.findViewById(R.id.btnCelsius);
		btnCelsius.setOnClickListener(clickListener);

		// Must run after all four unit buttons are looked up, since both painters use them; they
		// read Preferences, so the highlight matches the stored units each time the view is
		// rebuilt.
		setTempUnitLayout();
		setSpeedUnitLayout();

		return view;
	}

	/**
	 * Sends an asynchronous POST through ServiceCallHelper tagged "privacy_policy"; the reply
	 * comes back to onTaskComplete with that same tag.
	 */
	private void getPrivacyPolicy() {
		APIRequest apiRequest = new APIRequest(
				"http://www.service.example/service/service.php?action=cms&title=Privacy");
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		new ServiceCallHelper(mActivity, apiRequest, "privacy_policy", this)
				.callServiceAsyncTask(true, null);
	}

	/**
	 * Acts only on the "privacy_policy" tag with a non-null payload. The payload is parsed into a
	 * bean. An ack equal to "true" in any case loads the article body into webView as HTML; any
	 * other ack shows the server message in an alert whose OK button dismisses the shared
	 * Utils.dialog. A null bean is dropped with no feedback.
	 */
	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		if (method.equalsIgnoreCase("privacy_policy")) {
			if (serviceResponse.getData() != null) {
				AndroidLog.e("PrivacyStatementActivity",
						"Response: " + serviceResponse.getData().toString());
				PrivacyPolicyResponseBean bean = JsonHelper
						.parserPrivacyPolicyResponse(serviceResponse.getData()
								.toString());

				if (bean != null) {
					if (bean.getAtticleAck().equalsIgnoreCase("true")) {
						webView.loadDataWithBaseURL("",
								bean.getArticleBody(), "text/html", "UTF-8",
								"");
					} else {
						Utils.displayAlertDialog(mActivity,
								getString(R.string.app_name),
								bean.getMessage(),
								getString(R.string.btn_ok), null,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Utils.dialog.dismiss();
									}
								}, null);
					}
				}
			}
		}
	}

	/**
	 * Created with the fragment, before onCreateView runs. It picks a branch by comparing the
	 * tapped view's identity with the fields set in onCreateView, so a view not held in one of
	 * those fields matches no branch and does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onClick(View v) {
			if (v == rlProfile) {
				// Each fragment row replaces whatever is in layoutContent, and the transaction is
				// committed without addToBackStack.
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.layoutContent, new ProfileFragment());
				ft.commit();
			} else if (v == rlRegistration) {
				Intent i = new Intent(mActivity, RegistrationActivity.class);
				// The extra marks this launch as coming from the menu; the logout branch below
				// starts the same activity without it.
				i.putExtra("FromMenuRegistration", true);
				mActivity.startActivity(i);
				// Finishing the host activity removes it from the task, so pressing back in
				// registration does not return to this screen.
				mActivity.finish();

			} else if (v == rlTermsConditions) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.layoutContent, new PrivacySettingsFragment());
				ft.commit();
			} else if (v == rlTechSupport) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.layoutContent, new TechSupportFragment());
				ft.commit();
			} else if (v == rlLogout) {
				
				Intent i = new Intent(mActivity, RegistrationActivity.class);
				mActivity.startActivity(i);
				mActivity.finish();
			} else if (v == rlSoftVer) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.layoutContent, new SoftwareVersionFragment());
				ft.commit();
			} else if (v == rlHardVer) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.layoutContent, new HardwareVersionFragment());
				ft.commit();
			} else if (v == rlReportError) {
				// Attach the log files of this version, if present, to an e-mail
				ArrayList<Uri> uris = new ArrayList<Uri>();
				
				File root;
				root = new File(Globals.FOLDER_MAIN_DIR,Globals.FOLDER_NAME+"/V"+Globals.APP_VERSION);
				
				// Only the folder is checked. Both file URIs are added whenever it exists, whether
				// or not each file is present; with no folder, the mail goes out with an empty
				// attachment list.
				if (root.exists()) {
					File gpxfile;
					
					gpxfile = new File(root+"/ Log.txt");
					Uri u = Uri.fromFile(gpxfile);
					uris.add(u);
					gpxfile = new File(root+"/ObdCommandLog.txt");
					Uri u1 = Uri.fromFile(gpxfile);
					uris.add(u1);
				}
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "error@support.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"Log Files of OBDApp V: " + Globals.APP_VERSION
								+ " Android");
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				// ACTION_SEND_MULTIPLE with EXTRA_STREAM carries the list of URIs, and
				// createChooser lets the user pick the mail app.
				startActivity(Intent.createChooser(intent, "Send mail..."));
			} else if (v == btnCelsius) {
				// The preference is written and the buttons repainted only when the unit actually
				// changes; tapping the unit already selected does nothing.
				if (!Preferences.getTemperatureUnit().equalsIgnoreCase(
						"Celsius")) {
					Preferences.setTemperatureUnit("Celsius");
					setTempUnitLayout();
				}
			} else if (v == btnFahrenheit) {
				if (!Preferences.getTemperatureUnit().equalsIgnoreCase(
						"Fahrenheit")) {
					Preferences.setTemperatureUnit("Fahrenheit");
					setTempUnitLayout();
				}
			} else if (v == btnMile) {
				if (!Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
					Preferences.setSpeedUnit("Mile");
					setSpeedUnitLayout();
				}
			} else if (v == btnKilometer) {
				if (!Preferences.getSpeedUnit().equalsIgnoreCase("Kilometer")) {
					Preferences.setSpeedUnit("Kilometer");
					setSpeedUnitLayout();
				}
			}
		}
	};
	
	/**
	 * Highlights Celsius in orange when the stored unit equals "Celsius" in any case; any other
	 * stored value, even one that names neither unit, highlights Fahrenheit. It uses getResources,
	 * so it must run while the fragment is attached.
	 */
	private void setTempUnitLayout(){
		if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
			btnCelsius.setBackgroundColor(getResources().getColor(R.color.orange_app));
			btnFahrenheit.setBackgroundColor(getResources().getColor(R.color.gray_app));
		} else {
			btnCelsius.setBackgroundColor(getResources().getColor(R.color.gray_app));
			btnFahrenheit.setBackgroundColor(getResources().getColor(R.color.orange_app));
		}
	}
	
	/**
	 * Same rule for speed: only a stored "Mile" highlights the mile button, and any other value
	 * highlights kilometer. For example, after a tap on btnKilometer stores "Kilometer", this
	 * paints btnMile gray and btnKilometer orange.
	 */
	private void setSpeedUnitLayout(){
		if (Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
			btnMile.setBackgroundColor(getResources().getColor(R.color.orange_app));
			btnKilometer.setBackgroundColor(getResources().getColor(R.color.gray_app));
		} else {
			btnMile.setBackgroundColor(getResources().getColor(R.color.gray_app));
			btnKilometer.setBackgroundColor(getResources().getColor(R.color.orange_app));
		}
	}

}
