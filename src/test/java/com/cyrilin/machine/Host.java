package com.cyrilin.machine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/*
  What a device does for the app under Robolectric: its media framework knows the app's sound
  files, so that MediaPlayer.create() gives a prepared player, and a launch starts the launcher
  and then the activity that the launcher asked for. The sounds are given an hour's length:
  Robolectric's player schedules a looping sound's next end twice at each end, so a short
  looping background music would double its pending messages every loop.
*/
final class Host {

    private Host() {
    }

    static ActivityController<MainActivity> launch() {
        // 3_600_000 ms is the hour described above. The second argument is a preparation delay of
        // 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Robolectric.buildActivity(MainActivity2.class).setup();
        // The launcher's intent is passed on with its extras, as a device would start it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
