/*
 * Main screen after login. init starts Tracker.getUnits with this activity as listener, seeds
 * default notification settings and, when opened for a notification event, asks for Touch ID.
 * successResponse stores each returned tracker in App's tracker map and loads its icon with
 * Picasso; every loaded or failed icon bumps loadedIconCount, and when it reaches the tracker
 * count onIconsLoaded places the first fragment, shows the action bar, connects the socket and
 * subscribes to IOClient. ioUpdate then applies socket messages to stored trackers and notifies
 * App's update listeners. onPause stores the leaving time, which onResume compares with the Touch
 * ID timeout.
 */
package com.dalvanix.gps;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.dalvanix.beans.Notification;
import com.dalvanix.beans.NotificationType;
import com.dalvanix.beans.NotificationUnits;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.TouchId;
import com.dalvanix.beans.Tracker;
import com.dalvanix.beans.User;
import com.dalvanix.beans.WebSocketsMessage;
import com.dalvanix.gps.DashboardWidget.DashboardWidgetProvider;
import com.dalvanix.gps.fragments.DashboardFragment;
import com.dalvanix.gps.fragments.TrackMapFragment;
import com.dalvanix.gps.fragments.TrackingFragment;
import com.dalvanix.services.RequestListener;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.services.response.ResponsePacket;
import com.dalvanix.services.response.TrackersListResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.socketio.IOClient;
import com.dalvanix.socketio.IOListener;
import com.dalvanix.socketio.IOUpdates;
import com.dalvanix.utils.ActivityUtils;
import com.dalvanix.utils.DateUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.PermissionChecks;
import com.dalvanix.utils.TouchIdAuthenticator;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;
import app.net.request.queue.RequestQueueHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MainContainerActivity extends BaseActivity implements IOListener {
	/**
	 * True once onIconsLoaded has set up the first screen; onPause clears it and setScreenVisible
	 * lets other code change it.
	 */
	private boolean visible = false;

	/**
	 * Built lazily by getMapFragment and dropped there when pendingExit is set.
	 */
	private TrackMapFragment mapFragment = null;
	private DashboardFragment dashboardFragment = null;

	/**
	 * Picasso keeps only weak references to Target objects, so the targets are held here until
	 * their loads end; onDestroy cancels and clears them.
	 */
	private Target[] iconTargets;
	/**
	 * Counts icon callbacks of both outcomes and is compared with the tracker count in
	 * onIconsLoaded.
	 */
	private int loadedIconCount = 0;

	/**
	 * False until the first onResume, which follows onCreate, so that first resume skips the Touch
	 * ID check.
	 */
	private boolean resumeChecked = false;

	public MainContainerActivity() {
		super(R.string.app_name_short);
	}

	/**
	 * Runs only on API 23+; the first call only sets resumeChecked, later ones compare the time
	 * since onPause with the chosen timeout.
	 */
	private void checkTouchIdLock() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (resumeChecked) {
					Date lastExit = null;
					SavePrefs<Date> dateSP = new SavePrefs<>(MainContainerActivity.this, Date.class);
					lastExit = dateSP.load();
					Date now = new Date();
					SavePrefs<TouchId> tmSP = new SavePrefs<>(MainContainerActivity.this, TouchId.class);
					TouchId touchId = tmSP.load();

					// touchIdValue selects the timeout: 0 prompts on every resume, 1 to 3 pick 60,
					// 300 or 600 seconds. For example value 2 with 400 s since onPause gives 400
					// >= 300, so the prompt shows; at 200 s it does not.
					long[] timeoutSeconds = new long[] { 60, 300, 600 };
					long diffSeconds = DateUtils.hmsSecondsBetween(lastExit, now);

					if (touchId.getTouchIdValue() == 0 || diffSeconds >= timeoutSeconds[touchId.getTouchIdValue() - 1]) {

						TouchIdAuthenticator authenticator = new TouchIdAuthenticator(MainContainerActivity.this);
						authenticator.setCallback(new TouchIdAuthenticator.AuthCallback() {
							@Override
							public void onResult(boolean isAuthed) {
								// Only a failed check acts: the callback is dropped so it cannot
								// fire again, then login opens; success leaves the screen as it
								// is.
								if (!isAuthed) {
									authenticator.setCallback(null);
									goToLogin();
								}
							}
						});
						authenticator.startTouchIdAuth();
					}
				} else {
					resumeChecked = true;
				}
			} catch (Exception e) {
				// Any exception while loading or comparing the stored values is logged and no
				// prompt is shown.
				Logger.logException(e);
			}
		}
	}

	/**
	 * CLEAR_TOP and NEW_TASK with finish leave LoginActivity as the screen, and the NavigateLogin
	 * extra is passed to it.
	 */
	protected void goToLogin() {
		Intent loginIntent = new Intent(MainContainerActivity.this, LoginActivity.class);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		loginIntent.putExtra("NavigateLogin", true);
		startActivity(loginIntent);
		finish();
	}

	/**
	 * A missing stored Settings is replaced by a default one and saved, so App always receives a
	 * non-null Settings.
	 */
	private void loadSettings() {
		SavePrefs<Settings> setSP = new SavePrefs<>(MainContainerActivity.this, Settings.class);
		Settings settings = setSP.load();
		if (settings == null) {
			settings = new Settings();
			setSP.save(settings);
		}
		App.setSettings(settings);
	}

	private void saveLastActiveDate() {
		// Saved only on API 23+, the same level at which checkTouchIdLock reads it back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Date now = DateUtils.parseDateTime(DateUtils.nowString());
				new SavePrefs<Date>(MainContainerActivity.this, Date.class).save(now);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * super is not called, so no view or fragment state goes into outState and a recreated
	 * activity rebuilds its screen through init.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public String getType() {
		return "updates";
	}

	/**
	 * After the shared failure handling the action bar, hidden in init, is shown.
	 */
	@Override
	public void failResponse(String requestUrl, @SuppressWarnings("rawtypes") Class responseClass, RequestListener requestListener, Object object) {
		super.failResponse(requestUrl, responseClass, requestListener, object);
		getActionBar().show();
	}

	@Override
	public void successResponse(Object response, String requestUrl, @SuppressWarnings("rawtypes") Class responseClass) {
		try {
			if (response instanceof ResponsePacket) {
				try {
					// An exception from the access check is logged so the trackers handling below
					// still runs.
					responseHandler.checkAccessDenied((ResponsePacket) response);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

			// Only the trackers list starts icon loading. Each tracker goes into the IMEI map
			// before its icon is requested. An empty list has no icons to wait for.
			if (response instanceof TrackersListResponse && requestUrl.equals("userTrackers/list")) {
				final Tracker[] trackers = ((TrackersListResponse) response).getData();

				if (trackers.length > 0) {
					// One target per tracker, indexed like the array, so each callback sets the
					// icon on its own tracker.
					iconTargets = new Target[trackers.length];
					for (int i = 0; i < trackers.length; i++) {
						App.getTrackerMap().put(trackers[i].getImei(), trackers[i]);
						try {
							final int index = i;
							iconTargets[i] = new Target() {
								@Override
								public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
									try {
										loadSettings();
										trackers[index].setDownloadedIcon(bitmap);
										// Success and failure both count, so a failed icon cannot
										// hold the screen back; three trackers with one failure
										// still reach 3.
										loadedIconCount++;
										onIconsLoaded(trackers.length);
									} catch (Exception e) {
										Logger.logException(e);
									}
								}
								@Override
								public void onPrepareLoad(Drawable placeHolderDrawable) {
								}
								@Override
								public void onBitmapFailed(Drawable errorDrawable) {
									Logger.logDebug("onBitmapFailed");
									loadedIconCount++;
									onIconsLoaded(trackers.length);
								}
							};
							// The icon URL is App.imageUrl followed by the tracker's icon path.
							Picasso.with(MainContainerActivity.this).load(App.imageUrl + trackers[i].getIcon()).into(iconTargets[i]);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
				} else {
					onIconsLoaded(0);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public DashboardFragment getDashboardFragment() {
		if (dashboardFragment == null) {
			dashboardFragment = new DashboardFragment();
		}

		return dashboardFragment;
	}

	/**
	 * A set pendingExit forces one fresh map fragment and is reset, so the next call reuses it.
	 */
	public TrackMapFragment getMapFragment() {
		if (pendingExit) {
			pendingExit = false;
			mapFragment = null;
		}

		if (mapFragment == null) {
			mapFragment = new TrackMapFragment();
		}
		return mapFragment;
	}

	// Shows the first screen once every tracker icon has loaded or failed
	private void onIconsLoaded(int icons) {
		try {
			// With icons 0, sent for an empty list, the check passes at once.
			if(loadedIconCount >= icons) {
				mapFragment = getMapFragment();
				dashboardFragment = getDashboardFragment();

				FragmentManager fragmentManager = getSupportFragmentManager();

				// Set once any fragment has been placed, the dashboard included, so the map is
				// only the fallback.
				boolean shouldShowTrack = false;
				String unitImei = null;
				// Order of choice: an imei extra naming a known tracker opens TrackingFragment;
				// otherwise the dashboard when charts are permitted and there is no DRAW_EVENT
				// extra; otherwise the map tagged "map".
				if (getIntent() != null && getIntent().getExtras() != null
						&& getIntent().getExtras().containsKey("imei")) {

					unitImei = getIntent().getExtras().getString("imei");
					if (App.getTrackerMap().get(unitImei) != null) {
						// commitAllowingStateLoss avoids the IllegalStateException a plain commit
						// throws after state is saved, as this can run from an image callback at
						// any time.
						fragmentManager.beginTransaction().replace(R.id.frame_container, new TrackingFragment(unitImei)).commitAllowingStateLoss();
						shouldShowTrack = true;
					} else {
						// An unknown IMEI only shows a toast and falls through to the dashboard or
						// map.
						Toast.makeText(MainContainerActivity.this,
								getString(R.string.share_unit_not_exist), Toast.LENGTH_SHORT)
								.show();
					}
				}

				if (shouldShowTrack == false && PermissionChecks.canViewDashboardCharts(MainContainerActivity.this)) {
					if (getIntent().hasExtra("DRAW_EVENT") == false) {
						fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardFragment).commitAllowingStateLoss();
						shouldShowTrack = true;
					}
				}

				if (shouldShowTrack == false) {
					fragmentManager.beginTransaction().replace(R.id.frame_container, mapFragment, "map").commitAllowingStateLoss();
				}

				// Explicit broadcast so the dashboard widget provider refreshes with the newly
				// loaded trackers.
				sendBroadcast(new Intent(DashboardWidgetProvider.refreshAction).setClass(MainContainerActivity.this, DashboardWidgetProvider.class));
				getActionBar().show();
				visible = true;
				dashboardFragment.refreshStats();
				App.applyTrackerVisibility(MainContainerActivity.this);
				mapFragment.reloadMap();
				// The socket is connected before subscribing, and updates reach ioUpdate only from
				// here on.
				connectSocket();
				IOClient.getInstance().subscribe(this);
				// Hides the inline loading panel used for the trackers list and dismisses any
				// progress dialog.
				responseHandler.updateLayoutState(false, TrackersListResponse.class);
			}
		} catch(Exception e) {
			Logger.logException(e);
		}
	}

	public void setScreenVisible(boolean isVisible){
		this.visible = isVisible;
	}

	public boolean isScreenVisible() {
		return this.visible;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_container);

		init();
	}

	private void init() {
		RequestQueueHelper.init(this);
		ActivityUtils.setup(this);

		// Without DRAW_EVENT pending notifications are cleared; with it they are left and on API
		// 23+ Touch ID is asked at once, since onResume skips its first check.
		if (getIntent().hasExtra("DRAW_EVENT") == false) {
			clearNotifications();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final TouchIdAuthenticator authenticator = new TouchIdAuthenticator(MainContainerActivity.this);
				authenticator.setCallback(new TouchIdAuthenticator.AuthCallback() {
					@Override
					public void onResult(boolean isAuthed) {
						if (!isAuthed) {
							authenticator.setCallback(null);
							goToLogin();
						}
					}
				});
				authenticator.startTouchIdAuth();
			}
		}

		Tracker.getUnits(this, this, responseHandler);

		// The bar stays hidden until onIconsLoaded or failResponse shows it.
		getActionBar().hide();

		final User user = App.getUser(MainContainerActivity.this);

		try {
			Fabric.with(this, new Crashlytics());
			if(user != null) {
				// The username is set as the user identifier and the numeric id as the user name.
				Crashlytics.setUserIdentifier(user.getUsername());
				Crashlytics.setUserName("" + user.getId());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		final NotificationType nt = App.getNotificationType(this);
		final ArrayList<Notification> notifications = nt.getNotifications();
		// Defaults are added only when none of zone_in, zone_out or overspeed is present; any one
		// match skips all three, so a list holding only overspeed stays as it is. A null or empty
		// list gets exactly the three, enabled.
		if(notifications != null && notifications.size() > 0) {
			boolean shouldAdd = true;
			for (int i = 0; i < notifications.size(); i++) {
				if (notifications.get(i).getName().equals("zone_in") || notifications.get(i).getName().equals("zone_out") || notifications.get(i).getName().equals("overspeed")) {
					shouldAdd = false;
					break;
				}
			}
			if(shouldAdd) {
				notifications.add(new Notification("zone_in", true));
				notifications.add(new Notification("zone_out", true));
				notifications.add(new Notification("overspeed", true));
				nt.setNotifications(notifications);
				App.saveNotificationType(this, nt);
			}
		} else {
			final ArrayList<Notification> newNotifications = new ArrayList<Notification>();
			newNotifications.add(new Notification("zone_in", true));
			newNotifications.add(new Notification("zone_out", true));
			newNotifications.add(new Notification("overspeed", true));

			nt.setNotifications(newNotifications);
			App.saveNotificationType(this, nt);
		}
	}

	/**
	 * Ids are cancelled from 0 upward, one per stored unit, plus 1234. For example, 3 units cancel
	 * 0, 1, 2 and 1234. The stored units are cleared afterwards.
	 */
	private void clearNotifications() {
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final NotificationUnits notificationUnits = App.getNotificationUnits(this);
		final Set<String> imeis = notificationUnits.getUnits().keySet();

		int index = 0;
		// Only the number of IMEIs is used; ids follow iteration order, not the IMEI values.
		for (String imei : imeis) {
			nManager.cancel(index);
			++index;
		}
		nManager.cancel(1234);
		SavePrefs<NotificationUnits> nuSP = new SavePrefs<NotificationUnits>(MainContainerActivity.this, NotificationUnits.class);
		nuSP.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Compares the time saved in onPause with the Touch ID timeout.
		checkTouchIdLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the visible flag and saves the leaving time that the lock timeout in onResume is
		// measured from.
		visible = false;
		saveLastActiveDate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the subscription in onIconsLoaded: a screen left subscribed would take each
		// update a second time and clear its moved flags before the new screen reads them.
		IOClient.getInstance().unSubscribe(this);

		try {
			// Every icon request is cancelled, finished or still pending; iconTargets stays unset
			// until the trackers list arrives.
			for(int i = 0 ; iconTargets != null && i < iconTargets.length ; i++) {
				Picasso.with(MainContainerActivity.this).cancelRequest(iconTargets[i]);
				iconTargets[i] = null;
			}
		} catch(Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void ioUpdate(String type, Object map) {
		@SuppressWarnings("unchecked")
		Map<String, WebSocketsMessage> data = (Map<String, WebSocketsMessage>) map;
		Set<String> imeisMap = data.keySet();
		Iterator<String> i = imeisMap.iterator();
		while(i.hasNext()) {
			String imei = i.next();
			WebSocketsMessage message = data.get(imei);
			Tracker t = App.getTrackerMap().get(imei);
			if(t != null) {
				// The previous coordinates are captured before updateFromSocket so the move can be
				// detected.
				final double lastLong = t.getLastUpdate().getOnLocation().getLng();
				final double lastLat	= t.getLastUpdate().getOnLocation().getLat();
				t.updateFromSocket(message);

				// Exact double comparison: any change in either coordinate sets both moved flags
				// true, identical ones clear both. For example latitude 41.0 to 41.0001 sets them.
				if((t.getLastUpdate().getOnLocation().getLng() == lastLong && t.getLastUpdate().getOnLocation().getLat() == lastLat)){
					t.getLastUpdate().getOnLocation().setUnitUpdatedLocation(false);
					t.getLastUpdate().getOnLocation().setTrackerUpdatedLocation(false);
				}else {
					t.getLastUpdate().getOnLocation().setUnitUpdatedLocation(true);
					t.getLastUpdate().getOnLocation().setTrackerUpdatedLocation(true);

				}

				// Listeners are told about every known tracker in the message, moved or not.
				for (IOUpdates listener : App.getUpdateListeners()) {
					listener.ioUpdateTracker(imei);
				}
			}
		}
	}
}
