/*
 * A dialog showing an age-limit notice with a title, scrollable content and a close button, built
 * on PolicyDialog's hooks. getLayoutId supplies the layout, createView binds the views and fills
 * in the stored title and content, and getSizeParams sizes the dialog. The width is a fixed share
 * of the screen width, and the content scrolls once it passes a share of the screen height. Title
 * and content are kept in fields so they can be applied whenever the views are created.
 */
package com.weltaria.game.eligibleage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.common.policy.ui.PolicyDialog;
import com.weltaria.common.policy.ui.model.DialogSize;
import com.weltaria.common.policy.ui.util.ScreenUtils;
import com.weltaria.game.R;

public class EligibleAgeDialog extends  PolicyDialog{
   
     static final float WIDTH_RATIO = 0.892f;
    private static final float HEIGHT_RATIO = 0.59f;
    protected DialogSize sizeParams;
    private TextView contentView;
    private MaxHeightScrollerView scrollView;
    private ImageView closeButton;
    private TextView titleView;

    /**
     * Used by EligibleAgeHelper.showDialog to report that the dialog was closed.
     */
    public interface OnCloseListener {
        void onClosed();
    }
    
    private String titleText;
    private String contentText;

    public EligibleAgeDialog(Context context, PolicyDialog.Listener listener) {
        super(context, listener);
    }

    public EligibleAgeDialog(Context context, String title,String content, PolicyDialog.Listener listener) {
        super(context, listener);
        titleText = title;
        contentText = content;

        // The views are non-null here only if they were already bound during the super
        // constructor; otherwise createView applies the stored text.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (contentView != null && !TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eligible_age_alert_layout;
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        closeButton = view.findViewById(R.id.eligible_close_iv);
        titleView = view.findViewById(R.id.eligible_title_tv);
        contentView = view.findViewById(R.id.eligible_content_tv);
        scrollView = view.findViewById(R.id.eligible_sv);

        // Empty or null text leaves whatever the layout shows.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }

        // Example: a 1920-pixel screen height times 0.59 is 1132.8, which the cast truncates to
        // 1132.
        int maxHeight = (int)(ScreenUtils.getScreenHeight(getContext()) * HEIGHT_RATIO);
        scrollView.setMaxHeight(maxHeight);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inherited listener is told first, then the dialog is dismissed.
                listener.onClose();
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected DialogSize getSizeParams() {
        // Computed on the first call and cached. Example: a 1080-pixel screen width times 0.892 is
        // 963.36, which becomes 963.
        if (sizeParams == null) {
            int width = (int)(ScreenUtils.getScreenWidth(getContext()) * WIDTH_RATIO);

            sizeParams = new DialogSize(width, 0);
        }
        return sizeParams;
    }

    @Override
    protected boolean cancelable() {
        return true;
    }

    @Override
    protected boolean canceledOnTouchOutside() {
        return true;
    }
}
