/*
 * Abstract dialog that subclasses fill in with a layout id and a size. onCreate inflates that
 * layout without a title bar, sizes the window, and applies the cancel settings; subclasses change
 * these by overriding cancelable and canceledOnTouchOutside. The listener is stored for subclasses
 * to call.
 */
package com.weltaria.common.policy.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weltaria.common.policy.ui.model.DialogSize;

/**
 * Base of the policy dialogs: shows the layout of getLayoutId at the size of getSizeParams.
 */
public abstract class PolicyDialog extends Dialog {

    public interface Listener {
        void onClose();

        boolean handleAction(int action, int flags);
    }

    protected Listener listener;

    public PolicyDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    protected abstract int getLayoutId();

    protected abstract DialogSize getSizeParams();

    public View createView(Context context) {
        // With a null parent the layout root's own layout params are dropped, so the window size
        // set in onCreate governs the dialog's size.
        return LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    protected boolean cancelable() {
        return true;
    }

    protected boolean canceledOnTouchOutside() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView(getContext()));
        // A height of 0 lets the dialog wrap its content.
        DialogSize size = getSizeParams();
        getWindow().setLayout(size.width, size.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : size.height);
        setCancelable(cancelable());
        setCanceledOnTouchOutside(canceledOnTouchOutside());
    }
}
