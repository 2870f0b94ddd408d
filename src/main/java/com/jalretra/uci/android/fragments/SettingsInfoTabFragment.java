/*
 * Fetches the AboutUs CMS article as soon as the view is created and shows it in a WebView with
 * JavaScript off. The request is tagged "help_text". On success, onTaskComplete wraps the article
 * body in a small HTML page with white text over the transparent background; otherwise it shows
 * the server's message in a dialog.
 */
package com.jalretra.uci.android.fragments;

import android.graphics.Color;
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

public class SettingsInfoTabFragment extends BaseFragment implements
		AsyncTaskCompleteListener<ServiceResponse> {
	private View view = null;

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.info_settings_tab_layout, container,
				false);

		webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The request starts only after webView is assigned, because the callback writes into it.
		getPrivacyPolicy();

		return view;
	}

	/**
	 * Builds the CMS request from EnumHelpType.AboutUs; the "help_text" tag must match the check
	 * in onTaskComplete, or the reply is ignored.
	 */
	private void getPrivacyPolicy() {
		APIRequest apiRequest = new APIRequest(
				"http://www.service.example/service/service.php?action=cms&title="
						+ Constants.EnumHelpType.AboutUs.getHelpType());
		apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
		new ServiceCallHelper(mActivity, apiRequest, "help_text", this)
				.callServiceAsyncTask(true, null);
	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// Ignores other tags and null payloads; a null bean from the parser is also dropped with
		// no feedback.
		if (method.equalsIgnoreCase("help_text")) {
			if (serviceResponse.getData() != null) {
				AndroidLog.e("ContactUs",
						"Response: " + serviceResponse.getData().toString());
				PrivacyPolicyResponseBean bean = JsonHelper
						.parserPrivacyPolicyResponse(serviceResponse.getData()
								.toString());

				if (bean != null) {
					if (bean.getAtticleAck().equalsIgnoreCase("true")) {
						webView.setBackgroundColor(Color.TRANSPARENT);

						// The article body is placed between fixed body tags, and their text
						// attribute colors it white against the transparent WebView background.
						String customHtml = "<html><body background-color:black text=\"#FFFFFF\" >"
								+ bean.getArticleBody() + "</body></html>";
						
						webView.loadDataWithBaseURL("", customHtml,
								"text/html", "UTF-8", "");
					} else {
						// Any ack other than "true" shows bean.getMessage() in the shared Utils
						// dialog; OK dismisses it, and nothing is loaded into the WebView.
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
}
