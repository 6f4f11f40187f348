/*
 * Shows one report: onCreate reads the reportId extra and places a ReportViewFragment for it, and
 * back just finishes. Without that extra the act_user layout stays with no fragment.
 */
package com.dalvanix.gps;

import android.content.Intent;
import android.os.Bundle;

import com.dalvanix.gps.fragments.ReportViewFragment;
import com.dalvanix.snipergmtccgps.R;

public class ReportsViewActivity extends BaseActivity {

	public ReportsViewActivity() {
		super(R.string.reports_title);
	}

	@Override
	public void handleBackNavigation() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user);

		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null) {
			if(intent.getExtras().containsKey("reportId")) {
				replaceFragment(new ReportViewFragment(intent.getExtras().getString("reportId")));
			}
		}
	}
}
