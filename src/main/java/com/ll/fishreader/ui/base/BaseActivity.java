package com.ll.fishreader.ui.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
