package com.talveto.heartsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.AppTheme, (int) shadowOf(main).callGetThemeResId());
        assertNotNull(main.getSupportActionBar());
        // The settings' defaults are written on the first start.
        assertEquals("Easy", PreferenceManager.getDefaultSharedPreferences(main).getString("west_difficulty", null));

        ViewGroup buttons = (ViewGroup) main.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        Class<?>[] screens = {PlayHeartsActivity.class, StatsActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i > 0) {
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
                assertTrue(screen.getWindow().getDecorView().isShown());
                if (screen instanceof SettingsActivity) {
                    ListView settings = ((SettingsActivity) screen).getListView();
                    assertEquals(7, settings.getAdapter().getCount());
                    // Each choice shows as its summary.
                    assertEquals("Easy", ((android.preference.Preference) settings.getAdapter().getItem(0)).getSummary());
                    assertEquals("100", ((android.preference.Preference) settings.getAdapter().getItem(4)).getSummary());
                }
            }
        }
    }
}
