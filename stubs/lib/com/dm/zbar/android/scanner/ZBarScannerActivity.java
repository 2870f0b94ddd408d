// Stand-in for the ZBar scanner library's com.dm.zbar.android.scanner.ZBarScannerActivity (not served by a
// registry). The camera is a device: here the code printed on the VIN sticker is typed instead of scanned.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Returns RESULT_OK with the typed code as String extra "SCAN_RESULT"; Back cancels. */
public class ZBarScannerActivity extends Activity
{
	private static final String SCAN_RESULT = "SCAN_RESULT";

	private EditText editCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView prompt = new TextView(this);
		prompt.setText("Type the code of the bar code on the VIN sticker");
		layout.addView(prompt);

		editCode = new EditText(this);
		editCode.setSingleLine(true);
		editCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		layout.addView(editCode);

		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty entry leaves the activity open instead of returning. Unlike the
				// library's activity, which reads the code from the camera, the result is whatever
				// text was typed, with no check that it is a bar code.
				String code = editCode.getText().toString().trim();
				if (code.length() > 0)
				{
					setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, code));
					finish();
				}
			}
		});
		layout.addView(ok);

		setContentView(layout);
	}
}
