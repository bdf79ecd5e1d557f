package com.quavetec.musicworld;

import android.support.v7.app.AppCompatActivity;

/**
 * The settings screen. Nothing in the app reads a setting yet, so it shows only its title.
 */
public class UserSettingActivity extends AppCompatActivity {
}
