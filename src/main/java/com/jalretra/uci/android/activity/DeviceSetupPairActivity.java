/*
 * Guides the user through pairing a device over Bluetooth. onCreate formats the instruction texts,
 * shrinks them on small screens and starts a background thread that drives an arrow animation
 * through the Handler field. The Bluetooth button asks the system to turn Bluetooth on if needed
 * and then opens DeviceListActivity; onActivityResult saves the chosen device address and moves on
 * to DeviceSetupConnectingActivity. The help icon sends a CMS request through ServiceCallHelper,
 * whose result comes back to onTaskComplete tagged "help_text". onDestroy interrupts the animation
 * thread and clears the Handler's queue, so no message reaches the views once the activity is
 * gone.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.PrivacyPolicyResponseBean;
import com.jalretra.uci.android.listener.AsyncTaskCompleteListener;
import com.jalretra.uci.android.parser.JsonHelper;
import com.jalretra.uci.android.util.Constants;
import com.jalretra.uci.android.util.Preferences;
import com.jalretra.uci.android.util.ServiceCallHelper;
import com.jalretra.uci.android.util.Utils;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdwebservice.APIRequest;
import com.quarovel.obdwebservice.APIRequest.RequestMethod;
import com.quarovel.obdwebservice.ServiceResponse;

/**
 * Implements AsyncTaskCompleteListener so that ServiceCallHelper can hand the help response back
 * through onTaskComplete.
 */
public class DeviceSetupPairActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse> {

	private Button btnBlueTooth;
	private ImageView imgArrow1, imgArrow2, imgArrow3, imgArrow4, imgArrow5, imgArrow6, imgHelp;
	private TextView txtApp, txtPairInstructionFirst, txtPairInstructionSecond, txtPairInstructionThird, txtPairInstructionFour;

	/**
	 * count moves back and forth between these bounds; the Handler only has cases for -3 through
	 * 3, so a value outside that range would change no image.
	 */
	private int MAX_BOUND = 3;
	private int MIN_BOUND = -3;
	/**
	 * count is the current animation step, sent as Message.what; preCount is the previous step and
	 * tells the loop which way it is moving; only the animation thread writes them.
	 */
	private int count = 0;
	private int preCount = 0;
	/**
	 * Kept so that onDestroy can interrupt the loop.
	 */
	private Thread animationThread;

	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * These request codes tell the two results apart in onActivityResult.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	private RelativeLayout layoutBT;
	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
	 *            is null.</b>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setup_pair_layout);

		txtApp = (TextView) findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.device_setup));

		imgHelp = (ImageView) findViewById(R.id.imgQuestionMark);
		imgHelp.setOnClickListener(clickListener);

		txtPairInstructionFirst = (TextView) findViewById(R.id.txtPairInstructionFirst);
		String titleFirst = getString(R.string.insert_gotechtm_device_into_the_vehicle_s_obdii_port);

		SpannableStringBuilder insertDeviceInstruction = new SpannableStringBuilder(titleFirst);
		// The resource must contain "TM", because indexOf returns -1 otherwise and setSpan then
		// throws; the two spans over the same two characters draw them raised and at half size.
		insertDeviceInstruction.setSpan(new SuperscriptSpan(), titleFirst.indexOf("TM"),
				titleFirst.indexOf("TM") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		insertDeviceInstruction.setSpan(new RelativeSizeSpan((float) .5), titleFirst.indexOf("TM"),
				titleFirst.indexOf("TM") + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtPairInstructionFirst.setText(insertDeviceInstruction);

		txtPairInstructionSecond = (TextView) findViewById(R.id.txtPairInstructionSecond);
		txtPairInstructionThird = (TextView) findViewById(R.id.txtPairInstructionThird);

		String titleThird = getString(R.string.press_the_pair_button_on_the_gotechtm_device);

		// Same "TM" formatting as the first instruction, applied to the third.
		SpannableStringBuilder pressPairInstruction = new SpannableStringBuilder(
				getString(R.string.press_the_pair_button_on_the_gotechtm_device));
		pressPairInstruction.setSpan(new SuperscriptSpan(), titleThird.indexOf("TM"),
				titleThird.indexOf("TM") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pressPairInstruction.setSpan(new RelativeSizeSpan((float) .5), titleThird.indexOf("TM"),
				titleThird.indexOf("TM") + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtPairInstructionThird.setText(pressPairInstruction);

		txtPairInstructionFour = (TextView) findViewById(R.id.txtPairInstructionFour);		
		getString(R.string.verify_bluetooth_is_enabled_on_your_smart_phone_tablet);

		SpannableStringBuilder verifyBluetoothInstruction = new SpannableStringBuilder(
				getString(R.string.verify_bluetooth_is_enabled_on_your_smart_phone_tablet));
		// This instruction uses the fixed offsets 16 to 18 instead of searching the text, so the
		// span lands on whatever characters sit there; the string must be at least 18 characters
		// long or setSpan throws.
		verifyBluetoothInstruction.setSpan(new SuperscriptSpan(), 16, 18,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		verifyBluetoothInstruction.setSpan(new RelativeSizeSpan((float) .9), 16, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		txtPairInstructionFour.setText(verifyBluetoothInstruction);

		layoutBT = (RelativeLayout) findViewById(R.id.layoutBT);

		// The metrics are raw pixels of the default display, so the thresholds below compare pixel
		// counts, not dp.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;

		// On displays at most 854 pixels tall, the fourth instruction and the Bluetooth block get
		// smaller fixed margins, set on their existing layout params.
		if (height <= 854){

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtPairInstructionFour.getLayoutParams();
			lp.setMargins(7, 2, 0, 0);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) layoutBT.getLayoutParams();
			rlp.setMargins(0, 70, 0, 0);

		}
		
		int width = dm.widthPixels;
		
		// On screens narrower than 540 pixels, every step label and instruction drops to 13sp,
		// including the fifth, which has no field and is looked up here.
		if (width < 540){
			
			TextView txtFirst = (TextView) findViewById(R.id.txtPairFirst);
			txtFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			txtPairInstructionFirst.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			
			TextView txtSecond = (TextView) findViewById(R.id.txtPairSecond);
			txtSecond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			txtPairInstructionSecond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			
			TextView txtThird = (TextView) findViewById(R.id.txtPairThird);
			txtThird.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			txtPairInstructionThird.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			
			TextView txtPairFour = (TextView) findViewById(R.id.txtPairFour);
			txtPairFour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			txtPairInstructionFour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			
			TextView txtPairFive = (TextView) findViewById(R.id.txtPairFive);
			txtPairFive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			
			TextView txtPairInstructionFive = (TextView) findViewById(R.id.txtPairInstructionFive);
			txtPairInstructionFive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}
		
		btnBlueTooth = (Button) findViewById(R.id.btnBT);
		btnBlueTooth.setOnClickListener(clickListener);

		imgArrow1 = (ImageView) findViewById(R.id.imgArrow1);
		imgArrow2 = (ImageView) findViewById(R.id.imgArrow2);
		imgArrow3 = (ImageView) findViewById(R.id.imgArrow3);
		imgArrow4 = (ImageView) findViewById(R.id.imgArrow4);
		imgArrow5 = (ImageView) findViewById(R.id.imgArrow5);
		imgArrow6 = (ImageView) findViewById(R.id.imgArrow6);

		// The animation starts before the Bluetooth check, so it runs even when the device has no
		// adapter.
		startConnectionAnimation();

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			return;
		}		
	}

	/**
	 * Shared by the Bluetooth button and the help icon; it tells them apart by comparing view
	 * references.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == btnBlueTooth){
				// With no adapter the button does nothing, since onCreate has already shown the
				// toast.
				if (mBluetoothAdapter != null) {

					// If BT is not on, request that it be enabled.
					if (!mBluetoothAdapter.isEnabled()) {
						// The result arrives as REQUEST_ENABLE_BT, and that case then opens the
						// device list.
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
					} else {

						Intent serverIntent = new Intent(
								DeviceSetupPairActivity.this,
								DeviceListActivity.class);
						startActivityForResult(serverIntent,
								REQUEST_CONNECT_DEVICE);
					}
				}				
			} else if(v == imgHelp){
				getDevicePairHelp();
			}
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// DeviceListActivity is expected to return the chosen address under
				// Constants.EXTRA_DEVICE_ADDRESS; it is saved through Preferences before the next
				// screen starts.
				String address = data.getExtras().getString(
						Constants.EXTRA_DEVICE_ADDRESS);

				Preferences.setOBDMACAddCurr(address);

				Intent intent = new Intent(this, DeviceSetupConnectingActivity.class);
				startActivity(intent);
				// finish removes this screen from the back stack, so Back from the connecting
				// screen does not return here.
				finish();
			}
			break;
		// Only RESULT_OK continues to the device list; any other result shows a toast and the
		// activity stays open, so the button can be pressed again.
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {

				Intent serverIntent = new Intent(DeviceSetupPairActivity.this,
						DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				// User did not enable Bluetooth or an error occured
				Toast.makeText(DeviceSetupPairActivity.this,
						R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// Moves count back and forth between MIN_BOUND and MAX_BOUND to animate the arrows
	private void startConnectionAnimation() {
		final Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				// Interrupting the thread during sleep throws InterruptedException and clears the
				// interrupt flag, so the catch's break, not this condition, usually ends the loop.
				while (!Thread.currentThread().isInterrupted()) {

					// Starting from count 0 and preCount 0, the steps run 1, 2, 3, 2, 1, 0, -1,
					// -2, -3, -2 and so on: while preCount <= count the value rises until
					// MAX_BOUND and then turns back, otherwise it falls until MIN_BOUND and turns
					// back up.
					if (preCount <= count) {
						if (count < MAX_BOUND) {
							preCount = count;
							count++;
						} else {
							preCount = count;
							count--;
						}
					} else {
						preCount = count;
						if (count > MIN_BOUND) {
							count--;
						} else {
							count++;
						}
					}

					// Posts the step as msg.what to the Handler, which updates the views on the
					// main thread; this thread never touches views itself.
					handler.sendEmptyMessage(count);

					try {
						// Each step lasts 200 ms, so a full sweep from 3 down to -3 and back takes
						// 12 steps, or 2.4 s.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		th.start();
		animationThread = th;
	}

	@Override
	protected void onDestroy() {
		if (animationThread != null) {
			animationThread.interrupt();
		}
		// Drops messages the thread has already queued, so handleMessage cannot run after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Created in a field initializer on the main thread, so it handles messages on the main
	 * looper. As count rises from -3 to 0 the three left arrows turn orange one by one, and from 0
	 * to 3 the right arrows turn white one by one. Each case sets only its own side, and the other
	 * side keeps the images from the last step that touched it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				imgArrow1.setImageResource(R.drawable.ic_left_white);
				imgArrow2.setImageResource(R.drawable.ic_left_white);
				imgArrow3.setImageResource(R.drawable.ic_left_white);
				break;

			case -2:
				imgArrow1.setImageResource(R.drawable.ic_left_orange);
				imgArrow2.setImageResource(R.drawable.ic_left_white);
				imgArrow3.setImageResource(R.drawable.ic_left_white);
				break;

			case -1:
				imgArrow1.setImageResource(R.drawable.ic_left_orange);
				imgArrow2.setImageResource(R.drawable.ic_left_orange);
				imgArrow3.setImageResource(R.drawable.ic_left_white);
				break;

			case 0:
				imgArrow3.setImageResource(R.drawable.ic_left_orange);
				imgArrow4.setImageResource(R.drawable.ic_right_orange);
				imgArrow5.setImageResource(R.drawable.ic_right_orange);
				imgArrow6.setImageResource(R.drawable.ic_right_orange);
				break;

			case 1:
				imgArrow4.setImageResource(R.drawable.ic_right_white);
				imgArrow5.setImageResource(R.drawable.ic_right_orange);
				imgArrow6.setImageResource(R.drawable.ic_right_orange);
				break;

			case 2:
				imgArrow4.setImageResource(R.drawable.ic_right_white);
				imgArrow5.setImageResource(R.drawable.ic_right_white);
				imgArrow6.setImageResource(R.drawable.ic_right_orange);
				break;

			case 3:
				imgArrow4.setImageResource(R.drawable.ic_right_white);
				imgArrow5.setImageResource(R.drawable.ic_right_white);
				imgArrow6.setImageResource(R.drawable.ic_right_white);
				break;
			}
		}
	};

	private void getDevicePairHelp(){
		// POSTs to the CMS action with the pairing help title; the response comes back to
		// onTaskComplete tagged "help_text".
		APIRequest apiRequest = new APIRequest("http://www.service-host.example/service/service.php?action=cms&title="
				+ Constants.EnumHelpType.PairingHelp.getHelpType());		
		apiRequest.setRequestMethod(RequestMethod.POST);

		new ServiceCallHelper(this, apiRequest, "help_text", this).callServiceAsyncTask(true, null);
	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String urlMode) {

		// The tag matches the one given to ServiceCallHelper in getDevicePairHelp; any other tag
		// is ignored.
		if(urlMode.equalsIgnoreCase("help_text")){
			// Null data, or a response the parser turns into null, shows nothing at all.
			if (serviceResponse.getData() != null) {
				AndroidLog.e("Help", "Response: " + serviceResponse.getData().toString());

				PrivacyPolicyResponseBean privacyPolicyResponseBean = JsonHelper.parserPrivacyPolicyResponse(serviceResponse.getData().toString());

				if(privacyPolicyResponseBean !=null){

					// An ack of "true", in any case, means the article body holds the help text;
					// otherwise the bean's message appears in an alert whose OK button closes
					// Utils.dialog.
					if(privacyPolicyResponseBean.getAtticleAck().equalsIgnoreCase("true")){						
						Utils.showHelpDialog(this,privacyPolicyResponseBean.getArticleBody());
					}else{
						Utils.displayAlertDialog(this,
								getString(R.string.app_name),
								privacyPolicyResponseBean.getMessage(),
								getString(R.string.btn_ok), null,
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
