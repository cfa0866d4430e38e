/*
 * Strips every whitespace character from the watched field after each edit, whether typed, pasted
 * or set in code, then puts the cursor at the end.
 */
package com.dalletor.base.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps whitespace out of the field's text, whatever put it there.
 */
public class NoEmptyTextWatcher implements TextWatcher {
    private final EditText editText;

    public NoEmptyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        String kept = text.replaceAll("\\s", "");
        // This comparison ends the loop. setText fires afterTextChanged again, but on that second
        // pass nothing is removed, so the field is not rewritten a second time.
        if (!kept.equals(text)) {
            editText.setText(kept);
            editText.setSelection(kept.length());
        }
    }
}
