/*
 * Shows one tracker, found by IMEI in App's tracker map, on a Google map with a sliding details
 * panel, info and history tabs, and timers. A 5000 ms timer asks for addresses of newly flagged
 * locations and refreshes the panel. ioUpdateTracker sends live updates to refreshTracker, which
 * either recenters the marker or, in route mode, restarts a 60000 ms route request. History
 * playback moves a separate marker through Object[][] rows via PlaybackTask, PlaybackStep and
 * animatePlaybackStep. The panel slides between top, center and bottom using positions captured
 * after the first layout.
 */
package com.dalvanix.gps.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.beans.TrackerLocation;
import com.dalvanix.extentions.views.TrackerItemBinder;
import com.dalvanix.extentions.views.TrackerItemBinder.TrackerViewHolder;
import com.dalvanix.gps.App;
import com.dalvanix.services.request.FollowRouteRequest;
import com.dalvanix.services.response.AddressResponse;
import com.dalvanix.services.response.FollowRouteResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.PermissionChecks;
import com.dalvanix.utils.TrackingMapDrawer;
import com.dalvanix.utils.map.MarkerFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TrackingFragment extends BaseMapFragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Index of the next playback row; startPlayback builds the marker only while this is 0, so a
	 * stopped playback resumes from here instead of restarting.
	 */
	public int playbackIndex = 0;
	/**
	 * Fixed-rate timer from startPlayback; cancelled by stopPlayback, the info tab, a tap in
	 * playback mode, onDestroyView, and by the delayed runnable once the last row is reached.
	 */
	public Timer playbackTimer;
	public Runnable playbackRunnable;
	public Handler playbackHandler;
	private MarkerOptions trackerMapMarker;
	private TrackingInfoFragment infoFragment;
	private Marker trackerMarker;
	private Marker playbackMarker;
	private TrackingHistoryFragment historyFragment;
	private View rootView;
	private Tracker tracker;
	private Button historyButton, infoButton;
	/**
	 * True in route mode; set by toggleRouteMode and read by refreshTracker to choose between
	 * restarting the route refresh and recentering the marker.
	 */
	private boolean following = false;
	/**
	 * Key into App.getTrackerMap(); tracker is re-read under this key on each refresh instead of
	 * being kept from construction.
	 */
	private String trackerImei;
	private GestureDetector gestureDetector;
	private LinearLayout mapView;
	private RelativeLayout trackerView;
	private FrameLayout container;
	private LinearLayout trackerButtons;
	private TrackerViewHolder trackerHolder;
	private TrackerItemBinder trackerDetailsView;
	// -1 = panel slid to top, 0 = centered, 1 = slid to bottom
	public int slidePosition = 0;
	/**
	 * Set by a snap in ACTION_MOVE so ACTION_UP does not snap back to the old layout; cleared on
	 * ACTION_UP and by a single tap.
	 */
	private boolean slideMoved = false;
	/**
	 * Set after a snap so later ACTION_MOVE events in the same gesture neither snap again nor
	 * drag; cleared on ACTION_UP.
	 */
	private boolean slideLocked = false;
	/**
	 * Pixels the tracker panel must pass its reference position by before onTouch snaps it to
	 * another slide position.
	 */
	private int slideThreshold = 100;
	private TrackingMapDrawer routeDrawer;
	/**
	 * Playback row layout as read here: index 1 lat, 2 lng, 4 angle, 5 speed. Each is parsed
	 * through toString and Double.parseDouble.
	 */
	private Object[] currentRow = null;
	/**
	 * Bottom edge of container, measured in the global layout listener; stays 0 until that first
	 * layout.
	 */
	private int screenHeight = 0;
	/**
	 * True in live mode; when false, onTouch treats a tap as the end of playback and the address
	 * response skips the info fragment.
	 */
	private boolean trackingEnabled = true;
	private Settings settings;
	/**
	 * Distance between each view's Y and the raw touch Y at ACTION_DOWN, so every view keeps its
	 * spacing while dragged.
	 */
	private float touchOffsetMain, touchOffsetMapView, touchOffsetTrackerButtons, touchOffsetContainer;
	private Timer addressTimer, routeRefreshTimer;


	public TrackingFragment() {
	}

	/**
	 * The tracker is looked up at construction time; if the IMEI is not in the map, tracker stays
	 * null until a later re-read under trackerImei.
	 */
	public TrackingFragment(String imei) {
		super(R.layout.frg_tracking, R.string.tracking_details_title, R.drawable.back, -1, -1);
		trackerImei = imei;
		tracker = App.getTrackerMap().get(imei);
		setUnitsWarningEnabled(false);
	}

	/**
	 * Positions and heights from the first layout; resetSlidePositions uses them to restore the
	 * centered state.
	 */
	private float mapViewY, trackerViewY, trackerButtonsY, containerY;
	private int mapViewHeight, containerHeight;

	private void centerMapOnTracker() {
       // Slides the existing marker to the last location; the camera follows 100 ms later only
       // when route mode is off, keeping the current zoom truncated to an int (15.7 becomes 15).
       final LatLng location = new LatLng(tracker.getLastUpdate().getOnLocation().getLat(),tracker.getLastUpdate().getOnLocation().getLng());

       MarkerFactory.animateMarker(trackerMarker,location);
		if (!following) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					moveCameraTo(location, (int) googleMap.getCameraPosition().zoom);
				}
			}, 100);
		}
	}

	private void resetSlidePositions() {
		// Heights go back to the measured ones first, since showBottomPanel and showTopPanel
		// resize mapView and container.
		mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mapViewHeight));
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containerHeight));

		// Zero-length animations put each view straight back at its captured Y.
		mapView.animate().y(mapViewY).setDuration(0).start();
		trackerView.animate().y(trackerViewY).setDuration(0).start();
		trackerButtons.animate().y(trackerButtonsY).setDuration(0).start();
		container.animate().y(containerY).setDuration(0).start();
	}

	private void startRouteRefresh() {
	// A new Timer on each call; refreshTracker, its only caller, cancels the previous one first,
	// otherwise both would keep requesting routes.
	routeRefreshTimer = new Timer();
		// First run at once, then every 60000 ms.
		routeRefreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override public void run() {
				try {
					// The TimerTask runs on the timer thread, so requestRoute, which touches views
					// and sends a request, is posted to the UI thread; a failure is logged and
					// later ticks still run.
					TrackingFragment.this.getContainer().runOnUiThread(new Runnable() {
						@Override public void run() {
							requestRoute();
						}
					});
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}, 0, 60000);
	}

	// Moves the playback marker to the current row and schedules the advance to the next one
	final void animatePlaybackStep(final Object[][] steps) {
		// markerSpeed indexes stepDelays below, so it must be 0 to 5; the same setting picks the
		// timer period in startPlayback.
		int markerSpeed = settings.getMarkerSpeed();
		// Shows steps[playbackIndex] without advancing; the advance happens in playbackRunnable
		// after the delay.
		currentRow = steps[playbackIndex];
		double lat = Double.parseDouble(currentRow[1].toString());
		double lng = Double.parseDouble(currentRow[2].toString());
		float angle = (float) Double.parseDouble(currentRow[4].toString());

		playbackMarker.setRotation(angle);
		MarkerFactory.animateMarker(playbackMarker, new LatLng(lat, lng));
		// The camera follows each step at the current zoom truncated to an int.
		moveCameraTo(new LatLng(lat, lng), (int) googleMap.getCameraPosition().zoom);

		// A new Handler and runnable are made each step; the fields hold only the latest pair.
		playbackHandler = new Handler();
		playbackRunnable = new Runnable() {
			@Override
			public void run() {
				// Pre-increment: with 3 rows, index 2 becomes 3 == length, so once the last row is
				// shown the marker is removed, the index returns to 0, the timer stops and the
				// action bar shows the play icon again.
				if (++playbackIndex == steps.length) {
					if (playbackMarker != null) {
						playbackMarker.remove();
					}
					playbackIndex = 0;
					playbackTimer.cancel();
					rightRes = R.drawable.ic_play;
					presenter.configureActionBar(titleRes, iconRes, -1, R.drawable.ic_play);
				}
			}
		};
		// Each delay is shorter than the matching period in startPlayback (500 vs 1000 ms at speed
		// 0), so the index advances before the next tick. At speed 0: row 1 at 0 ms, index 2 at
		// 500 ms, row 2 at 1000 ms.
		int stepDelays[] = new int[] {
				500, 400, 300, 200, 200, 100
		};
		playbackHandler.postDelayed(playbackRunnable, stepDelays[markerSpeed]);
	}

	private void startAddressRefresh() {
		// Runs at once and then every 5000 ms on the activity's UI thread; exceptions are logged
		// and the timer keeps running.
		addressTimer = new Timer();
		addressTimer.scheduleAtFixedRate(new TimerTask() {
			@Override public void run() {
				try {
					TrackingFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override public void run() {
							ArrayList<double[]> coordinates = new ArrayList<>();
							// A location flagged as new is sent once for address lookup and its
							// flag cleared, so later ticks skip it until another update sets the
							// flag.
							if (tracker != null && tracker.getLastUpdate()
																				.getOnLocation()
																				.isUnitUpdatedLocation()) {
								coordinates.add(new double[]{
										tracker.getLastUpdate().getOnLocation().getLat(),
										tracker.getLastUpdate().getOnLocation().getLng()
								});
								tracker.getLastUpdate()
											 .getOnLocation()
											 .setUnitUpdatedLocation(false);
							}
							// The address request has this fragment as listener, so its
							// AddressResponse arrives in successResponse; with nothing new, the
							// tracker is re-read from the map and the panel refreshed.
							if (coordinates.size() > 0) {
								Tracker.getUnitAddresses(getActivity(), TrackingFragment.this,
										presenter, coordinates);
							} else {
								tracker = App.getTrackerMap().get(trackerImei);
								if (tracker != null) {
									trackerDetailsView.refresh(tracker);
								}
							}
						}
					});
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}, 0, 5000);
	}

	private void moveToCenterFromBottom() {
		// Reverses showBottomPanel: heights return to the measured ones and the views are stacked
		// again from the top of the screen.
		mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mapViewHeight));
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containerHeight));

		mapView.animate()
		                    .y(0)
		                    .setDuration(0)
		                    .start();
		// Each view's Y is taken from the view above it, so the order mapView, trackerView,
		// trackerButtons, container must stay.
		trackerView.animate()
		                      .y(mapView.getY() + mapView.getHeight())
		                      .setDuration(0)
		                      .start();
		trackerButtons.animate()
		                          .y(trackerView.getY() + trackerView.getHeight())
		                          .setDuration(0)
		                          .start();
		container.animate()
		                  .y(trackerButtons.getY() + trackerButtons.getHeight())
		                  .setDuration(0)
		                  .start();
	}

	private void showBottomPanel() {
		// mapView is resized to screenHeight minus the tracker panel's height, then the other
		// views are stacked under it in order.
		mapView.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight - trackerView.getHeight()));
		mapView.animate()
		                    .y(0)
		                    .setDuration(0)
		                    .start();
		trackerView.animate()
		                      .y(mapView.getY() + mapView.getHeight())
		                      .setDuration(0)
		                      .start();
		trackerButtons.animate()
		                          .y(trackerView.getY() + trackerView.getHeight())
		                          .setDuration(0)
		                          .start();
		container.animate()
		                  .y(trackerButtons.getY() + trackerButtons.getHeight())
		                  .setDuration(0)
		                  .start();
	}

	private void showTopPanel() {
		// Starts from the centered layout, then moves all four views up together one pixel per
		// pass until trackerView's Y is no longer above 0.
		resetSlidePositions();
		while (trackerView.getY() > 0) {
			mapView.animate()
			                    .y(mapView.getY() - 1)
			                    .setDuration(0)
			                    .start();
			trackerView.animate()
			                      .y(trackerView.getY() - 1)
			                      .setDuration(0)
			                      .start();
			container.animate()
			                  .y(container.getY() - 1)
			                  .setDuration(0)
			                  .start();
			trackerButtons.animate()
			                          .y(trackerButtons.getY() - 1)
			                          .setDuration(0)
			                          .start();
		}
		// container is then stretched from its new Y down to screenHeight.
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (screenHeight - container.getY())));
	}

	/**
	 * Only cancels the timer; playbackIndex and the marker stay, so startPlayback resumes from the
	 * same row.
	 */
	public void stopPlayback() {
		if (playbackTimer != null) {
			playbackTimer.cancel();
		}
	}

	public void startPlayback(final Object[][] steps) {
		// markerSpeed must be 0 to 5 to index periodValues; speed 0 gives a 1000 ms period, speed
		// 5 gives 300 ms.
		final int markerSpeed = settings.getMarkerSpeed();
		int periodValues[] = new int[] {
				1000, 800, 600, 500, 400, 300
		};

		// Only on a fresh start: builds the playback marker at row 0 with its speed-based arrow
		// and angle, zooms to 17 after 100 ms and moves the index to 1, since row 0 is already
		// shown.
		if (playbackIndex == 0) {
			currentRow = steps[playbackIndex];
			final double lat = Double.parseDouble(currentRow[1].toString());
			final double lng = Double.parseDouble(currentRow[2].toString());
			int speed = (int) Double.parseDouble(currentRow[5].toString());
			float startAngle = (float) Double.parseDouble(currentRow[4].toString());

			MarkerOptions markerOptions = MarkerFactory.createIconMarkerOptions(
					getActivity(), tracker.getName(), new LatLng(lat, lng),
					Tracker.getTrackerMarkerColor(tracker),
					Tracker.getTrackerArrowIcon(getActivity(), speed), startAngle,
					false,
					false);

			markerOptions.rotation(startAngle);

			playbackMarker = googleMap.addMarker(markerOptions);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					moveCameraTo(new LatLng(lat, lng), 17);

				}
			}, 100);

			playbackIndex++;
		}

		// A new timer on each call; PlaybackTask ticks at once and then every period, so
		// stopPlayback must come before a second call, or two timers drive the same index.
		playbackTimer = new Timer();
		playbackTimer.scheduleAtFixedRate(new PlaybackTask(this, steps), 0, periodValues[markerSpeed]);
	}

	public boolean requestRoute() {
		try {
			FollowRouteRequest request = new FollowRouteRequest(getActivity());
			// Without a last known location, no request is sent and false is returned, which
			// toggleRouteMode stores as following.
			LatLng myLocation = getLastKnownLatLng();

			if (myLocation == null) {

				DialogUtils.showMessage(getActivity(), getString(R.string.gps_dialog_msg));
				return false;
			}

			TrackerLocation trackerLocation = tracker.getLastUpdate().getOnLocation();

			// Two points, each "a,b": the location from getLastKnownLatLng first, then the
			// tracker's last lat,lng.
			request.setPoints(new String[]{myLocation.latitude + "," + myLocation.longitude,
					trackerLocation.getLat() + "," + trackerLocation.getLng()});

			// The response is handled in successResponse; true is returned even when this throws
			// and the exception is logged.
			sendRequest("trackers/generateRoute", FollowRouteResponse.class, this, request);
			presenter.updateLayoutState(false, FollowRouteResponse.class);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return true;
	}

	public void setTrackingEnabled(boolean isEnabled) {
		trackingEnabled = isEnabled;
	}

	/**
	 * When switched on, following stays true only if requestRoute returned true. When switched
	 * off, the route refresh stops, the tracker marker is redrawn and the camera moves to it
	 * after 100 ms.
	 */
	public boolean toggleRouteMode() {
		// Turning on sends one route request only; the repeating 60000 ms refresh starts later in
		// refreshTracker when a tracker update arrives while following.
		following = !following;
		if (following) {
			following = requestRoute();
		} else {
			if (routeRefreshTimer != null) {
				routeRefreshTimer.cancel();
			}
			googleMap.clear();

			if (googleMap != null) {
				addTrackerMarker();
			}

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (trackerMarker != null) {
						moveCameraTo(trackerMarker.getPosition(), 0);
					}
				}
			}, 100);
		}
		return following;
	}

	public void restoreCenterLayout() {
		resetSlidePositions();
	}

	public void refreshTracker() {
		if (isTrackingEnabled()) {
			Tracker updatedTracker = App.getTrackerMap().get(trackerImei);
			if (updatedTracker.getLastUpdate().getOnLocation().isTrackerUpdatedLocation()) {
				// The update flag is cleared on the tracker in the map, so the same update is
				// handled once.
				App.getTrackerMap().get(trackerImei).getLastUpdate()
				                                                .getOnLocation()
				                                                .setTrackerUpdatedLocation(false
				                                                );

				// The previous refresh stops first, so only one timer asks for the route.
				if (routeRefreshTimer != null) {
					routeRefreshTimer.cancel();
				}
				if (following) {
					startRouteRefresh();
				} else {
					centerMapOnTracker();
				}
			}
		}

		// Runs on each call, even when tracking is off or no new location arrived, so the panel
		// shows the map's latest tracker.
		tracker = App.getTrackerMap().get(trackerImei);
		trackerDetailsView.refresh(tracker);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Once googleMap exists, the tracker marker is drawn and the map centered on it.
		super.onMapReady(googleMap);
		addTrackerMarker();
		centerMapOnTracker();
	}

	@Override
	public void ioUpdateTracker(final String imei) {
		// Updates for other trackers are ignored; matching ones hop to the UI thread, since
		// refreshTracker touches the map and views.
		if (trackerImei.equals(imei)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshTracker();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.infoBttn:

				// Leaving history: playback stops and the map is cleared to just the tracker
				// marker before the info fragment replaces the container.
				if (playbackTimer != null) {
					playbackTimer.cancel();
				}

				if (googleMap != null) {
					googleMap.clear();
					addTrackerMarker();
				}

				infoButton.setBackgroundResource(R.drawable.button_selected);
				historyButton.setBackgroundResource(R.drawable.button_unselected);

				infoFragment = new TrackingInfoFragment(this, trackerImei);
				getActivity().getSupportFragmentManager()
				             .beginTransaction()
				             .replace(R.id.container, infoFragment)
				             .commit();

				break;

			case R.id.historyBttn:

				// Entering history stops the route refresh, so no more route requests go out while
				// history is shown.
				if (routeRefreshTimer != null) {
					routeRefreshTimer.cancel();
				}

				if (googleMap != null) {
					googleMap.clear();
					addTrackerMarker();
				}

				infoButton.setBackgroundResource(R.drawable.button_unselected);
				historyButton.setBackgroundResource(R.drawable.button_selected);

				historyFragment = new TrackingHistoryFragment(this, trackerImei);
				getActivity().getSupportFragmentManager()
				             .beginTransaction()
				             .replace(R.id.container, historyFragment)
				             .commit();

				break;

			case R.id.iv_arrowUp:
				// Up moves one step: center to top, bottom to center; at the top it does nothing.
				if (slidePosition == 0) {
					showTopPanel();
					slidePosition = -1;
				} else if (slidePosition == 1) {
					moveToCenterFromBottom();
					slidePosition = 0;
				}
				break;

			case R.id.iv_arrowDown:
				// Down mirrors it: center to bottom, top to center; at the bottom it does nothing.
				if (slidePosition == 0) {
					showBottomPanel();
					slidePosition = 1;
				} else if (slidePosition == -1) {
					restoreCenterLayout();
					slidePosition = 0;
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A kept rootView is detached from its old parent before a new one is inflated; if
		// inflation throws, the error is logged and the previous rootView, or null, is returned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		try {
			rootView = inflater.inflate(layoutRes, container, false);
		} catch (Exception e) {
			Logger.logException(e);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			// Stops tracker updates reaching this fragment, then removes the child tab fragments;
			// any exception is logged.
			App.getUpdateListeners().remove(this);

			if (infoFragment != null) {
				getActivity().getSupportFragmentManager()
				             .beginTransaction()
				             .remove(infoFragment)
				             .commit();
			}

			if (historyFragment != null) {
				getActivity().getSupportFragmentManager()
				             .beginTransaction()
				             .remove(historyFragment)
				             .commit();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The three timers are cancelled so no further ticks are scheduled after the view is gone.
		if (addressTimer != null) {
			addressTimer.cancel();
		}

		if (playbackTimer != null) {
			playbackTimer.cancel();
		}

		if (routeRefreshTimer != null) {
			routeRefreshTimer.cancel();
		}

		// The "imei" extra is removed here, and onResume checks for that same extra.
		if (getActivity().getIntent() != null && getActivity().getIntent()
						.getExtras() != null && getActivity().getIntent()
						.getExtras()
						.containsKey("imei")) {
			getActivity().getIntent()
			             .removeExtra("imei");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// While the activity's intent carries an "imei" extra, the container icon is set to the
		// drawer icon.
		if (getActivity().getIntent() != null && getActivity().getIntent()
						.getExtras() != null && getActivity().getIntent()
						.getExtras()
						.containsKey("imei")) {
			getContainer().setIconBackground(R.drawable.ic_drawer);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A single tap, reported through SingleTapListener, snaps the panel back to its current
		// slide position instead of dragging.
		if (gestureDetector.onTouchEvent(event)) {

			if (slidePosition == 0) {
				Logger.logDebug("MOVE = center touch");
				resetSlidePositions();
			} else if (slidePosition == -1) {
				Logger.logDebug("MOVE = top touch");
				showTopPanel();
			} else if (slidePosition == 1) {
				Logger.logDebug("MOVE = bottom touch");
				showBottomPanel();
			}

			// Live mode recenters on the tracker when following, else redraws only the tracker
			// marker; playback mode stops the timer, rewinds to row 0 and redraws, which removes
			// the playback marker.
			if (isTrackingEnabled()) {
				if (following) {
					moveCameraTo(new LatLng(tracker.getLastUpdate().getOnLocation().getLat(),
							tracker.getLastUpdate().getOnLocation().getLng()), 0);
				} else {
					if (googleMap != null) {
						googleMap.clear();
						addTrackerMarker();
					}
				}
			} else {
				if (playbackTimer != null) {
					playbackTimer.cancel();
				}
				rightRes = R.drawable.ic_play;
				presenter.configureActionBar(titleRes, iconRes, -1, -1);
				playbackIndex = 0;

				if (googleMap != null) {
					googleMap.clear();
					addTrackerMarker();
				}
			}
			return true;
		}

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// The offsets keep each view's distance to the finger, so ACTION_MOVE moves all of
				// them together.
				touchOffsetMain = v.getY() - event.getRawY();
				touchOffsetMapView = mapView.getY() - event.getRawY();
				touchOffsetContainer = container.getY() - event.getRawY();
				touchOffsetTrackerButtons = trackerButtons.getY() - event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// trackerView is the only view given this listener here, so v is the panel. With
				// trackerViewY 600 and threshold 100, from the center a Y above 700 snaps to
				// bottom and a Y at or below 500 snaps to top; between them the views follow the
				// finger.
				if (v.getY() > (trackerViewY + slideThreshold)
								&& slidePosition != -1
								&& slidePosition != 1
								&& !slideLocked) {
					showBottomPanel();
					slidePosition = 1;
					slideMoved = true;
					slideLocked = true;
					Logger.logDebug("MOVE = centerToBottom");
					return true;
				} else if (v.getY() <= (trackerViewY - slideThreshold)
								&& slidePosition != -1
								&& slidePosition != 1
								&& !slideLocked) {
					showTopPanel();
					slidePosition = -1;
					slideMoved = true;
					slideLocked = true;
					Logger.logDebug("MOVE = centerToTop");
					return true;
				} else if (v.getY() >= slideThreshold
								&& slidePosition != 0
								&& slidePosition != 1
								&& !slideLocked) {
					restoreCenterLayout();
					slidePosition = 0;
					slideMoved = true;
					slideLocked = true;
					Logger.logDebug("MOVE = topToCenter");
					return true;
				} else if (v.getY() <= (screenHeight - v.getHeight() - slideThreshold)
								&& slidePosition != 0
								&& slidePosition != -1
								&& !slideLocked) {
					moveToCenterFromBottom();
					slidePosition = 0;
					slideMoved = true;
					slideLocked = true;
					Logger.logDebug("MOVE = bottomToCenter");
					return true;
				} else if (!slideLocked && event.getRawY() + touchOffsetMain >= 0 && (v.getHeight()
								+ event
								.getRawY() + touchOffsetMain <= screenHeight)) {
					slideMoved = false;

					v.animate()
					 .y(event.getRawY() + touchOffsetMain)
					 .setDuration(0)
					 .start();
					mapView.animate()
					       .y(event.getRawY() + touchOffsetMapView)
					       .setDuration(0)
					       .start();
					container.animate()
					         .y(event.getRawY() + touchOffsetContainer)
					         .setDuration(0)
					         .start();
					trackerButtons.animate()
								  .y(event.getRawY() + touchOffsetTrackerButtons)
					              .setDuration(0)
					              .start();
				}
				break;

			case MotionEvent.ACTION_UP:
				// No snap happened in this gesture, so the views return to the layout of the
				// current slidePosition.
				if (!slideMoved) {
					if (slidePosition == -1) {
						Logger.logDebug("MOVE = movedPosition = -1");
						showTopPanel();
					} else if (slidePosition == 1) {
						Logger.logDebug("MOVE = movedPosition = 1");
						showBottomPanel();
					} else if (slidePosition == 0) {
						resetSlidePositions();
						Logger.logDebug("MOVE = movedPosition = 0");
					}
				}

				Logger.logDebug("MOVE = UP");
				// Both flags reset so the next gesture can snap again.
				slideMoved = false;
				slideLocked = false;

				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public void successResponse(Object response, String tag, Class<?> clazz) {
		super.successResponse(response, tag, clazz);

		// Nothing is handled when access is denied.
		if (!isAccessDenied()) {
			try {
				if (response instanceof FollowRouteResponse) {
					FollowRouteResponse res = (FollowRouteResponse) response;

					// Only a "success" message draws the route, with a new TrackingMapDrawer each
					// time.
					if (res.getMessage().equals("success")) {
						Logger.logDebug(res.getData().toString());
						routeDrawer = new TrackingMapDrawer(getActivity(), this,
										tracker);

						routeDrawer.showLiveTracking(res.getData());

						trackerDetailsView.updateViewVisibility();
					}
				}

				if (response instanceof AddressResponse) {
					AddressResponse adres = (AddressResponse) response;

					// The first returned address is stored on the tracker in the map; an empty
					// array throws inside the inner try and is only printed.
					String[] returnedAddresses = adres.getData();

					try {
						App.getTrackerMap().get(trackerImei).getLastUpdate()
						                    .getOnLocation()
						                    .setAdd(returnedAddresses[0]);

						tracker = App.getTrackerMap().get(trackerImei);
						trackerDetailsView.refresh(tracker);
						// infoFragment refreshes its address only in live mode.
						if (isTrackingEnabled()) {
							infoFragment.refreshAddress();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		// Taps go through SingleTapListener so onTouch can tell them from drags.
		gestureDetector = new GestureDetector(getActivity(),
				new SingleTapListener());

		settings = App.getSettings();

		getContainer().getSlidingMenu()
						.setSlidingEnabled(false);

		infoButton = (Button) findView(R.id.infoBttn);
		historyButton = (Button) findView(R.id.historyBttn);

		// Without history permission, the history tab is hidden.
		if (!PermissionChecks.canCreateHistory(getActivity())) {
			historyButton.setVisibility(View.GONE);
		}

		mapView = (LinearLayout) findView(R.id.map_view);
		container = (FrameLayout) findView(R.id.container);
		trackerButtons = (LinearLayout) findView(R.id.tracker_bttns);

		infoButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);

		// Selects the info tab at start, which loads TrackingInfoFragment into the container.
		infoButton.performClick();

		trackerView = (RelativeLayout) findView(R.id.tracker_view);
		trackerDetailsView = new TrackerItemBinder(getActivity(), false, null);
		trackerHolder = new TrackerViewHolder(trackerView);
		trackerDetailsView.initViews(trackerHolder, trackerView);
		// The panel is bound to the tracker looked up in the constructor.
		trackerDetailsView.bind(trackerHolder, tracker, 0);
		trackerHolder.arrowDownIcon.setOnClickListener(this);
		trackerHolder.arrowUpIcon.setOnClickListener(this);
		trackerView.setOnTouchListener(this);

		final LinearLayout trackingParent = (LinearLayout) findView(R.id.tracking_parent);
		// The listener removes itself on its first call, so the reference positions are captured
		// once, after the first layout; before Jelly Bean, the older removal method name is used.
		trackingParent.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					trackingParent.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
				} else {
					trackingParent.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
				}

				// Remember the initial layout so the panels can be restored after sliding
				screenHeight = (int) container.getY() + container.getHeight();
				mapViewY = mapView.getY();
				trackerViewY = trackerView.getY();
				trackerButtonsY = trackerButtons.getY();
				containerY = container.getY();
				mapViewHeight = mapView.getMeasuredHeight();
				containerHeight = container.getMeasuredHeight();
			}
		});

		// Address polling starts and the fragment registers for tracker updates; onDestroyView
		// cancels the timer and onDestroy unregisters.
		startAddressRefresh();
		App.getUpdateListeners().add(this);
	}

	void addTrackerMarker() {
		try {
			// Adds a new marker at the last location with the last angle and maps it to tracker in
			// App's object cache; any exception, such as from a null tracker, is logged.
			final LatLng location = new LatLng(tracker.getLastUpdate().getOnLocation().getLat(),
							tracker.getLastUpdate().getOnLocation().getLng());

			trackerMapMarker =
			MarkerFactory.createBitmapMarkerOptions(getActivity(),
						tracker.getName(),location,Tracker.getTrackerMarkerColor(tracker),Tracker.getTrackerMapIcon(getActivity(),tracker,false), (float)tracker.getLastUpdate().getOnAngle(),true,
						false);
			trackerMarker = googleMap.addMarker(trackerMapMarker);

			App.getObjectCache()
					  .put(trackerMarker,
							  tracker);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					moveCameraTo(location, 0);
				}
			}, 100);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public boolean isTrackingEnabled() {
		return trackingEnabled;
	}

	/**
	 * Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report single taps to
	 * onTouch, and slideMoved is cleared.
	 */
	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			slideMoved = false;
			return true;
		}
	}

}
