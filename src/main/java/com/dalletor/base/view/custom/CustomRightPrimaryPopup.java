/*
 * Builds a two-button message dialog on the popup_message layout, filling the title, content and
 * button labels from the constructor once the view is created. The left button always dismisses
 * and then calls onLeftClick. The right button dismisses only when dismissOnConfirm is set, then
 * calls onRightClick. Subclasses override these two hooks; by default only the right one reaches a
 * listener, the one given to setOnConfirmClickListener.
 */
package com.dalletor.base.view.custom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalletor.base.R;
import com.lxj.xpopup.core.BasePopupView;

/**
 * A message popup with a title and two buttons, the right one primary: the left one closes it, the
 * right one confirms, and also closes it when dismissOnConfirm.
 */
public class CustomRightPrimaryPopup extends BasePopupView {
    private final String leftText;
    private final String rightText;
    private final String title;
    private final String content;
    private final boolean hideLeft;
    private final boolean dismissOnConfirm;
    private OnConfirmClickListener onConfirmClickListener;

    public CustomRightPrimaryPopup(Context context, String leftText, String rightText, String title, String content,
                                   boolean hideLeft, boolean dismissOnConfirm) {
        super(context);
        this.leftText = leftText;
        this.rightText = rightText;
        this.title = title;
        this.content = content;
        this.hideLeft = hideLeft;
        this.dismissOnConfirm = dismissOnConfirm;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_message;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(content);
        TextView left = findViewById(R.id.left);
        left.setText(leftText);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        left.setVisibility(hideLeft ? View.GONE : View.VISIBLE);
        left.setOnClickListener(v -> {
            dismiss();
            onLeftClick();
        });
        TextView right = findViewById(R.id.right);
        right.setText(rightText);
        // When dismissOnConfirm is false the popup stays up while the hook runs, so closing it is
        // left to the hook or its listener.
        right.setOnClickListener(v -> {
            if (dismissOnConfirm) {
                dismiss();
            }
            onRightClick();
        });
    }

    protected void onLeftClick() {
    }

    /**
     * With no listener set, a confirm does nothing beyond the dismiss that dismissOnConfirm
     * allows.
     */
    protected void onRightClick() {
        if (onConfirmClickListener != null) {
            onConfirmClickListener.onConfirmClick();
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }
}
