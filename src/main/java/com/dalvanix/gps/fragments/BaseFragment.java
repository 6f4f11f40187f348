/*
 * Base for the app's fragments. It holds the layout, title and action-bar resources given by
 * subclasses and delegates requests, response handling, the user and the container activity to an
 * ActivityRequestHelper. Order matters. onAttach creates that helper before anything else uses it.
 * onViewCreated then sets the container's loading, no-connection and content panels, applies the
 * typeface and finally calls the subclass's initViews. onResume configures the action bar and
 * routes its four click targets to onClick.
 */
package com.dalvanix.gps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dalvanix.beans.User;
import com.dalvanix.gps.ActivityRequestHelper;
import com.dalvanix.gps.BaseActivity;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.RequestListener;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.LanguageUtils;
import com.dalvanix.utils.TypefaceUtils;

public abstract class BaseFragment extends Fragment implements RequestListener<Object>, View.OnClickListener {

    protected int layoutRes;
    protected int titleRes;
    protected int leftRes;
    protected int rightRes;
    protected int iconRes;
    /**
     * Null before onAttach; every delegating method below dereferences it.
     */
    protected ActivityRequestHelper presenter;

    public BaseFragment( int layoutRes,   int titleRes,  int iconRes,   int leftRes,   int rightRes) {
        this.layoutRes = layoutRes;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.leftRes = leftRes;
        this.rightRes = rightRes;
    }

    /**
     * Leaves every resource id at 0; the framework uses a public no-arg constructor when it
     * recreates a fragment.
     */
    public BaseFragment() {

    }

    protected abstract void initViews();


    @Override
    public void failResponse(String urlString, Class<?> clazz, RequestListener<Object> caller, Object request) {
        presenter.handleFailure(urlString, clazz, caller, request);
    }

    protected void bindClickListener(int viewId) {
        // The view must be a Button; any other type throws ClassCastException.
        Button b = (Button) findView(viewId);
        b.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast, so it must be an Activity.
        presenter = new ActivityRequestHelper((Activity) context);
    }

    @Override
    public void onClick(View view) {
        // the menu icon sits on the other side of the action bar for Arabic
        switch (view.getId()) {
            // Only the image on the menu's side toggles it: in Arabic a tap on left_img does
            // nothing and right_img opens the menu.
            case R.id.left_img:
                if (!LanguageUtils.isArabic(getActivity()))
                    getContainer().toggleMenuDelayed();
                break;
            case R.id.right_img:
                if (LanguageUtils.isArabic(getActivity()))
                    getContainer().toggleMenuDelayed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        return inflater.inflate(layoutRes, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.configureActionBar(titleRes, iconRes, leftRes, rightRes);
        // Registered on each resume because the custom action-bar view is reconfigured per
        // fragment; the title taps reach onClick, but only subclasses can act on them.
        getActivity().getActionBar().getCustomView().findViewById(R.id.right_title).setOnClickListener(this);
        getActivity().getActionBar().getCustomView().findViewById(R.id.left_title).setOnClickListener(this);
        getActivity().getActionBar().getCustomView().findViewById(R.id.right_img).setOnClickListener(this);
        getActivity().getActionBar().getCustomView().findViewById(R.id.left_img).setOnClickListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Panels change only when this fragment sits in a visible MainContainerActivity; otherwise
        // the container's views are left as they are.
        if (getActivity() instanceof MainContainerActivity &&((MainContainerActivity) getActivity()).isScreenVisible()) {
            if (DialogUtils.isNetworkAvailable(getActivity())) {
                presenter.getBaseActivity().findViewById(R.id.ll_loading).setVisibility(View.GONE);
                presenter.getBaseActivity().findViewById(R.id.ll_connection).setVisibility(View.GONE);
                presenter.getBaseActivity().findViewById(R.id.frame_container).setVisibility(View.VISIBLE);
                if (!getContainer().getActionBar().isShowing())
                    getContainer().getActionBar().show();
            } else {
                presenter.getBaseActivity().findViewById(R.id.ll_connection).setVisibility(View.VISIBLE);
                presenter.getBaseActivity().findViewById(R.id.ll_loading).setVisibility(View.GONE);
                presenter.getBaseActivity().findViewById(R.id.frame_container).setVisibility(View.GONE);
            }
        }
        // Taps on the root also reach onClick.
        view.setOnClickListener(this);
        TypefaceUtils.applyTypefaceToView(getActivity(), view);
        setHasOptionsMenu(false);
        // Called last so subclasses find views already styled and the helper ready.
        initViews();
    }

    public <T extends View> T findView(int id) {
        // Works only while the view exists; getView is null before onCreateView and after the view
        // is destroyed.
        return getView().findViewById(id);
    }

    public BaseActivity getContainer() {
        return presenter.getBaseActivity();
    }

    public User getUser() {
        return presenter.getUser();
    }

    @Override
    public void successResponse(Object dto, String urlString, Class<?> clazz) {
        presenter.handleResponse(dto, urlString, clazz);
    }

    public boolean isAccessDenied() {
        return presenter.isAccessDenied();
    }

    protected void sendRequest(String urlEntry, Class<?> clazz, RequestListener<Object> caller, Object requestPayload) {
        presenter.sendRequest(urlEntry, clazz, caller, requestPayload);
    }


}
