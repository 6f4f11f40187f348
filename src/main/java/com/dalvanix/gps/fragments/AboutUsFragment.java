/*
 * Shows the about-us screen: a description plus mobile, phone, email, website and fax rows.
 * onResume uses the AboutUs cached in App. When none is cached, it requests "site/aboutUs" in the
 * app language, and successResponse stores the result in App and fills the views. Each contact row
 * is hidden when its value is blank. Taps on email, mobile, phone and website pass the value to
 * IntentUtils to send, dial or open it. Long presses on those rows and on fax copy the value to
 * the clipboard; fax has no tap action.
 */
package com.dalvanix.gps.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.beans.AboutUs;
import com.dalvanix.gps.App;
import com.dalvanix.services.request.ApiKeyRequest;
import com.dalvanix.services.response.AboutUsResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.IntentUtils;
import com.dalvanix.utils.Logger;

public class AboutUsFragment extends BaseFragment implements View.OnLongClickListener {

    private TextView mobileView;
    private TextView emailView;
    private TextView contentView;
    private TextView phoneView;
    private TextView websiteView;
    private TextView faxView;

    /**
     * Null until onResume finds a cached copy or a successful response arrives; the click handlers
     * read it directly.
     */
    private AboutUs aboutUs;
    public AboutUsFragment() {
        // Layout, title and drawer icon, with -1 passed for the left and right action-bar
        // resources.
        super(R.layout.frg_about_us, R.string.about_us_title, R.drawable.ic_drawer, -1, -1);
    }


    private void populateContacts() {
        // Caught broadly so a null aboutUs or view is logged instead of escaping the fragment.
        try {
            findView(R.id.ly_mobile).setVisibility( AppUtils.isEmptyString(aboutUs.getMobile(),true) ?View.GONE :View.VISIBLE );
            findView(R.id.ly_website).setVisibility( AppUtils.isEmptyString(aboutUs.getWebsite(),true) ?View.GONE :View.VISIBLE );

            findView(R.id.ly_phone).setVisibility( AppUtils.isEmptyString(aboutUs.getPhone(),true) ?View.GONE :View.VISIBLE );
            findView(R.id.ly_email).setVisibility( AppUtils.isEmptyString(aboutUs.getEmail(),true) ?View.GONE :View.VISIBLE );
            findView(R.id.ly_fax).setVisibility( AppUtils.isEmptyString(aboutUs.getFax(),true) ?View.GONE :View.VISIBLE );

            // Text is set even on hidden rows.
            mobileView.setText(aboutUs.getMobile());
            emailView.setText(aboutUs.getEmail());
            contentView.setText(aboutUs.getDesc());
            phoneView.setText(aboutUs.getPhone());
            websiteView.setText(aboutUs.getWebsite());
            faxView.setText(aboutUs.getFax());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Calling super first keeps the action-bar menu icons working on this screen.
        super.onClick(view);
        switch (view.getId()) {
            // No fax case: that row gets no click listener in initViews.
            case R.id.ly_email:
                IntentUtils.sendEmail(getActivity(),aboutUs.getEmail());
                break;
            case R.id.ly_mobile:
                IntentUtils.dialNumber(getActivity(),aboutUs.getMobile());
                break;
            case R.id.ly_phone:
                IntentUtils.dialNumber(getActivity(),aboutUs.getPhone());
                break;
            case R.id.ly_website:
                IntentUtils.openUrl(getActivity(),aboutUs.getWebsite());
                break;


        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Stays null for any other view, so the press is reported as unhandled.
        ClipData clip = null;
        switch (view.getId()) {
            case R.id.ly_email:
                clip = ClipData.newPlainText("EXAMPLECO_GPS_email", aboutUs.getEmail());
                break;
            case R.id.ly_mobile:
                clip = ClipData.newPlainText("EXAMPLECO_GPS_mobile", aboutUs.getMobile());
                break;
            case R.id.ly_phone:
                clip = ClipData.newPlainText("EXAMPLECO_GPS_phone", aboutUs.getPhone());
                break;
            case R.id.ly_website:
                clip = ClipData.newPlainText("EXAMPLECO_GPS_website", aboutUs.getWebsite());
                break;
            case R.id.ly_fax:
                clip = ClipData.newPlainText("EXAMPLECO_GPS_fax", aboutUs.getFax());
                break;
        }
        if(clip!=null){
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
            DialogUtils.showToastRes(getActivity(), R.string.contact_us_copied);
        }
        // A handled long press is consumed, so the tap action does not follow it.
        return clip != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The App copy outlives this fragment, so the request goes out only while nothing is
        // cached.
        aboutUs = App.getAboutUs();
        if(aboutUs==null){
            ApiKeyRequest request = new ApiKeyRequest(getActivity());
            request.setLang(AppUtils.isEmptyString(App.getLanguage(getActivity()),true)?"":App.getLanguage(getActivity()));
            // This fragment is the listener, so the reply arrives in successResponse below.
            sendRequest("site/aboutUs",AboutUsResponse.class,this,request);
        }else
            populateContacts();
    }


    @Override
    public void initViews() {
        getContainer().getSlidingMenu().setSlidingEnabled(true);
        mobileView = (TextView) findView(R.id.tv_mobile);
        emailView = (TextView) findView(R.id.tv_email);
        contentView = (TextView) findView(R.id.tv_content);
        phoneView = (TextView) findView(R.id.tv_phone);
        websiteView = (TextView) findView(R.id.tv_website);
        faxView = (TextView) findView(R.id.tv_fax);


        // Fax is left out here and gets only a long-press listener.
        findView(R.id.ly_email).setOnClickListener(this);
        findView(R.id.ly_mobile).setOnClickListener(this);
        findView(R.id.ly_phone).setOnClickListener(this);
        findView(R.id.ly_website).setOnClickListener(this);

        findView(R.id.ly_email).setOnLongClickListener(this);
        findView(R.id.ly_mobile).setOnLongClickListener(this);
        findView(R.id.ly_phone).setOnLongClickListener(this);
        findView(R.id.ly_website).setOnLongClickListener(this);
        findView(R.id.ly_fax).setOnLongClickListener(this);
    }

    @Override
    public void successResponse(Object response, String urlString, Class<?> clazz) {
        // super lets the shared helper process the response first; isAccessDenied then stops here
        // if that helper reports denied access.
        super.successResponse(response, urlString, clazz);
        if (isAccessDenied())
            return;
        try {
            if (response instanceof AboutUsResponse) {
                AboutUsResponse resp = (AboutUsResponse) response;
                // The URL is checked as well as the type, since every request from this fragment
                // reports to the same listener.
                if (urlString.equals("site/aboutUs")) {
                    // Any message other than "success" shows the no-connection dialog; a null
                    // message throws and is logged.
                    if (resp.getMessage().equals("success")) {
                        aboutUs = resp.getData();
                        App.setAboutUs(aboutUs);
                        populateContacts();
                    } else {
                        DialogUtils.showNoConnectionDialog(getActivity(), true);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
