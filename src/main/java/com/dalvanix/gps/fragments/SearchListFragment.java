/*
 * Base fragment for screens that show a filterable RecyclerView list under a custom action bar.
 * onAttach creates an ActivityRequestHelper, and the request callbacks, action-bar setup, user
 * lookup and request sending all delegate to it. onViewCreated shows or hides the host's loading,
 * connection and content panels by network state, then wires the search field, the list, and
 * finally the subclass's setupViews. Typing in the search field lowercases the text and passes it
 * to the adapter's filter, so only an adapter installed through setAdapter is filtered.
 */
package com.dalvanix.gps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ArrayRecyclerAdapter;

import com.dalvanix.beans.User;
import com.dalvanix.extentions.views.RecyclerView.DividerItemDecoration;
import com.dalvanix.extentions.views.RecyclerView.ItemClickListener;
import com.dalvanix.gps.ActivityRequestHelper;
import com.dalvanix.gps.BaseActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.RequestListener;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;
import com.dalvanix.utils.TypefaceUtils;

import java.util.Locale;

public abstract class SearchListFragment extends Fragment implements RequestListener<Object>, View.OnClickListener, ItemClickListener {

	/**
	 * These ids are set only by the five-argument constructor; with the no-argument constructor
	 * they all stay 0.
	 */
	protected int layoutId;
	protected int titleResId;
	protected int subtitleResId;
	protected int iconResId;
	protected int menuResId;
	protected EditText searchField;
	protected RecyclerView recyclerView;
	/**
	 * The adapter the search watcher filters; while it is null, typing changes nothing.
	 */
	protected ArrayRecyclerAdapter<?> adapter;
	protected TextWatcher searchWatcher;
	protected ActivityRequestHelper activityHelper;

	protected abstract void setupViews();


	/**
	 * Needs getView() to hold a recycler_view, so it may only run after onCreateView has returned.
	 */
	private void initRecyclerView() {
		recyclerView = (RecyclerView) findView(R.id.recycler_view);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		recyclerView.setLayoutManager(llm);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void initSearch() {
		searchField = (EditText) findView(R.id.et_search);
		if (searchField != null) {
			// Filters on every change using the field's whole current text rather than s,
			// lowercased in the default locale, so "Ali" filters as "ali".
			searchField.addTextChangedListener(searchWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = searchField.getText().toString()
							.toLowerCase(Locale.getDefault());
					if (adapter != null) {
						adapter.filter(text);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// The listener returns false, so the EditText still gets every touch; it only adds
			// keyboard hiding.
			searchField.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hide the keyboard when the touch lies outside the search field
					if (v != null&&(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
							&&v instanceof EditText&&
			                !v.getClass().getName().startsWith("android.webkit.")) {
			            int scrcoords[] = new int[2];
			            v.getLocationOnScreen(scrcoords);
			            // This converts the raw screen point into parent coordinates: a field at
			            // left 20 and screen x 50, touched at raw x 200, gives 200 + 20 - 50 =
			            // 170, which is then checked against left and right.
			            float x = event.getRawX() + v.getLeft() - scrcoords[0];
			            float y = event.getRawY() + v.getTop() - scrcoords[1];
			            if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
			                    || y > v.getBottom())
			                AppUtils.hideKeyboard(getActivity());
			        }
			        return false;
				}
			});
		}
	}

	@Override
	public void failResponse(String result, Class<?> tClass,
			RequestListener<Object> requestListener, Object extra) {
		activityHelper.handleFailure(result, tClass,
				requestListener, extra);
	}

	/**
	 * Setting empty text fires onTextChanged, so the adapter is refiltered with "". Exceptions are
	 * logged, not rethrown.
	 */
	public void clearSearch() {
		try {
			if (searchField != null) {
				DialogUtils.hideKeyboard(getActivity(), searchField);
				searchField.setText("");
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The context is cast to Activity. The helper must exist before onViewCreated and
		// onResume, which both use it.
		activityHelper = new ActivityRequestHelper((Activity) activity);
	}

	@Override
	public void onClick(View v) {
		// Title clicks also arrive here because onResume registers them, but they match no case
		// and do nothing.
		switch (v.getId()) {
		case R.id.left_img:
		case R.id.right_img:
			getContainerActivity().toggleMenuDelayed();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup parent,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so no parent layout params apply to its root.
		return inf.inflate(layoutId, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the action bar is reconfigured each time the fragment
		// returns. The custom view must contain all four ids, since each lookup is dereferenced
		// directly.
		activityHelper.configureActionBar(titleResId, iconResId, subtitleResId,
				menuResId);
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.right_title).setOnClickListener(this);
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.left_title).setOnClickListener(this);
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.right_img).setOnClickListener(this);
		getActivity().getActionBar().getCustomView()
				.findViewById(R.id.left_img).setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Panels are switched only when the host is a MainContainerActivity and reports its screen
		// as visible.
		if (getActivity() instanceof MainContainerActivity) {
			if (((MainContainerActivity) getActivity()).isScreenVisible()) {
				if (DialogUtils.isNetworkAvailable(getActivity())) {
					activityHelper.getBaseActivity()
							.findViewById(R.id.ll_loading)
							.setVisibility(View.GONE);
					activityHelper.getBaseActivity()
							.findViewById(R.id.ll_connection)
							.setVisibility(View.GONE);
					activityHelper.getBaseActivity()
							.findViewById(R.id.frame_container)
							.setVisibility(View.VISIBLE);
					if (!getContainerActivity().getActionBar().isShowing()) {
						getContainerActivity().getActionBar().show();
					}
				} else {
					activityHelper.getBaseActivity()
							.findViewById(R.id.ll_connection)
							.setVisibility(View.VISIBLE);
					activityHelper.getBaseActivity()
							.findViewById(R.id.ll_loading)
							.setVisibility(View.GONE);
					activityHelper.getBaseActivity()
							.findViewById(R.id.frame_container)
							.setVisibility(View.GONE);
				}
			}
		}
		TypefaceUtils.applyTypefaceToView(getActivity(), view);
		setHasOptionsMenu(true);
		// Order matters: setupViews runs last so it can call setAdapter, which needs recyclerView
		// to be set already.
		initSearch();
		initRecyclerView();
		setupViews();
	}

	/**
	 * The return type is inferred from the caller's target type, so a wrong target type fails only
	 * when the result is used.
	 */
	public <T extends View> T findView(int resId) {
		return getView().findViewById(resId);
	}

	public BaseActivity getContainerActivity() {

		return activityHelper.getBaseActivity();
	}

	public User getUser() {

		return activityHelper.getUser();
	}

	@Override
	public void successResponse(Object result, String serviceUrl,
			Class<?> tClass) {
		activityHelper.handleResponse(result, serviceUrl, tClass);
	}

	public boolean isAccessDenied() {
		return activityHelper.isAccessDenied();
	}

	protected void sendRequest(String serviceUrl, Class<?> tClass,
			RequestListener<Object> requestListener, Object body) {
		activityHelper.sendRequest(serviceUrl, tClass, requestListener, body);
	}
	

	public SearchListFragment() {
	}

	/**
	 * This leaves the adapter field unchanged, so the search field does not filter an adapter
	 * installed this way.
	 */
	public void applyAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}
	
	public void setAdapter(ArrayRecyclerAdapter<?> adapter) {
		this.adapter = adapter;
		this.recyclerView.setAdapter(adapter);
	}

	/**
	 * Note the parameter order: the icon id comes before the subtitle id.
	 */
	public SearchListFragment(int layoutId, int titleResId, int iconResId,
			int subtitleResId, int menuResId) {
		super();
		this.layoutId = layoutId;
		this.titleResId = titleResId;
		this.subtitleResId = subtitleResId;
		this.iconResId = iconResId;
		this.menuResId = menuResId;
	}



	/**
	 * The default does nothing; subclasses override it to react to row clicks.
	 */
	@Override
	public void onItemClick(int position, int viewId) {
	}
}
