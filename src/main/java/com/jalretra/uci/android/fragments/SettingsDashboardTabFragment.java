/*
 * Lets the user reorder dashboard gauges by dragging, shows when data was last synced, and runs a
 * two-stage sync from the sync icon. The first stage POSTs vehicle and device details; an
 * acknowledged reply gives a file path that a second GET request downloads. The downloaded body is
 * decrypted and stored in the database on a worker thread, and handlerUI then closes the progress
 * dialog on the fragment's thread. pDialog is shared by checkSync, onTaskComplete and handlerUI,
 * and onCreateView must have run before any click, drop or callback, since it creates the views
 * and the adapter they use.
 */
package com.jalretra.uci.android.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.adapter.SettingsListAdapter;
import com.jalretra.uci.android.beans.SyncResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.ApiCrypter;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.DeviceUuidFactory;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Receives callbacks from ServiceCallHelper in onTaskComplete, where the method tag "sync" or
 * "read_sync_file" tells which stage finished.
 */
public class SettingsDashboardTabFragment extends BaseFragment implements
		AsyncTaskCompleteListener<ServiceResponse> {

	private DragSortListView listView;
	private SettingsListAdapter adapter;
	private DragSortController mController;
	/**
	 * Gauge order loaded from Preferences and handed to the adapter; onDrop writes this same field
	 * back after moving items through the adapter.
	 */
	private ArrayList<String> list;
	private String[] array;
	private View view = null;
	private TextView txtArrange, txtDateUpdated;
	/**
	 * These drag flags are read only when buildController runs from onCreateView, so changing them
	 * afterwards does not affect the current list.
	 */
	public int dragStartMode = 0;
	public boolean removeEnabled = false;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	/**
	 * The index order matters: the selected position is 0 for Celsius and 1 for Fahrenheit, and
	 * the dialog stores arryUnit[which] as the preference string.
	 */
	private String[] arryUnit = { "Celsius", "Fahrenheit" };
	private String[] arrySpeedUnit = { "Mile", "Kilometer" };
	private ImageView imgSync, imgSyncAlert;
	/**
	 * Created in checkSync and passed to both service calls; it is closed by handlerUI or by the
	 * failure branches of onTaskComplete.
	 */
	private ProgressDialog pDialog;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == imgSync) {
				checkSync();
			}

		}
	};

	// Handler UI: 0 = sync succeeded, 1 = sync failed
	private Handler handlerUI = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Clearing the update flag means the alert icon stays hidden the next time
			// onCreateView runs as well.
			case 0: {

				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Preferences.setSyncUpdateStatus(false);
				imgSyncAlert.setVisibility(View.GONE);

			}
				break;

			// On failure the update flag is left as it was, so the alert icon keeps its current
			// state.
			case 1:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.settings_dashboard_sub_tab_layout, container,
				false);
		
		imgSync = (ImageView) view.findViewById(R.id.imgSync);
		imgSync.setOnClickListener(clickListener);
		
		imgSyncAlert = (ImageView)view.findViewById(R.id.imgSyncAlert);
		// The icon is shown only when the flag is set; otherwise it keeps its layout visibility.
		if(Preferences.getSyncUpdateStatus()) {
			imgSyncAlert.setVisibility(View.VISIBLE);
		}
		
		
		txtDateUpdated=(TextView)view.findViewById(R.id.txtDateUpdated);
		String strDate="";
		// The stored value uses the yyyy-MM-dd HH:mm:ss pattern that onTaskComplete writes and is
		// shown as full month name, day and year; if parsing fails, the error is only logged and
		// the label keeps its layout text.
		if(!Preferences.getSyncDate().equalsIgnoreCase("")){
			try{
			      SimpleDateFormat dateParser= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	          Date date = dateParser.parse(Preferences.getSyncDate());
    	          SimpleDateFormat dateParser1= new SimpleDateFormat("MMMM dd, yyyy");
    	          strDate =dateParser1.format(date);
    	          txtDateUpdated.setText("Updated: "+strDate);
		          AndroidLog.e("Sync", "date: "+strDate);
			    } catch (Exception e) {
				  AndroidLog.e("SettingDashBoard", ""+e.getMessage()); 
			}
		}
		
		txtArrange=(TextView)view.findViewById(R.id.txtArrange);
		
		String arrange=txtArrange.getText().toString();

		// Replace the "#" placeholder with the drag handle icon
		 SpannableStringBuilder ssb = new SpannableStringBuilder(arrange);
		    Bitmap smiley = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings_drag_handle);
     getResources().getDrawable(R.drawable.ic_settings_drag_handle);
		    // The arrange text must contain '#'; only its first occurrence is covered by the
		    // drag-handle bitmap, aligned to the text baseline.
		    ssb.setSpan(new ImageSpan(smiley, DynamicDrawableSpan.ALIGN_BASELINE), arrange.indexOf("#"),arrange.indexOf("#") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		    txtArrange.setText(ssb, TextView.BufferType.SPANNABLE);

		try{
			// If loading fails, the error is only logged and list keeps its previous value, which
			// is null on first creation.
			list = Preferences.getGaugeOrderList();
		} catch (Exception e) {
	      AndroidLog.e("Setting Dashboard", ""+e.getMessage()); 
		}
		
		
		listView = (DragSortListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only rows whose text starts with "Oxygen Sensor" open the bank sub-screen; taps
				// on other rows do nothing.
				if(adapter.getItem(arg2).startsWith("Oxygen Sensor")) {
					SettingsBankOxyFragment mFragment = new SettingsBankOxyFragment();
					mActivity.pushFragments("tab_settings", mFragment,
							false, true, true);
				}
				
			}
		});
		adapter = new SettingsListAdapter(mActivity,
				R.layout.row_settings_list_item, list);
		listView.setAdapter(adapter);

		// One controller acts as both float view manager and touch listener, so dragging starts
		// from the drag_handle view in each row.
		mController = buildController(listView);
		listView.setFloatViewManager(mController);
		listView.setOnTouchListener(mController);
		listView.setDragEnabled(dragEnabled);

		listView.setDropListener(onDrop);
		return view;
	}

	/**
	 * Builds a controller for the given list from the public flags as they are at call time.
	 */
	public DragSortController buildController(DragSortListView dslv) {


		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop from 2 to 0 removes the item at 2 and inserts it at 0, pushing the former
			// rows 0 and 1 down by one; the order is saved even when from equals to.
			if (from != to) {
				String item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				
			}
			// Update the order list
			try {
				Preferences.setGaugeOrderList(list);
			} catch (Exception e) {
				AndroidLog.e("Setting Dashboard onDrop", ""+e.getMessage()); 
			}
			
		}
	};

	// Call check sync service
	private void checkSync() {

		// The dialog is shown before the vehicle lookup, so every later path has to close it: the
		// no-vehicle branch here, and the service paths through onTaskComplete or handlerUI.
		pDialog = ProgressDialog.show(mActivity, "Please wait",
				"Retrieving data...");
		
		
		DBHelper db = new DBHelper(mActivity);
		// Looks up the vehicle for the current VIN; a null result sends no request.
		VehicleIdentificationBean vehiBean = db.getVehicleIdentificationForVIN(Preferences.getVIN_Curr());
		db.close();
		
		if(vehiBean!=null){
			
			//creating urlParam
			
			APIRequest apiRequest = new APIRequest(Constants.URL_SYNC);
			apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
			apiRequest.addParam("vin", vehiBean.getVinNumber());
			apiRequest.addParam("email", Preferences.getEmail());
			apiRequest.addParam("make", vehiBean.getMake());
			apiRequest.addParam("model", vehiBean.getModel());
			// A year of -1 means unknown and is sent as an empty string.
			if(vehiBean.getYear()==-1){
				apiRequest.addParam("year", "");
				AndroidLog.e("Sync", "year: ");
			} else {
				apiRequest.addParam("year", Integer.toString(vehiBean.getYear()));
				AndroidLog.e("Sync", "year: "+vehiBean.getYear());
			}
			// The engine size is sent in Float.toString form, for example 2.0f becomes "2.0".
			apiRequest.addParam("engine", Float.toString(vehiBean.getEngineSize()));
			
			            
			DeviceUuidFactory uuFac = new DeviceUuidFactory(mActivity);
			UUID uuid = uuFac.getDeviceUuid();
			String device_id=uuid.toString();
			AndroidLog.e("Sync", "deviceId: "+device_id);
			apiRequest.addParam("deviceid", device_id);

			// The timestamp uses the same pattern as the stored sync date.
			Date date = new Date();
			SimpleDateFormat dateParser= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	String strDate =dateParser.format(date);
	    	AndroidLog.e("Sync", "date: "+strDate);
	    	apiRequest.addParam("date", strDate);

	    	apiRequest.addParam("devicetype", "android");
	    	
			
			ServiceCallHelper serviceCallHelper = new ServiceCallHelper(
					mActivity, apiRequest, "sync", this);
			// The reply arrives in onTaskComplete with the method tag "sync".
			serviceCallHelper.callServiceAsyncTask(false,pDialog);
		} else {
			pDialog.dismiss();
		}
		
		
		
	}
	
	// Sync file data received
	private void syncData(String resData) {

		try {

			ApiCrypter apiCrypter = new ApiCrypter();
			// The encrypted body is decrypted, decoded as UTF-8 and passed whole to
			// insertTroubleCauseTable.
			String response = new String(apiCrypter.decrypt(resData), "UTF-8");
			AndroidLog.e("Decrypted Value", "" + response);

			//saving data to sqlite db table
			DBHelper db = new DBHelper(mActivity);
			db.insertTroubleCauseTable(response);
			db.close();
			
			handlerUI.sendEmptyMessage(0);

		} catch (Exception e) {
			e.printStackTrace();
			// An exception whose message contains "unable to close" is reported as success
			// (message 0); any other failure sends 1.
			if (e.getMessage() != null
					&& e.getMessage().contains("unable to close")) {
				handlerUI.sendEmptyMessage(0);
			} else {
				handlerUI.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Both gauge names read and write the same temperature preference, so a choice for one applies
	 * to both; any other gauge name preselects Celsius and its click stores nothing, but it still
	 * closes the dialog and refreshes the list.
	 */
	private void displayTempSelectionDialog(final String gauge) {
		int selectedPos = 0;
		if (gauge.equalsIgnoreCase("coolant_temp")) {
			if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
				selectedPos = 0;
			} else {
				selectedPos = 1;
			}
		} else if (gauge.equalsIgnoreCase("intake_temp")) {
			if (Preferences.getTemperatureUnit().equalsIgnoreCase("Celsius")) {
				selectedPos = 0;
			} else {
				selectedPos = 1;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Temperature Unit")
				.setSingleChoiceItems(arryUnit, selectedPos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (gauge.equalsIgnoreCase("coolant_temp")) {
									Preferences
											.setTemperatureUnit(arryUnit[which]);
								} else if (gauge.equalsIgnoreCase("intake_temp")) {
									Preferences
											.setTemperatureUnit(arryUnit[which]);
								}
								dialog.dismiss();
								adapter.notifyDataSetChanged();
							}
						});
		builder.create().show();
	}

	private void displaySpeedUnitSelectionDialog() {
		int selectedPos;
		// Any stored value other than "Mile" preselects Kilometer.
		if (Preferences.getSpeedUnit().equalsIgnoreCase("Mile")) {
			selectedPos = 0;
		} else {
			selectedPos = 1;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Speed Unit")
				.setSingleChoiceItems(arrySpeedUnit, selectedPos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Preferences.setSpeedUnit(arrySpeedUnit[which]);
								dialog.dismiss();
								adapter.notifyDataSetChanged();
							}
						});
		builder.create().show();
	}

	@Override
	public void onTaskComplete(final ServiceResponse serviceResponse,
			String method) {

		 if(method.equalsIgnoreCase("sync")){
         	
        	 if(serviceResponse.getData()!=null){
        		AndroidLog.e("Sync", "Response: "+serviceResponse.getData().toString());
        		// Start Parsing Json Response
      			SyncResponseBean syncBean = JsonHelper.parseSyncResponse(serviceResponse.getData().toString());
      			if(syncBean!=null){
      				Date date = new Date();
      				SimpleDateFormat dateParser= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      		    	String strDate =dateParser.format(date);
      		    	AndroidLog.e("Sync", "date: "+strDate);
      		    	// The sync date is saved whenever the response parses, even when the server
      		    	// does not acknowledge.
      		    	Preferences.setSyncDate(strDate);
      		    	
      				
      				// The acknowledgement is the string "true" in any letter case.
      				if(syncBean.getSyncAck().equalsIgnoreCase("true")){
      					
      					String filepath=syncBean.getFilepath();
              			// Spaces in the path are encoded as %20 before it is used as the request
              			// URL, so "a b.txt" becomes "a%20b.txt".
              			filepath = filepath.replaceAll(" ", "%20");

              			APIRequest apiRequest = new APIRequest(filepath.trim());
      					apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);
      					ServiceCallHelper serviceCallHelper = new ServiceCallHelper(mActivity, apiRequest, "read_sync_file", this);
      					// Passing the same pDialog keeps the progress dialog open across the
      					// second request.
      					serviceCallHelper.callServiceAsyncTask(false,pDialog);
      					
      				} else {
      					// When the sync is not acknowledged, the server's message is shown in an
      					// alert.
      					if(pDialog!=null && pDialog.isShowing()){
      						pDialog.dismiss();
      					}
      					Utils.displayAlertDialog(mActivity,
      							getString(R.string.app_name), syncBean.getMessage(),
      							getString(R.string.btn_ok), null,
      							new View.OnClickListener() {
      								@Override
      								public void onClick(View v) {
      									Utils.dialog.dismiss();
      								}
      							}, null);
      				}
      				
      			} else {
      				// A response that does not parse into a bean gets a generic error alert.
      				if(pDialog!=null && pDialog.isShowing()){
						pDialog.dismiss();
					}
      				Utils.displayAlertDialog(mActivity,
      						getString(R.string.app_name),"Error with retrieving data",
      						getString(R.string.btn_ok), null, new View.OnClickListener() {
      							@Override
      							public void onClick(View v) {
      								Utils.dialog.dismiss();
      							}
      						}, null);
      				
      			}
      			
        	 } 
        	
         } else if(method.equalsIgnoreCase("read_sync_file")){
        	 
        	 if(serviceResponse.getData()!=null){

				// Decryption and the database insert run on a new thread; handlerUI was bound to
				// the thread that created the fragment, so its messages are handled there, where
				// the views can be updated.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// process the response off the UI thread
						Looper.prepare();
						syncData(serviceResponse.getData().toString());
					}
				}).start();
    		}
        	 
         }
	}

}
