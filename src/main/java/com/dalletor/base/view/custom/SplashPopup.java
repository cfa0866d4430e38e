/*
 * Shows the agreement title and text with decline on the left and accept on the right. Both
 * buttons close it: the left always does, and the right does because dismissOnConfirm is passed as
 * true. Both report to one OnButtonClickListener.
 */
package com.dalletor.base.view.custom;

import android.content.Context;

import com.dalletor.base.R;

/**
 * The user agreement, to decline or accept.
 */
public class SplashPopup extends CustomRightPrimaryPopup {
    private OnButtonClickListener onButtonClickListener;

    public SplashPopup(Context context) {
        super(context, context.getString(R.string.disagree), context.getString(R.string.agree),
                context.getString(R.string.agreement_title), context.getString(R.string.agreement_content), false, true);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    @Override
    protected void onLeftClick() {
        if (onButtonClickListener != null) {
            onButtonClickListener.onNegativeClick();
        }
    }

    @Override
    protected void onRightClick() {
        // This override replaces the parent's hook, so a listener set through
        // setOnConfirmClickListener is never called.
        if (onButtonClickListener != null) {
            onButtonClickListener.onPositiveClick();
        }
    }

    public interface OnButtonClickListener {
        void onNegativeClick();

        void onPositiveClick();
    }
}
