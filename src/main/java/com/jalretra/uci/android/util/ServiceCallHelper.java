/*
 * Runs one APIRequest on a background AsyncTask and routes the finished response by its exception
 * type. callServiceAsyncTask builds an APIRequestAsyncTask and passes it the activity, the callTo
 * label and this helper, and the response comes back through onServiceCallCompleted. Most response
 * types are simply forwarded to the listener. Connection failures and timeouts also close the
 * shared progress dialog and show an alert, while an expired token only closes the dialog. onPause
 * and getStatus act on the most recently started task.
 */
package com.jalretra.uci.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

public class ServiceCallHelper {
	
	private final static String TAG = "ServiceCallHelper";
	private Activity activity = null;	
	private APIRequestAsyncTask apiReqTask = null;
	private APIRequest apiRequest = null;
	/**
	 * May be null; every branch checks it before calling it.
	 */
	private AsyncTaskCompleteListener<ServiceResponse> callback = null;
	private String callTo = null;
	/**
	 * Set only when a non-null dialog is passed in, so a later call with null keeps the earlier
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	
	public ServiceCallHelper(Activity activity, APIRequest apiRequest, String callTo, AsyncTaskCompleteListener<ServiceResponse> callback) {
		this.activity = activity;
		this.apiRequest = apiRequest;
		this.callTo = callTo;
		this.callback = callback;
	}
	
	public void callServiceAsyncTask(boolean showProgressDialog, ProgressDialog progressDialog) {
		if(progressDialog!=null)
			this.progressDialog = progressDialog;
		// A new task is created on every call because an AsyncTask can run only once. The old
		// reference is replaced, so onPause can cancel only the newest task.
		apiReqTask = new APIRequestAsyncTask(activity, callTo, this, showProgressDialog);
		apiReqTask.execute(apiRequest);	
	}
	
	public void onPause() {
		// Only a RUNNING task is cancelled, not a PENDING one. cancel(true) may interrupt the
		// worker thread, and AsyncTask then skips onPostExecute.
		if(apiReqTask != null && apiReqTask.getStatus() == AsyncTask.Status.RUNNING){
			apiReqTask.cancel(true);	
		}
	}
	public AsyncTask.Status getStatus(){
		if(apiReqTask != null){
			return apiReqTask.getStatus();
		}
		// FINISHED is also returned when no task was ever started, so callers see "never started"
		// the same as "done".
		return AsyncTask.Status.FINISHED;
	}
	
	/**
	 * A null response does nothing: the listener is not called and the dialog is not closed.
	 */
	public void onServiceCallCompleted(ServiceResponse serviceResponse, String method) {
		if(serviceResponse != null) {
			// On success the dialog is left open here; closing it is left to the listener.
			if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
				if(callback != null){
					AndroidLog.d(TAG, "in service call helper");
					callback.onTaskComplete(serviceResponse, method);
				}
			} else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.TOKEN_EXPIRED) {
				if(progressDialog!=null && progressDialog.isShowing())
					if(!activity.isFinishing()){
						progressDialog.dismiss();
					}
			} else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NOCONNECTION || serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.IOEXCEPTION){
				if(progressDialog!=null && progressDialog.isShowing())
					if(!activity.isFinishing()){
						progressDialog.dismiss();
					}
				// The listener is called before the alert is shown, and even when the dialog was
				// not closed.
				if(callback != null){
					callback.onTaskComplete(serviceResponse, method);
				}
				Utils.displayAlertDialog(activity, "Web Connection Required", "Internet connection is required for portions of the JalreTra app to function. Please enable access at this time.", "OK", null, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
			} else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.RESPONSE_TIMEOUT || serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.CONNECTION_TIMEOUT) {
				if(progressDialog!=null && progressDialog.isShowing())
					if(!activity.isFinishing()){
						progressDialog.dismiss();
					}
				if(callback != null){
					callback.onTaskComplete(serviceResponse, method);
				}
				Utils.displayAlertDialog(activity, activity.getString(R.string.app_name), "Server not responding,please check your internet connection.Try again later.", "OK", null, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.dialog.dismiss();
					}
				}, null);
				
			} else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NOT_FOUND) {
				// Here the dialog is closed only inside the listener check and after the callback,
				// so with no listener the dialog stays up.
				if(callback != null){
					AndroidLog.d(TAG,"NOT FOUND Exception Type");
					callback.onTaskComplete(serviceResponse, method);
					if(progressDialog!=null && progressDialog.isShowing())
						if(!activity.isFinishing()){
							progressDialog.dismiss();
						}
				 }
			} else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.OTHER) {
				// This and the remaining types only forward the response to the listener. A type
				// that matches no branch leads to no action.
				if(callback != null){
					callback.onTaskComplete(serviceResponse, method);
					}
			}else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.QUOTE_REMOVED) {
				if(callback != null){
					callback.onTaskComplete(serviceResponse, method);
				}
			}else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.INTERNAL_ERROR) {
				if(callback != null){
					callback.onTaskComplete(serviceResponse, method);
					}
			} else if(serviceResponse.getResponseExceptionType()== ServiceResponse.ResponseExceptionType.UNKONWN) {
				if(callback != null) {
					callback.onTaskComplete(serviceResponse, method);
				}
			} else if(serviceResponse.getResponseExceptionType()== ServiceResponse.ResponseExceptionType.BAD_REQUEST) {
				if(callback != null) {
					callback.onTaskComplete(serviceResponse, method);
				}
			} else if(serviceResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.SERVICE_UNAVAILABLE){
				if(callback != null){
					callback.onTaskComplete(serviceResponse, method);
				}
			}
		}
	}
}
