/*
 * Tests NetworkChangeReceiver the way the platform feeds it. Each step sets the active network on
 * Robolectric's ConnectivityManager shadow, then sends the CONNECTIVITY_ACTION broadcast. One test
 * signs in and watches the IOClient singleton's private socket field: the same object must stay
 * while the network is gone, and a new one must appear once Wi-Fi returns. The other test records
 * listener callbacks as connected:type strings. Listeners are added through a static method, so
 * tearDown always removes this one or it would outlive the test.
 */
package com.dalvanix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvanix.gps.AppDriver;
import com.dalvanix.socketio.IOClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Network changes as the platform broadcasts them to the receiver the app registers at start. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final List<String> seen = new ArrayList<>();
    private final NetworkChangeReceiver.NetworkChangeListener listener =
            (connected, type) -> seen.add(connected + ":" + type);

    @After
    public void tearDown() {
        NetworkChangeReceiver.removeNetworkChangeListener(listener);
    }

    /**
     * Every network built here is fully connected and available, so only the type differs between
     * deliveries.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Sets the active network before broadcasting, so it is already in place when the broadcast is
     * handled; null leaves no active network at all.
     */
    private void deliver(NetworkInfo active) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(50);
    }

    /**
     * Reads the IOClient singleton's private socket field so the test can tell, by identity,
     * whether a new socket object was made.
     */
    private static Object socket() throws ReflectiveOperationException {
        Field socket = IOClient.class.getDeclaredField("socket");
        socket.setAccessible(true);
        return socket.get(IOClient.getInstance());
    }

    @Test
    public void theOpenScreenReconnectsItsSocketWhenTheNetworkReturns() throws Exception {
        AppDriver.signIn(AppDriver.USER, AppDriver.PASSWORD);
        AppDriver.waitFor("the socket", () -> IOClient.getInstance().isConnected());
        Object first = socket();
        // With no network, the existing socket object must stay in place; only a returning network
        // may replace it.
        deliver(null);
        assertSame(first, socket());
        deliver(network(ConnectivityManager.TYPE_WIFI));
        assertNotSame(first, socket());
        // The replacement socket must connect too, not just exist.
        AppDriver.waitFor("the socket again", () -> IOClient.getInstance().isConnected());
    }

    @Test
    public void onlyMobileAndWifiCountAsConnected() {
        NetworkChangeReceiver.addNetworkChangeListener(listener);
        deliver(network(ConnectivityManager.TYPE_MOBILE));
        deliver(network(ConnectivityManager.TYPE_ETHERNET));
        // Mobile must be reported as connected and ethernet as not. The second number is the type
        // the receiver reports, checked exactly as given rather than the ConnectivityManager
        // constant passed in.
        assertEquals(List.of("true:2", "false:0"), seen);
    }
}
