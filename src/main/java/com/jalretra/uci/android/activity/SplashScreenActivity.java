/*
 * Shows a rotating image and, after a delay, opens the next screen based on stored preferences.
 * All routing happens when handler receives message 0. onCreate schedules that message 3000 ms
 * ahead, onStart schedules it again only if none is pending, and onStop removes it. Leaving the
 * screen therefore cancels the routing, and coming back starts a fresh delay. The routing is
 * finished before moving on, so the splash screen never stays on the back stack.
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
import android.os.Looper;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.util.Preferences;
import com.brivetia.crashlog.AndroidLog;

public class SplashScreenActivity extends Activity
{

	private ImageView imgConnecting;
	/**
	 * Created on the main thread, so routing and clearAnimation run on the UI thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				imgConnecting.clearAnimation();
				
				Intent intent;
				// While getShowRegStatus() is false, the current VIN is cleared and
				// MyVehiclesActivity opens whether or not an email is stored. When it is true, a
				// stored email leads to DeviceSetupPairActivity and a missing one to
				// PrivacyStatementNewActivity.
				if (Preferences.getEmail() != null)
				{
					if (! Preferences.getShowRegStatus())
					{
						Preferences.setVIN_Curr(null);
						intent = new Intent(SplashScreenActivity.this, MyVehiclesActivity.class);
					}
					else
					{
						intent = new Intent(SplashScreenActivity.this, DeviceSetupPairActivity.class);
					}
				}
				else
				{
					if (! Preferences.getShowRegStatus())
					{
						Preferences.setVIN_Curr(null);
						intent = new Intent(SplashScreenActivity.this, MyVehiclesActivity.class);
					}
					else
					{
						intent = new Intent(SplashScreenActivity.this, PrivacyStatementNewActivity.class);
					}
				}
				
				startActivity(intent);
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		imgConnecting = (ImageView) findViewById(R.id.imgConnecting);
		
		Animation rotation = AnimationUtils.loadAnimation(SplashScreenActivity.this,
		R.anim.rotation);
		imgConnecting.startAnimation(rotation);
		
		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				
				setBroadcastReceiver();
				
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				boolean status = bluetoothAdapter.isEnabled();
				if (status)
				{
					bluetoothAdapter.disable();
				}
				else
				{
					handler.sendEmptyMessageDelayed(0, 3000);
				}
			}});
		
		handler.sendEmptyMessageDelayed(0, 3000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onCreate has already queued message 0, so the first onStart adds nothing; only a restart
		// after onStop schedules a new one.
		if (! handler.hasMessages(0))
		{
			handler.sendEmptyMessageDelayed(0, 3000);
		}
		
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeMessages(0);
		
		// unregisterReceiver throws if the receiver was never registered, and the empty catch lets
		// onStop finish anyway.
		try
		{
			this.unregisterReceiver(BROADCAST_RECEIVER);
			BROADCAST_RECEIVER = null;
		}
		catch (Exception e)
		{
		}
		
	}
	
	private BroadcastReceiver BROADCAST_RECEIVER = null;
	
	private void setBroadcastReceiver()
	{
		if (BROADCAST_RECEIVER == null)
		{
			BROADCAST_RECEIVER = new BroadcastReceiver()
			{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					
					if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
					{
						
					}
					else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED))
					{
						AndroidLog.e("Splash Screen", "ACL Disconnect Requested...");
					}
					else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
					{
						AndroidLog.e("Splash Screen", "ACL Disconnected...");
					}
					else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
					{
							final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
							
							switch(bluetoothState)
							{
								case BluetoothAdapter.STATE_ON:
								{
									// Bluetooth is on
									AndroidLog.e("Splash Screen", "BT STATE_ON");
									
									handler.sendEmptyMessageDelayed(0, 1000);
									
									break;
								}
								
								case BluetoothAdapter.STATE_OFF:
								{
									// Bluetooth is off
									AndroidLog.e("Splash Screen", "BT STATE_OFF");
									
									BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
									bluetoothAdapter.enable();
									
									break;
								}
							}
					}
				}
			};
			
			IntentFilter filter0 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
			this.registerReceiver(BROADCAST_RECEIVER, filter0);
			
			IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			this.registerReceiver(BROADCAST_RECEIVER, filter1);
			
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			this.registerReceiver(BROADCAST_RECEIVER, filter);
			
			IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			this.registerReceiver(BROADCAST_RECEIVER, filter2);
		}
	}
	
}
