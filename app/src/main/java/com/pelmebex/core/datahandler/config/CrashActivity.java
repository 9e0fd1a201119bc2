package com.pelmebex.core.datahandler.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * Developer-mode crash screen: shows the report CrashHandler passed as extra "message".
 */
public class CrashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash);
		setTitle(R.string.crash_title);
		((TextView) findViewById(R.id.crash_message)).setText(getIntent().getStringExtra("message"));
	}
}
