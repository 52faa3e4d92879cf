package com.zalnelia.mmp;

import androidx.activity.ComponentActivity;

/**
 * Base of the SDK's activities: a ComponentActivity, so that back presses go through its
 * OnBackPressedDispatcher.
 */
public class BaseActivity extends ComponentActivity {
}
