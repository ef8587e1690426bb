/*
 * Shows the preference screen from R.xml.settings inside a layout with a toolbar, storing values
 * under the "pref" name.
 */
package com.dorvozo;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.ui.DelegateActivity;

/**
 * Settings screen with a toolbar. Its preferences live in the "pref" file that AppSettings reads.
 */
public class SettingsActivity extends DelegateActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportToolbar(toolbar);
        setTitle("Ajustes");

        // The file name must be set before the preferences are added, or they go to the default file.
        getPreferenceManager().setSharedPreferencesName("pref");
        addPreferencesFromResource(R.xml.settings);
    }
}
