package com.nordetix.rcad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.constants.AdType;

/**
 * The host's part: one RcAd of the type given in the intent, the back key passed to it, and
 * RcAd.exit() when the activity finishes.
 */
public class ExampleActivity extends Activity {
	public static final String EXTRA_AD_TYPE = "ad_type";
	private RcAd rcAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AdType.valueOf throws when the extra is missing or is not an AdType name, so every
		// intent that starts this activity must carry one.
		AdType adType = AdType.valueOf(getIntent().getStringExtra(EXTRA_AD_TYPE));
		FrameLayout root = new FrameLayout(this);
		rcAd = new RcAd(this, adType, "example", true);
		root.addView(rcAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	public RcAd getRcAd() {
		return rcAd;
	}

	@Override
	public void onBackPressed() {
		// onBackClick returns true when the ad consumed the key; only then is the default back
		// handling skipped.
		if (!rcAd.onBackClick()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a real finish ends the library, so a destroy for a configuration change leaves it
		// running.
		if (isFinishing()) {
			RcAd.exit();
		}
	}
}
