/*
 * Holds one static Volley queue that caches responses on disk under the app's cache directory and
 * sends requests through HurlStack; init builds and starts it once, and addToQueue passes each
 * request to it.
 */
package app.net.request.queue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue. init must run before the first request is added.
 */
public class RequestQueueHelper {

	private static RequestQueue queue;

	/**
	 * Creates the queue on the application context; later calls keep the queue already made.
	 */
	public static void init(Context context) {
		if (queue == null) {
			File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
			queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			// Starts Volley's dispatcher threads; until then, added requests only wait.
			queue.start();
		}
	}

	public static void addToQueue(Request<?> request) {
		queue.add(request);
	}
}
