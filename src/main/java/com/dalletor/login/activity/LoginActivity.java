package com.dalletor.login.activity;

import com.dalletor.base.activity.PlainActivity;

/**
 * The login screen.
 */
public class LoginActivity extends PlainActivity {
}
