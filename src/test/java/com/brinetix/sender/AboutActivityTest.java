package com.brinetix.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.brinetix.sender.component.settingActivity;
import com.example.MR.R;
import com.peldazo.eshowmedia.service.MediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config2.AppPrefs;
import app.config2.AppState;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void openService() {
        AppPrefs.instance = null;
        MediaService.appContext = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MediaService.class).create();
    }

    @After
    public void restore() {
        AppState.HW_ACC_DEFAULT = true;
        AppState.ENABLED = true;
    }

    @Test
    public void fifthTapOnTheVersionOpensTheSettingsWhereSoftwareEncodingAddsSw() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.tv_version_text);
        assertEquals("V2.1.7", version.getText().toString());
        assertEquals(ContextCompat.getColor(about, R.color.head_color), about.getWindow().getStatusBarColor());
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        assertNull(shadowOf(about).getNextStartedActivity());
        version.performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(settingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(about.isFinishing());

        settingActivity settings = Robolectric.buildActivity(settingActivity.class, next).setup().get();
        settings.findViewById(R.id.setting_software).performClick();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V2.1.7_sw", ((TextView) about.findViewById(R.id.tv_version_text)).getText().toString());
    }

    @Test
    public void settingsChosenAreWhatMediaServiceApplies() {
        settingActivity settings = Robolectric.buildActivity(settingActivity.class).setup().get();
        settings.findViewById(R.id.frame_level_0).performClick();
        settings.findViewById(R.id.setting_software).performClick();
        AppState.HW_ACC_DEFAULT = true;
        Robolectric.buildService(MediaService.class).create();
        assertFalse(AppState.ENABLED);
        assertFalse(AppState.HW_ACC_DEFAULT);
    }
}
