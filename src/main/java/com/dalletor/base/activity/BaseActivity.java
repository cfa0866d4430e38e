/*
 * Base screen that builds its view binding by reflection from the subclass's type argument and
 * shows its root. It then runs the subclass's initView and onEvent, in that order, and it keeps at
 * most one loading dialog at a time.
 */
package com.dalletor.base.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;

/**
 * A screen whose layout is the binding named by its type argument: onCreate inflates it, shows it,
 * then calls initView() and onEvent().
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    protected VB mBinding;
    private ProgressDialog loadingDialog;

    public abstract void initView();

    public abstract void onEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = inflateBinding();
        setContentView(mBinding.getRoot());
        initView();
        onEvent();
    }

    @SuppressWarnings("unchecked")
    private VB inflateBinding() {
        // Reads the first type argument of the direct superclass, so a class must extend
        // BaseActivity<SomeBinding> itself; a class further down, whose superclass carries no type
        // argument, fails the cast to ParameterizedType.
        Class<?> bindingClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return (VB) bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot inflate " + bindingClass, e);
        }
    }

    public void click(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void showLoadingDialog(String message) {
        // Dismissing any earlier dialog first keeps the single field pointing at the dialog on
        // screen, so no earlier dialog is left showing with no reference to close it.
        hideDialog();
        loadingDialog = ProgressDialog.show(this, null, message);
    }

    /** Closes the loading dialog, if one shows. */
    public void hideDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
