/*
 * Holds direct references to the views of the URL setting layout, so screen code reads fields
 * instead of calling findViewById. inflate builds the layout and hands its root to bind, which
 * wraps it. The private constructor then looks each child up once by its id.
 */
package com.dalletor.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dalletor.login.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_url_setting.xml, as the view binding generator writes it.
 */
public final class ActivityUrlSettingBinding implements ViewBinding {
    /**
     * Root of the inflated layout; getRoot returns it, and svView names the same ScrollView.
     */
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final EditText et;
    @NonNull
    public final TextView help;
    @NonNull
    public final EditText ipEt;
    @NonNull
    public final LinearLayout ipLayout;
    @NonNull
    public final TextView language;
    @NonNull
    public final EditText portEt;
    @NonNull
    public final TextView scanTv;
    @NonNull
    public final TextView serverExplainTv;
    @NonNull
    public final TextView setting;
    @NonNull
    public final Button sure;
    @NonNull
    public final ScrollView svView;
    @NonNull
    public final TabLayout tab;
    @NonNull
    public final TextView tvVersion;

    /**
     * Each child is found once here, so the fields keep pointing to the views of this one inflated
     * tree.
     */
    private ActivityUrlSettingBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        this.et = rootView.findViewById(R.id.et);
        this.help = rootView.findViewById(R.id.help);
        this.ipEt = rootView.findViewById(R.id.ipEt);
        this.ipLayout = rootView.findViewById(R.id.ipLayout);
        this.language = rootView.findViewById(R.id.language);
        this.portEt = rootView.findViewById(R.id.portEt);
        this.scanTv = rootView.findViewById(R.id.scanTv);
        this.serverExplainTv = rootView.findViewById(R.id.serverExplainTv);
        this.setting = rootView.findViewById(R.id.setting);
        this.sure = rootView.findViewById(R.id.sure);
        // This is the root itself and not a child lookup, because the scroll view is the layout's
        // top element.
        this.svView = rootView;
        this.tab = rootView.findViewById(R.id.tab);
        this.tvVersion = rootView.findViewById(R.id.tvVersion);
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUrlSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent and attachToRoot is false, so the caller must add getRoot() itself,
        // as with setContentView(binding.getRoot()).
        return bind(inflater.inflate(R.layout.activity_url_setting, null, false));
    }

    @NonNull
    public static ActivityUrlSettingBinding bind(@NonNull View rootView) {
        // The view must be a ScrollView; any other root throws ClassCastException at this cast.
        return new ActivityUrlSettingBinding((ScrollView) rootView);
    }
}
