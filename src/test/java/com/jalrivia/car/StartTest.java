/*
 * Starts the app at its welcome screen with nothing stored, waits for the main screen, and checks
 * that it shows the home tab and takes its image path from the download.url system property.
 */
package com.jalrivia.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnelia.template.MyApplication;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalnelia.template.fragment.MainFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void withoutStoredCredentialsWelcomeEndsOnTheHomeTab() {
        app.start(WelcomeActivity.class);
        MainActivity main = app.waitForActivity(MainActivity.class, 5000);
        // The first fragment the manager holds must be the home tab; get(0) throws if no fragment
        // has been added yet.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MainFragment);
        // a guest's pictures come from the backend stand-in's downloads (the download_url setting)
        assertEquals(System.getProperty("download.url"), MyApplication.imagePah);
    }
}
