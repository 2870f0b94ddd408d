/*
 * Shows the vehicle scan dashboard layout and fills its header text view with the
 * vehicle_scan_dashboards string; it holds no other state or behaviour.
 */
package com.jalretra.uci.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalretra.uci.android.R;

public class VehicleScanDashboardActivity extends Activity
{

	private TextView txtApp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_scan_dashboard_layout);

		txtApp = (TextView) findViewById(R.id.txtApp);
		txtApp.setText(getString(R.string.vehicle_scan_dashboards));
	}
}
