package com.dalvanix.services;

import com.dalvanix.gps.App;
import com.dalvanix.utils.Logger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.net.request.queue.RequestQueueHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds one Volley request for parentUrl + apiName and queues it from the constructor. Each
 * registered listener gets one callback and is then removed.
 */
public class RequestConnection<R> {

	public static final String	CONNECTION_GET	= "get";
	public static final String	CONNECTION_POST	= "post";

	/**
	 * Uses POST unless the caller picks a connection type.
	 */
	public static RequestConnection<Object> makeRequest(String apiName, Class<?> cls, RequestListener listener, Object prm) {
		return makeRequest(apiName, CONNECTION_POST, cls, listener, prm);
	}

	public static RequestConnection<Object> makeRequest(String apiName, String connectionType, Class<?> cls, RequestListener listener, Object prm) {
		return new RequestConnection<Object>(App.apiUrl, apiName, connectionType, cls, listener, prm);
	}

	private Class<?>				cls;

	private String					apiName;

	private String					parentUrl;

	private String					connectionType;

	private ArrayList<RequestListener<R>>	listeners;

	/**
	 * The request is queued before the constructor returns. A null connectionType throws here.
	 */
	public RequestConnection(String parentUrl, String apiName, String connectionType, Class<?> cls, RequestListener<R> listener, final Object prm) {
		this.connectionType = connectionType;
		this.parentUrl = parentUrl;
		this.apiName = apiName;
		if (listener != null) {
			addListener(listener);
		}
		this.cls = cls;

		// Only the exact lowercase "post" selects POST. Any other value, including "POST", runs a
		// GET.
		if (connectionType.equals(CONNECTION_POST)) {
			runPost(apiName, cls, listener, prm);
		} else {
			runGet(apiName, cls, listener, prm);
		}
	}

	private void failResponse(String apiName, Class<?> cls, RequestListener<R> listener, Object prm) {
		Logger.logDebug("failResponse " + apiName);
		// Each listener is told once and then dropped, so a later response cannot reach it.
		for (RequestListener<R> l : new ArrayList<>(getListeners())) {
			l.failResponse(apiName, cls, listener, prm);
			removeListener(l);
		}
	}

	private void runGet(final String apiName, final Class<?> cls, final RequestListener<R> listener, final Object prm) {
		try {
			// The encoded JSON is joined with "&", so parentUrl + apiName must already end inside a
			// query string.
			String url = parentUrl + apiName + "&data=" + URLEncoder.encode(Paramters.toJson(prm), "UTF-8");
			Logger.logDebug(parentUrl + apiName);
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Logger.logDebug(response.toString());
					// Gson parses the body into cls, and the result is cast to R without a check.
					try {
						RequestConnection.this.successResponse((R) new Gson().fromJson(response.toString().trim(), cls));
					} catch (JsonParseException e) {
						Logger.logException(e);
						failResponse(apiName, cls, listener, prm);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.logException(error);
					failResponse(apiName, cls, listener, prm);
				}

			});

			// Each attempt may take 180000 ms, which is 3 minutes, and the reported retry count is
			// always 3. retry logs the error and leaves the limit to DefaultRetryPolicy, which throws
			// it once its one retry is spent.
			req.setRetryPolicy(new DefaultRetryPolicy() {
				@Override
				public int getCurrentRetryCount() {
					return 3;
				}

				@Override
				public int getCurrentTimeout() {
					return 180000;
				}

				@Override
				public void retry(VolleyError error) throws VolleyError {
					Logger.logException(error);
					super.retry(error);
				}
			});
			RequestQueueHelper.addToQueue(req);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void runPost(final String apiName, final Class<?> cls, final RequestListener<R> listener, final Object prm) {
		try {
			String url = parentUrl + apiName;
			Logger.logDebug("Post :" + url);
			StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.logDebug(response.toString());
					try {
						RequestConnection.this.successResponse((R) new Gson().fromJson(response.trim(), cls));
					} catch (JsonParseException e) {
						Logger.logException(e);
						failResponse(apiName, cls, listener, prm);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.logException(error);
					failResponse(apiName, cls, listener, prm);
				}
			}) {
				// The POST form has a single field, "data", holding prm as JSON. Hashtable throws
				// if that value is null.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new Hashtable<String, String>();
					params.put("data", Paramters.toJson(prm));
					return params;
				}
			};
			req.setRetryPolicy(new DefaultRetryPolicy() {
				@Override
				public int getCurrentRetryCount() {
					return 3;
				}

				@Override
				public int getCurrentTimeout() {
					return 180000;
				}

				@Override
				public void retry(VolleyError error) throws VolleyError {
					Logger.logException(error);
					super.retry(error);
				}
			});

			RequestQueueHelper.addToQueue(req);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Every current listener receives the parsed response once and is then removed.
	 */
	private void successResponse(R response) {
		for (RequestListener<R> l : new ArrayList<>(getListeners())) {
			l.successResponse(response, apiName, cls);
			removeListener(l);
		}

	}

	public void addListener(RequestListener<R> listener) {
		getListeners().add(listener);
	}

	public String getConnectionType() {
		return connectionType;
	}

	/**
	 * Created lazily, so callers never see a null list.
	 */
	public ArrayList<RequestListener<R>> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<RequestListener<R>>();
		}
		return listeners;
	}

	public void removeListener(RequestListener<R> listener) {
		getListeners().remove(listener);

	}

}
