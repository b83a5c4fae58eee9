/*
 * Dialog for collecting a postal address: a title, edit fields for address, contact, phone and
 * postcode, and confirm and cancel labels. Each constructor calls initView after super, so every
 * field is set before any getter can return it. The dialog attaches no click handlers of its own.
 * Callers read the entered text and wire up the confirm and cancel actions through the getters.
 */
package com.evvabex.healthy.ui.journey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvabex.healthy.R;
import com.evvabex.healthy.views.dialog.BaseDialog;

public class CompletionAddressDialog extends BaseDialog {
    private TextView mTvTitle, mTvSure, mTvCancel;
    private EditText addressEditText, contactEdittext, phoneEdittext, postcodeEdittext;

    public CompletionAddressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public CompletionAddressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public CompletionAddressDialog(Context context) {
        super(context);
        initView();
    }

    /**
     * With an Activity argument this overload is picked over the Context one, but both pass the
     * context to super in the same way.
     */
    public CompletionAddressDialog(Activity context) {
        super(context);
        initView();
    }

    public CompletionAddressDialog(Context context, float alpha, int gravity) {
        super(context, alpha, gravity);
        initView();
    }

    /**
     * This sets the text of the layout's own title view, not the window title that
     * Dialog.setTitle(CharSequence) sets.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public TextView getTitleView() {
        return this.mTvTitle;
    }
    public EditText getAddressEditText(){
        return addressEditText;
    }
    public EditText getContactEditText(){
        return contactEdittext;
    }
    public EditText getPhoneEditText(){
        return phoneEdittext;
    }
    public EditText getPostcodeEditText(){
        return postcodeEdittext;
    }

    public TextView getSureView() {
        return this.mTvSure;
    }

    public void setSure(String strSure) {
        mTvSure.setText(strSure);
    }

    public TextView getCancelView() {
        return this.mTvCancel;
    }

    public void setCancel(String strCancel) {
        mTvCancel.setText(strCancel);
    }

    private void initView() {
        // The view is inflated with a null parent, so any layout_ attributes on the layout's root
        // element are ignored before setContentView installs it.
        View dialog_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_completion_address_layout, null);
        mTvTitle = dialog_view.findViewById(R.id.tv_title);
        mTvSure = dialog_view.findViewById(R.id.tv_sure);
        mTvCancel = dialog_view.findViewById(R.id.tv_cancle);
        addressEditText = dialog_view.findViewById(R.id.addressEditText);
        contactEdittext = dialog_view.findViewById(R.id.contactEdittext);
        phoneEdittext = dialog_view.findViewById(R.id.phoneEdittext);
        postcodeEdittext = dialog_view.findViewById(R.id.postcodeEdittext);

        setContentView(dialog_view);

    }
}
