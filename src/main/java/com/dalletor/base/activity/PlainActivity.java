package com.dalletor.base.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that shows its title (the manifest label) and the extras it was started with.
 */
public class PlainActivity extends AppCompatActivity {
    protected TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        Bundle extras = getIntent().getExtras();
        textView.setText(getTitle() + (extras == null ? "" : "\n" + extras));
        setContentView(textView);
    }
}
