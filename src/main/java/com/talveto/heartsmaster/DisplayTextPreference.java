/*
 * A text preference whose summary shows the currently stored text instead of fixed wording.
 */
package com.talveto.heartsmaster;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class DisplayTextPreference extends EditTextPreference
{
    public DisplayTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // Runs after the parent has saved any accepted text, so the summary shows the new value.
        this.setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary()
    {
        return this.getText();
    }
}
