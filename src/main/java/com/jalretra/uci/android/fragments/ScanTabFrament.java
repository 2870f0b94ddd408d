/*
 * Hosts the six-page scan dashboard and drives the Bluetooth OBD connection that feeds it. onStart
 * calls connectDevice, which either asks the user to turn Bluetooth on or, on a worker thread,
 * registers a Bluetooth broadcast receiver and starts or rebinds the app-wide
 * BluetoothConnectService to mHandler. Connection states arriving on mHandler update the status
 * label; on connect the VIN is read and compared with the stored one, and a match hands handlerUI
 * to Utils.onDeviceConnected, whose session-created message starts an OxygenInvoke thread. That
 * thread probes oxygen sensors into the static oxygenDataArrayActive list and then asks handlerUI
 * to build the pager. From then on, page changes stop tracking on every other page and start it on
 * the selected one. onStop or a Bluetooth disconnect stops all pages.
 */
package com.jalretra.uci.android.fragments;

import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.activity.MyVehiclesActivity;
import com.jalretra.uci.android.adapter.ViewPagerAdapter;
import com.jalretra.uci.android.service.BluetoothConnectService;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.Utils;
import com.jalretra.uci.android.views.CustomViewPager;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.commands.VinCommand;
import com.quarovel.obdapi.oxygen.OxygenData;
import com.quarovel.obdapi.oxygen.OxygenSensorVoltage;
import com.quarovel.obdapi.oxygen.OxygenSensorsPresent;

import java.util.ArrayList;

/*********************************
 * Purpose : This is tab fragment
 * which hosts the scan dashboard pages
 *********************************/
public class ScanTabFrament extends BaseFragment {
    private static final String TAG = "ScanTabFrament"; // Tag for logs.

    /**
     * Root view inflated in onCreateView; every widget field below is looked up from it.
     */
    private View view = null;
    private TextView txtDeviceStatus, txtApp;
    private ImageView imgDeviceStatus, imgHelp;
    private LinearLayout layoutAddLabel, layoutPageIndicator;

    /**
     * Stays null until setUpView runs after the oxygen probe finishes, so stopTrackingGauges and
     * the page listener can only reach pages once the device has connected and the probe has
     * ended.
     */
    private ViewPagerAdapter _adapter;
    /**
     * Static, so a single pager reference is shared by every instance of this class and is
     * reachable from other classes.
     */
    public static CustomViewPager _mViewPager;

    /**
     * Passed to startActivityForResult in connectDevice and matched in onActivityResult to restart
     * the service once the user has answered the enable prompt.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Single progress dialog shared by pDilogShow, mHandler and handlerUI; each path dismisses
     * whatever dialog is currently showing before it replaces or hides it.
     */
    private ProgressDialog pDialog;

    /**
     * Refreshed on every connectDevice call; null there means the device has no Bluetooth support.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Starts false and is set to true when no stored address exists or after the first failed
     * connection; nothing in this class sets it back to false, so the stored-address lookup in
     * startBTService happens at most until the first failure.
     */
    private boolean isPrefMacAddUsed = false;
    /**
     * Looked up from the stored address only while isPrefMacAddUsed is false; the same object is
     * passed to connect and to isOtherDevice in the broadcast receiver.
     */
    private BluetoothDevice device;
    private boolean isOxygenGauge = false;

    /**
     * Most recently started sensor-probe thread; a new one is created on each session-created
     * message and on each reconnect through an existing service.
     */
    private OxygenInvoke oxygenInvokew = null;
    /**
     * Static list of sensors that answered a voltage query, rebuilt by OxygenInvoke. Its size
     * decides whether page index 2 is tracked: with four active sensors that page is started and
     * stopped, with three or fewer it is left alone.
     */
    public static ArrayList<OxygenData> oxygenDataArrayActive = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AndroidLog.e(TAG,"----------------onCreateView--------------");
        view = inflater.inflate(R.layout.scan_tab_fragment_layout, container, false);

        txtApp = (TextView) view.findViewById(R.id.txtApp);
        txtApp.setText(getString(R.string.vehicle_scan_dashboards));
        txtDeviceStatus = (TextView) view.findViewById(R.id.txtDeviceStatus);
        // The label starts out showing connected; mHandler and the broadcast receiver change it as
        // real connection states arrive.
        txtDeviceStatus.setText(getString(R.string.device_connected));
        txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
        txtDeviceStatus.setOnClickListener(clickListener);
        imgDeviceStatus = (ImageView) view.findViewById(R.id.imgDeviceStatus);
        imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
        imgHelp = (ImageView) view.findViewById(R.id.imgQuestionMark);
        imgHelp.setOnClickListener(clickListener);
        // The pager gets no adapter here; setUpView supplies one only after the oxygen probe has
        // finished.
        _mViewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
        layoutPageIndicator = (LinearLayout) view.findViewById(R.id.layoutPageIndicator);

        // The page listener is attached before any adapter exists, so it only fires once setUpView
        // has filled the pager.
        setTab();

        isOxygenGauge = true;
        // connectDevice looks the adapter up again, so this value is overwritten on every start.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, pairing with onStop, which stops tracking and unregisters the
        // receiver; coming back to the screen therefore reconnects.
        connectDevice();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == imgHelp) {
                Utils.showHelpDialog(mActivity,"");
            } else if (v == txtDeviceStatus) {
                // The label only reads not-connected after the receiver has seen a disconnect or
                // Bluetooth turning off, so a tap retries the connection only in that state; the
                // comparison ignores case.
                if (txtDeviceStatus.getText().toString().equalsIgnoreCase(getString(R.string.title_not_connected)))
                    connectDevice();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The user's answer to the enable prompt started in connectDevice. On OK the receiver
            // and service are set up here on the calling thread, unlike connectDevice, which does
            // the same work on a worker thread.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    setBroadcastReceiver();
                    startBTService(); // Ready to Bluetooth
                } else {
                    // User did not enable Bluetooth or an error occured
                    AndroidLog.appendLog(TAG, "ScanTabFrament BT not enabled");
                    // Nothing else is retried after a refusal; a later onStart or a tap on the
                    // not-connected label calls connectDevice again.
                    Toast.makeText(mActivity, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pages must stop polling before the receiver goes away, because once it is unregistered
        // no disconnect event will stop them.
        stopTrackingGauges();
        try {
            // A single unregister call removes this receiver from all four filters it was
            // registered with; the catch covers a stop that happens before any receiver was
            // registered, while the field is still null.
            mActivity.unregisterReceiver(BROADCAST_RECEIVER);
        } catch (Exception e) {
        }
        // Clearing the field makes the next setBroadcastReceiver call build and register a fresh
        // receiver.
        BROADCAST_RECEIVER = null;
    }

    /**
     * this method use to setup view and its component.
     */
    private void setUpView() {

        // Six pages, indexed 0 to 5, which match the six positions handled in onPageSelected and
        // stopTrackingGauges.
        int numOfPages = 6;

        // Each call creates a new adapter, so every completed oxygen probe rebuilds the page
        // fragments.
        _adapter = new ViewPagerAdapter(mActivity, mActivity.getSupportFragmentManager(), numOfPages);
        _mViewPager.setAdapter(_adapter);
        // With six pages, an offscreen limit of five keeps every page alive from any position, so
        // getFragmentAtPos can reach all of them when tracking has to be stopped.
        _mViewPager.setOffscreenPageLimit(5);
        _mViewPager.setCurrentItem(0);
    }

    /**
     * this method use to add tab and on pager change event
     */
    private void setTab() {

        // Only one page polls the device at a time: each branch of onPageSelected stops the five
        // other pages and starts the selected one.
        _mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int index) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ImageView imgView;
                // Child i of the indicator row is shown as active when i equals the selected
                // position; for example, selecting page 2 marks the third dot active and the other
                // five normal.
                for (int i = 0; i < layoutPageIndicator.getChildCount(); i++) {
                    imgView = ((ImageView) layoutPageIndicator.getChildAt(i));
                    if (i == position) {
                        imgView.setBackgroundResource(R.drawable.ic_page_indicator_active);
                    } else {
                        imgView.setBackgroundResource(R.drawable.ic_page_indicator_normal);
                    }
                }

                // Pages at indexes 0 and 5 use the start and stop gauge-tracking calls, while
                // indexes 1 to 4 use startTracking and stopTracking; each getFragmentAtPos result
                // is type-checked before it is cast.
                if(position == 0){
                    Fragment fragment = _adapter.getFragmentAtPos(1);
                    if(fragment instanceof ScanPageTwoFragment){
                        ScanPageTwoFragment frag = (ScanPageTwoFragment) fragment;
                        frag.stopTracking();
                    }

                    // Page index 2 is started or stopped only when more than three oxygen sensors
                    // answered, the same condition used in stopTrackingGauges.
                    if(oxygenDataArrayActive != null && oxygenDataArrayActive.size() > 3){
                        fragment = _adapter.getFragmentAtPos(2);
                        if(fragment instanceof ScanPageThreeFragment){
                            ScanPageThreeFragment frag = (ScanPageThreeFragment) fragment;
                            frag.stopTracking();
                        }
                    }
                    fragment = _adapter.getFragmentAtPos(3);
                    if(fragment instanceof ScanPageFourFragment){
                        ScanPageFourFragment frag = (ScanPageFourFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(4);
                    if(fragment instanceof ScanPageFiveFragment){
                        ScanPageFiveFragment frag = (ScanPageFiveFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(5);
                    if(fragment instanceof ScanPageSixFragment){
                        ScanPageSixFragment frag = (ScanPageSixFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(0);
                    if(fragment instanceof ScanPageOneFragment){
                        ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
                        frag.startTrackingGauges();
                    }

                }else if(position == 1){
                    Fragment fragment = _adapter.getFragmentAtPos(0);
                    if(fragment instanceof ScanPageOneFragment){
                        ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    if(oxygenDataArrayActive != null && oxygenDataArrayActive.size() > 3){
                        fragment = _adapter.getFragmentAtPos(2);
                        if(fragment instanceof ScanPageThreeFragment){
                            ScanPageThreeFragment frag = (ScanPageThreeFragment) fragment;
                            frag.stopTracking();
                        }
                    }
                    fragment = _adapter.getFragmentAtPos(3);
                    if(fragment instanceof ScanPageFourFragment){
                        ScanPageFourFragment frag = (ScanPageFourFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(4);
                    if(fragment instanceof ScanPageFiveFragment){
                        ScanPageFiveFragment frag = (ScanPageFiveFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(5);
                    if(fragment instanceof ScanPageSixFragment){
                        ScanPageSixFragment frag = (ScanPageSixFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(1);
                    if(fragment instanceof ScanPageTwoFragment){
                        ScanPageTwoFragment frag = (ScanPageTwoFragment) fragment;
                        frag.startTracking();
                    }

                }else if(position == 2){
                    Fragment fragment = _adapter.getFragmentAtPos(0);
                    if(fragment instanceof ScanPageOneFragment){
                        ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(1);
                    if(fragment instanceof ScanPageTwoFragment){
                        ScanPageTwoFragment frag = (ScanPageTwoFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(3);
                    if(fragment instanceof ScanPageFourFragment){
                        ScanPageFourFragment frag = (ScanPageFourFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(4);
                    if(fragment instanceof ScanPageFiveFragment){
                        ScanPageFiveFragment frag = (ScanPageFiveFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(5);
                    if(fragment instanceof ScanPageSixFragment){
                        ScanPageSixFragment frag = (ScanPageSixFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    // Here the selected page is the oxygen page itself, so nothing starts when
                    // three or fewer sensors are active.
                    if(oxygenDataArrayActive != null && oxygenDataArrayActive.size() > 3){
                        fragment = _adapter.getFragmentAtPos(2);
                        if(fragment instanceof ScanPageThreeFragment){
                            ScanPageThreeFragment frag = (ScanPageThreeFragment) fragment;
                            frag.startTracking();
                        }
                    }

                }else if(position == 3){
                    Fragment fragment = _adapter.getFragmentAtPos(0);
                    if(fragment instanceof ScanPageOneFragment){
                        ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(1);
                    if(fragment instanceof ScanPageTwoFragment){
                        ScanPageTwoFragment frag = (ScanPageTwoFragment) fragment;
                        frag.stopTracking();
                    }

                    if(oxygenDataArrayActive != null && oxygenDataArrayActive.size() > 3){
                        fragment = _adapter.getFragmentAtPos(2);
                        if(fragment instanceof ScanPageThreeFragment){
                            ScanPageThreeFragment frag = (ScanPageThreeFragment) fragment;
                            frag.stopTracking();
                        }
                    }

                    fragment = _adapter.getFragmentAtPos(4);
                    if(fragment instanceof ScanPageFiveFragment){
                        ScanPageFiveFragment frag = (ScanPageFiveFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(5);
                    if(fragment instanceof ScanPageSixFragment){
                        ScanPageSixFragment frag = (ScanPageSixFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(3);
                    if(fragment instanceof ScanPageFourFragment){
                        ScanPageFourFragment frag = (ScanPageFourFragment) fragment;
                        frag.startTracking();
                    }

                }else if(position == 4){
                    Fragment fragment = _adapter.getFragmentAtPos(0);
                    if(fragment instanceof ScanPageOneFragment){
                        ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(1);
                    if(fragment instanceof ScanPageTwoFragment){
                        ScanPageTwoFragment frag = (ScanPageTwoFragment) fragment;
                        frag.stopTracking();
                    }

                    if(oxygenDataArrayActive != null && oxygenDataArrayActive.size() > 3){
                        fragment = _adapter.getFragmentAtPos(2);
                        if(fragment instanceof ScanPageThreeFragment){
                            ScanPageThreeFragment frag = (ScanPageThreeFragment) fragment;
                            frag.stopTracking();
                        }
                    }

                    // In this branch the selected page is started before pages 5 and 3 are
                    // stopped; the result is the same, since each call touches a different page.
                    fragment = _adapter.getFragmentAtPos(4);
                    if(fragment instanceof ScanPageFiveFragment){
                        ScanPageFiveFragment frag = (ScanPageFiveFragment) fragment;
                        frag.startTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(5);
                    if(fragment instanceof ScanPageSixFragment){
                        ScanPageSixFragment frag = (ScanPageSixFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(3);
                    if(fragment instanceof ScanPageFourFragment){
                        ScanPageFourFragment frag = (ScanPageFourFragment) fragment;
                        frag.stopTracking();
                    }

                }else if(position == 5){
                    Fragment fragment = _adapter.getFragmentAtPos(0);
                    if(fragment instanceof ScanPageOneFragment){
                        ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
                        frag.stopTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(1);
                    if(fragment instanceof ScanPageTwoFragment){
                        ScanPageTwoFragment frag = (ScanPageTwoFragment) fragment;
                        frag.stopTracking();
                    }

                    if(oxygenDataArrayActive != null && oxygenDataArrayActive.size() > 3){
                        fragment = _adapter.getFragmentAtPos(2);
                        if(fragment instanceof ScanPageThreeFragment){
                            ScanPageThreeFragment frag = (ScanPageThreeFragment) fragment;
                            frag.stopTracking();
                        }
                    }

                    fragment = _adapter.getFragmentAtPos(4);
                    if(fragment instanceof ScanPageFiveFragment){
                        ScanPageFiveFragment frag = (ScanPageFiveFragment) fragment;
                        frag.stopTracking();
                    }

                    fragment = _adapter.getFragmentAtPos(5);
                    if(fragment instanceof ScanPageSixFragment){
                        ScanPageSixFragment frag = (ScanPageSixFragment) fragment;
                        frag.startTrackingGauges();
                    }

                    fragment = _adapter.getFragmentAtPos(3);
                    if(fragment instanceof ScanPageFourFragment){
                        ScanPageFourFragment frag = (ScanPageFourFragment) fragment;
                        frag.stopTracking();
                    }
                }
            }
        });
    }

    /**
     * this method use to initilize device
     */

    private void startBTService() {
        // The stored dongle address; when none is stored, isPrefMacAddUsed is set so the lookup
        // below is skipped and device keeps whatever value it already had.
        String address = Preferences.getOBDMACAddCurr();
        if (address == null) {
            isPrefMacAddUsed = true;
        }

        if (!isPrefMacAddUsed) {
            AndroidLog.e(TAG, "Mac Address: " + address);
            // Resolves the stored address into a device only while the stored-address path is
            // still allowed.
            device = mBluetoothAdapter.getRemoteDevice(address);
        }

        // The service lives on the application object, so it outlives this fragment; an existing
        // service is rebound to this fragment's mHandler so connection states are delivered here.
        if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
            BluetoothConnectService btConnectService = new BluetoothConnectService(mActivity, mHandler);
            JalreTraApplication.getAppContext().setBtConnectService(btConnectService);
        } else {
            JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
        }

        if (JalreTraApplication.getAppContext().getBtConnectService() == null && JalreTraApplication.getAppContext().getBtConnectService().getState() == BluetoothConnectService.STATE_NONE) {
            // Start the Bluetooth service
            JalreTraApplication.getAppContext().getBtConnectService().start();
        }

        // Connection progress comes back as MESSAGE_STATE_CHANGE messages on mHandler.
        JalreTraApplication.getAppContext().getBtConnectService().connect(device);

    }

    /**
     * this method use to initilize and start device service
     */

    private void connectDevice() {
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            // Without an adapter no receiver or service is set up, and the status label keeps its
            // initial text.
            Toast.makeText(mActivity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            return;
        }

        // If BT is not on, request that it be enabled.
        // The service will then be started during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            // Turning Bluetooth on takes a system prompt; its result comes back with
            // REQUEST_ENABLE_BT, and onActivityResult then continues the setup.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            // Receiver registration and service startup run off the calling thread here, which
            // keeps the connect attempt from blocking it.
            Thread th = new Thread(new Runnable() {
                public void run() {
                    // Gives this worker thread a looper so that code run on it which builds a
                    // Handler without naming a looper does not throw.
                    Looper.prepare();
                    setBroadcastReceiver();
                    // With no service yet, startBTService creates it and connects; with a service
                    // already present, the connection is reused and only the sensor probe runs
                    // again.
                    if (JalreTraApplication.getAppContext().getBtConnectService() == null) {
                        startBTService();
                    } else {
                        JalreTraApplication.getAppContext().getBtConnectService().setHandler(mHandler);
                        AndroidLog.e("Data ", "OxygenGauge");
                        // The dialog is shown through pDilogShow so the worker thread never
                        // touches it directly; the probe sends message 2 to handlerUI when it
                        // ends, which dismisses the dialog.
                        pDilogShow.sendEmptyMessage(0);
                        oxygenInvokew = new OxygenInvoke();
                        oxygenInvokew.start();
                    }
                }
            });
            th.start();
        }
    }

    // The Handler that gets information back from the BluetoothConnectService
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MESSAGE_STATE_CHANGE is handled; msg.arg1 carries the BluetoothConnectService
            // state.
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE: // state change
                    AndroidLog.appendLog(TAG, "ScanTabFrament MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        case BluetoothConnectService.STATE_CONNECTED: // connected
                            txtDeviceStatus.setText(getString(R.string.device_connected));
                            txtDeviceStatus.setTextColor(getResources().getColor(R.color.green_app));
                            imgDeviceStatus.setBackgroundResource(R.drawable.ic_connected);
                            // Closes the progress dialog before the VIN check may open an alert of
                            // its own.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // Runs synchronously inside this handler, so this handler's thread
                            // waits for the OBD VIN reply.
                            getVINFromDevice();
                            break;
                        case BluetoothConnectService.STATE_CONNECTING: // connecting
                            // The connecting text is only applied to a dialog that is already
                            // showing; no dialog is created here.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.setMessage("Connecting...");
                            }
                            txtDeviceStatus.setText(getString(R.string.device_connecting));
                            txtDeviceStatus.setTextColor(getResources().getColor(R.color.yellow_app));
                            imgDeviceStatus.setBackgroundResource(R.drawable.ic_connecting);
                            break;
                        // Listen and idle states only log; the label keeps its previous text.
                        case BluetoothConnectService.STATE_LISTEN:
                        case BluetoothConnectService.STATE_NONE:
                            AndroidLog.e(TAG, "Not Connected....State None...");
                            break;
                        case BluetoothConnectService.STATE_NOT_CONNECTED: // not connected
                            AndroidLog.e(TAG, "STATE_NOT_CONNECTED");
                            // First failure: with isPrefMacAddUsed now true, the retry in
                            // startBTService skips the stored-address lookup and reconnects using
                            // the device from the earlier lookup. A second failure reaches the
                            // alert branch.
                            if (!isPrefMacAddUsed) {
                                isPrefMacAddUsed = true;
                                startBTService(); // then try to connect the same device
                            } else {
                                // Pressing OK stops the shared service and returns to
                                // MyVehiclesActivity; CLEAR_TOP removes activities above it if it
                                // is already in the stack.
                                Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.new_dongle_car_found), getString(R.string.btn_ok), "", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Utils.dialog.dismiss();
                                        if (JalreTraApplication.getAppContext().getBtConnectService() != null)
                                            JalreTraApplication.getAppContext().getBtConnectService().stop();
                                        Intent intent = new Intent(mActivity, MyVehiclesActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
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
     * this method use to set Broadcast Listener for device
     */
    private BroadcastReceiver BROADCAST_RECEIVER = null;

    /**
     * One receiver object serves four broadcasts; onStop unregisters it and clears the field, and
     * this method rebuilds and registers it again.
     */
    private void setBroadcastReceiver() {
        // The receiver is created and registered only while the field is null. A non-null receiver
        // skips both steps.
        if (BROADCAST_RECEIVER == null) {
            BROADCAST_RECEIVER = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                        AndroidLog.e(TAG, "ACL Disconnect Requested...");
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        AndroidLog.e(TAG, "ACL Disconnected...");
                        // When isOtherDevice reports true for this intent and the current device,
                        // the event is ignored and the connection state shown stays unchanged.
                        if (JalreTraApplication.getAppContext().isOtherDevice(intent, device))
                            return;
                        // The service is stopped before the label turns red, so a later tap on the
                        // label through the click listener starts a new connection.
                        if (JalreTraApplication.getAppContext().getBtConnectService() != null)
                            JalreTraApplication.getAppContext().getBtConnectService().stop();
                        txtDeviceStatus.setText(getString(R.string.title_not_connected));
                        txtDeviceStatus.setTextColor(getResources().getColor(R.color.red_app));
                        imgDeviceStatus.setBackgroundResource(R.drawable.ic_connection_failed);
                        stopTrackingGauges(); // Stop tracking on all pages
                    } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        // A missing extra yields ERROR, which matches no case below and does
                        // nothing.
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        switch (state) {
                            case BluetoothAdapter.STATE_OFF:
                                AndroidLog.e(TAG, " State Off...");
                                if (JalreTraApplication.getAppContext().getBtConnectService() != null)
                                    JalreTraApplication.getAppContext().getBtConnectService().stop();
                                txtDeviceStatus.setText(getString(R.string.title_not_connected));
                                txtDeviceStatus.setTextColor(getResources().getColor(R.color.red_app));
                                imgDeviceStatus.setBackgroundResource(R.drawable.ic_connection_failed);
                                // Only a full power-off reports the disconnect, with the stored
                                // session id; the earlier turning-off state has already stopped
                                // page tracking.
                                Utils.onDeviceDisconnect(mActivity, Preferences.getSessionId());
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                // Page tracking is stopped while the adapter is still turning off,
                                // before the device link goes down.
                                AndroidLog.e(TAG, " Turning Off...");
                                stopTrackingGauges(); // Stop tracking on all pages
                                break;
                            case BluetoothAdapter.STATE_ON:
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                break;
                        }
                    }
                }
            };

            // One IntentFilter per action; the same receiver is registered under each, and all
            // four registrations are removed by the single unregister in onStop.
            IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            mActivity.registerReceiver(BROADCAST_RECEIVER, filter1);
            IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            mActivity.registerReceiver(BROADCAST_RECEIVER, filter2);
            IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mActivity.registerReceiver(BROADCAST_RECEIVER, filter3);
            IntentFilter filter4 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mActivity.registerReceiver(BROADCAST_RECEIVER, filter4);
        }
    }

    /**
     * this method use to connect VIN to device and Check VIN is same what we stored last time and alert user to be re-connect.
     */

    private void getVINFromDevice() {
        // Resets the application's Bluetooth command state before the VIN request is sent.
        JalreTraApplication.getAppContext().resetBT();
        // Command for VIN
        VinCommand vinCommand = new VinCommand();
        // getObdCommandData sends the command and returns it filled in, or null when no answer
        // came back; null leads to the Retry alert below.
        vinCommand = (VinCommand) JalreTraApplication.getAppContext().getObdCommandData(vinCommand);
        if (vinCommand != null) {
            String vinNumber = vinCommand.getFormattedResult();
            if (vinNumber != null && !vinNumber.equalsIgnoreCase("")) {
                // The comparison ignores case, so a reply that differs from the stored VIN only in
                // letter case counts as the same vehicle.
                if (!Preferences.getVIN_Curr().equalsIgnoreCase(vinNumber)) {
                    // A different vehicle: OK stops the service, clears the stored VIN and opens
                    // MyVehiclesActivity so a vehicle can be chosen again.
                    Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "Vehicle is not recently connected", getString(R.string.btn_ok), "", new View.OnClickListener() {
                        public void onClick(View v) {
                            Utils.dialog.dismiss();
                            if (JalreTraApplication.getAppContext().getBtConnectService() != null)
                                JalreTraApplication.getAppContext().getBtConnectService().stop();
                            Preferences.setVIN_Curr(null);
                            Intent intent = new Intent(mActivity, MyVehiclesActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }, null);
                } else {
                    // Hands handlerUI over for the session step; a HANDLER_MESSAGE_SESSION_CREATED
                    // message on it starts the oxygen probe.
                    Utils.onDeviceConnected(mActivity, handlerUI);
                }
            } else {
                // An empty or null VIN only shows an alert; no session is started and the pages
                // are never set up on this path.
                Utils.displayAlertDialog(mActivity, getString(R.string.app_name), getString(R.string.no_vin_information_available_see_the_help_section_for_assistance_), getString(R.string.btn_ok), null, new View.OnClickListener() {
                    public void onClick(View v) {
                        Utils.dialog.dismiss();
                    }
                }, null);
            }
        } else {
            // The Retry button only dismisses the alert; no reconnect is started from here.
            Utils.displayAlertDialog(mActivity, getString(R.string.app_name), "VIN number not found, due to some device connection problem", "Retry", null, new View.OnClickListener() {
                public void onClick(View v) {
                    Utils.dialog.dismiss();
                }
            }, null);
        }

    }

    /**
     * Receives the session-created message and the probe-finished message (what == 2), and drives
     * the pager setup that depends on them.
     */
    private Handler handlerUI = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case Constants.HANDLER_MESSAGE_SESSION_CREATED:
                    // This dialog is replaced right away, because message 0 on pDilogShow
                    // dismisses any dialog that is showing and shows the Loading dialog.
                    pDialog = ProgressDialog.show(mActivity, "Oxgen", "   ");
                    pDialog.setCancelable(false);
                    AndroidLog.e("Data ", "OxygenGauge");
                    pDilogShow.sendEmptyMessage(0);
                    oxygenInvokew = new OxygenInvoke();
                    // Probing runs on its own thread because each sensor query waits on the OBD
                    // link.
                    oxygenInvokew.start();
                    break;
                // Sent by OxygenInvoke when probing ends, whether or not sensors were found. The
                // loading dialog is dismissed and the pager is built from the fresh oxygen list.
                case 2:
                    pDilogShow.sendEmptyMessage(1);
                    setUpView();

                    // onPageSelected only starts tracking when the page changes, so the first page
                    // shown after setup is started here directly.
                    int currPos = _mViewPager.getCurrentItem();
                    if(currPos == 0){
                        Fragment fragment = _adapter.getFragmentAtPos(currPos);
                        if(fragment instanceof ScanPageOneFragment){
                            AndroidLog.e(TAG,"Start Tracking from handlerUI------------>>>>>>>");
                            ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
                            frag.startTrackingGauges();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Worker thread that builds oxygenDataArrayActive from the sensors the vehicle reports, then
     * hands control back to handlerUI with message 2.
     */
    class OxygenInvoke extends Thread {

        public OxygenInvoke() {
        }

        public void run() {
            AndroidLog.e(TAG, "OxygenGauge startttt");
            // A null result leaves the static list as it was, either null or the list from an
            // earlier probe.
            OxygenSensorsPresent oxygenSensorsPresent = JalreTraApplication.getAppContext().isOxygenPresent();
            if (oxygenSensorsPresent != null) {
                ArrayList<OxygenData> oxygenDataArray = oxygenSensorsPresent.getPresentBankSensorArray();

                // The static list is replaced before it is filled, so pages read a list that grows
                // while the loop runs.
                oxygenDataArrayActive = new ArrayList<OxygenData>();
                for (int i = 0; i < oxygenDataArray.size(); i++) {
                    OxygenData oxygenData = oxygenDataArray.get(i);
                    AndroidLog.appendLog(TAG, "oxygenData.getCommand() ==== index   " + i + "=====" + oxygenData.getCommand());
                    AndroidLog.e("oxygenData.getCommand()", "oxygenData.getCommand()==" + oxygenData.getCommand());
                    // A sensor counts as active only if its voltage query returns a result; both
                    // voltage readings are copied onto the sensor entry before it is added.
                    OxygenSensorVoltage oxygenSensorVoltage = JalreTraApplication.getAppContext().getOxygenSensorVoltage(oxygenData.getCommand());
                    if (oxygenSensorVoltage != null) {
                        oxygenData.setActive(true);
                        oxygenData.setOxygenVoltageA(oxygenSensorVoltage.getOxygenVoltageA());
                        oxygenData.setOxygenVoltageB(oxygenSensorVoltage.getOxygenVoltageB());
                        oxygenDataArrayActive.add(oxygenData);
                    }
                    try {
                        // Waits 100 ms after each query; for example, six reported sensors add
                        // about 600 ms to the probe. An interrupt is logged and the loop
                        // continues.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // No sensor list yet when the vehicle reports no oxygen sensors
            if (oxygenDataArrayActive != null) {
                for (int i = 0; i < oxygenDataArrayActive.size(); i++) {
                    AndroidLog.e(TAG, "OxygenGauge startttt endd==" + oxygenDataArrayActive.get(i).getCommand() + "==" + oxygenDataArrayActive.get(i).getOxygenVoltageA());
                }
                AndroidLog.e(TAG, "OxygenGauge startttt endd==" + oxygenDataArrayActive.size());
            }
            // Always sent, so the loading dialog is closed and the pager built even when no
            // sensors were found.
            handlerUI.sendEmptyMessage(2);
        }
    }

    //this method is used to stop tracking of data in gauges.

    private void stopTrackingGauges(){
        // Pages are not set up until the device has connected
        if (_adapter == null) {
            return;
        }

        // Unlike onPageSelected, this stops every page, page index 0 included, and starts none.
        Fragment fragment = _adapter.getFragmentAtPos(1);
        if(fragment instanceof ScanPageTwoFragment){
            ScanPageTwoFragment frag = (ScanPageTwoFragment) fragment;
            frag.stopTracking();
        }

        // Same rule as in onPageSelected: page index 2 is only touched when more than three
        // sensors are active.
        if(oxygenDataArrayActive != null && oxygenDataArrayActive.size() > 3){
            fragment = _adapter.getFragmentAtPos(2);
            if(fragment instanceof ScanPageThreeFragment){
                ScanPageThreeFragment frag = (ScanPageThreeFragment) fragment;
                frag.stopTracking();
            }
        }
        fragment = _adapter.getFragmentAtPos(3);
        if(fragment instanceof ScanPageFourFragment){
            ScanPageFourFragment frag = (ScanPageFourFragment) fragment;
            frag.stopTracking();
        }

        fragment = _adapter.getFragmentAtPos(4);
        if(fragment instanceof ScanPageFiveFragment){
            ScanPageFiveFragment frag = (ScanPageFiveFragment) fragment;
            frag.stopTracking();
        }

        fragment = _adapter.getFragmentAtPos(5);
        if(fragment instanceof ScanPageSixFragment){
            ScanPageSixFragment frag = (ScanPageSixFragment) fragment;
            frag.stopTrackingGauges();
        }

        fragment = _adapter.getFragmentAtPos(0);
        if(fragment instanceof ScanPageOneFragment){
            ScanPageOneFragment frag = (ScanPageOneFragment) fragment;
            frag.stopTrackingGauges();
        }
    }

    /**
     * Progress dialog control used from worker threads: message 0 replaces any showing dialog with
     * a cancelable Loading dialog, and message 1 dismisses it.
     */
    private Handler pDilogShow = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // show
                    // Dismissing first keeps a second dialog from stacking on top, for example the
                    // session dialog that handlerUI has just opened.
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    pDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.app_name), "Loading...  ");
                    pDialog.setCancelable(true);
                    break;
                case 1: // dismiss
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    break;
            }
        }

    };
}
