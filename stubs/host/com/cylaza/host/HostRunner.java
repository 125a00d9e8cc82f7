package com.cylaza.host;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: `mvn test -Dtest=HostRunner -Dhost.args="..."` starts MainActivity on the
 * {@link Host} and plays the player's input given in host.args, steps split by ';':
 * <pre>
 *   wait N              play N frames (60 a second)
 *   tap X Y             tap at screen pixel (X, Y), y counted from the top of the 480x848 screen
 *   tap NAME            tap the shown button or image drawn with the atlas region NAME (e.g. ui609)
 *   drag X1 Y1 X2 Y2 N  press, move over N frames, release
 *   menu | back         press the Menu or Back key
 *   press TEXT          click the button with that text on the Android dialog on top
 * </pre>
 * The boot is played first, until the splash gives way to the first screen. What the app shows is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {

    @Test
    public void run() throws Exception {
        Host host = Host.start().boot();
        for (String step : System.getProperty("host.args", "").split(";")) {
            String[] w = step.trim().split("\\s+");
            switch (w[0]) {
                case "": break;
                case "wait": host.frames(Integer.parseInt(w[1])); break;
                case "tap":
                    if (w.length == 2) host.tap(w[1]); else host.tap(f(w[1]), f(w[2]));
                    break;
                case "drag": host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), Integer.parseInt(w[5])); break;
                case "menu": host.key(KeyEvent.KEYCODE_MENU); break;
                case "back": host.key(KeyEvent.KEYCODE_BACK); break;
                case "press": host.press(step.trim().substring(6)); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            host.frames(30);
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
