/*
 * Checks the launcher, MainActivity2, in both of its cases. Without a "data" link in the
 * "settings" preferences, it starts the game activity, which shows the first-run values. With a
 * link, it starts Game_Service and opens the link in a view intent, again on every resume. Started
 * activities and services are read from Robolectric's record for the application.
 */
package com.cyrilin.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The link is only compared with the intent's data.
     */
    private static final String LINK = "https://example.com/play";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAStoredLinkTheGameOpensWithTheFirstRunValues() {
        Robolectric.buildActivity(MainActivity2.class).setup();
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity game = Host.launch().get();
        assertEquals("5000", GameTest.label(game, R.id.myCoins));
        assertEquals("5", GameTest.label(game, R.id.bet));
        assertEquals("100000", GameTest.label(game, R.id.jackpot));
        for (int reel : new int[] {R.id.spinner1, R.id.spinner2, R.id.spinner3}) {
            // Every reel starts at position 5, whose pay-line symbol is (5 + 1) % 7 + 1 = 7.
            assertEquals(5, GameTest.topPosition(game, reel));
        }
    }

    @Test
    public void aStoredLinkStartsTheServiceAndOpensTheLinkOnEveryResume() {
        // Stored before the launcher is built, so the launcher finds the link when it is created.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("data", LINK).apply();
        ActivityController<MainActivity2> launcher = Robolectric.buildActivity(MainActivity2.class).setup();
        assertEquals(Game_Service.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertLinkOpened();

        // Cleared so the check after resume sees only what the resume started.
        shadowOf(app).clearNextStartedActivities();
        launcher.pause().resume();
        assertLinkOpened();
    }

    private void assertLinkOpened() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(LINK, next.getDataString());
        // Exactly one activity start per launch or resume.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
