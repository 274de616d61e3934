package com.elvalio.itelmobiledialer.util;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's screens; an AppCompatActivity, so they get the support action bar
 * and registerForActivityResult.
 */
public class BaseActivity extends AppCompatActivity {
}
