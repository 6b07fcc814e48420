/*
 * Runs the nested Robolectric test class from a main method through JUnitCore and reports the
 * result as the process exit status. Any failure trace goes to standard error. The single test
 * launches the game through Host, settles the main looper, then reads the labels and draws the
 * window.
 */
package com.cyrilin.machine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/*
  The README's start: runs the app under Robolectric as its host would. It starts the launcher,
  then the activity that the launcher asked for, prints the game's labels and writes a
  screenshot of the screen to target/screen.png.
*/
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Status 0 only when every test passed, so a calling script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes drawing produce real pixels, so the screenshot shows the screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {

        @Test
        public void start() throws Exception {
            MainActivity game = Host.launch().get();
            // Runs pending main-looper work, so the labels and layout are settled before they are
            // read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("coins " + label(game, R.id.myCoins) + ", bet " + label(game, R.id.bet)
                    + ", jackpot " + label(game, R.id.jackpot));
            View screen = game.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; createBitmap throws if either size
            // is zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and opening it fails if no target
            // directory exists there.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        }

        /**
         * Returns the text as it is, since string concatenation converts it.
         */
        private static CharSequence label(MainActivity game, int id) {
            return ((TextView) game.findViewById(id)).getText();
        }
    }
}
