/*
 * Drives the game activity under Robolectric, launched through Host as a device would, and checks
 * each user action against what the game shows, stores in the "FirstRun" preferences, plays
 * through its MediaPlayers and SoundPool, and logs under the "InterstitialAd" tag. A spin counts
 * as finished only after settle has let the main looper run until the third reel is idle, so every
 * result is read after settle. Robolectric gives each test fresh preferences, so the expected
 * numbers derive from the first-run values of 5000 coins, bet 5 and jackpot 100000.
 */
package com.cyrilin.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Reel view ids in reel order, indexed by the reel numbers 0 to 2 that the position loops use.
     */
    private static final int[] REELS = {R.id.spinner1, R.id.spinner2, R.id.spinner3};

    @Test
    public void spinStopsTheReelsAtTheGamePositionsAndShowsAndSavesTheResult() {
        MainActivity game = Host.launch().get();
        game.findViewById(R.id.spinButton).performClick();
        // Right after the click, before any reel stops, the spin music must be playing and the
        // spin sound must have been played.
        assertEquals(State.STARTED, shadowOf(game.spinPlayer).getState());
        assertTrue(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.spin_bg));
        settle(game);

        int[] symbols = new int[3];
        for (int reel = 0; reel < 3; reel++) {
            // The top completely visible item is the reel position p, and the pay line is the row
            // below it, so its symbol is (p + 1) % 7 + 1: position 6 gives symbol 1 and position 5
            // gives symbol 7.
            int position = topPosition(game, REELS[reel]);
            assertTrue(position >= 0 && position < 7);
            symbols[reel] = (position + 1) % 7 + 1;
        }
        // One stop sound per reel.
        assertEquals(3, shadowOf(soundPool(game)).getResourcePlaybacks(R.raw.spin_stop).size());
        boolean won = symbols[0] == symbols[1] && symbols[1] == symbols[2];
        boolean jackpot = won && symbols[0] == 7;
        // With the first-run bet of 5, a jackpot pays the 100000 jackpot plus the 5 just added,
        // 100005, and three of symbol N pay 5 * 10 * N, so three 3s pay 150.
        int prize = !won ? 0 : jackpot ? 100005 : 50 * symbols[0];
        // The coins drop by the bet, from 5000 to 4995, before the prize is added; the jackpot is
        // emptied on a jackpot win and otherwise holds 100005.
        assertShown(game, String.valueOf(4995 + prize), "5", jackpot ? "0" : "100005");
    }

    @Test
    public void aWinPaysThePrizeAndEverySecondWinShowsAnInterstitialTwoSecondsLater() {
        MainActivity game = Host.launch().get();
        // Two wins are needed because only the second one is expected to bring an interstitial.
        for (int win = 0; win < 2; win++) {
            int coins = 0;
            Toast toast = null;
            // Spins until a toast appears, which the test takes as the sign of a win; the 3000
            // limit ends the search if no win comes.
            for (int spin = 0; spin < 3000 && toast == null; spin++) {
                // Clears earlier toasts, so a toast found after this spin belongs to it.
                ShadowToast.reset();
                coins = Integer.parseInt(label(game, R.id.myCoins));
                game.findViewById(R.id.spinButton).performClick();
                settle(game);
                toast = ShadowToast.getLatestToast();
            }
            assertNotNull(toast);
            TextView prize = toast.getView().findViewById(R.id.win_coins);
            // The toast's win_coins text is the prize; the label must equal the coins before the
            // spin, minus the bet of 5, plus that prize.
            assertEquals(coins - 5 + Integer.parseInt(prize.getText().toString()),
                    Integer.parseInt(label(game, R.id.myCoins)));
            assertEquals(State.STARTED, shadowOf(game.winPlayer).getState());
        }
        // Nothing may be logged right after the second win; two seconds of looper time must then
        // bring exactly one interstitial.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void plusRaisesTheBetAndSavesItAtOnce() {
        MainActivity game = Host.launch().get();
        game.findViewById(R.id.plusButton).performClick();
        assertShown(game, "5000", "10", "100000");
        assertTrue(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void settingsSwitchMusicAndSoundAndSaveThemAndCloseShowsTheInterstitial() {
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity game = controller.get();
        // The dialog opens with music and sounds on, so each _on icon is visible and each _off
        // icon hidden.
        Dialog dialog = openSettings(game);
        assertIcons(dialog, R.id.music_on, R.id.music_off);
        assertIcons(dialog, R.id.sounds_on, R.id.sounds_off);
        // Clicking a visible _on icon switches that setting off: the music pauses and 0 is stored,
        // read with a default of 1 so that a missing key fails the check.
        dialog.findViewById(R.id.music_on).performClick();
        dialog.findViewById(R.id.sounds_on).performClick();
        assertEquals(State.PAUSED, shadowOf(game.bgMusicPlayer).getState());
        assertEquals(0, prefs(game).getInt("music", 1));
        assertEquals(0, prefs(game).getInt("sound", 1));
        assertIcons(dialog, R.id.music_off, R.id.music_on);
        assertIcons(dialog, R.id.sounds_off, R.id.sounds_on);
        // Closing the dialog must show one interstitial at once, without the two-second delay seen
        // after wins.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // Cleared so that the spin below proves no sound plays while sounds are off.
        shadowOf(soundPool(game)).clearPlayed();
        game.findViewById(R.id.spinButton).performClick();
        settle(game);
        // PREPARED rather than STARTED shows that the spin music was never started.
        assertEquals(State.PREPARED, shadowOf(game.spinPlayer).getState());
        assertFalse(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.spin_bg));
        assertFalse(shadowOf(soundPool(game)).wasResourcePlayed(R.raw.spin_stop));

        // Switching sounds back on stores 1 and, once the looper has run, recreates the activity:
        // the controller then holds a new instance, and each MediaPlayer of the old one has been
        // released (END).
        openSettings(game).findViewById(R.id.sounds_off).performClick();
        assertEquals(1, prefs(game).getInt("sound", 0));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity rebuilt = controller.get();
        assertNotSame(game, rebuilt);
        for (MediaPlayer player : new MediaPlayer[] {game.bgMusicPlayer, game.spinPlayer, game.winPlayer}) {
            assertEquals(State.END, shadowOf(player).getState());
        }
        // Switching music back on also recreates the activity, and the new instance's background
        // music plays.
        openSettings(rebuilt).findViewById(R.id.music_off).performClick();
        assertEquals(1, prefs(game).getInt("music", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(rebuilt, controller.get());
        assertEquals(State.STARTED, shadowOf(controller.get().bgMusicPlayer).getState());
    }

    @Test
    public void aLaterLaunchRestoresTheSavedGameAndFlags() {
        MainActivity first = Host.launch().get();
        // Plus raises the bet to 10 before the spin, so the second launch must show bet 10 and the
        // coins and jackpot the first game ended with.
        first.findViewById(R.id.plusButton).performClick();
        first.findViewById(R.id.spinButton).performClick();
        settle(first);
        Dialog dialog = openSettings(first);
        dialog.findViewById(R.id.music_on).performClick();
        dialog.findViewById(R.id.sounds_on).performClick();

        // A second launch in the same test reads the preferences that the first one wrote.
        MainActivity second = Host.launch().get();
        assertShown(second, label(first, R.id.myCoins), "10", label(first, R.id.jackpot));
        assertFalse(second.bgMusicPlayer.isPlaying());
        dialog = openSettings(second);
        assertIcons(dialog, R.id.music_off, R.id.music_on);
        assertIcons(dialog, R.id.sounds_off, R.id.sounds_on);
    }

    @Test
    public void musicPausesWithTheGameAndResumesOnlyWhenOn() {
        ActivityController<MainActivity> controller = Host.launch();
        MediaPlayer music = controller.get().bgMusicPlayer;
        // While music is on, the player follows the activity: paused on pause and started again on
        // resume.
        controller.pause();
        assertEquals(State.PAUSED, shadowOf(music).getState());
        controller.resume();
        assertEquals(State.STARTED, shadowOf(music).getState());

        // Once music is off, a pause and resume leave the player paused.
        openSettings(controller.get()).findViewById(R.id.music_on).performClick();
        controller.pause().resume();
        assertEquals(State.PAUSED, shadowOf(music).getState());
    }

    @Test
    public void backFinishesTheGameAndEndsTheProcess() {
        MainActivity game = Host.launch().get();
        // Holds the status passed to System.exit; -1 remains if exit is never reached.
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        // The manager intercepts System.exit: checkExit records the status and throws, so the JVM
        // running the tests goes on.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, so installing and restoring the manager is not refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            game.onBackPressed();
            // Reached only if onBackPressed returned without calling System.exit.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
        } finally {
            // Puts the former manager back even when an assertion fails, so later tests run
            // without this one.
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(game.isFinishing());
    }

    static String label(MainActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * The first completely visible item is the reel's position, which holds only once the reel has
     * stopped.
     */
    static int topPosition(MainActivity game, int reel) {
        RecyclerView view = game.findViewById(reel);
        return ((LinearLayoutManager) view.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private static void assertShown(MainActivity game, String coins, String bet, String jackpot) {
        assertEquals(coins, label(game, R.id.myCoins));
        // Each value must be both shown and saved as a string under the keys coins, bet and
        // jackpot.
        assertEquals(coins, prefs(game).getString("coins", null));
        assertEquals(bet, label(game, R.id.bet));
        assertEquals(bet, prefs(game).getString("bet", null));
        assertEquals(jackpot, label(game, R.id.jackpot));
        assertEquals(jackpot, prefs(game).getString("jackpot", null));
    }

    private static void assertIcons(Dialog dialog, int shown, int hidden) {
        assertEquals(View.VISIBLE, dialog.findViewById(shown).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(hidden).getVisibility());
    }

    private static Dialog openSettings(MainActivity game) {
        game.findViewById(R.id.settings).performClick();
        // The dialog is taken to be the latest one Robolectric saw shown.
        return ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences prefs(MainActivity game) {
        return game.getSharedPreferences("FirstRun", Context.MODE_PRIVATE);
    }

    private static SoundPool soundPool(MainActivity game) {
        // The activity's SoundPool is read from its private soundPool field by reflection.
        return ReflectionHelpers.getField(game, "soundPool");
    }

    /* Lets the main looper run until reel 3 has stopped. */
    private static void settle(MainActivity game) {
        RecyclerView reel3 = game.findViewById(R.id.spinner3);
        int steps = 0;
        // The do loop idles at least once, so a reel that has not begun to scroll still gets time
        // to start; 200 steps of 50 ms cap the wait at ten seconds of looper time, so a reel that
        // never idles ends the loop instead of hanging it.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (reel3.getScrollState() != RecyclerView.SCROLL_STATE_IDLE && ++steps < 200);
    }
}
