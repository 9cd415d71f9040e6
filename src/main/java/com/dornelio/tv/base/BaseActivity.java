package com.dornelio.tv.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities; a FragmentActivity so dialogs can use the support fragment
 * manager.
 */
public class BaseActivity extends FragmentActivity {
}
