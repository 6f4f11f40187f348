/*
 * Asks the server to send a password-reset code by SMS to a mobile number. submit checks the
 * number, asks for the RECEIVE_SMS permission when it is missing and posts to
 * "users/forgetPasswordRequest". successResponse then hands the returned SmsResponse, carrying the
 * typed number as its username, to ForgetPasswordResetFragment, or shows the matching failure
 * message.
 */
package com.dalvanix.gps.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.dalvanix.services.request.ForgetPasswordCodeRequest;
import com.dalvanix.services.response.SmsResponse;
import com.dalvanix.services.response.SmsResponsePacket;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;

public class ForgetPasswordRequestFragment extends BaseFragment {

    private EditText mobileInput;

    public ForgetPasswordRequestFragment() {
        super(R.layout.frg_forget_password_request, R.string.forget_password_title, R.drawable.back, -1, -1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                submit(v);
                break;
        }
    }

    @Override
    public void successResponse(Object object, String url, Class<?> requestClass) {
        super.successResponse(object, url, requestClass);
        if (!isAccessDenied()) {
            try {
                if (object instanceof SmsResponsePacket) {
                    SmsResponsePacket response = (SmsResponsePacket) object;
                    if (url.equals("users/forgetPasswordRequest")) {
                        // The server message decides the outcome: "success" moves on,
                        // "username_not_found" has its own text, anything else shows a general
                        // failure.
                        if (response.getMessage().equals("success")) {
                            SmsResponse smsResponse = response.getData();
                            // The reset screen shows and submits this username, so it is copied in
                            // before that fragment is created.
                            smsResponse.setUsername(mobileInput.getText().toString());
                            getContainer().replaceFragment(new ForgetPasswordResetFragment(smsResponse));
                            DialogUtils.showToast(getActivity(), getString(R.string.forget_password_success));
                        } else if (response.getMessage().equals("username_not_found")) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.forget_password_username_not_found));
                        } else {
                            DialogUtils.showMessage(getActivity(), getString(R.string.forget_password_fail));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void initViews() {
        bindClickListener(R.id.btn_submit);
        mobileInput = (EditText) findView(R.id.et_mobile);
    }

    public void submit(View v) {
        DialogUtils.hideKeyboard(getActivity(), mobileInput);
        // Checks run in order, empty number first and then phone format, and the request is built
        // only when both pass.
        if (AppUtils.isEmptyEditText(mobileInput, true)) {
            DialogUtils.showMissingToast(getActivity(), R.string.general_mobile);
        } else if (!AppUtils.isValidPhone(getActivity(), mobileInput.getText().toString())) {
            DialogUtils.showToast(getActivity(), getString(R.string.general_mobile_invalid));
        } else {
            ForgetPasswordCodeRequest request = new ForgetPasswordCodeRequest();
            request.setUsername(mobileInput.getText().toString().trim());
            // The message is the forget_password_msg string with the app name filled in, sent
            // along with the trimmed username.
            request.setMessage(getString(R.string.forget_password_msg, getString(R.string.app_name)));
            // The platform hands the SMS to SmsReceiver only once this permission is granted.
            if (getActivity().checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                // The request below goes out right away without waiting for the answer to this
                // prompt; 2 is the request code.
                requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 2);
            }
            sendRequest("users/forgetPasswordRequest", SmsResponsePacket.class, this, request);
        }
    }
}
