/*
 * Shows the terms and privacy statement and lets the user continue to registration only after
 * accepting it. onCreate sets up a WebView with JavaScript off and zoom on, then requests the
 * privacy article from the CMS; the help icon requests a help article the same way. Both requests
 * go through ServiceCallHelper and come back to onTaskComplete, which tells them apart by the tags
 * "privacy_policy" and "help_text". Continue opens RegistrationActivity only when the checkbox is
 * ticked.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.APIRequest.RequestMethod;
import com.quarovel.obdwebservice.ServiceResponse;

public class PrivacyStatementActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse> {
	
	private WebView webView;
	private LinearLayout layoutBack;
	private TextView txtApp;
	private ImageView imgHelp;
	private Button btnContinue;
	private CheckBox chkTermsCond;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);
        
        txtApp = (TextView) findViewById(R.id.txtApp);
        txtApp.setText(getString(R.string.terms_conditions_privacy_statement));
        
        imgHelp = (ImageView)findViewById(R.id.imgQuestionMark);
        imgHelp.setOnClickListener(clickListener);
        
        btnContinue = (Button)findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(clickListener);
        
        chkTermsCond = (CheckBox)findViewById(R.id.chkTermsCond);
        
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript stays off for the HTML loaded from the service; pinch zoom and the built-in
        // controls let the long text be read.
        webView.getSettings().setJavaScriptEnabled(false);  
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        
        // Sends the request while the activity is being created, so the WebView stays empty until
        // onTaskComplete receives the article.
        getPrivacyPolicy();
        
        AndroidLog.e("PrivacyStatementActivity", "Density: " + getResources().getDisplayMetrics().density);
    }
    
    private void getPrivacyPolicy(){
		// Uses the fixed title "Privacy" instead of an EnumHelpType value; the response is tagged
		// "privacy_policy".
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=cms&title=" +
				"Privacy");
		apiRequest.setRequestMethod(RequestMethod.POST);
		
		new ServiceCallHelper(this, apiRequest, "privacy_policy", this).callServiceAsyncTask(true, null);
	}
    
    private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == layoutBack){
				finish();
			}else if(v == btnContinue){
				// An unticked box shows an alert instead, and the activity stays open so the user
				// can tick the box and press Continue again.
				if(chkTermsCond.isChecked()){
					Intent regIntent = new Intent(PrivacyStatementActivity.this,RegistrationActivity.class);
					startActivity(regIntent);
					// finish keeps Back from returning here once registration has started.
					finish();
				}else{
					Utils.displayAlertDialog(PrivacyStatementActivity.this,
							getString(R.string.app_name),
							"In order to use our services, you must agree to Examplecorp's Terms of Service.",
							"OK", "",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Utils.dialog.dismiss();                                            
								}
							}, null);
				}
			}else if(v == imgHelp){
				getPrivacyHelp();
			}
		}
	};
	
	private void getPrivacyHelp(){
		// Same CMS request as the privacy policy, but with the terms help title and the
		// "help_text" tag.
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=cms&title="
				+ Constants.EnumHelpType.TermConditionHelp.getHelpType());		
		apiRequest.setRequestMethod(RequestMethod.POST);

		new ServiceCallHelper(this, apiRequest, "help_text", this).callServiceAsyncTask(true, null);
	}
    
    
    @Override
    public void onTaskComplete(ServiceResponse serviceResponse, String urlMode) {
    	// Dispatches on the tag passed to ServiceCallHelper; both branches use the same parser and
    	// bean and differ only in where the article goes.
    	if(urlMode.equalsIgnoreCase("privacy_policy")){
    		
    		// Null data, or a response the parser turns into null, leaves the WebView unchanged
    		// and shows no message.
    		if (serviceResponse.getData() != null) {        	
                AndroidLog.e("PrivacyStatementActivity", "Response: " + serviceResponse.getData().toString());
                
                PrivacyPolicyResponseBean privacyPolicyResponseBean = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());
                
                if(privacyPolicyResponseBean !=null){
                	
                	if(privacyPolicyResponseBean.getAtticleAck().equalsIgnoreCase("true")){
                		// On an ack of "true" the article body is loaded into the WebView as UTF-8
                		// HTML; any other ack shows the bean's message in an alert whose OK button
                		// closes Utils.dialog.
                		webView.loadDataWithBaseURL("",privacyPolicyResponseBean.getArticleBody(), "text/html", "UTF-8", "");
                	}else{
                		Utils.displayAlertDialog(PrivacyStatementActivity.this,
    							getString(R.string.app_name),
    							privacyPolicyResponseBean.getMessage(),
    							"OK", null,
    							new OnClickListener() {

    								@Override
    								public void onClick(View v) {
    									Utils.dialog.dismiss();                                            
    								}
    							}, null);
                	}
                }
            }
    	}else if(urlMode.equalsIgnoreCase("help_text")){    		
    		if (serviceResponse.getData() != null) {
                AndroidLog.e("Help", "Response: " + serviceResponse.getData().toString());
                
                PrivacyPolicyResponseBean privacyPolicyResponseBean = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());
                
                if(privacyPolicyResponseBean !=null){
                	
                	// Help text goes to Utils.showHelpDialog instead of the WebView, so the policy
                	// already loaded there stays in place.
                	if(privacyPolicyResponseBean.getAtticleAck().equalsIgnoreCase("true")){						
						Utils.showHelpDialog(this,privacyPolicyResponseBean.getArticleBody());
					}else{
						Utils.displayAlertDialog(PrivacyStatementActivity.this,
    							getString(R.string.app_name),
    							privacyPolicyResponseBean.getMessage(),
    							"OK", null,
    							new OnClickListener() {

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
