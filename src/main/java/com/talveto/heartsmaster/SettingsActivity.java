package com.talveto.heartsmaster;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The settings that HeartsGame reads when a game is created.
        addPreferencesFromResource(R.xml.preferences);
    }
}
