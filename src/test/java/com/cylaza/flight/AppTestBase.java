/*
 * Serves as the base for Robolectric tests that boot the whole game on Host. A class-level check
 * loads libGDX's native library first and turns a failure into skipped tests rather than errors.
 * mainMenu boots a new app and taps through whatever screens come before the main menu.
 */
package com.cylaza.flight;

import static org.junit.Assume.assumeNoException;

import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.host.Host;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests that start the app on the host. They need libGDX 0.9.9's natives, which exist only for x86:
 * elsewhere they are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void assumeNatives() {
        try {
            new SharedLibraryLoader().load("gdx");
        } catch (Throwable e) {
            // assumeNoException marks every test in the class as skipped, with this message and
            // the cause.
            assumeNoException("libGDX 0.9.9 natives do not load here", e);
        }
    }

    /** Starts the app and plays on to the main menu, paging through the intro story on a first run. */
    protected static Host mainMenu() throws Exception {
        Host host = Host.start().boot();
        // The loop has no limit: it taps "skin" every 30 frames until MainMenu2 is the current
        // screen.
        while (!(host.screen() instanceof MainMenu2)) {
            host.tap("skin").frames(30);
        }
        return host.frames(60);
    }
}
