/*
 * Removes whitespace from each span before it is inserted into the field.
 */
package com.dalletor.base.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops whitespace as it is typed or pasted.
 */
public class SpaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        String kept = text.replaceAll("\\s", "");
        // Returning null keeps the source as it is. A paste of only spaces returns an empty
        // string, so nothing is inserted.
        return kept.equals(text) ? null : kept;
    }
}
