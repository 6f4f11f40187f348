/*
 * Shows every tracker on a Google map, either as one marker per tracker or as cluster items,
 * depending on the clustering setting. Per-tracker map objects are kept in shared App caches keyed
 * by imei, and a shared visible-tracker counter is kept alongside them; clearMap resets both
 * before addTrackerMarkers rebuilds them. Live position updates arrive through ioUpdateTracker and
 * move the existing marker or cluster marker. Adds, removes, reloads and settings changes
 * requested while the fragment is away are flagged and applied in onResume. Events passed in the
 * activity intent are drawn only after their addresses come back through successResponse.
 */
package com.dalvanix.gps.fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.dalvanix.beans.Event;
import com.dalvanix.beans.MapClusterItem;
import com.dalvanix.beans.NotificationUnits;
import com.dalvanix.beans.Settings;
import com.dalvanix.beans.Tracker;
import com.dalvanix.beans.TrackerLocation;
import com.dalvanix.gps.App;
import com.dalvanix.services.SavePrefs;
import com.dalvanix.services.response.AddressResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.BitmapUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;
import com.dalvanix.utils.map.MarkerFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Relies on fields of the base map fragment (googleMap, settings, clusterManager, clusterRenderer,
 * lastLatLng, mapIconSize), which may be null before the map is ready.
 */
public class TrackMapFragment extends BaseMapFragment {

	/**
	 * Both flags are read only in onResume, and only when googleMap is set; the setters below turn
	 * them on.
	 */
	private boolean addPending = false;
	private boolean removePending = false;
	/**
	 * Imeis waiting for onResume, which drains each list from the front; a duplicate imei is
	 * processed once per entry.
	 */
	private final ArrayList<String> pendingAddIds = new ArrayList<String>();
	private final ArrayList<String> pendingRemoveIds = new ArrayList<String>();
	private View rootView;
	/**
	 * allTrackersHidden is recomputed by each addTrackerMarkers call and read later by its delayed
	 * camera runnable.
	 */
	private boolean allTrackersHidden, mapReloadPending = false, mapRefreshPending = false;
	/**
	 * Events taken from the intent that are waiting for their address lookup; each is set back to
	 * null once drawn.
	 */
	private Event singleEvent = null;
	private ArrayList<Event> multipleEvents = null;
	/**
	 * The event markers are kept so that the next onResume can remove them from the map.
	 */
	private Marker eventMarker;
	private final ArrayList<Marker> activeMarkers = new ArrayList<Marker>();

	public TrackMapFragment() {
		super(R.layout.frg_map, R.string.track_map_title, R.drawable.ic_drawer,
				-1, -1);
	}

	@Override
	public void initViews() {
		super.initViews();
		getContainer().getSlidingMenu().setSlidingEnabled(true);
		// Makes this fragment receive ioUpdateTracker calls; onDestroy unregisters it.
		App.getUpdateListeners().add(this);
		findView(R.id.bt_map_type).setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Detaches the previously created root from its old parent; if the new inflation throws,
		// that detached root is what gets returned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater.inflate(layoutRes, container, false);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.bt_map_type:
				showMapTypeDialog();
			break;

		}
	}

	private void showMapTypeDialog() {
		final Dialog d = new Dialog(getActivity());
		// no title
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_map_types);
		// The dialog is 80% of the screen width, so a 1080 px wide screen gives 864 px.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
		// wrap content height
		d.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		final RadioButton rb_map_normal = (RadioButton) d.findViewById(R.id.rb_map_normal);
		final RadioButton rb_map_hybrid = (RadioButton) d.findViewById(R.id.rb_map_hybrid);
		final RadioButton rb_map_satellite = (RadioButton) d.findViewById(R.id.rb_map_satellite);
		final RadioButton rb_map_terrain = (RadioButton) d.findViewById(R.id.rb_map_terrain);

		TypefaceUtils.applyTypefaceToGroup(getActivity(), (ViewGroup) d
				.findViewById(R.id.parent_layout));
		final Settings settings = Settings.loadSettings(getActivity());

		// map styles: 0 normal, 1 hybrid, 2 satellite, 3 terrain
		switch (settings.getMapStyle()) {

			case 0:
				rb_map_normal.setChecked(true);
			break;

			case 1:
				rb_map_hybrid.setChecked(true);
			break;

			case 2:
				rb_map_satellite.setChecked(true);
			break;

			case 3:
				rb_map_terrain.setChecked(true);
			break;

		}
		Button bt_cancel = (Button) d.findViewById(R.id.bt_map_cancel);
		final Button bt_ok = (Button) d.findViewById(R.id.bt_map_ok);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mapType = 0;
				if (rb_map_hybrid.isChecked())
					mapType = 1;
				else if (rb_map_satellite.isChecked())
					mapType = 2;
				else if (rb_map_terrain.isChecked())
					mapType = 3;
				// Persists the choice, publishes it through App and then restyles the map, so the
				// map type is already applied when the dialog closes.
				settings.setMapStyle(mapType);
				Settings.saveSettings(getActivity(), settings);
				App.setSettings(settings);
				TrackMapFragment.this.applyMapStyle();
				d.cancel();
			}
		});
		d.show();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// reloadMap does nothing while googleMap is null.
		reloadMap();
	}

	@Override
	public void ioUpdateTracker(final String imei) {
		// Update callbacks can come from any thread, but Google Maps objects must be changed on
		// the main thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Tracker t = App.getTrackerMap().get(imei);
				if (t != null) {
					// The heading is used only to redraw "arrow" icons; other icon styles only
					// move.
					float angle = (float) t.getLastUpdate().getOnAngle();
					// The clustered path needs both a cached cluster item and a marker from the
					// renderer, which is absent while the item is drawn inside a cluster.
					// Otherwise the plain marker cache is tried, and with neither the update
					// changes nothing on the map.
					if (settings != null && settings.isMapClustering()
							&& App.getClusterItemCache().get(imei) != null
							&& clusterRenderer.getMarker(App
									.getClusterItemCache().get(imei)) != null) {
						Marker m = clusterRenderer.getMarker(App
								.getClusterItemCache().get(imei));
						if (m != null) {
							MarkerFactory.moveMarker(m, new LatLng(t.getLastUpdate()
									.getOnLocation().getLat(), t.getLastUpdate()
									.getOnLocation().getLng()));
							if (App.getUser(getActivity()).getMap().getIcon().equals("arrow")) {
								App.getClusterItemCache().get(imei)
										.setIcon(BitmapDescriptorFactory
												.fromBitmap(createTrackerBitmap(t, angle)));
							}
						}
					} else if (App.getMarkerCache().get(imei) != null) {
						Marker m = App.getMarkerCache()
								.get(imei);
						if (m != null) {
							if (App.getUser(getActivity()).getMap().getIcon().equals("arrow")) {
								m.setIcon(BitmapDescriptorFactory
										.fromBitmap(createTrackerBitmap(t, angle)));
							}

							MarkerFactory
									.moveMarker(m,
											new LatLng(t.getLastUpdate()
													.getOnLocation().getLat(), t
													.getLastUpdate()
													.getOnLocation().getLng()));
						}

					}
					// With update-markers on, every single tracker update refits the camera to all
					// trackers.
					if (settings != null && settings.isUpdateMarkers())
						zoomToTrackers();
				}
			}
		});
	}

	private void zoomToTrackers() {
		// The 500 ms delay lets marker moves settle before fitting the camera. Bounds cover every
		// tracker with a location, hidden ones included; with none the camera stays.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ArrayList<Tracker> trackers = App.getTrackerList();
				if (trackers != null && trackers.size() > 0) {
					LatLngBounds.Builder builder = LatLngBounds.builder();
					boolean located = false;
					for (int i = 0; i < trackers.size(); i++) {
						TrackerLocation location = trackers.get(i).getLastUpdate().getOnLocation();
						if (location != null) {
							builder.include(new LatLng(location.getLat(), location.getLng()));
							located = true;
						}
					}
					if (located)
						fitBounds(builder.build());
				}
			}
		}, 500);
	}

	/**
	 * Chooses the clustered or plain path from the current settings; either one replaces an
	 * existing entry for the same imei.
	 */
	public void updateTrackerMarker(String imei) {
		// ADD OR UPDATE TRACKER MARKER
		if (settings != null && settings.isMapClustering())
			addClusterItem(App.getTrackerMap().get(imei));
		else
			addTrackerMarker(App.getTrackerMap().get(imei));
	}

	public void reloadMap() {
		// Clearing first keeps the imei caches and the map in step, so reloading never leaves
		// duplicate markers.
		if (googleMap != null) {
			clearMap();
			addTrackerMarkers();
		}
	}

	/**
	 * Bounds cover only visible trackers that have a position; allTrackersHidden stays true when
	 * there are none.
	 */
	public void addTrackerMarkers() {
		allTrackersHidden = true;
		final TreeMap<String, Tracker> markerMap = App.getTrackerMap();
		if (markerMap != null && markerMap.size() > 0) {
			Iterator<Tracker> t = markerMap.values().iterator();
			Tracker eachTracker;
			final LatLngBounds.Builder builder = LatLngBounds.builder();

			if (settings != null && settings.isMapClustering()) {

				// The cluster items are built asynchronously, so this loop takes positions
				// straight from the trackers rather than from the items.
				refreshClusterMarkers();

				for (int i = 0; i < markerMap.size(); i++) {
					eachTracker = t.next();
					if (!eachTracker.isHidden()) {
						LatLng position = trackerLatLng(eachTracker);
						if (position != null) {
							builder.include(position);
							allTrackersHidden = false;
						}
					}
				}

			} else {
				// addTrackerMarker returns null for hidden, unlocated or failed trackers, so those
				// never widen the bounds.
				for (int i = 0; i < markerMap.size(); i++) {
					eachTracker = t.next();
					Marker newMarker = addTrackerMarker(eachTracker);
					if (newMarker != null) {
						builder.include(newMarker.getPosition());
						allTrackersHidden = false;
					}
				}
			}
			// Read now: the event's address can arrive, and the event be drawn, before the delay
			// ends.
			final boolean eventPending = singleEvent != null || multipleEvents != null;
			try {
				// After 500 ms the camera fits the bounds unless every tracker is hidden or an
				// event is pending. It fits when update-markers is on, when remember-position is
				// on but no position is saved, or when remember-position is off. Example:
				// remember-position on, a saved position present and update-markers off, so the
				// camera is left where it was restored.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (allTrackersHidden) {
							// DO NOTHING, NO VISIBLE TRACKER TO ZOOM TO
						} else if ((settings != null && settings
								.isUpdateMarkers())
								|| (getUser().getMap().isRememberMapPosition()
										&& settings != null && settings
										.getLastMapPosition() == null)
								|| (!getUser().getMap().isRememberMapPosition())) {
							if (!eventPending)
								fitBounds(builder.build());
							else {
								// DO NOTHING, CAMERA POSITION IS OF EVENT
							}
						}
					}
				}, 500);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

	}

	public void refreshClusterMarkers() {
		// A loading indicator is shown before the work starts, and the layout state is reset when
		// it ends. The items are built off the main thread and then replace everything in the
		// cluster manager in one step before reclustering.
		new AsyncTask<Void, Void, ArrayList>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				presenter.showLoading(TrackMapFragment.class);
			}

			@Override
			protected ArrayList doInBackground(Void... voids) {
				final TreeMap<String, Tracker> markerMap = App.getTrackerMap();
				ArrayList<MapClusterItem> clusterItems = new ArrayList<>();
				Iterator<Tracker> t = markerMap.values().iterator();
				Tracker eachTracker;

				for (int i = 0; i < markerMap.size(); i++) {
					eachTracker = t.next();
					if (!eachTracker.isHidden()) {
						// The counter rises for every visible tracker, including one whose item
						// cannot be built.
						App.visibleTrackerCount++;
						MapClusterItem clusterItem = createClusterItem(eachTracker);
						if (clusterItem != null) {
							App.getClusterItemCache().put(eachTracker.getImei(), clusterItem);
							clusterItems.add(clusterItem);
						}
					}
				}
				return clusterItems;
			}

			@Override
			protected void onPostExecute(ArrayList clusterItems) {
				super.onPostExecute(clusterItems);
				presenter.updateLayoutState(false, TrackMapFragment.class);
				clusterManager.clearItems();
				// Reclustering is needed before the newly added items are drawn.
				clusterManager.addItems(clusterItems);
				clusterManager.cluster();
			}
		}.execute();

	}

	/**
	 * Sets lastLatLng as a side effect. Returns null when the tracker has no position or the icon
	 * cannot be built. The icon is scaled to a mapIconSize square, rotated by heading for "arrow",
	 * and labelled when unit names are on.
	 */
	MapClusterItem createClusterItem(Tracker tracker) {
		MapClusterItem clusterItem = null;
		lastLatLng = trackerLatLng(tracker);
		if (lastLatLng != null) {
			try {
				clusterItem = new MapClusterItem(lastLatLng.latitude, lastLatLng.longitude);
				Bitmap markerImage = Tracker.getTrackerMapIcon(getActivity(), tracker, true);
				Bitmap original = Bitmap.createScaledBitmap(markerImage, mapIconSize, mapIconSize, false);
				if (App.getUser(getActivity()).getMap().getIcon().equals("arrow"))
					original = BitmapUtils.rotateBitmap(original, (float) tracker.getLastUpdate().getOnAngle());
				if (App.getSettings().isUnitNames())
					clusterItem.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.drawUnitNameLabel(getActivity(),
							original, tracker.getName())));
				else
					clusterItem
							.setIcon(BitmapDescriptorFactory.fromBitmap(original));
				clusterItem.setSnippet("" + tracker.getImei());
			} catch (Exception e) {
				Logger.logException(e);
				return null;
			}
		}
		return clusterItem;
	}

	public MapClusterItem addClusterItem(Tracker tracker) {
		// The counter rises for every visible tracker, even when no item is produced.
		if (!tracker.isHidden()) {
			App.visibleTrackerCount++;
			MapClusterItem clusterItem;
			try {
				clusterItem = createClusterItem(tracker);
				if (clusterItem != null) {
					MapClusterItem existing = App.getClusterItemCache()
							.get(tracker.getImei());
					// The old item for this imei is removed first so the tracker does not appear
					// twice; if that removal throws, the new item is still added.
					if (existing != null) {
						try {
							clusterManager.removeItem(existing);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
					App.getClusterItemCache().put(tracker.getImei(), clusterItem);
					// No recluster happens here; onResume calls cluster() after each queued add.
					clusterManager.addItem(clusterItem);
					return clusterItem;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return null;
	}

	public Marker addTrackerMarker(Tracker tracker) {
		// Returns null for a hidden tracker, a tracker without a position, null options or any
		// thrown exception. The counter is incremented before any of these checks.
		if (!tracker.isHidden()) {
			App.visibleTrackerCount++;
			Marker newMarker;
			lastLatLng = trackerLatLng(tracker);
			if (lastLatLng != null) {
				try {
					MarkerOptions mo = MarkerFactory.createBitmapMarkerOptions(getActivity(),
							tracker.getName(), lastLatLng,
							Tracker.getTrackerMarkerColor(tracker),
							Tracker.getTrackerMapIcon(getActivity(),
									tracker, true),
							(float) tracker.getLastUpdate().getOnAngle(),
							true, true);
					if (mo != null) {
						// The new marker is added before the old one is removed, and the marker
						// cache then points at the new one.
						newMarker = googleMap.addMarker(mo);
						if (newMarker != null) {
							Marker oldMarker = App
									.getMarkerCache().get(tracker.getImei());
							if (oldMarker != null)
								oldMarker.remove();
							App.getMarkerCache().put(tracker.getImei(), newMarker);
						}
						// The object cache maps the marker back to its tracker so that code
						// holding only the marker can find the tracker.
						App.getObjectCache().put(newMarker, tracker);
						return newMarker;
					}

				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Only queues the imei; it is applied when the add flag is set and onResume runs with a map.
	 */
	public void queueTrackerAdd(String imei) {
		pendingAddIds.add(imei);
	}

	public void queueTrackerRemove(String imei) {
		pendingRemoveIds.add(imei);
	}

	@Override
	public void successResponse(Object result, String tag, Class<?> clazz) {
		super.successResponse(result, tag, clazz);
		if (!isAccessDenied()) {

			// Addresses are matched to events by position, in the order the coordinates were sent
			// from onResume: one address for a single event, or one per event for a list. On a
			// length mismatch nothing is drawn and the event stays pending, so the next onResume
			// asks again.
			if (result instanceof AddressResponse) {
				String[] resultList = ((AddressResponse) result).getData();

				if (singleEvent != null && resultList.length == 1) {
					singleEvent.getTracker().getFiredUpdate().getOnLocation()
							.setAdd(resultList[0]);
					drawSingleEvent();
				} else if (multipleEvents != null
						&& resultList.length == multipleEvents.size()
						&& multipleEvents.size() > 0) {
					for (int i = 0; i < multipleEvents.size(); i++)
						multipleEvents.get(i).getTracker()
								.getFiredUpdate().getOnLocation()
								.setAdd(resultList[i]);

					drawMultipleEvents();
				}
			}
		}
	}

	/**
	 * Draws the event at the place where it fired, using the live tracker's name and colour, and
	 * zooms to it at level 15.
	 */
	private void drawSingleEvent() {
		try {
			if (singleEvent != null) {
				double lat = singleEvent.getTracker().getFiredUpdate()
						.getOnLocation().getLat();
				double lon = singleEvent.getTracker().getFiredUpdate()
						.getOnLocation().getLng();

				Tracker t = App.getTrackerMap().get(
						singleEvent.getTracker().getImei());

				MarkerOptions mop = MarkerFactory.createIconMarkerOptions(getActivity(), t.getName(),
						new LatLng(lat, lon),
						Tracker.getTrackerMarkerColor(t), R.drawable.ic_event,
						-1, false, false);
				// The live tracker's name is copied onto the event, so whatever reads the event
				// back from the object cache shows the current name.
				singleEvent.getTracker().setName(t.getName());
				eventMarker = addMarker(mop);
				App.getObjectCache().put(eventMarker, singleEvent);

				animateToLocation(new LatLng(lat, lon), 15);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		// Cleared even when drawing throws, so a failed event is not retried.
		singleEvent = null;
	}

	/**
	 * One marker is drawn per event, and after 500 ms the camera fits all of them.
	 */
	private void drawMultipleEvents() {
		try {
			LatLngBounds.Builder builder = LatLngBounds.builder();

			if (multipleEvents != null) {
				for (int i = 0; i < multipleEvents.size(); i++) {
					double lat = multipleEvents.get(i).getTracker()
							.getFiredUpdate().getOnLocation().getLat();
					double lon = multipleEvents.get(i).getTracker()
							.getFiredUpdate().getOnLocation().getLng();

					Tracker t = App.getTrackerMap().get(
							multipleEvents.get(i).getTracker().getImei());

					MarkerOptions mop = MarkerFactory.createIconMarkerOptions(getActivity(),
							t.getName(), new LatLng(lat, lon),
							Tracker.getTrackerMarkerColor(t),
							R.drawable.ic_event, -1, false, false);
					multipleEvents.get(i).getTracker().setName(t.getName());
					final Marker m = addMarker(mop);
					App.getObjectCache().put(m, multipleEvents.get(i));
					// These markers are kept in the list so that the next onResume removes them.
					activeMarkers.add(m);
					builder.include(m.getPosition());
				}
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							fitBounds(builder.build());
						}
					}, 500);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
		multipleEvents = null;
	}

	/**
	 * The steps run in a fixed order: reload or refresh (reload wins), queued adds, queued
	 * removes, a settings reload, removal of old event markers, then new events from the intent
	 * and address requests. Both pending map flags end up false.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (googleMap != null && mapReloadPending) {
			reloadMap();
			mapReloadPending = false;
		} else if (googleMap != null && mapRefreshPending) {
			clearMap();
			mapRefreshPending = false;
		}
		if (googleMap != null && addPending) {
			// The add flag is cleared only inside the loop, so with an empty queue it stays set.
			while (pendingAddIds.size() > 0) {
				updateTrackerMarker(pendingAddIds.get(0));
				addPending = false;
				// With clustering on, the map reclusters after each queued change so that the item
				// shows up at once.
				if (settings != null && clusterManager != null
						&& settings.isMapClustering()) {
					clusterManager.cluster();
				}
				pendingAddIds.remove(0);
			}
		}
		if (googleMap != null && removePending) {
			while (pendingRemoveIds.size() > 0) {
				removeTrackerMarker(pendingRemoveIds.get(0));
				removePending = false;
				if (settings != null && clusterManager != null
						&& settings.isMapClustering()) {
					clusterManager.cluster();
				}
				pendingRemoveIds.remove(0);
			}
		}
		// Reloads when settings were changed elsewhere; reloadSettings rebuilds every marker from
		// the App settings.
		if (settings != null && settings.isSettingUpdated()) {
			settings.setSettingUpdated(false);
			reloadSettings();
			if (clusterManager != null && settings.isMapClustering())
				clusterManager.cluster();
		}
		// Event markers from the previous visit are removed before any new event is drawn.
		if (eventMarker != null)
			eventMarker.remove();
		if (activeMarkers.size() > 0) {
			while (activeMarkers.size() > 0) {
				activeMarkers.get(0).remove();
				activeMarkers.remove(0);
			}
		}
		/*
		 * THIS PART HANDLES EVENTS PASSED IN THE INTENT
		 */
		if (getActivity().getIntent().hasExtra("MULTIPLE_EVENT")
				&& getActivity().getIntent().hasExtra("DRAW_EVENT")) {
			multipleEvents = (ArrayList<Event>) getActivity()
					.getIntent().getSerializableExtra("DRAW_EVENT");
			String key = (String) getActivity()
					.getIntent().getSerializableExtra("EVENT_KEY");
			LinkedHashMap<String, ArrayList<Event>> units = App
					.getNotificationUnits(getActivity()).getUnits();
			units.remove(key);
			NotificationUnits savedUnits = new NotificationUnits();
			savedUnits.setUnits(units);
			App.saveNotificationUnits(getActivity(), savedUnits);

			int id = (Integer) getActivity().getIntent()
					.getSerializableExtra("EVENT_ID");
			NotificationManager notificationManager = (NotificationManager) getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id);

			// CLEAN SO THE EVENT IS NOT HANDLED AGAIN
			getActivity().getIntent().removeExtra("DRAW_EVENT");
			getActivity().getIntent().removeExtra("MULTIPLE_EVENT");

		}

		if (getActivity().getIntent().hasExtra("SINGLE_EVENT")
				&& getActivity().getIntent().hasExtra("DRAW_EVENT")) {
			singleEvent = (Event) getActivity()
					.getIntent().getSerializableExtra("DRAW_EVENT");
			getActivity().getIntent().removeExtra("DRAW_EVENT");
			getActivity().getIntent().removeExtra("SINGLE_EVENT");
		}

		// The addresses arrive in successResponse, which draws the event; this also asks again for
		// an event left pending by an earlier mismatch.
		if (singleEvent != null) {

			ArrayList<double[]> eventList = new ArrayList<>();
			double[] eventLocation = { singleEvent.getTracker().getFiredUpdate()
					.getOnLocation().getLat(), singleEvent.getTracker()
					.getFiredUpdate().getOnLocation().getLng() };
			eventList.add(eventLocation);
			Tracker.getUnitAddresses(getActivity(), this, presenter,
					eventList);
		}
		if (multipleEvents != null) {

			ArrayList<double[]> eventList = new ArrayList<>();
			for (int i = 0; i < multipleEvents.size(); i++) {

				double[] currentEvent = {
						multipleEvents.get(i).getTracker()
								.getFiredUpdate().getOnLocation().getLat(),
						multipleEvents.get(i).getTracker()
								.getFiredUpdate().getOnLocation().getLng() };
				eventList.add(currentEvent);

			}
			Tracker.getUnitAddresses(getActivity(), this, presenter,
					eventList);
		}
		mapReloadPending = false;
		mapRefreshPending = false;
	}

	/**
	 * Resets the counter and both imei caches along with the map, but not the object cache.
	 */
	public void clearMap() {
		if (googleMap != null) {
			App.visibleTrackerCount = 0;
			App.getMarkerCache().clear();
			App.getClusterItemCache().clear();
			googleMap.clear();
			if (settings != null && settings.isMapClustering()) {
				if (clusterManager != null)
					clusterManager.clearItems();
			}
		}
	}

	/**
	 * Reloading uses the App-wide settings, and the map is then reconfigured before the markers
	 * are rebuilt.
	 */
	public void reloadSettings() {
		settings = App.getSettings();
		if (googleMap != null) {
			configureMap();
			clearMap();
			addTrackerMarkers();
		}
	}

	public void removeTrackerMarker(String imei) {
		// The counter drops even when no marker or item exists for the imei.
		App.visibleTrackerCount--;
		// Without clustering, or without a cluster manager, the plain marker cache is used;
		// otherwise the cluster item is removed from the manager.
		if (settings == null || !settings.isMapClustering()
				|| clusterManager == null) {
			Marker oldMarker = App
					.getMarkerCache().remove(imei);
			if (oldMarker != null)
				oldMarker.remove();
		} else {
			MapClusterItem oldItem = App.getClusterItemCache()
					.remove(imei);
			if (oldItem != null) {
				try {
					clusterManager.removeItem(oldItem);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * Always rotates the icon; the callers only use it for "arrow" icons. The icon is a
	 * mapIconSize square, and a name label is added when unit names are on.
	 */
	private Bitmap createTrackerBitmap(Tracker t, float angle) {
		Bitmap markerImage = Tracker.getTrackerMapIcon(getActivity(), t,
				true);
		Bitmap original = Bitmap.createScaledBitmap(markerImage, mapIconSize,
				mapIconSize, false);
		original = BitmapUtils.rotateBitmap(original, angle);
		if (App.getSettings().isUnitNames())
			original = BitmapUtils.drawUnitNameLabel(getActivity(), original,
					t.getName());
		return original;
	}

	/**
	 * Makes the next onResume rebuild all markers.
	 */
	public void setMapReloadPending(boolean pending) {
		this.mapReloadPending = pending;
	}

	/**
	 * Must be set for the queued adds to be applied in onResume.
	 */
	public void setAddPending(boolean addPending) {
		this.addPending = addPending;
	}

	public void setRemovePending(boolean pending) {
		this.removePending = pending;
	}

	/**
	 * A value set here is looked up and drawn by the next onResume, as if it came from the intent.
	 */
	public void setSingleEvent(Event singleEvent) {
		this.singleEvent = singleEvent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the update callbacks that initViews registered.
		App.getUpdateListeners().remove(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Loads the stored Settings rather than the field, so only the last camera position
		// changes. addTrackerMarkers treats a null stored position as a reason to fit the camera.
		if (getUser() != null && getUser().getMap().isRememberMapPosition()
				&& googleMap != null) {
			SavePrefs<Settings> sp = new SavePrefs<Settings>(getActivity(),
					Settings.class);
			Settings s = sp.load();
			if (s == null)
				s = new Settings();
			s.setLastMapPosition(googleMap.getCameraPosition());
			sp.save(s);
		}
	}

	/**
	 * Makes the next onResume clear the map without rebuilding it, unless a reload is also
	 * pending.
	 */
	public void setMapRefreshPending(final boolean pending) {
		this.mapRefreshPending = pending;
	}
}
