/*
 * onCreate points App at the server URLs for the stored user and requests site/appSettingsGps; a
 * success reply goes through the update dialog, any other outcome straight to
 * loadSettingsAndLogin. That method restores the language and settings, sends users/login with the
 * stored API key, behind Touch ID on API 23+, and starts the 3000 ms timer. canProceed and
 * delayElapsed let the later of the login reply and the timer call openNextScreen, which picks
 * help, main or login and passes on an IMEI taken from the launch URI.
 */
package com.dalvanix.gps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dalvanix.beans.AppSetting;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.User;
import com.dalvanix.extentions.views.UpdateVersionDialog;
import com.dalvanix.gps.frgs.helpComponent.HelpActivity;
import com.dalvanix.services.RequestConnection;
import com.dalvanix.services.RequestListener;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.request.LoginByApiKeyRequest;
import com.dalvanix.services.response.AppSettingsResponse;
import com.dalvanix.services.response.UserResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.IntentUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TouchIdAuthenticator;
import com.dalvanix.utils.TypefaceUtils;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;
import app.net.request.queue.ImageCacheManager;
import app.net.request.queue.RequestQueueHelper;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Launch screen: loads the app settings, logs in with the stored API key and
 * then opens the next screen.
 **/
public class SplashActivity extends Activity implements RequestListener {
	// Set the duration of the splash screen
	protected int splashDelayMs = 3000;
	/**
	 * The next screen opens only after both a response (canProceed) and the delay (delayElapsed).
	 * Whichever happens last opens it. backPressed stops both paths after leaving.
	 */
	private boolean backPressed = false, canProceed = false, delayElapsed = false;

	/**
	 * Loaded in loadSettingsAndLogin before loginWithStoredKey, whose callback reads it.
	 */
	private Settings settings;
	private UpdateVersionDialog appSettingsDialog;
	private AppSetting appSetting;

	/**
	 * An up-to-date app logs in at once; otherwise the splash waits on the dialog, where a forced
	 * update finishes, "later" continues, and any other dismissal leaves the splash waiting.
	 */
	private void showAppSettingsDialog() {
		try {
			appSettingsDialog = new UpdateVersionDialog(this, appSetting) {
				@Override
				public void onLaterDismissed() {
					if (isForceUpdate()) {
						SplashActivity.this.finish();
					}else if(isLaterPressed()){
						loadSettingsAndLogin();
					}
				}

				@Override
				public void onUpdateStarted() {
				}
			};
			if(appSettingsDialog.isUpToDate()) {
				loadSettingsAndLogin();
			}else {
				appSettingsDialog.show();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void initImageCache() {
		ImageCacheManager.getInstance().init(this, getPackageCodePath(), App.maxCacheSize, App.imageFormat, App.imageQuality,
				ImageCacheManager.CacheType.MEMORY);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.act_splash);

		findViewById(R.id.logo_iv).setVisibility(View.GONE);

		RequestQueueHelper.init(this);

		initImageCache();

		TypefaceUtils.applyTypefaceToActivity(this);

		PulsatorLayout pulsator = (PulsatorLayout) findViewById(R.id.pulsator);
		pulsator.start();

		final User user = App.getUser(SplashActivity.this);
		final String username = user == null ? null : user.getUsername();
		App.updateServerUrls(this, username, (user == null ? 0 : -1));

		// Everything else waits on this reply: successResponse or failResponse moves on to
		// loadSettingsAndLogin.
		RequestConnection.makeRequest("site/appSettingsGps", AppSettingsResponse.class, this, new ApiKeyRequest(this));
	}

	private void loadSettingsAndLogin() {
		LanguageUtils.restoreLanguage(SplashActivity.this);
		SavePrefs<Settings> setSP = new SavePrefs<>(SplashActivity.this, Settings.class);
		settings = setSP.load();

		if(settings == null) {
			settings = new Settings();
			setSP.save(settings);
		}
		App.setSettings(settings);

		// On API 23+ with a stored user the login waits for Touch ID; below that, or with no user,
		// the request and timer start at once.
		boolean shouldValidatekey = App.getUser(this) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		final User user = App.getUser(this);

		if(shouldValidatekey) {
			loginWithStoredKey();
		} else {
			if(user != null) {
				LoginByApiKeyRequest request = new LoginByApiKeyRequest();
				request.setApiKey(App.getUser(SplashActivity.this).getApiKey());
				// The device is sent only while notifications are enabled in settings.
				if(settings.isShowNotifications()) {
					request.setDevice(App.loadUserDevice(SplashActivity.this));
				}
				RequestConnection.makeRequest("users/login", UserResponse.class, SplashActivity.this, request);
			} else {
				// With no user there is no reply to wait for, so only the timer gates.
				canProceed = true;	
			}
			
			// Opens the next screen only if a reply already set canProceed; otherwise delayElapsed
			// lets the reply open it. A reply at 1 s opens at 3 s; a reply at 5 s opens at 5 s.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!backPressed && canProceed){
						openNextScreen();
					}
					delayElapsed = true;
				}
			}, splashDelayMs);
		}
	}

	/**
	 * A failed request still proceeds. openNextScreen then chooses the screen from the stored
	 * user. Without the app settings the version gate is passed by.
	 */
	@Override
	public void failResponse(String requestUrl, @SuppressWarnings("rawtypes") Class responseObject,
			RequestListener listener, Object data) {
		// A failed settings request still logs in, and returns before canProceed because the login
		// has not been sent yet.
		if (responseObject == AppSettingsResponse.class) {
			loadSettingsAndLogin();
			return;
		}
		canProceed = true;
		if(delayElapsed && !backPressed){
			openNextScreen();
		}
	}

	/**
	 * Only a successful check sends the login and starts the timer; a failed one goes to
	 * LoginActivity and the splash never proceeds.
	 */
	public void loginWithStoredKey() {
		final TouchIdAuthenticator authenticator = new TouchIdAuthenticator(SplashActivity.this);
		authenticator.setCallback(new TouchIdAuthenticator.AuthCallback() {
			@Override
			public void onResult(boolean isAuthed) {
				if(isAuthed) {
					if(App.getUser(SplashActivity.this) != null) {
						LoginByApiKeyRequest request = new LoginByApiKeyRequest();
						request.setApiKey(App.getUser(SplashActivity.this).getApiKey());
						if(settings.isShowNotifications()) {
							request.setDevice(App.loadUserDevice(SplashActivity.this));
						}
						RequestConnection.makeRequest("users/login", UserResponse.class, SplashActivity.this, request);
					} else {
						canProceed = true;	
					}
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!backPressed && canProceed){
								openNextScreen();
							}
							delayElapsed = true;
						}
					}, splashDelayMs);
				} else {
					goToLogin();
				}
				// Cleared after either result so the callback cannot run twice.
				authenticator.setCallback(null);
			}
		});
		authenticator.startTouchIdAuth();
	}

	void goToLogin() {
		Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.putExtra("NavigateLogin", true);
		startActivity(loginIntent);
		finish();
	}
	/**
	 * Tutorial first, marked complete so it shows once; then the main screen for a stored
	 * SMS-verified user; else login.
	 */
	void openNextScreen(){
		Class nextScreen = LoginActivity.class;
		User user = App.getUser(this);
		if(App.shouldShowTutorial(this)) {
			App.completeTutorial(this);
			nextScreen = HelpActivity.class;

		}else if(user != null && user.isSmsVerified()) {
			nextScreen = MainContainerActivity.class;
		}
		
		Intent intent = new Intent(SplashActivity.this, nextScreen);
		String imeiToOpen = null;
		Uri intentData = getIntent().getData();
		// The first path segment of the launch URI is converted by AppUtils.hexToDecimal and sent
		// as the imei extra, which MainContainerActivity uses to open that tracker.
		if(intentData != null && intentData.getPathSegments().size() >= 1) {		
			imeiToOpen = AppUtils.hexToDecimal(intentData.getPathSegments().get(0));
			intent.putExtra("imei", imeiToOpen);
		}
			
		// Only HelpActivity receives the splash flag.
		if(nextScreen.equals(HelpActivity.class))
		intent.putExtra("splash",true);
		startActivity(intent);
		finish();
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Setting the flag keeps a pending timer or reply from opening another screen.
		backPressed = true;
		finish();
	}

	/**
	 * Opens the powered-by link.
	 */
	public void poweredByButtonAction(View view) {
		IntentUtils.openUrl(this, this.getString(R.string.powered_by_url));
	}

	@Override
	public void successResponse(Object response, String requestUrl, @SuppressWarnings("rawtypes") Class responseObject) {
		try {
			if (response instanceof UserResponse) {
				UserResponse userResponse = (UserResponse) response;
				// Only a success message saves the user, marked SMS-verified, so openNextScreen
				// then picks the main screen.
				if (userResponse.getMessage().equals("success")) {
					User user = userResponse.getData();
					user.setSmsVerified(true);
					App.saveUser(SplashActivity.this, user);
				}
			}else if(response instanceof AppSettingsResponse) {
				AppSettingsResponse settingsResponse = (AppSettingsResponse) response;
				if (settingsResponse.getMessage().equals("success")) {
					appSetting = settingsResponse.getData();
					showAppSettingsDialog();
				} else {
					// A non-success settings message skips the update dialog and still logs in.
					loadSettingsAndLogin();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		// The app settings reply leads on to the login, whose reply lets the splash proceed. Any
		// other response, even one that fails to parse, lets it proceed.
		if (response instanceof AppSettingsResponse) {
			return;
		}
		canProceed = true;	
		if(delayElapsed && !backPressed){
			openNextScreen();
		}
	}
}
