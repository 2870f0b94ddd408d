/*
 * Shows the adapter's hardware and version report as text with one labelled field per line. On
 * view creation a worker thread waits until ObdCommand reports no scan running, then sends message
 * 0 to handler, which runs getGaugeResult on the looper of the thread that built the fragment.
 * getGaugeResult fetches the result of an "STDIX" command through the application object, puts
 * each known label on a new line, and posts tempRunnable. tempRunnable dismisses the progress
 * dialog and shows the text. strValue is written by getGaugeResult and read by tempRunnable.
 */
package com.jalretra.uci.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalretra.uci.android.JalreTraApplication;
import com.jalretra.uci.android.R;
import com.jalretra.uci.android.util.BaseFragment;
import com.brivetia.crashlog.AndroidLog;
import com.quarovel.obdapi.ObdCommand;
import com.quarovel.obdapi.commands.OtherCommand;

public class HardwareVersionFragment extends BaseFragment {

	private View view = null;
	private TextView textView2;
	/**
	 * Shown at the end of onCreateView and dismissed only by tempRunnable.
	 */
	private ProgressDialog pDialogl;
	/**
	 * Stays unset when the command lookup returns null.
	 */
	private String strValue;

	/**
	 * The default constructor binds to the looper of the thread creating the fragment, the same
	 * looper as handler.
	 */
	private Handler tempHandler = new Handler();
	/**
	 * Message code 0 is the only one handled; any other code is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				getGaugeResult();

				break;
			}
		}
	};
	private Runnable tempRunnable = new Runnable() {

		@Override
		public void run() {

			if (pDialogl != null) {
				if (pDialogl.isShowing()) {
					pDialogl.dismiss();
				}
			}

			textView2.setText(strValue);

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.hardware_fragment_layout, container,
				false);

		textView2 = (TextView) view.findViewById(R.id.textView2);

		// The worker only waits; it hands off through handler so that the command lookup and the
		// text formatting run on handler's looper rather than on this thread.
		final Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				// Wait until the running scan has finished
				while (ObdCommand.getScanStatus()) {
				}

				handler.sendEmptyMessage(0);

			}
		});
		th.start();

		// When the fragment is created on the main thread, handler cannot process message 0 until
		// onCreateView returns, so the dialog is already showing before tempRunnable can dismiss
		// it.
		pDialogl = ProgressDialog.show(mActivity, "Please wait", "Loading...");

		return view;
	}

	public void getGaugeResult() {
		OtherCommand cmd = new OtherCommand("STDIX");
		OtherCommand cmd1 = (OtherCommand) JalreTraApplication.getAppContext()
				.getObdCommandData(cmd);

		if (cmd1 != null) {
			strValue = cmd1.getFormattedResult();
			if (strValue.contains("Firmware")) {
				strValue = strValue.replaceAll("Firmware", "\nFirmware");
				// Removes the text between the colon after "Firmware" and the next 'v', leaving
				// one space, e.g. "Firmware: ABC v1.2" gives strRemove " ABC " and becomes
				// "Firmware: v1.2".
				int start = strValue.indexOf(":",
						strValue.indexOf("Firmware"));
				int end = strValue.indexOf("v", start);
				String strRemove = strValue.substring(start + 1, end);
				AndroidLog.e("Hardware String: ", "" + strRemove);
				strValue = strValue.replaceFirst(strRemove, " ");
			}
			// Each label below gets a line break before every occurrence, so each field starts its
			// own line in textView2.
			if (strValue.contains("Mfr")) {
				strValue = strValue.replaceAll("Mfr", "\nMfr");
			}
			if (strValue.contains("Serial #")) {
				strValue = strValue.replaceAll("Serial #", "\nSerial #");
			}
			if (strValue.contains("BL Ver")) {
				strValue = strValue.replaceAll("BL Ver", "\nBL Ver");
			}
			if (strValue.contains("IC ID/Rev")) {
				strValue = strValue.replaceAll("IC ID/Rev", "\nIC ID/Rev");
			}
			if (strValue.contains("BT Modem")) {
				strValue = strValue.replaceAll("BT Modem", "\nBT Modem");
			}
			if (strValue.contains("BT Dev Name")) {
				strValue = strValue.replaceAll("BT Dev Name", "\nBT Dev Name");
			}
			if (strValue.contains("Init Date")) {
				strValue = strValue.replaceAll("Init Date", "\nInit Date");
			}
			if (strValue.contains("POR Count")) {
				strValue = strValue.replaceAll("POR Count", "\nPOR Count");
			}
			if (strValue.contains("POR Time")) {
				strValue = strValue.replaceAll("POR Time", "\nPOR Time");
			}
			if (strValue.contains("Tot Run Time")) {
				strValue = strValue.replaceAll("Tot Run Time", "\nTot Run Time");
			}
			if (strValue.contains("Eng Cranks")) {
				strValue = strValue.replaceAll("Eng Cranks", "\nEng Cranks");
			}
			if (strValue.contains("Eng Starts")) {
				strValue = strValue.replaceAll("Eng Starts", "\nEng Starts");
			}
		}
		// Posted with or without a result, so the progress dialog always closes.
		tempHandler.post(tempRunnable);
	}

	/**
	 * If called before tempRunnable runs, the dialog is not dismissed and the text is not set by
	 * it.
	 */
	public void removeCallBack() {

		tempHandler.removeCallbacks(tempRunnable);
	}

}
