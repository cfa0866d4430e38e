package com.dalletor.im.mine.activity;

import com.dalletor.base.activity.PlainActivity;

/**
 * The language selection screen.
 */
public class LanguageSelectActivity extends PlainActivity {
}
