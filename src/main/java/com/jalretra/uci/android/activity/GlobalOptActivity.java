/*
 * Connects to an OBD Bluetooth adapter, reads the car's VIN and lets the user choose a generic
 * operating mode, in which trouble-cause data for a fixed generic vehicle is loaded into the local
 * database before MenuActivity opens. Each onStart calls connectDevice. It registers a Bluetooth
 * broadcast receiver, then starts or reuses the application-wide BluetoothConnectService on a
 * worker thread. The service reports its state to mHandler, and a connected state starts
 * getVINFromDevice on another worker thread. That read sends a code from 0 to 3 to handlerVIN,
 * which then does nothing more, asks the user to pick a stored vehicle, or finishes this activity
 * with the device address as its result. Web calls go through ServiceCallHelper and return to
 * onTaskComplete, told apart by task code strings, while threads and handlers share pDialog,
 * vinNumber, device and isPrefMacAddUsed.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.adapter.SelectVehicleListAdapter;
import com.jalretra.uci.android.beans.GetTroubleShootCauseResponseBean;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.beans.VehicleIdentificationBean;
import com.jalretra.uci.android.database.DBHelper;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.ApiCrypter;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.DeviceUuidFactory;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is the AsyncTaskCompleteListener for every ServiceCallHelper it creates, so all
 * three web calls come back through onTaskComplete.
 */
public class GlobalOptActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse>{

    private static final String TAG = GlobalOptActivity.class.getSimpleName();
    /**
     * Request code for the system prompt that enables Bluetooth; onActivityResult calls
     * connectDevice again only when that prompt returns RESULT_OK.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Request code for DeviceListActivity, which opens after a second failed connection; the
     * chosen address comes back in the result under Constants.EXTRA_DEVICE_ADDRESS.
     */
    private static final int REQUEST_CONNECT_DEVICE = 3;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * One progress dialog is reused for connecting, reading the VIN and the trouble-cause
     * download; each step reassigns or relabels it, and later steps dismiss whichever instance is
     * current.
     */
    private ProgressDialog pDialog;
    /**
     * Null whenever no receiver is registered. setBroadcastReceiver registers only when it is
     * null, and onStop unregisters and clears it, so each start registers at most one receiver.
     */
    private BroadcastReceiver BROADCAST_RECEIVER = null;
    /**
     * The remote device last targeted by startBTService; its address is what the activity returns
     * as a result and what it stores against a chosen vehicle.
     */
    private BluetoothDevice device;

    private Button btnYes, btnNo;
    private TextView txtApp;
    private ImageView imgConnectionStatus, imgHelp;
    /**
     * False allows one retry after a failed connection. mHandler sets it to true before that
     * retry, so startBTService(null) keeps the current device and does not read the stored MAC,
     * and a second failure opens the device picker. It also becomes true when no MAC is stored.
     */
    private boolean isPrefMacAddUsed = false;


    /**
     * Dispatches by comparing the clicked view with the stored view fields, so all four views
     * share this one listener.
     */
    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == btnYes){
                // Yes chooses generic mode. With a network connection the flow continues through
                // getTroubleShootCause and onTaskComplete; without one the current VIN is stored
                // and MenuActivity opens at once.
                Preferences.setGlobalOptMode(true);
                if(Utils.isNetworkAvailable(GlobalOptActivity.this)) {
                    getTroubleShootCause(vinNumber);
                }
                else{
                    Preferences.setVIN_Curr(vinNumber);
                    Preferences.setShowRegStatus(false);
                    Intent intent = new Intent(GlobalOptActivity.this, MenuActivity.class);
                    startActivity(intent);
                    finish();
                }
            }else if(view == btnNo){
                // No turns generic mode off and hands over to VehicleIdentificationActivity,
                // finishing this activity so it does not stay on the back stack.
                Preferences.setGlobalOptMode(false);
                Intent intent = new Intent(GlobalOptActivity.this, VehicleIdentificationActivity.class);
                startActivity(intent);
                finish();
            }else if(view == imgHelp){
                getGenericHelp();
            }else if(view == imgConnectionStatus){
                // The tag becomes title_not_connected only after the receiver sees a disconnect or
                // Bluetooth turning off, so a tap reconnects only then; any existing service is
                // stopped before connectDevice runs again.
                if(imgConnectionStatus.getTag().toString().equalsIgnoreCase(getString(R.string.title_not_connected))) {
                    if(JalreTraApplication.getAppContext().getBtConnectService() != null){
                        JalreTraApplication.getAppContext().getBtConnectService().stop();
                    }
                    connectDevice();
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.globalopt_activity);
        txtApp = (TextView) findViewById(R.id.txtApp);
        txtApp.setText("AutoScan " + getString(R.string.generic_mode));
        
        btnYes = (Button) findViewById(R.id.btnYes);
        btnYes.setOnClickListener(clickListener);

        btnNo = (Button) findViewById(R.id.btnNo);
        btnNo.setOnClickListener(clickListener);

        imgConnectionStatus = (ImageView) findViewById(R.id.imgConnectionStatus);
        // The icon starts as connected with the matching tag; the handlers and the receiver change
        // both as the connection state changes.
        imgConnectionStatus.setVisibility(View.VISIBLE);
        imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
        imgConnectionStatus.setOnClickListener(clickListener);
        imgConnectionStatus.setTag(getString(R.string.device_connected));

        imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
        imgHelp.setOnClickListener(clickListener);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any dialog still held in Utils.dialog is closed before a new connection attempt shows
        // its own progress dialog.
        if(Utils.dialog != null && Utils.dialog.isShowing()){
            Utils.dialog.dismiss();
        }
        // Every start, including a return from another activity, begins a new connection attempt.
        connectDevice();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // Unregistering fails when connectDevice never registered a receiver, for example when
            // Bluetooth is missing or off; the empty catch absorbs that so onStop still completes.
            unregisterReceiver(BROADCAST_RECEIVER);
            BROADCAST_RECEIVER = null;
        }catch(Exception e){}
    }

    /**
     * Requests the help article for the generic operating mode; the reply arrives in
     * onTaskComplete under task code help_text.
     */
    private void getGenericHelp(){
        APIRequest apiRequest = new APIRequest("http://api.example/service/service.php?action=cms&title="+ Constants.EnumHelpType.GenericOperatingMode.getHelpType());
        apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
        new ServiceCallHelper(GlobalOptActivity.this, apiRequest, "help_text", GlobalOptActivity.this).callServiceAsyncTask(true, null);
    }

    /**
     * Requests the trouble-cause table definition for a fixed generic vehicle: the vin parameter
     * is sent empty, make and model are Generic, year is 1800, and each parameter is also logged.
     * The current pDialog is handed to ServiceCallHelper, and the reply arrives in onTaskComplete
     * as get_trouble_shoot_cause.
     */
    private void getTroubleShootCause(String vinNumber){
        pDialog = ProgressDialog.show(GlobalOptActivity.this, "Please wait", "Loading...");
        APIRequest apiRequest = new APIRequest("http://api.example/service/service.php?action=gettroubleshootcause");
        apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);

        apiRequest.addParam("vin", "");
        AndroidLog.appendLog(TAG, "VIN: ");
        String make = "Generic";
        apiRequest.addParam("make", make);
        AndroidLog.appendLog(TAG, "Make: " + make);
        String model = "Generic";
        apiRequest.addParam("model", model);
        AndroidLog.appendLog(TAG, "Model: " + model);
        String year = "1800";
        apiRequest.addParam("year", year);
        AndroidLog.appendLog(TAG, "year: " + year);
        String engine = "";//Engine Capacity
        apiRequest.addParam("engine", engine);
        AndroidLog.appendLog(TAG, "Engine: " + engine);
        String engineVINIdentifier = "";
        apiRequest.addParam("engine_vin_identifier", engineVINIdentifier);
        AndroidLog.appendLog(TAG, "engine_vin_identifier: "+ engineVINIdentifier );
        String powertrainQualifier = "";
        apiRequest.addParam("powertrain_qualifier", powertrainQualifier);
        AndroidLog.appendLog(TAG, "powertrain_qualifier: "+ powertrainQualifier);

        // The phone is identified by its DeviceUuidFactory UUID and the adapter by the MAC address
        // stored in Preferences.
        DeviceUuidFactory uuFac = new DeviceUuidFactory(GlobalOptActivity.this);
        UUID uuid = uuFac.getDeviceUuid();
        String device_id = uuid.toString();
        apiRequest.addParam("deviceid", device_id);
        AndroidLog.appendLog(TAG, "deviceid: " + device_id);
        String macAddress = Preferences.getOBDMACAddCurr();
        apiRequest.addParam("machineid", macAddress);
        AndroidLog.appendLog(TAG, "machineid: " + macAddress);
        String device_type = "android";
        apiRequest.addParam("devicetype", device_type);
        AndroidLog.appendLog(TAG, "devicetype: " + device_type );

        ServiceCallHelper serviceCallHelper = new ServiceCallHelper(GlobalOptActivity.this, apiRequest, "get_trouble_shoot_cause", GlobalOptActivity.this);
        serviceCallHelper.callServiceAsyncTask(false, pDialog);
    }

    /**
     * Only the branch for an enabled adapter shows pDialog. It appears right after the worker
     * thread starts, mHandler or mHandlerUI later relabel it, and handlerVIN dismisses it.
     */
    private void connectDevice(){
        /**
         * Check the Bluetooth Adapter...If Null then Bluetooth is not available,
         * if it is disabled then ask to enable it, otherwise connect to the OBD device
         */
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null){
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
        }else{
            if(!mBluetoothAdapter.isEnabled()){
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result returns to onActivityResult as REQUEST_ENABLE_BT, which calls this
                // method again if the user agreed.
                this.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }else{
                Thread th = new Thread(new Runnable() {
                    public void run() {
                        // Gives the worker thread a Looper so that code it calls which needs one
                        // on the current thread can run; Looper.loop is never called, so nothing
                        // is dispatched on this thread.
                        Looper.prepare();

                        // The receiver is registered from this thread, but onReceive still runs on
                        // the main thread because no scheduler Handler is passed to
                        // registerReceiver.
                        setBroadcastReceiver();

                        // If there is no service, one is created and connected. An existing
                        // service is treated as already connected: it only gets this activity's
                        // handler, and the VIN is read at once through message 3.
                        if(JalreTraApplication.getAppContext().getBtConnectService() == null){
                            startBTService(null);
                        }else{
                            JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
                            mHandlerUI.sendEmptyMessage(3);
                        }
                    }
                });
                th.start();
                pDialog = ProgressDialog.show(GlobalOptActivity.this, "Please wait", "Connecting...");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled prompt or picker leaves the screen as it is and makes no new attempt.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        if(requestCode == REQUEST_CONNECT_DEVICE){
            // The device chosen in DeviceListActivity is connected; if it fails, mHandler asks again
            final String address = data.getExtras().getString(Constants.EXTRA_DEVICE_ADDRESS);
            // Clearing the flag gives the picked device one retry in mHandler before the picker is
            // offered again.
            isPrefMacAddUsed = false;
            Thread th = new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    // The picked address is passed explicitly, so device is resolved from it and
                    // not from Preferences.
                    startBTService(address);
                }
            });
            th.start();
            // onStart's connection attempt may have shown one already
            if(pDialog != null && pDialog.isShowing()){
                pDialog.dismiss();
            }
            pDialog = ProgressDialog.show(GlobalOptActivity.this, "Please wait", "Connecting...");
        }else if(requestCode == REQUEST_ENABLE_BT){
            // Bluetooth has just been turned on, so the connection attempt that was skipped is
            // made now.
            connectDevice();
        }
    }


    /**
     * Builds the receiver once and registers it for four actions. Only a disconnect of the current
     * device or the adapter turning off changes anything; the other two actions are logged or
     * ignored.
     */
    private void setBroadcastReceiver(){
        if(BROADCAST_RECEIVER == null) {
            BROADCAST_RECEIVER = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        // this code will run when ever any device supporting Bluetooth is connected
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                        // this code will run when Bluetooth device is being disconnected from the phone
                        AndroidLog.e(TAG, "ACL Disconnect Requested...");
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        // this when Bluetooth device is disconnected from phone
                        AndroidLog.e(TAG, "ACL Disconnected...");
                        // isOtherDevice compares the intent's device with the current device, so
                        // disconnects of other Bluetooth devices are ignored.
                        if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
                            return;
                        // Steps for a lost link: close the VIN picker, stop the shared service,
                        // show the disconnected icon and tag, then let Utils record the disconnect
                        // for the current session and tell the user.
                        if(dialogSelectVin != null && dialogSelectVin.isShowing()){
                            dialogSelectVin.dismiss();
                        }
                        if(JalreTraApplication.getAppContext().getBtConnectService() != null){
                            JalreTraApplication.getAppContext().getBtConnectService().stop();
                        }

                        imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
                        // The connection icon's click handler checks for this tag value before it
                        // allows a reconnect.
                        imgConnectionStatus.setTag(getString(R.string.title_not_connected));

                        Utils.onDeviceDisconnect(GlobalOptActivity.this, Preferences.getSessionId());
                        Utils.showDeviceDisconnectedDialog(GlobalOptActivity.this, null);
                    } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // ERROR is the fallback when the extra is missing and falls into default,
                        // where it is ignored; only STATE_OFF is handled, with the same steps as a
                        // device disconnect.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                if(dialogSelectVin != null && dialogSelectVin.isShowing()){
                                    dialogSelectVin.dismiss();
                                }
                                if(JalreTraApplication.getAppContext().getBtConnectService() != null){
                                    JalreTraApplication.getAppContext().getBtConnectService().stop();
                                }

                                imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);
                                imgConnectionStatus.setTag(getString(R.string.title_not_connected));

                                Utils.onDeviceDisconnect(GlobalOptActivity.this, Preferences.getSessionId());
                                Utils.showDeviceDisconnectedDialog(GlobalOptActivity.this, null);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            // Each action gets its own IntentFilter and registerReceiver call; the single
            // unregisterReceiver in onStop removes all four registrations of this receiver.
            IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            registerReceiver(BROADCAST_RECEIVER, filter1);

            IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            registerReceiver(BROADCAST_RECEIVER, filter2);

            IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(BROADCAST_RECEIVER, filter3);

            IntentFilter filter4 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(BROADCAST_RECEIVER, filter4);
        }
    }

    /**
     * Start the Bluetooth Connection Service
     * @param mcAddr MAC address to connect to, or null to use the stored one
     */
    private void startBTService(String mcAddr){
        // device is resolved first. An explicit address always wins. With null, the stored MAC is
        // used only while isPrefMacAddUsed is false; otherwise device keeps its previous value.
        // Example: after one failure mHandler sets the flag and calls this with null, so the same
        // device is connected again.
        if (mcAddr != null) {
            AndroidLog.e(TAG, "Mac Address: " + mcAddr);
            device = mBluetoothAdapter.getRemoteDevice(mcAddr);
        }else{
            String address = Preferences.getOBDMACAddCurr();
            if (address == null) {
                isPrefMacAddUsed = true;
            }

            if(!isPrefMacAddUsed) {
                AndroidLog.e(TAG, "Mac Address: " + address);
                device = mBluetoothAdapter.getRemoteDevice(address);
            }
        }

        // The service lives on the application object and so outlives this activity; an existing
        // one only gets its handler swapped, so state messages reach this screen's mHandler.
        if(JalreTraApplication.getAppContext().getBtConnectService() == null){
            BluetoothConnectService btConnectService = new BluetoothConnectService(GlobalOptActivity.this, mHandler);
            JalreTraApplication.getAppContext().setBtConnectService(btConnectService);
        }else{
            JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
        }

        // start() is called only from STATE_NONE, so a service that is already running is not
        // restarted before connect.
        if(JalreTraApplication.getAppContext().getBtConnectService() != null && JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE){
            JalreTraApplication.getAppContext().getBtConnectService().start();
        }
        JalreTraApplication.getAppContext().getBtConnectService().connect(device);
    }

    /**
     * The Handler that gets information back from the BluetoothConnectService
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. The Handler was built during activity construction with no
            // Looper argument, so it uses the main Looper and can update views even though
            // startBTService also runs on worker threads.
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE:
                    AndroidLog.appendLog(TAG, TAG + " MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // msg.arg1 carries the new BluetoothConnectService state.
                    switch (msg.arg1) {
                        case BluetoothConnectService.STATE_CONNECTED:
                            imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);
                            imgConnectionStatus.setTag(getString(R.string.device_connected));

                            if(pDialog != null && pDialog.isShowing()){
                                pDialog.setMessage("Retrieving VIN from car...");
                            }
                            // The VIN read runs on its own thread, off the main thread, and
                            // reports its outcome through handlerVIN.
                            Thread th = new Thread(new Runnable() {
                                public void run() {
                                    getVINFromDevice();
                                }
                            });
                            th.start();
                            break;
                        case BluetoothConnectService.STATE_CONNECTING:
                            if(pDialog != null && pDialog.isShowing()){
                                pDialog.setMessage("Connecting...");
                            }
                            imgConnectionStatus.setImageResource(R.drawable.ic_connecting_round);
                            imgConnectionStatus.setTag(getString(R.string.device_connecting));
                            break;
                        case BluetoothConnectService.STATE_NONE:
                        case BluetoothConnectService.STATE_LISTEN:
                            AndroidLog.e(TAG, "Not Connected....State None...");
                            break;
                        case BluetoothConnectService.STATE_NOT_CONNECTED:
                            AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
                            // On the first failure the same device is tried once more. On the
                            // second, the progress dialog closes and an alert lets the user choose
                            // a device in DeviceListActivity, whose result comes back as
                            // REQUEST_CONNECT_DEVICE.
                            if(!isPrefMacAddUsed){
                                isPrefMacAddUsed = true;
                                startBTService(null);
                            }else {
                                if(pDialog != null && pDialog.isShowing()){
                                    pDialog.dismiss();
                                }
                                String title = getString(R.string.app_name);
                                String message = getString(R.string.new_obd_dongle_found);
                                String okBtn = getString(R.string.btn_ok);
                                String cancelBtn = "";
                                Utils.displayAlertDialog(GlobalOptActivity.this, title, message, okBtn, cancelBtn, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Utils.dialog.dismiss();
                                        Intent serverIntent = new Intent(GlobalOptActivity.this, DeviceListActivity.class);
                                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                                    }
                                }, null);
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Main-thread handler for steps reported by worker threads and Utils: 3 starts a VIN read on
     * an already connected service, 2 stores the VIN and calls Utils.onDeviceConnected, and
     * HANDLER_MESSAGE_SESSION_CREATED opens MenuActivity.
     */
    private Handler mHandlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if(pDialog != null && pDialog.isShowing()){
                        pDialog.setMessage("Retrieving VIN from car...");
                    }
                    Thread thVinnumber = new Thread(new Runnable() {
                        public void run() {
                            getVINFromDevice();
                        }
                    });
                    thVinnumber.start();
                    break;

                case Constants.HANDLER_MESSAGE_SESSION_CREATED:
                    Intent intent2 = new Intent(GlobalOptActivity.this, MenuActivity.class);
                    startActivity(intent2);
                    finish();
                    break;

                case 2:
                    if(pDialog != null && pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                    // vinNumber holds the VIN last read or picked; it is stored and the
                    // registration-status flag cleared before Utils takes over.
                    Preferences.setVIN_Curr(vinNumber);
                    Preferences.setShowRegStatus(false);
                    // Utils receives mHandlerUI as the handler for reporting back to this screen.
                    Utils.onDeviceConnected(GlobalOptActivity.this, mHandlerUI);
                    break;
            }
        }
    };

    /**
     * Created again each time the VIN dialog is built; the dialog's OK button reads the selection
     * from it.
     */
    private SelectVehicleListAdapter vehicleListAdapter;
    /**
     * The VIN last read from the car or picked in the VIN dialog; getVINFromDevice writes it on a
     * worker thread, and the main thread reads it later.
     */
    private String vinNumber;

    // Reads the VIN from the connected OBD device and reports the outcome to handlerVIN
    private void getVINFromDevice(){
        // resetBT runs before each VIN query; getObdCommandData returns the command, and a null
        // result is reported as code 3.
        JalreTraApplication.getAppContext().resetBT();
        VinCommand vinCommand = new VinCommand();
        VinCommand vinCommand1 = (VinCommand) JalreTraApplication.getAppContext().getObdCommandData(vinCommand);

        // Codes for handlerVIN: 3 means no command came back, 2 an empty VIN, 0 a stored VIN that
        // differs from the new one, and 1 the same VIN or none stored. Example: stored A and read
        // B gives 0; nothing stored and read B gives 1.
        if(vinCommand1 != null) {
            vinNumber = vinCommand1.getFormattedResult();
            // The earlier VIN is saved before the new one replaces it in Preferences, because the
            // comparison below needs the old value.
            String prefVin = Preferences.getVIN_Curr();
            Preferences.setVIN_Curr(vinNumber);

            if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
                if(!prefVin.equalsIgnoreCase("") && !prefVin.equalsIgnoreCase(vinNumber)){
                    handlerVIN.sendEmptyMessage(0);
                }else{
                    handlerVIN.sendEmptyMessage(1);
                }

            } else {
                handlerVIN.sendEmptyMessage(2);
            }
        }else{
            handlerVIN.sendEmptyMessage(3);
        }
    }

    /**
     * Main-thread handler for the codes from getVINFromDevice; it dismisses the progress dialog
     * first for every code.
     */
    private Handler handlerVIN =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(pDialog != null && pDialog.isShowing()){
                pDialog.dismiss();
            }
            switch (msg.what){
                // A car other than the stored one: after OK the service stops and this activity
                // finishes with RESULT_OK and the device address as its result.
                case 0:
                    String title2 = getString(R.string.app_name);
                    String message2 = "New Vehicle Found";
                    String okBtn2 = getString(R.string.btn_ok);
                    String cancelBtn2 = "";
                    Utils.displayAlertDialog(GlobalOptActivity.this, title2, message2, okBtn2, cancelBtn2, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.dialog.dismiss();
                            if(JalreTraApplication.getAppContext().getBtConnectService() != null){
                                JalreTraApplication.getAppContext().getBtConnectService().stop();
                            }

                            Intent intent = new Intent();
                            intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS, device.getAddress());
                            GlobalOptActivity.this.setResult( RESULT_OK, intent);
                            GlobalOptActivity.this.finish();
                        }
                    }, null);
                    break;

                // Same car or none stored: nothing more happens here, and the user goes on with
                // the Yes or No button.
                case 1:
                    if(pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    break;

                // The car returned no VIN, so the user picks one from the stored vehicles.
                case 2:
                    showSelectVINDialog();
                    break;
                // No response from the device: the alert's button only closes the alert.
                case 3:
                    String title3 = getString(R.string.app_name);
                    String message3 = "VIN number not found, due to some device connection problem";
                    String okBtn3 = "Retry";
                    String cancelBtn3 = null;
                    Utils.displayAlertDialog(GlobalOptActivity.this, title3, message3, okBtn3, cancelBtn3, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.dialog.dismiss();
                        }
                    }, null);
                    break;
            }

        }
    };

    private ListView vehicleListView;
    private Dialog dialogSelectVin;
    /**
     * Builds the VIN picker from every vehicle record in the database; it reads the list and
     * closes the database before building the dialog.
     */
    private void showSelectVINDialog(){
        DBHelper db = new DBHelper(GlobalOptActivity.this);
        ArrayList<VehicleIdentificationBean> arryVehicles = db.selectAll_VehicleIdentificationDetails();
        db.close();

        dialogSelectVin = new Dialog(GlobalOptActivity.this, R.style.Theme_Dialog);
        dialogSelectVin.setContentView(R.layout.select_vin_dialog_layout);
        Button btnNew = (Button) dialogSelectVin.findViewById(R.id.btnNew);
        // New takes the same exit as a newly found vehicle: it stops the service and finishes with
        // RESULT_OK and the device address.
        btnNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogSelectVin.dismiss();
                if(JalreTraApplication.getAppContext().getBtConnectService() != null){
                    JalreTraApplication.getAppContext().getBtConnectService().stop();
                }

                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_DEVICE_ADDRESS, device.getAddress());
                GlobalOptActivity.this.setResult( RESULT_OK, intent);
                GlobalOptActivity.this.finish();
            }
        });
        Button btnOk = (Button) dialogSelectVin.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK with a non-empty selection binds that record to the current device. It saves
                // the MAC in the database and in Preferences along with the VIN, then code 1
                // closes any progress dialog. An empty selection is only logged, and the dialog
                // stays open.
                if(vehicleListAdapter != null){
                    vinNumber = vehicleListAdapter.getSelectedVin();
                    AndroidLog.appendLog(TAG, "selected VIN: " + vinNumber);
                    if(vinNumber != null && !vinNumber.equalsIgnoreCase("")){
                        DBHelper dbHelper = new DBHelper(GlobalOptActivity.this);
                        VehicleIdentificationBean bean = dbHelper.getVehicleIdentificationForVIN(vinNumber);
                        bean.setMacAddress(device.getAddress());
                        dbHelper.updateVehicleIdentificationDetails(bean.get_id(), bean);

                        Preferences.setOBDMACAddCurr(device.getAddress());
                        Preferences.setVIN_Curr(vinNumber);
                        handlerVIN.sendEmptyMessage(1);
                        dbHelper.close();
                        dialogSelectVin.dismiss();
                    }else {
                        AndroidLog.appendLog(TAG, "vinNumber = " + vinNumber +" with select vin");
                    }
                }else {
                    AndroidLog.appendLog(TAG, "mPaireDevicesAdapter = null with select vin");
                }
            }
        });
        // The adapter is kept in the field so the OK listener above, which runs later, can read
        // its selection.
        vehicleListAdapter = new SelectVehicleListAdapter(GlobalOptActivity.this, R.layout.select_vehicle_row, arryVehicles);
        vehicleListView = (ListView) dialogSelectVin.findViewById(R.id.lvVehicles);
        vehicleListView.setAdapter(vehicleListAdapter);

        dialogSelectVin.show();
    }

    /**
     * Runs on the worker thread started in onTaskComplete. It decrypts the downloaded file with
     * ApiCrypter, reads it as UTF-8 and inserts it into the trouble-cause table created from the
     * server's definition; message 2 then hands the flow back to the main thread.
     */
    private void saveTroubleCauseInfo(String resData){
        try {
            ApiCrypter apiCrypter = new ApiCrypter();
            String res = new String(apiCrypter.decrypt(resData), "UTF-8");
            AndroidLog.e("Decrypted Value", "" + res);

            DBHelper db = new DBHelper(GlobalOptActivity.this);
            db.insertTroubleCauseTable(res);
            db.close();

            mHandlerUI.sendEmptyMessage(2);
        }catch(Exception e){
            e.printStackTrace();
            if(pDialog != null && pDialog.isShowing()){
                pDialog.dismiss();
            }
            // A failure whose message contains unable to close still counts as saved, and the flow
            // goes on; any other failure stops here with the progress dialog closed.
            if(e.getMessage() != null &&  e.getMessage().contains("unable to close")){
                mHandlerUI.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onTaskComplete(ServiceResponse serviceResponse, String taskcode) {
        // Dispatches on the task code; a reply with null data matches no branch and is ignored.
        if(taskcode.equalsIgnoreCase("get_trouble_shoot_cause")&& serviceResponse.getData() != null){
            // Reply to getTroubleShootCause. A true ack with a table definition creates the table
            // and downloads the data file. A true ack without one shows an error. Any other ack
            // still creates the table if one is defined and moves on with message 2, and an
            // unparsable reply shows an error.
            GetTroubleShootCauseResponseBean bean = JsonHelper.parserTroubleShootCauseResponse(serviceResponse.getData().toString());
            if(bean != null) {
                if (bean.getSearchTroubleshootCauseAck().equalsIgnoreCase("true")) {
                    String createTable = bean.getCreateTable();
                    if(createTable != null && !createTable.equalsIgnoreCase("")){
                        DBHelper db = new DBHelper(GlobalOptActivity.this);
                        db.createTroubleCauseTable(createTable);
                        db.close();

                        // Spaces in the returned path are encoded before it is used as a URL: data
                        // file.txt becomes data%20file.txt. The same pDialog stays up through the
                        // download.
                        String filePath = bean.getFilepath().replaceAll(" ", "%20");
                        APIRequest apiRequest = new APIRequest(filePath.trim());
                        apiRequest.setRequestMethod(APIRequest.RequestMethod.GET);

                        ServiceCallHelper serviceCallHelper = new ServiceCallHelper(GlobalOptActivity.this, apiRequest, "read_trouble_cause_file", GlobalOptActivity.this);
                        serviceCallHelper.callServiceAsyncTask(false, pDialog);
                    }else{//Create Table = null or empty
                        if(pDialog != null && pDialog.isShowing()){
                            pDialog.dismiss();
                        }

                        String title3 = getString(R.string.app_name);
                        String message3 = "Failed with inserting Trouble codes";
                        String okBtn3 = getString(R.string.btn_ok);
                        String cancelBtn3 = null;
                        Utils.displayAlertDialog(GlobalOptActivity.this, title3, message3, okBtn3, cancelBtn3, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.dialog.dismiss();
                            }
                        }, null);
                    }

                } else {//Failure ..may be table exist or other error
                    String createTable = bean.getCreateTable();
                    if(createTable != null && !createTable.equalsIgnoreCase("")) {
                        DBHelper db = new DBHelper(GlobalOptActivity.this);
                        db.createTroubleCauseTable(createTable);
                        db.close();
                    }

                    if(pDialog != null && pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                    //Go to next screen
                    mHandlerUI.sendEmptyMessage(2);
                }
            }else{
                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }

                String title = getString(R.string.app_name);
                String message = "Error with retrieving data";
                String okBtn = getString(R.string.btn_ok);
                String cancelBtn = null;
                Utils.displayAlertDialog(GlobalOptActivity.this, title, message, okBtn, cancelBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.dialog.dismiss();
                    }
                }, null);
            }
        }else if(taskcode.equalsIgnoreCase("read_trouble_cause_file") && serviceResponse.getData() != null){
            // Decryption and the database insert run on a worker thread; Looper.prepare lets code
            // there that needs a Looper on the current thread run, and the result comes back
            // through mHandlerUI.
            Thread th = new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    saveTroubleCauseInfo(serviceResponse.getData().toString());
                }
            });
            th.start();
        }else if(taskcode.equalsIgnoreCase("help_text") && serviceResponse.getData() != null){
            AndroidLog.e(TAG, "Response: " + serviceResponse.getData().toString());
            // Help replies are parsed with the privacy-policy parser. A true ack shows the article
            // body, any other ack shows the server's message in an alert, and an unparsable reply
            // shows nothing.
            PrivacyPolicyResponseBean bean = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());
            if (bean != null) {
                if (bean.getAtticleAck().equalsIgnoreCase("true")){
                    Utils.showHelpDialog(GlobalOptActivity.this, bean.getArticleBody());
                } else {
                    Utils.displayAlertDialog(GlobalOptActivity.this, getString(R.string.app_name), bean.getMessage() , "OK", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.dialog.dismiss();
                        }
                    }, null);
                }
            }
        }
    }

    private final static int REQUEST_CODE_QR = 101;

}
