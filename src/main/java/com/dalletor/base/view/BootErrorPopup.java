/*
 * Shows a tip with the failure text, Reset on the left and Retry on the right, and forwards each
 * click to the one listener that was set.
 */
package com.dalletor.base.view;

import android.content.Context;

import com.dalletor.base.R;
import com.dalletor.base.view.custom.CustomRightPrimaryPopup;

/**
 * Why the boot failed, with Retry and a reset to the server settings.
 */
public class BootErrorPopup extends CustomRightPrimaryPopup {
    private OnButtonClickListener onButtonClickListener;

    public BootErrorPopup(Context context, String content) {
        super(context, context.getString(R.string.reset), context.getString(R.string.retry),
                context.getString(R.string.tip), content, false, true);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    @Override
    protected void onLeftClick() {
        // With no listener set, a click does nothing.
        if (onButtonClickListener != null) {
            onButtonClickListener.onResetClick();
        }
    }

    @Override
    protected void onRightClick() {
        if (onButtonClickListener != null) {
            onButtonClickListener.onRetryClick();
        }
    }

    /**
     * Set through setOnButtonClickListener; a later call replaces the earlier listener.
     */
    public interface OnButtonClickListener {
        void onRetryClick();

        void onResetClick();
    }
}
