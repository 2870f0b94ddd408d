/*
 * Loads a policy article from the web service and shows it in a WebView. onCreateView sets up the
 * WebView with JavaScript off and a transparent background, then starts an asynchronous POST
 * tagged "privacy_policy". onTaskComplete parses the reply and either renders the article body as
 * HTML or shows an alert with the server's message.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

public class PrivacySettingsFragment extends BaseFragment implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private View view = null;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.privacy_settings_fragment_layout,
				container, false);
		webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setBackgroundColor(0);
		getPrivacyPolicy();
		return view;
	}

	private void getPrivacyPolicy() {

		// The title parameter is the help type of Constants.EnumHelpType.TermsConditionPage.
		APIRequest apiRequest = new APIRequest(
				"http://www.vendor.example/service/service.php?action=cms&title="
						+ Constants.EnumHelpType.TermsConditionPage
								.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		// The tag "privacy_policy" must match the name onTaskComplete checks, or the response is
		// ignored.
		new ServiceCallHelper(mActivity, apiRequest, "privacy_policy", this)
				.callServiceAsyncTask(true, null);

	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String apiName) {
		// Other tags and responses without data are ignored, and so is a reply the parser returns
		// as null.
		if (apiName.equalsIgnoreCase("privacy_policy")
				&& serviceResponse.getData() != null) {

			AndroidLog.e("PrivacyStatementActivity", "Response: "
					+ serviceResponse.getData().toString());

			// Parser Response
			PrivacyPolicyResponseBean privacyPolicyResponseBean = JsonHelper
					.parserPrivacyPolicyResponse(serviceResponse.getData()
							.toString());

			if (privacyPolicyResponseBean != null) {
				// The flag is compared case-insensitively with "true"; any other value leads to
				// the alert with the server's message.
				if (privacyPolicyResponseBean.getAtticleAck()
						.equalsIgnoreCase("true")) {

					webView.setBackgroundColor(0); // 0 means transparent color
													// for transparent web view
													// part

					webView.loadDataWithBaseURL("",
							"<html><body background-color:black text=\"#FFFFFF\" >"
									+ privacyPolicyResponseBean.getArticleBody()
									+ "</body></html>", "text/html", "UTF-8",
							"");

				} else {
					Utils.displayAlertDialog(mActivity,
							getString(R.string.app_name),
							privacyPolicyResponseBean.getMessage(),
							getString(R.string.btn_ok), null,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// OK dismisses the dialog held in Utils.dialog.
									Utils.dialog.dismiss();
								}
							}, null);

				}

			}
		}
	}
}
