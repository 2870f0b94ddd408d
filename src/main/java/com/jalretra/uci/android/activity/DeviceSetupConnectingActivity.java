/*
 * Connects to the Bluetooth device whose MAC address was stored earlier and shows progress while
 * the connection is made. onCreate either asks the user to turn Bluetooth on or hands the device
 * straight to the BluetoothConnectService kept on the application object, with mHandler as its
 * callback. Connection state changes reach mHandler, which passes them to handler as what codes 0
 * (connected) or 2 (failed). handler changes the status views; after success it moves on to the
 * next screen one second later, and after failure it shows Retry and removes the bond. A broadcast
 * receiver registered for the activity's lifetime only logs Bluetooth events, and the help icon
 * fetches pairing help text whose reply arrives through onTaskComplete.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.ServiceResponse;

import java.lang.reflect.Method;

/**
 * Implements AsyncTaskCompleteListener so that ServiceCallHelper can deliver the help-text reply
 * to onTaskComplete.
 */
public class DeviceSetupConnectingActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse> {

    private static final String TAG = "DeviceSetupConnectingActivity";
    /**
     * Gates the extra log lines; since it is a constant true, those lines are always written.
     */
    private static final boolean D = true;

    private ImageView imgHelp, imgConnecting, imgConnectionStatus, imgDeviceStatus, img_anim_connecting_center;
    private Button btnRetry;
    private TextView txtApp, txtDeviceStatus;

    private BluetoothAdapter mBluetoothAdapter = null;

    // Keys used in messages from the Bluetooth service
    public static final String TOAST = "toast";
    /**
     * Bundle key read by mHandler when a MESSAGE_DEVICE_NAME message arrives.
     */
    public static final String DEVICE_NAME = "device_name";
    /**
     * Resolved from address in startBTService; unPairDevice acts on this field, so it holds a
     * device only after startBTService has run.
     */
    private BluetoothDevice device;

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * MAC address read from Preferences in onCreate; BluetoothAdapter.getRemoteDevice throws
     * IllegalArgumentException if it is not a valid address.
     */
    private String address;

    private String vinNumber = "";

    /**
     * Created once by setBroadcastReceiver and unregistered in onDestroy; a single unregister call
     * removes every filter registered for it.
     */
    private BroadcastReceiver BROADCAST_RECEIVER = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setup_connecting_layout);

        txtApp = (TextView) findViewById(R.id.txtApp);
        txtApp.setText(getString(R.string.device_setup));

        imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
        imgHelp.setOnClickListener(clickListener);

        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(clickListener);
        // Retry stays hidden until handler message 2 reveals it, and onActivityResult reads its
        // visibility to tell whether the views are in the failed state.
        btnRetry.setVisibility(View.INVISIBLE);

        txtDeviceStatus = (TextView) findViewById(R.id.txtDeviceStatus);

        imgDeviceStatus = (ImageView) findViewById(R.id.imgDeviceStatus);

        imgConnectionStatus = (ImageView) findViewById(R.id.imgConnectionStatus);
        imgConnectionStatus.setVisibility(View.VISIBLE);

        imgConnecting = (ImageView) findViewById(R.id.imgConnecting);
        img_anim_connecting_center = (ImageView) findViewById(R.id.img_anim_connecting_center);
        // The rotation keeps running until handler clears it on either success or failure.
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        imgConnecting.startAnimation(rotation);

        address = Preferences.getOBDMACAddCurr();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // When Bluetooth is off, connecting waits for the user's answer to the system enable
        // dialog, and onActivityResult then starts the service.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            startBTService();
        }

        // Runs on both branches, so the receiver that onDestroy unregisters has always been
        // registered.
        setBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed what-1 message so that navigation cannot fire after this screen
        // is destroyed.
        handler.removeMessages(1);
        unregisterReceiver(BROADCAST_RECEIVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {

                    // A visible Retry means the views still show the failure set by handler
                    // message 2, so they are reset to the connecting look and the spinner is
                    // restarted before reconnecting.
                    if (btnRetry.getVisibility() == View.VISIBLE) {
                        btnRetry.setVisibility(View.INVISIBLE);
                        txtDeviceStatus.setText(getString(R.string.device_connecting));
                        txtDeviceStatus.setTextColor(getResources().getColor(R.color.yellow_app));

                        imgDeviceStatus.setBackgroundResource(R.drawable.ic_connecting);

                        imgConnecting.setBackgroundResource(R.drawable.img_anim_connecting);

                        imgConnectionStatus.setImageResource(R.drawable.ic_connecting_round);

                        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
                        imgConnecting.startAnimation(rotation);
                    }

                    startBTService();

                } else {
                    // If the user declines to enable Bluetooth, a toast is shown. The service
                    // is never started and this screen closes.
                    if (D)
                        AndroidLog.appendLog(TAG, "DeviceSetupConnectingActivity BT not enabled");
                    // The screen finishes straight after the toast, so the user leaves device
                    // setup without a connection attempt.
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    private void startBTService() {
        device = mBluetoothAdapter.getRemoteDevice(address);
        // The service is shared through the application object so it can outlive this activity. On
        // first use it is created with this activity and mHandler; otherwise the existing one is
        // pointed at this activity's mHandler so its messages reach these views.
        if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
            BluetoothConnectService btConnectService = new BluetoothConnectService(this, mHandler);
            JalreTraApplication.getAppContext().setBtConnectService(btConnectService);
        } else {
            JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
        }

        if (JalreTraApplication.getAppContext().getBtConnectService() == null
                && JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE) {
            JalreTraApplication.getAppContext().getBtConnectService().start();
        }

        // The outcome is handled later, when the service posts MESSAGE_STATE_CHANGE to mHandler.
        JalreTraApplication.getAppContext().getBtConnectService().connect(device);
    }

    /**
     * removeBond is a hidden BluetoothDevice method, so it is looked up and invoked by reflection.
     * Any exception, including a missing method or a null device, is logged and swallowed.
     */
    private void unPairDevice() {
        try {

            Method m = device.getClass().getMethod("removeBond", (Class[]) null);

            m.invoke(device, (Object[]) null);

        } catch (Exception e) {
            AndroidLog.e(TAG, "Unpair Device exp: " + e.getMessage());
        }
    }

    /**
     * The help icon fetches help text. Retry stops the shared service and returns to
     * DeviceSetupPairActivity; FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
     * instance of it, and this screen finishes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == imgHelp) {
                getDevicePairHelp();
            } else if (v == btnRetry) {
                if(JalreTraApplication.getAppContext().getBtConnectService()!=null){
                    JalreTraApplication.getAppContext().getBtConnectService().stop();
                }
                Intent intent = new Intent(DeviceSetupConnectingActivity.this, DeviceSetupPairActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Funnels all status-view changes through three codes: 0 shows the connected state, 1 moves to
     * the next screen, and 2 shows the failed state. It is built while the activity is constructed
     * on the main thread, so its messages run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AndroidLog.e(TAG, "isActivity Finishing: " + DeviceSetupConnectingActivity.this.isFinishing());
                imgConnecting.clearAnimation();
                txtDeviceStatus.setText(getString(R.string.device_connected));
                txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));

                imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
                imgConnecting.setBackgroundResource(R.drawable.img_connected);

                imgConnectionStatus.setImageResource(R.drawable.ic_connected_round);

                // Holds the connected state on screen for 1000 ms before what 1 navigates away;
                // onDestroy cancels it if the screen closes first.
                handler.sendEmptyMessageDelayed(1, 1000);

            } else if (msg.what == 1) {
                Intent intent = null;
                // Registration comes first until it has been shown once; after that, setup goes
                // straight to vehicle identification.
                if (!Preferences.isRegScreenShown()) {
                    intent = new Intent(DeviceSetupConnectingActivity.this, RegistrationActivity.class);
                } else {
                    intent = new Intent(DeviceSetupConnectingActivity.this, VehicleIdentificationActivity.class);
                }

                startActivity(intent);
                finish();
            } else if (msg.what == 2) {
                imgConnecting.clearAnimation();
                txtDeviceStatus.setText(getString(R.string.title_pairing_failed));
                txtDeviceStatus.setTextColor(getResources().getColor(R.color.red_app));

                imgDeviceStatus.setBackgroundResource(R.drawable.ic_connection_failed);
                imgConnecting.setBackgroundResource(R.drawable.img_connection_failed);

                imgConnectionStatus.setImageResource(R.drawable.ic_disconnected_round);

                btnRetry.setVisibility(View.VISIBLE);

                // Removes the bond after a failed connection, so the device is no longer paired
                // when Retry leads back to pairing.
                unPairDevice();
            }
        }
    };

    /**
     * Receives the service's messages and turns connection states into handler codes; arg1 values
     * other than STATE_CONNECTED and STATE_NOT_CONNECTED change nothing.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // state change
                case Constants.MESSAGE_STATE_CHANGE:

                    if (D)
                        AndroidLog.appendLog(TAG, "DeviceSetupConnectingActivity MESSAGE_STATE_CHANGE: " + msg.arg1);

                    switch (msg.arg1) {
                        // connected
                        case BluetoothConnectService.STATE_CONNECTED:
                            // The view changes are handed to handler rather than made here, so
                            // both outcomes follow the same path as Retry and navigation.
                            handler.sendEmptyMessage(0);
                            break;
                        // not connected
                        case BluetoothConnectService.STATE_NOT_CONNECTED:
                            if (D) AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
                            handler.sendEmptyMessage(2);
                            break;
                    }
                    break;
                // write
                case Constants.MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = new String(writeBuf);
                    break;
                // read
                case Constants.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    break;
                // device name
                case Constants.MESSAGE_DEVICE_NAME:
                    // read the connected device's name
                    String mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    break;
            }
        }
    };

    /**
     * The null check means repeated calls register the receiver only once. Each action is added as
     * its own IntentFilter registration of the same receiver.
     */
    private void setBroadcastReceiver() {
        // Logs Bluetooth connection, bond and adapter events
        if (BROADCAST_RECEIVER == null) {
            BROADCAST_RECEIVER = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Every received action is logged before the branches below, including those
                    // whose branch does nothing.
                    AndroidLog.appendLog(TAG, "onReceive " + action);
                    // adapter broadcasts carry no device
                    if (device != null) {
                        AndroidLog.appendLog(TAG, "onReceive " + device.getName());
                    }

                    if (BluetoothDevice.ACTION_FOUND.equals(action)
                            || BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

                    } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                        // BOND_STATE_CHANGED always carries EXTRA_DEVICE, so device is non-null
                        // here; the bond state is read live from the device, not from the intent's
                        // extras.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            AndroidLog.appendLog(TAG, "onReceive BOND_BONDED");
                        } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                            AndroidLog.appendLog(TAG, "onReceive BOND_BONDING");
                        }

                        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                            AndroidLog.appendLog(TAG, "onReceive BOND_NONE");
                        }

                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // Defaults to 0 if the intent lacks EXTRA_STATE.
                        int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    } else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
                        int extra = intent.getIntExtra(
                                BluetoothAdapter.EXTRA_SCAN_MODE,
                                0);
                    } else if (action.equals(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)) {
                        String mLocalAdapterName = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
                    }
                }
            };

            // Register for ACL, bond and adapter events
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            // One receiver covers seven actions: three ACL events, bond changes, and three adapter
            // events.
            registerReceiver(BROADCAST_RECEIVER, filter);

            filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            registerReceiver(BROADCAST_RECEIVER, filter);

            filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(BROADCAST_RECEIVER, filter);

            filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            registerReceiver(BROADCAST_RECEIVER, filter);
            filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(BROADCAST_RECEIVER, filter);
            filter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            registerReceiver(BROADCAST_RECEIVER, filter);
            filter = new IntentFilter(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
            registerReceiver(BROADCAST_RECEIVER, filter);
        }
    }

    private void getDevicePairHelp() {
        // The help type is sent as the title query parameter, so the server returns the article
        // for pairing help.
        APIRequest apiRequest = new APIRequest("http://www.obd-help.example/service/service.php?action=cms&title="
                + Constants.EnumHelpType.PairingHelp.getHelpType());

        apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);

        // The tag "help_text" is the task type that onTaskComplete matches to recognise this
        // reply.
        ServiceCallHelper serviceCallHelper = new ServiceCallHelper(DeviceSetupConnectingActivity.this,
                apiRequest, "help_text", DeviceSetupConnectingActivity.this);
        serviceCallHelper.callServiceAsyncTask(true, null);
    }

    @Override
    public void onTaskComplete(ServiceResponse response, String taskType) {
        // Replies with another task type or with no data are ignored.
        if (taskType.equalsIgnoreCase("help_text") && response.getData() != null) {
            AndroidLog.e("Help", "Response: " + response.getData().toString());
            PrivacyPolicyResponseBean resObj = JsonHelper.parserPrivacyPolicyResponse(response.getData().toString());
            // A reply that fails to parse gives null and shows nothing. An acknowledgement of
            // "true", in any case, shows the article body; any other value shows the server's
            // message in an alert whose OK button dismisses the shared Utils.dialog.
            if (resObj != null) {
                if(resObj.getAtticleAck().equalsIgnoreCase("true")) {
                    Utils.showHelpDialog(DeviceSetupConnectingActivity.this, resObj.getArticleBody());
                } else {
                    Utils.displayAlertDialog(DeviceSetupConnectingActivity.this, getString(R.string.app_name),
                            resObj.getMessage(), getString(R.string.btn_ok), null, new View.OnClickListener() {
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
