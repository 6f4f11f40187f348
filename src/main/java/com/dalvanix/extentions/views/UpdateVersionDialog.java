/*
 * Shows a full-width, non-cancelable dialog that asks the user to update the app by comparing the
 * installed version name with the minimum and store versions from AppSetting. show picks the
 * message and the label of the second button before displaying. The update button opens the store
 * page and finishes the hosting Activity, while the other button only dismisses the dialog.
 * Subclasses receive onUpdateStarted or onLaterDismissed after the dialog is dismissed.
 */
package com.dalvanix.extentions.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvanix.beans.AppSetting;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.Logger;

public abstract class UpdateVersionDialog extends Dialog implements View.OnClickListener {

	/**
	 * Context
	 */
	private Context context;


	/**
	 * The view used to show the message in dialog
	 */
	private TextView messageView;

	private boolean laterPressed = false;


	private AppSetting setting;
	// Button
	private Button updateButton;
	private Button laterButton;

	private boolean forceUpdate = false;
	/**
	 * Constructor
	 *
	 * @param context
	 */

	public UpdateVersionDialog(Context context, AppSetting setting) {
		// The layout must contain tvMessage, btnLater and btnUpdate, and this dialog handles
		// clicks on both buttons itself.
		super(context);
		this.context = context;
		this.setting = setting;

		//set content view the set its custom content view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_version);

		messageView = (TextView) findViewById(R.id.tvMessage);

		laterButton = (Button) findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);

		updateButton = (Button) findViewById(R.id.btnUpdate);
		updateButton.setOnClickListener(this);

		// Widens the window to the full width and removes the dim behind it.
		WindowManager.LayoutParams windowParam = getWindow().getAttributes();
		windowParam.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(windowParam);
		getWindow().setDimAmount(0.0f);

		// Back presses and outside taps can't close the dialog, so the two buttons are the only
		// way out.
		setCancelable(false);
	}

	public boolean isLaterPressed() {
		return laterPressed;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * Compare tow version numbers
	 *
	 * @param version1
	 * @param version2
	 * @return -1 if the first value is small, 1 if the second value is small or 0
	 * if the two value equal
	 */
	public int compareVersions(String version1, String version2) {
		// Each part must parse as an int, or NumberFormatException is thrown. "1.2" against "1.10"
		// gives -1 because 2 < 10, and "1.2" against "1.2.0" gives -1 because the shared parts
		// match and the first has fewer parts.
		String[] vals1 = version1.split("\\.");
		String[] vals2 = version2.split("\\.");

		int length = Math.min(vals1.length, vals2.length);

		// compare the ordinals both version strings have as numbers
		for (int i = 0; i < length; i++) {
			int value1 = Integer.valueOf(vals1[i]);
			int value2 = Integer.valueOf(vals2[i]);
			if (value1 < value2) {
				return -1;
			}
			if (value1 > value2) {
				return 1;
			}
		}

		// the shared ordinals are equal, the shorter version has least value
		return (vals1.length == vals2.length) ? 0 : (vals1.length > vals2.length ? 1 : -1);
	}


	public boolean isUpToDate() {
		try {
			String minVersion = setting.getAndroidMinVersion();
			String maxVersion = setting.getAndroidStoreVersion();
			String currentVersion = context.getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).versionName;


			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			// The app is out of date when it is below the minimum, or when its version name
			// differs in any way from the store version. That second check is an exact text match,
			// so "1.2" and "1.2.0" differ.
			if (compareVersions(currentVersion, minVersion) == -1) {
				return false;
			} else if (!maxVersion.equals(currentVersion)) {
				return false;
			}

		} catch (Exception e) {
			// Any failure, such as an unparsable version, is logged, and the method then reports
			// up to date.
			Logger.logException(e);
		}

		return true;
	}



	/**
	 * The flag is set before the callback, so onLaterDismissed can read isLaterPressed as true.
	 */
	private void onLaterPressed() {
		laterPressed = true;
		dismiss();
		onLaterDismissed();
	}

	/**
	 * Dismisses, opens the store listing for this package, then finishes the hosting Activity and
	 * calls onUpdateStarted. The context must be an Activity for the finish call.
	 */
	private void openStore() {
		// Open Market Activity.
		dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No store app on the device: the app still closes as after opening the store.
			Logger.logException(e);
		}

		((Activity) context).finish();
		onUpdateStarted();
	}

	public abstract void onUpdateStarted();


	public abstract void onLaterDismissed();

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnUpdate:
				openStore();
				break;

			case R.id.btnLater:
				onLaterPressed();
				break;

		}
	}

	@Override
	public void show() {
		try {
			String minVersion = setting.getAndroidMinVersion();
			String maxVersion = setting.getAndroidStoreVersion();
			String currentVersion = context.getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0).versionName;

			// Below the minimum the update is forced: the second button becomes Close and
			// isForceUpdate turns true. Otherwise a version that differs from the store version
			// gets the optional message and the Later label, and a matching version keeps the
			// layout's own text.
			if (compareVersions(currentVersion, minVersion) == -1) {
				messageView.setText(getContext().getString(R.string.update_dialog_msg2));
				forceUpdate = true;
				laterButton.setText(R.string.update_dialog_close);
			} else if (!maxVersion.equals(currentVersion)) {
				messageView.setText(getContext().getString(R.string.update_dialog_msg1));
				laterButton.setText(R.string.update_dialog_later_button_title);
			}

		} catch (Exception e) {
			// Errors are logged and the dialog still shows, with whatever text was set before the
			// failure.
			Logger.logException(e);
		}

		super.show();
	}

}
