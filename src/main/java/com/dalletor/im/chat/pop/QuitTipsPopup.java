/*
 * A tip popup with its left button hidden, so its only action is a confirm that closes it.
 */
package com.dalletor.im.chat.pop;

import android.content.Context;

import com.dalletor.base.view.custom.CustomRightPrimaryPopup;
import com.ech.bir.R;

/**
 * A tip that can only be confirmed.
 */
public class QuitTipsPopup extends CustomRightPrimaryPopup {

    public QuitTipsPopup(Context context, String content) {
        // The empty left label is never seen, since hideLeft is true.
        super(context, "", context.getString(R.string.confirm), context.getString(R.string.tip), content, true, true);
    }
}
