package com.jalrivia.car;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests: a driver per test, against the one backend stand-in of the test run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppDriver app;

    @Before
    public void startDriver() {
        app = new AppDriver();
    }

    @After
    public void closeScreens() {
        app.finishAll();
    }
}
