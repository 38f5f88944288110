/*
 * A list preference whose summary shows the label of the selected entry rather than fixed text.
 */
package com.talveto.heartsmaster;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class DisplayListPreference extends ListPreference
{
    public DisplayListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // Runs after the parent has stored the choice, so the summary reflects it immediately.
        this.setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary()
    {
        return this.getEntry();
    }
}
