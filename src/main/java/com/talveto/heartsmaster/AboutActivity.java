/*
 * Displays the activity_help layout as the activity's whole content when created, with no further
 * behaviour.
 */
package com.talveto.heartsmaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
