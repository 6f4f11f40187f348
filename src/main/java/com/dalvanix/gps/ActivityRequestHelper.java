/*
 * Drives what the screen shows around network requests for a host activity, which must be a
 * BaseActivity. sendRequest checks the network, shows loading and hands the call to
 * RequestConnection; handleResponse and handleFailure are the follow-ups for a reply, resetting
 * the layout and then checking for access denial or showing the connection error again. When
 * ApiKeyRequest.shouldRetry accepts the response class, state is shown inline by toggling the
 * frame_container, ll_connection and ll_loading views; otherwise a progress dialog and an error
 * dialog are used. showLoading and updateLayoutState share progressDialog, and accessDenied keeps
 * the result of the last checked response.
 */
package com.dalvanix.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.dalvanix.beans.User;
import com.dalvanix.services.RequestConnection;
import com.dalvanix.services.RequestListener;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.response.ResponsePacket;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;
import com.wang.avi.AVLoadingIndicatorView;

public class ActivityRequestHelper {
	/**
	 * Holds the dialog from the last non-inline showLoading; it is reused while showing and
	 * dismissed by updateLayoutState.
	 */
	protected ProgressDialog progressDialog;
	private Activity activity;
	protected BaseActivity baseActivity;
	/**
	 * Rewritten by every checkAccessDenied call: true only when the last checked message matched
	 * the access-denied constant.
	 */
	protected boolean accessDenied;

	/**
	 * The cast requires the host to be a BaseActivity, otherwise it throws ClassCastException; the
	 * typeface is applied before the cast.
	 */
	public ActivityRequestHelper(Activity baseActivity) {
		this.activity = baseActivity;
		TypefaceUtils.applyTypefaceToActivity(baseActivity);
		this.baseActivity = (BaseActivity) baseActivity;
	}

	public Activity getActivity() {
		return activity;
	}

	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	public User getUser() {
		return App.getUser(getActivity());
	}

	private String getString(int id) {
		return getActivity().getString(id);
	}

	/**
	 * All four header resources are set before refreshHeaderViews so a single refresh draws them
	 * together.
	 */
	public void configureActionBar(int titleId, int iconId, int textId, int bgId) {
		if (baseActivity != null) {
			baseActivity.setIconRes(iconId);
			baseActivity.setTextRes(textId);
			baseActivity.setBackgroundRes(bgId);
			baseActivity.setTitleRes(titleId);
			baseActivity.refreshHeaderViews();
		}
	}

	/**
	 * 
	 * @return True if access is denied
	 */
	public boolean isAccessDenied() {
		return accessDenied;
	}

	/**
	 * Sends the request when a connection is available, otherwise shows the
	 * connection error.
	 */
	public void sendRequest(final String requestUrl, final Class<?> responseClass,
			final RequestListener<Object> listener, final Object data) {

		// With no network nothing is sent; the error path receives all four arguments so its retry
		// button can resend the same request.
		if (DialogUtils.isNetworkAvailable(getActivity())) {
			showLoading(responseClass);

			RequestConnection.makeRequest(requestUrl, responseClass, listener,
					data);
		} else {
			showConnectionError(requestUrl, responseClass, listener, data);
		}
	}

	/**
	 * Every reply first restores the content layout; only ResponsePacket replies are checked, and
	 * an exception thrown by the check is logged rather than passed on.
	 */
	public void handleResponse(Object response, final String requestUrl,
			Class<?> responseClass) {
		updateLayoutState(false, responseClass);

		if (response instanceof ResponsePacket) {
			try {
				checkAccessDenied((ResponsePacket) response);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Starts from the content state: frame shown, connection and loading panels hidden. Only a
	 * failure for an inline-retry class swaps to the connection panel; every other case, success
	 * included, dismisses the progress dialog. For example failure=true with shouldRetry false
	 * leaves the frame visible and closes the dialog.
	 */
	public void updateLayoutState(boolean failure, Class<?> requestedObject) {
		baseActivity.findViewById(R.id.frame_container).setVisibility(View.VISIBLE);
		baseActivity.findViewById(R.id.ll_connection).setVisibility(View.GONE);
		baseActivity.findViewById(R.id.ll_loading).setVisibility(View.GONE);

		if (failure && ApiKeyRequest.shouldRetry(requestedObject)) {
			baseActivity.findViewById(R.id.frame_container).setVisibility(View.GONE);
			baseActivity.findViewById(R.id.ll_connection).setVisibility(View.VISIBLE);
		} else {
			DialogUtils.dismissDialog(progressDialog);
		}
	}

	public void handleFailure(final String requestUrl, final Class<?> responseClass,
			final RequestListener<Object> listener, final Object data) {
		// The layout is set for failure first; showConnectionError then sets the same panels again
		// and wires retry to the original request.
		updateLayoutState(true, responseClass);

		showConnectionError(requestUrl, responseClass, listener, data);
	}

	/**
	 * messageIds is optional and only its first id is used, with general_please_wait when empty;
	 * showLoading(cls, a, b) shows a.
	 */
	public void showLoading(Class<?> requestedObject, int... messageIds) {
		if (ApiKeyRequest.shouldRetry(requestedObject)) {
			baseActivity.findViewById(R.id.frame_container).setVisibility(View.GONE);
			baseActivity.findViewById(R.id.ll_connection).setVisibility(View.GONE);
			baseActivity.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
			((AVLoadingIndicatorView) baseActivity.findViewById(R.id.avl_loading_indicator)).show();
		} else {
			// A dialog still showing is kept unchanged, so repeated calls never stack dialogs or
			// change its message.
			if (progressDialog != null && progressDialog.isShowing()) {
				return;
			}
			int message = R.string.general_please_wait;

			if (messageIds.length > 0) {
				message = messageIds[0];
			}
			progressDialog = DialogUtils.showProgressDialog(getActivity(),
					getString(message));
		}
	}

	public void showConnectionError(final String requestUrl, final Class<?> responseClass,
			final RequestListener<Object> requestListener, final Object data) {

		if (ApiKeyRequest.shouldRetry(responseClass)) {
			if (baseActivity != null) {
				baseActivity.findViewById(R.id.frame_container).setVisibility(View.GONE);
				baseActivity.findViewById(R.id.ll_connection).setVisibility(View.VISIBLE);
				baseActivity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
				// The listener keeps the original request arguments; each click resends through
				// sendRequest, which shows loading again or, offline, this same panel.
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendRequest(requestUrl, responseClass, requestListener, data);
						// Online, showLoading has already hidden ll_connection; offline,
						// sendRequest re-showed the error panel, so it is left visible.
						if (DialogUtils
								.isNetworkAvailable(activity)) {
							baseActivity.findViewById(R.id.ll_connection).setVisibility(View.GONE);
						}
					}
				};
				// The listener is replaced on each error, so the button retries only the latest
				// failed request.
				baseActivity.findViewById(R.id.bttn_retry).setOnClickListener(listener);
			}
		} else {
			String msg = getString(R.string.internet_dialog_availability_msg);
			String title = getString(R.string.internet_dialog_no_connection);
			String nButton = getString(R.string.general_close);

			DialogUtils.showDialog(getActivity(), msg, title, nButton, false);
		}
	}

	/**
	 * A null response or null message counts as allowed and clears the flag; the match is exact
	 * string equality, and the dialog appears for every denied response checked.
	 */
	public void checkAccessDenied(ResponsePacket response) {
		if (response != null && response.getMessage() != null && response.getMessage().equals(ResponsePacket.MESSAGE_ACCESS_DENIED)) {
			accessDenied = true;
			App.showAccessDeniedDialog(getActivity());
		} else {
			accessDenied = false;
		}
	}
}
