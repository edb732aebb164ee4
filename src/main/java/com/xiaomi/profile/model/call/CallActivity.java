/*
 * Shows a phone number taken from the page URL and lets the user call it or go back. onCreate
 * reads and decodes the number, displays it, and routes clicks from the back area and the call
 * button to onClick. Dialing records the call and always closes the page.
 */
package com.xiaomi.profile.model.call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.plugin.UrlConstants;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.profile.record.ProfileRecordUtils;

import java.util.HashMap;

public class CallActivity extends XmPluginBaseActivity implements View.OnClickListener{
	private String phoneNumber;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903040);
		// The number arrives Base64-encoded in the "number" URL parameter
		phoneNumber = (String) ((HashMap) UrlConstants.parseUrlAndParams(getUrl()).second).get("number");
		// The decoded bytes become a String using the platform default charset.
		phoneNumber = new String(Base64.decode(phoneNumber, Base64.DEFAULT));

		TextView textView = (TextView)findViewById(2131361824);
		textView.setText(phoneNumber);

		RelativeLayout backView = (RelativeLayout)findViewById(2131361821);
		backView.setOnClickListener(this);
        backView.setSoundEffectsEnabled(false);

        TextView callButton = (TextView)findViewById(2131361826);
		callButton.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		activity().overridePendingTransition(2130968576,
				2130968577);  
	}

	@Override
	public void onClick(View view) {
		// The cases match the ids the back area and call button were found by in onCreate.
		switch (view.getId()) {
		case 2131361821:
			finish();
			break;

		case 2131361826:
			dialNumber();
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("MissingPermission")
	private void dialNumber() {
		// The call is recorded against the page URL before either intent is tried, so it is logged
		// even if dialing fails.
		ProfileRecordUtils.addCallRecord(getUrl());
		try{
			// ACTION_CALL needs the CALL_PHONE permission, and startActivity throws
			// SecurityException without it, which sends control to the ACTION_DIAL fallback below.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
		}catch(Exception e) {
			// Fall back to the dialer when calling directly is not possible
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} finally{
			// Runs after either path, and also when the fallback itself throws, so the page always
			// closes.
			finish();
		}
	}
}
