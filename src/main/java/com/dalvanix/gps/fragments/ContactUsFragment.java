/*
 * Contact form screen. initViews looks up the inputs, fills the type spinner from a string array
 * and prefills username, email and names from getUser(). A tap on either title button runs submit,
 * which checks the fields in a fixed order, builds a ContactUsRequest and sends it to
 * "site/contactUs" with this fragment as the listener. successResponse then shows a success or
 * failure dialog, depending on whether the reply message is exactly "success". The view fields are
 * assigned only in initViews, so submit and fillUserFields rely on it having run first.
 */
package com.dalvanix.gps.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalvanix.beans.User;
import com.dalvanix.services.request.ContactUsRequest;
import com.dalvanix.services.response.ResponsePacket;
import com.dalvanix.snipergmtccgps.R;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.DialogUtils;
import com.dalvanix.utils.Logger;

import adapters.TextSpinnerAdapter;

public class ContactUsFragment extends BaseFragment {

    private EditText usernameInput, fName, lName, emailInput, msgTitle, msgInput;
    private Spinner typeInput;

    public ContactUsFragment() {
        super(R.layout.frg_contact_us, R.string.contact_us_title, R.drawable.ic_drawer, R.string.contact_us_send, -1);
    }

    /**
     * Called at the end of initViews, after the four EditText fields it writes to have been looked
     * up; each field starts with the stored profile value and can still be edited before sending.
     */
    private void fillUserFields() {
        User user = getUser();
        usernameInput.setText(user.getUsername());
        emailInput.setText(user.getEmail());
        fName.setText(user.getInfo().getFname());
        lName.setText(user.getInfo().getLname());
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every view. After that, both title buttons lead to submit,
        // so tapping either side of the header sends the form.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_title:
            case R.id.right_title:
                submit(v);
                break;
        }
    }

    @Override
    public void successResponse(Object response, String url, Class<?> classType) {
        super.successResponse(response, url, classType);
        // While isAccessDenied() is still true, the response is dropped and no dialog is shown.
        if (isAccessDenied()) return;
        try {
            if (response instanceof ResponsePacket) {
                ResponsePacket reply = (ResponsePacket) response;
                // Only replies to the contact-us URL show a dialog; replies to any other request
                // pass through silently. Any message other than exactly "success" counts as a
                // failure.
                if (url.equals("site/contactUs")) {
                    if (reply.getMessage().equals("success"))
                        DialogUtils.showMessage(getActivity(), getString(R.string.contact_us_success));
                    else
                        DialogUtils.showMessage(getActivity(), getString(R.string.contact_us_fail));
                }
            }
        } catch (Exception ex) {
            // Any exception thrown while handling the reply is logged and not rethrown, so in that
            // case no dialog appears at all.
            Logger.logException(ex);
        }
    }

    @Override
    public void initViews() {
        // Enables sliding of the side menu from this screen.
        getContainer().getSlidingMenu().setSlidingEnabled(true);
        usernameInput = (EditText) findView(R.id.et_mobile);
        emailInput = (EditText) findView(R.id.et_email);
        fName = (EditText) findView(R.id.et_fname);
        lName = (EditText) findView(R.id.et_lname);
        msgTitle = (EditText) findView(R.id.et_title);
        msgInput = (EditText) findView(R.id.et_message);
        typeInput = (Spinner) findView(R.id.sp_type);
        // The spinner's choices come from R.array.contact_us_types, and the selected item's text
        // is what submit sends as the type.
        typeInput.setAdapter(new TextSpinnerAdapter(getActivity(), getResources().getStringArray(R.array.contact_us_types)));
        fillUserFields();
    }

    public void submit(View v) {
        // Hides the keyboard from each of the six text fields, whichever one currently has focus.
        DialogUtils.hideKeyboard(getActivity(), emailInput);
        DialogUtils.hideKeyboard(getActivity(), fName);
        DialogUtils.hideKeyboard(getActivity(), lName);
        DialogUtils.hideKeyboard(getActivity(), usernameInput);
        DialogUtils.hideKeyboard(getActivity(), msgTitle);
        DialogUtils.hideKeyboard(getActivity(), msgInput);
        // Validation stops at the first empty field, in this order: username, email, first name,
        // last name, title, message. Only one toast shows per tap. The email format is checked
        // only once all six fields are filled; for example, an empty title together with a bad
        // email reports only the title.
        if (AppUtils.isEmptyEditText(usernameInput, true))
            DialogUtils.showMissingToast(getActivity(), R.string.contact_us_username);
        else if (AppUtils.isEmptyEditText(emailInput, true))
            DialogUtils.showMissingToast(getActivity(), R.string.contact_us_email);
        else if (AppUtils.isEmptyEditText(fName, true))
            DialogUtils.showMissingToast(getActivity(), R.string.contact_us_first_name);
        else if (AppUtils.isEmptyEditText(lName, true))
            DialogUtils.showMissingToast(getActivity(), R.string.contact_us_last_name);
        else if (AppUtils.isEmptyEditText(msgTitle, true))
            DialogUtils.showMissingToast(getActivity(), R.string.contact_us_msg_title);
        else if (AppUtils.isEmptyEditText(msgInput, true))
            DialogUtils.showMissingToast(getActivity(), R.string.contact_us_msg);
        else if (!AppUtils.isValidEmail(emailInput.getText().toString())) {
            DialogUtils.showToast(getActivity(), getString(R.string.general_email_invalid));
        } else {
            // Every field's text is sent as typed, and the type is the text of the spinner's
            // current item.
            ContactUsRequest request = new ContactUsRequest(getActivity());
            request.setEmail(emailInput.getText().toString());
            request.setFname(fName.getText().toString());
            request.setLname(lName.getText().toString());
            request.setMessage(msgInput.getText().toString());
            request.setTitle(msgTitle.getText().toString());
            request.setType(typeInput.getSelectedItem().toString());
            request.setUsername(usernameInput.getText().toString());
            // This fragment is passed as the listener, so the reply comes back through
            // successResponse, which matches it by this same URL string.
            sendRequest("site/contactUs", ResponsePacket.class, this, request);
        }
    }
}
