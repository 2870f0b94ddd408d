/*
 * Shows the terms and privacy screen and fetches its text from a web service. onCreate wires the
 * views and registers a connectivity receiver, whose handler shows or hides the no-network banner.
 * It then starts an asynchronous POST for the privacy article. The question-mark icon sends a
 * second request, and both replies come back through onTaskComplete, which tells them apart by the
 * operation tag given to ServiceCallHelper. Continue opens DeviceSetupPairActivity and closes this
 * screen, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.listener.NetworkConnectionReceiver;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

public class PrivacyStatementNewActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private NetworkConnectionReceiver receiver;
	private TextView txtApp, txtTermsCond, txtNote;
	private ImageView imgHelp, imgConnecting;
	private Button btnContinue;
	private LinearLayout layoutLogo, layoutBack, layoutNetwork;
	private WebView webView;
	private RelativeLayout rlSuggestion;

	/**
	 * Message what 0 hides the no-network banner and 1 shows it; any other value leaves the banner
	 * as it is.
	 */
	private Handler connectivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				layoutNetwork.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				layoutNetwork.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_layout_new);

		// The receiver reports connectivity changes through connectivityHandler, and this
		// registration must be undone in onDestroy.
		receiver = new NetworkConnectionReceiver();
		receiver.registerHandler(connectivityHandler, 0);
		registerReceiver(receiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));

		layoutNetwork = (LinearLayout) findViewById(R.id.layoutNetwork);

		rlSuggestion = (RelativeLayout) findViewById(R.id.rlHelpSuggestion);
		rlSuggestion.setOnClickListener(clickListener);

		// The stored flag decides whether the hint shows: once it is true the overlay is hidden,
		// otherwise the overlay stays and a dialog explains the help button. Closing that dialog
		// or tapping the overlay sets the flag, so later visits skip both.
		if (Preferences.getPrivacySuggessionShownStatus()) {
			rlSuggestion.setVisibility(View.GONE);
		} else {

			Utils.showCustomDialog(
					PrivacyStatementNewActivity.this,
					null,
					"Press the Question Mark button in the top right corner for answers to your in-app questions",
					getString(R.string.btn_ok), null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.dialog.dismiss();
							Preferences.setPrivacySuggessionShownStatus(true);
						}
					}, null);
		}

		txtApp = (TextView) findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.terms_conditions_privacy_statement));

		txtTermsCond = (TextView) findViewById(R.id.txtTermsCond);
		// OR-ing in the underline bit keeps the paint flags the TextView already has.
		txtTermsCond.setPaintFlags(txtTermsCond.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		txtTermsCond.setOnClickListener(clickListener);

		txtNote = (TextView) findViewById(R.id.txtNote);

		// Replace the "#" placeholder in the note with the question mark icon
		String status = txtNote.getText().toString();
		// The span covers only the first "#". For "Tap # for help", indexOf gives 4, so characters
		// 4 to 5 are drawn as the icon, with its bottom on the text baseline.
		SpannableStringBuilder ssb = new SpannableStringBuilder(status);
		Bitmap drawable = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_question_mark);
		ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
				status.indexOf("#"), status.indexOf("#") + 1,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// SPANNABLE keeps the image span attached to the text that is set.
		txtNote.setText(ssb, TextView.BufferType.SPANNABLE);

		imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);

		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(clickListener);

		layoutLogo = (LinearLayout) findViewById(R.id.layoutLogo);
		imgConnecting = (ImageView) findViewById(R.id.imgConnecting);

		webView = (WebView) findViewById(R.id.webview);

		// JavaScript stays off while zoom is on, so the fetched HTML shows as static, zoomable
		// text.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// The request starts only after the WebView is set up, because the privacy reply is loaded
		// straight into it.
		getPrivacyPolicy();

		float dpiDensity = getResources().getDisplayMetrics().density;
		AndroidLog.e("PrivacyStatementActivity", "Density: " + dpiDensity);

	}

	/**
	 * One listener serves every clickable view and picks the action by comparing the clicked view
	 * with the fields.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == layoutBack) {
				finish();
			} else if (v == btnContinue) {
				Intent myIntent = new Intent(PrivacyStatementNewActivity.this,
						DeviceSetupPairActivity.class);
				startActivity(myIntent);
				finish();
			} else if (v == imgHelp) {
				getPrivacyHelp();
			} else if (v == txtTermsCond) {
				// Toggle the terms web view
				if (webView.getVisibility() == View.GONE) {
					txtTermsCond.setTextColor(getResources().getColor(
							R.color.gray_app));
					webView.setVisibility(View.VISIBLE);
				} else {
					txtTermsCond.setTextColor(getResources().getColor(
							R.color.orange_app));
					webView.setVisibility(View.GONE);
				}
			}else if (v == rlSuggestion) {
				rlSuggestion.setVisibility(View.GONE);
				Preferences.setPrivacySuggessionShownStatus(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver is unregistered only if it was created, which happens in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void getPrivacyPolicy() {

		String requestURL = "http://www.vendor.example/service/service.php?action=cms&title=Privacy";

		APIRequest apiRequest = new APIRequest(requestURL);
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);

		// The "privacy_policy" tag is the key onTaskComplete matches to send this reply to the
		// WebView.
		ServiceCallHelper callHelper = new ServiceCallHelper(this, apiRequest,
				"privacy_policy", this);
		callHelper.callServiceAsyncTask(true, null);
	}

	private void getPrivacyHelp() {

		// The article title in the query comes from the help-type enum, and the "help_text" tag
		// routes the reply to the help dialog.
		String requestURL = "http://www.vendor.example/service/service.php?action=cms&title="
				+ Constants.EnumHelpType.TermConditionHelp.getHelpType();

		APIRequest apiRequest = new APIRequest(requestURL);
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);

		ServiceCallHelper callHelper = new ServiceCallHelper(this, apiRequest,
				"help_text", this);
		callHelper.callServiceAsyncTask(true, null);
	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponace, String operation) {
		if (operation.equalsIgnoreCase("privacy_policy")) {
			if (serviceResponace.getData() != null) {
				AndroidLog.e("PrivacyStatementActivity",
						"Response: " + serviceResponace.getData().toString());

				PrivacyPolicyResponseBean policyResponseBean = JsonHelper
						.parserPrivacyPolicyResponse(serviceResponace.getData()
								.toString());

				if (policyResponseBean != null) {
					// The server's acknowledgement is compared with "true" ignoring case; any
					// other value counts as failure and shows the server's message.
					if (policyResponseBean.getAtticleAck().equalsIgnoreCase(
							"true")) {
						// A transparent background lets the layout show through, and the article
						// body is wrapped in an HTML page with white text.
						webView.setBackgroundColor(0x00000000);
						webView.loadDataWithBaseURL(
								"","<html><body background-color:black text=\"#FFFFFF\" >"
										+ policyResponseBean.getArticleBody() + "</body></html>",
								"text/html", "UTF-8", "");
					} else {
						// When the server reports failure, its message is shown in an alert whose
						// OK button closes the shared Utils dialog.
						Utils.displayAlertDialog(
								PrivacyStatementNewActivity.this,
								getString(R.string.app_name),
								policyResponseBean.getMessage(),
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
		}else if (operation.equalsIgnoreCase("help_text")) {
			if (serviceResponace.getData() != null) {
				AndroidLog.e("Help",
						"Response: " + serviceResponace.getData().toString());

				PrivacyPolicyResponseBean policyResponseBean = JsonHelper
						.parserPrivacyPolicyResponse(serviceResponace.getData()
								.toString());

				if (policyResponseBean != null) {
					if (policyResponseBean.getAtticleAck().equalsIgnoreCase(
							"true")) {
								// On success the help article body goes to a help dialog, not to
								// the WebView.
								Utils.showHelpDialog(PrivacyStatementNewActivity.this,
										policyResponseBean.getArticleBody());
					} else {
						Utils.displayAlertDialog(
								PrivacyStatementNewActivity.this,
								getString(R.string.app_name),
								policyResponseBean.getMessage(),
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
}
