/*
 * Completes a password reset with the SMS code from the previous step. The SmsResponse it needs
 * comes through the constructor or, for a recreated fragment, from the JSON kept in its arguments.
 * While resumed it listens to SmsReceiver and copies an incoming code into the code box. submit
 * checks the inputs and sends the username, the new password and the SmsCode carrying the typed
 * code to "users/forgetPassword"; on success the returned user is saved as logged in and the main
 * activity is started.
 */
package com.dalvanix.gps.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.beans.SmsCode;
import com.dalvanix.beans.User;
import com.dalvanix.beans.UserLoginHistory;
import com.dalvanix.beans.UserLoginHistoryItem;
import com.dalvanix.gps.App;
import com.dalvanix.gps.MainContainerActivity;
import com.dalvanix.services.SmsReceiver;
import com.dalvanix.services.request.ForgetPasswordRequest;
import com.dalvanix.services.response.SmsResponse;
import com.dalvanix.services.response.UserResponse;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;
import com.google.gson.Gson;

public class ForgetPasswordResetFragment extends BaseFragment implements SmsReceiver.SmsListener {

    private EditText newPasswordInput;
    private EditText repasswordInput;
    /**
     * Holds the username and SmsCode from the reset request; set by the constructor or restored in
     * initViews.
     */
    private SmsResponse smsResponse;
    private EditText usernameInput;
    private EditText codeInput;

    public ForgetPasswordResetFragment() {
        super(R.layout.frg_forget_password, R.string.change_password_title, R.drawable.lancher, -1, -1);
    }

    /**
     * smsResponse must not be null, because initViews and submit read its username and SmsCode.
     * The arguments keep it for the fragment that the framework recreates.
     */
    public ForgetPasswordResetFragment(SmsResponse smsResponse) {
        super(R.layout.frg_forget_password, R.string.change_password_title, R.drawable.lancher, -1, -1);
        this.smsResponse = smsResponse;
        Bundle args = new Bundle();
        args.putString("smsResponse", new Gson().toJson(smsResponse));
        setArguments(args);
    }

    @Override
    public void notify(String message, String number, String code) {
        // Only the code from the received SMS is used; the message and sender number are ignored.
        codeInput.setText(code);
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
    public void onPause() {
        super.onPause();
        // The listener is removed here and added again in onResume, so codes arriving while the
        // screen is paused are not applied.
        SmsReceiver.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SmsReceiver.addListener(this);
    }

    @Override
    public void successResponse(Object object, String url, Class<?> requestClass) {
        super.successResponse(object, url, requestClass);
        if (!isAccessDenied()) {
            try {
                if (object instanceof UserResponse) {
                    UserResponse response = (UserResponse) object;
                    if (url.equals("users/forgetPassword")) {
                        if (response.getMessage().equals("success")) {
                            DialogUtils.showMessage(getActivity(), getString(R.string.forget_password_reset_success));
                            User user = response.getData();
                            // The user got here through an SMS code, so it is stored as
                            // SMS-verified.
                            user.setSmsVerified(true);
                            // Remembered as a login is, so the main screen finds the user's image
                            // and socket URLs.
                            UserLoginHistory loginHistory = App.getUserLoginHistory(getActivity());
                            // Stored under the username with 0 as the index, the place where the
                            // login screen passes its selected server spinner position.
                            loginHistory.getUserHistory().put(user.getUsername(), UserLoginHistoryItem.fromUser(user, 0));
                            App.saveUserLoginHistory(getActivity(), loginHistory);
                            App.saveUser(getActivity(), user);
                            AppUtils.startActivity(getActivity(), MainContainerActivity.class, false, true);
                        } else if (response.getMessage().equals("invalid_code")) {
                            // "invalid_code" gets its own message; any other non-success message
                            // shows a general failure.
                            DialogUtils.showMessage(getActivity(), getString(R.string.general_verify_code_invalid));
                        } else {
                            DialogUtils.showMessage(getActivity(), getString(R.string.forget_password_reset_fail));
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
        // A fragment made by the no-argument constructor has no smsResponse yet, so it is read
        // back from the "smsResponse" JSON argument.
        if (smsResponse == null)
            smsResponse = new Gson().fromJson(getArguments().getString("smsResponse"), SmsResponse.class);
        bindClickListener(R.id.btn_submit);
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.general_verify_code_msg, smsResponse.getUsername()));
        usernameInput = (EditText) findView(R.id.et_username);
        codeInput = (EditText) findView(R.id.et_code);
        newPasswordInput = (EditText) findView(R.id.et_new_password);
        repasswordInput = (EditText) findView(R.id.et_new_repassword);
        // The username box is prefilled, but submit sends smsResponse's username, not this box's
        // text.
        usernameInput.setText(smsResponse.getUsername());
    }

    public void submit(View v) {
        DialogUtils.hideKeyboard(getActivity(), usernameInput);
        DialogUtils.hideKeyboard(getActivity(), codeInput);
        DialogUtils.hideKeyboard(getActivity(), newPasswordInput);
        DialogUtils.hideKeyboard(getActivity(), repasswordInput);
        // Each empty box stops the submit with its own missing-field toast, in screen order; the
        // two passwords must then match exactly, with no trimming.
        if (AppUtils.isEmptyEditText(codeInput, false)) {
            DialogUtils.showMissingToast(getActivity(), R.string.general_verify_code);
        } else if (AppUtils.isEmptyEditText(newPasswordInput, false)) {
            DialogUtils.showMissingToast(getActivity(), R.string.change_password_new_password);
        } else if (AppUtils.isEmptyEditText(repasswordInput, false)) {
            DialogUtils.showMissingToast(getActivity(), R.string.change_password_new_repassword);
        } else if (!newPasswordInput.getText().toString().equals(repasswordInput.getText().toString())) {
            DialogUtils.showToast(getActivity(), getString(R.string.general_password_not_match));
        } else {
            ForgetPasswordRequest request = new ForgetPasswordRequest();
            request.setUsername(smsResponse.getUsername());
            request.setPassword(newPasswordInput.getText().toString());
            SmsCode smsCode = smsResponse.getSmsCode();
            // The SmsCode returned by the earlier request is reused, with only its code replaced
            // by the typed one.
            smsCode.setCode(codeInput.getText().toString());
            request.setSmsCode(smsCode);
            sendRequest("users/forgetPassword", UserResponse.class, this, request);
        }
    }
}
