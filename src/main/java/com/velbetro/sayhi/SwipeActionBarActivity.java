package com.velbetro.sayhi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the profile screen. The screen installs its own Toolbar as the support action bar and
 * uses only what AppCompatActivity offers (getSupportActionBar, finishAfterTransition), so this
 * class adds nothing.
 */
public class SwipeActionBarActivity extends AppCompatActivity {
}
