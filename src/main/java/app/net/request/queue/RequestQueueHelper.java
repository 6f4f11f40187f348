package app.net.request.queue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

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
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static void addToQueue(Request<?> request) {
		queue.add(request);
	}
}
