package com.dalvanix.gps;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dalvanix.beans.UserLoginHistory;
import com.dalvanix.gps.fragments.LoginFragment;
import com.dalvanix.gps.fragments.LoginHistoryFragment;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.Logger;
import app.net.request.queue.RequestQueueHelper;

public class LoginActivity extends BaseActivity {

	public LoginActivity() {
		super(R.string.login_button_title);
	}

	@Override
	public void handleBackNavigation() {
		FragmentManager manager = getSupportFragmentManager();

		// When the back stack holds one entry or fewer, back offers the exit dialog instead of popping.
		int count = manager.getBackStackEntryCount();

		if (count <= 1) {
			showExitDialog();
		} else {
			try {
			    manager.popBackStack();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequestQueueHelper.init(this);

		this.getSlidingMenu().setSlidingEnabled(false);
		getActionBar().hide();

		setContentView(R.layout.act_user);
		
		// Bottom padding is half the navigation bar height.
		findViewById(R.id.frame_container).setPaddingRelative(0, 0, 0, AppUtils.getNavigationBarHeight(this) / 2);

		UserLoginHistory history = App.getUserLoginHistory(this);

		// LoginFragment is used when the intent carries the NavigateLogin extra or no saved
		// history exists. Otherwise LoginHistoryFragment is shown.
		if ((getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("NavigateLogin")) || history.getUserHistory() == null || history.getUserHistory().size() <= 0)
			replaceFragment(new LoginFragment());
		else
			replaceFragment(new LoginHistoryFragment());
	}

}
