package com.dalvanix.gps.fragments;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.snipergmtccgps.R;
import com.google.android.gms.maps.model.Marker;
import android.view.View;
import android.widget.*;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    static void dump(String tag, TrackMapFragment map) {
        for (Marker m : MapProbe.markers(map.getMap())) System.out.println("XX " + tag + " marker " + m.getTitle() + " " + m.getPosition() + " " + m.getSnippet() + " obj " + App.getObjectCache().get(m));
        System.out.println("XX " + tag + " camera " + map.getMap().getCameraPosition().target + " z " + map.getMap().getCameraPosition().zoom + " type " + map.getMap().getMapType());
    }
    @Test
    public void explore() throws Exception {
        TrackingServer server = AppDriver.server();
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        TrackMapFragment map = MapProbe.openMap(main);
        long[] last = {0};
        AppDriver.waitFor("move", () -> {
            if (System.currentTimeMillis() - last[0] > 500) { last[0] = System.currentTimeMillis(); server.moveUnit("351756051523999", 31.9, 35.95, 40, 90); }
            Marker m = null; for (Marker x : MapProbe.markers(map.getMap())) if ("351756051523999".equals(x.getSnippet())) m = x;
            return m != null && m.getPosition().latitude == 31.9;
        });
        dump("moved", map);
        System.out.println("XX tracker " + App.getTrackerMap().get("351756051523999").getLastUpdate().getOnSpeed());
        AppDriver.click(main, R.id.bt_map_type);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rb_map_satellite)).setChecked(true);
        d.findViewById(R.id.bt_map_ok).performClick();
        System.out.println("XX maptype " + map.getMap().getMapType() + " showing " + d.isShowing());
        main.replaceFragment(new EventsFragment());
        AppDriver.waitFor("events", () -> { ListView lv = (ListView) main.findViewById(R.id.swipe_list_view); return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0; });
        ListView lv = (ListView) main.findViewById(R.id.swipe_list_view);
        System.out.println("XX events " + lv.getAdapter().getCount() + " first " + lv.getAdapter().getItem(0));
        lv.performItemClick(null, 0, 0);
        AppDriver.idle(2000);
        System.out.println("XX shown " + AppDriver.shown(main));
        dump("event", map);
    }

    @Test
    public void notification() throws Exception {
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        Bundle b = new Bundle();
        b.putString("type", "events");
        b.putString("message", "{\"id\":91,\"desc\":\"Overspeed\",\"type\":\"overspeed\",\"tracker\":{\"imei\":\"352094085212345\",\"name\":\"Car 03\",\"firedUpdate\":{\"onServer\":\"2024-05-01 10:00:00\",\"onTracker\":\"2024-05-01 10:00:00\",\"onSpeed\":95,\"onLocation\":{\"lat\":31.97,\"lng\":35.88}}}}");
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(b);
        Robolectric.buildService(com.dalvanix.services.FcmMessagingService.class, push).create().startCommand(0, 1);
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            Intent i = Shadows.shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("XX notif " + i + " " + i.getExtras().keySet());
        }
        android.app.Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        Intent i = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        MainContainerActivity m2 = AppDriver.launch(MainContainerActivity.class, i);
        AppDriver.waitFor("map", () -> AppDriver.shown(m2) instanceof TrackMapFragment);
        TrackMapFragment map = AppDriver.shown(m2);
        for (int k = 0; k < 40; k++) { AppDriver.idle(100); Thread.sleep(50); System.out.println("XX t" + k + " " + (map.getMap() == null ? -1 : MapProbe.markers(map.getMap()).size() + " z " + map.getMap().getCameraPosition().zoom) + " items " + App.getClusterItemCache().size()); }
        AppDriver.waitFor("event marker", () -> map.getMap() != null && MapProbe.marker(map.getMap(), "Car 03") != null && App.getObjectCache().get(MapProbe.marker(map.getMap(), "Car 03")) instanceof com.dalvanix.beans.Event);
        AppDriver.idle(1000);
        dump("notif", map);
        System.out.println("XX items " + App.getClusterItemCache().size() + " trackers " + App.getTrackerMap().size() + " cm " + map.clusterManager + " vis " + App.visibleTrackerCount);
    }

    @Test
    public void tracking() throws Exception {
        TrackingServer server = AppDriver.server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.99); here.setLongitude(35.87); here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).simulateLocation(here);
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        main.replaceFragment(new TrackingFragment("351756051523999"));
        TrackingFragment tf = AppDriver.shown(main);
        AppDriver.waitFor("info", () -> tf.getMap() != null && !MapProbe.markers(tf.getMap()).isEmpty() && main.findViewById(R.id.info_expandable_lst) != null && ((ExpandableListView) main.findViewById(R.id.info_expandable_lst)).getExpandableListAdapter() != null && ((ExpandableListView) main.findViewById(R.id.info_expandable_lst)).getExpandableListAdapter().getGroupCount() >= 8);
        AppDriver.idle(500);
        for (Marker m : MapProbe.markers(tf.getMap())) System.out.println("XX tf marker " + m.getTitle() + " " + m.getPosition());
        System.out.println("XX tf camera " + tf.getMap().getCameraPosition().target + " z " + tf.getMap().getCameraPosition().zoom + " myloc " + tf.getMap().isMyLocationEnabled());
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.info_expandable_lst);
        android.widget.ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) { StringBuilder b = new StringBuilder(); for (int c = 0; c < ad.getChildrenCount(g); c++) b.append(ad.getChild(g, c)).append("; "); System.out.println("XX group " + ad.getGroup(g) + ": " + b); }
        AppDriver.screenshot(main, "explore-tracking");
        long[] last = {0};
        AppDriver.waitFor("move", () -> {
            if (System.currentTimeMillis() - last[0] > 500) { last[0] = System.currentTimeMillis(); server.moveUnit("351756051523999", 31.93, 35.97, 30, 45); }
            return App.getTrackerMap().get("351756051523999").getLastUpdate().getOnLocation().getLat() == 31.93;
        });
        AppDriver.idle(1000);
        for (Marker m : MapProbe.markers(tf.getMap())) System.out.println("XX tf moved marker " + m.getTitle() + " " + m.getPosition() + " rot " + m.getRotation());
        System.out.println("XX tf camera " + tf.getMap().getCameraPosition().target + " z " + tf.getMap().getCameraPosition().zoom);
        AppDriver.click(main, R.id.iv_arrowDown);
        System.out.println("XX slide " + tf.slidePosition);
        AppDriver.click(main, R.id.iv_arrowUp);
        AppDriver.click(main, R.id.iv_arrowUp);
        System.out.println("XX slide " + tf.slidePosition);
        AppDriver.click(main, R.id.iv_arrowDown);
        // follow route
        AppDriver.click(main, R.id.right_img);
        AppDriver.waitFor("route", () -> !MapProbe.polylines(tf.getMap()).isEmpty());
        AppDriver.idle(500);
        System.out.println("XX route pts " + MapProbe.polylines(tf.getMap()).get(0).getPoints().size() + " text " + ((TextView) main.findViewById(R.id.tv_live_tracking)).getText() + " vis " + main.findViewById(R.id.tv_live_tracking).getVisibility());
        System.out.println("XX markers " + MapProbe.markers(tf.getMap()).size() + " camera " + tf.getMap().getCameraPosition().target + " z " + tf.getMap().getCameraPosition().zoom);
        AppDriver.screenshot(main, "explore-route");
        AppDriver.click(main, R.id.right_img);
        AppDriver.idle(500);
        System.out.println("XX route off lines " + MapProbe.polylines(tf.getMap()).size() + " markers " + MapProbe.markers(tf.getMap()).size() + " text vis " + main.findViewById(R.id.tv_live_tracking).getVisibility());
    }

    static void clickChild(ExpandableListView lv, String title) {
        android.widget.ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) for (int c = 0; c < ad.getChildrenCount(g); c++) {
            View v = ad.getChildView(g, c, false, null, lv);
            if (((TextView) v.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
                lv.expandGroup(g);
                int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                lv.performItemClick(v, flat, 0);
                AppDriver.idle(100);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void tracking2() throws Exception {
        TrackingServer server = AppDriver.server();
        MainContainerActivity main = AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        main.replaceFragment(new TrackingFragment("351756051523999"));
        TrackingFragment tf = AppDriver.shown(main);
        AppDriver.waitFor("info", () -> tf.getMap() != null && main.findViewById(R.id.info_expandable_lst) != null && ((ExpandableListView) main.findViewById(R.id.info_expandable_lst)).getExpandableListAdapter() != null && ((ExpandableListView) main.findViewById(R.id.info_expandable_lst)).getExpandableListAdapter().getGroupCount() >= 8);
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.info_expandable_lst);
        AppDriver.click(main, R.id.ll_favorite);
        System.out.println("XX fav " + App.getFavoriteUser(main).getUserFavorites());
        AppDriver.click(main, R.id.ll_share);
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("XX share " + share + " " + (share == null ? null : share.getExtras()));
        clickChild(lv, "Phone");
        Intent dial = Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("XX dial " + dial);
        clickChild(lv, "Locate now");
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("XX confirm " + Shadows.shadowOf(confirm).getMessage());
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("answer", () -> { Dialog d = ShadowDialog.getLatestDialog(); return d != confirm && d != null && !(d instanceof android.app.ProgressDialog); });
        Dialog ans = ShadowDialog.getLatestDialog();
        System.out.println("XX answer " + ans + " " + (ans instanceof android.app.AlertDialog ? Shadows.shadowOf((android.app.AlertDialog) ans).getMessage() : ""));
        AppDriver.click(main, R.id.historyBttn);
        AppDriver.waitFor("history", () -> { androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler_view); return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0; });
        androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recycler_view);
        System.out.println("XX history rows " + rv.getAdapter().getItemCount() + " totals " + ((TextView) main.findViewById(R.id.tv_total_distance)).getText() + " / " + ((TextView) main.findViewById(R.id.tv_total_stop)).getText() + " / " + ((TextView) main.findViewById(R.id.tv_total_drive)).getText());
        AppDriver.screenshot(main, "explore-history");
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)); rv.layout(0, 0, 320, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) { View c = rv.getChildAt(i); System.out.println("XX row " + i + " drive " + c.findViewById(R.id.driveLayout).getVisibility() + " stop " + c.findViewById(R.id.stopLayout).getVisibility() + " event " + c.findViewById(R.id.eventLayout).getVisibility()); }
        rv.getChildAt(0).performClick();
        AppDriver.waitFor("drive", () -> !MapProbe.polylines(tf.getMap()).isEmpty());
        AppDriver.idle(300);
        System.out.println("XX drive line " + MapProbe.polylines(tf.getMap()).get(0).getPoints().size() + " markers " + MapProbe.markers(tf.getMap()).size() + " z " + tf.getMap().getCameraPosition().zoom);
        AppDriver.click(main, R.id.right_img);
        for (int k = 0; k < 10; k++) { Thread.sleep(300); AppDriver.idle(300); Marker pm = null; for (Marker m : MapProbe.markers(tf.getMap())) if ("Truck 01".equals(m.getTitle())) pm = m; System.out.println("XX play " + k + " idx " + tf.playbackIndex + " " + (pm == null ? null : pm.getPosition() + " rot " + pm.getRotation())); }
        AppDriver.click(main, R.id.right_img);
        System.out.println("XX paused idx " + tf.playbackIndex);
        main.findViewById(R.id.route_info_layout).performClick();
        AppDriver.waitFor("summary", () -> MapProbe.markers(tf.getMap()).size() > 2);
        AppDriver.idle(300);
        for (Marker m : MapProbe.markers(tf.getMap())) System.out.println("XX summary " + m.getTitle() + " " + m.getPosition() + " " + App.getObjectCache().get(m));
    }
}
