/*
 * Starts the app repeatedly through Host.start().boot() and mainMenu(), and checks what the saved
 * GameState carries across a restart. The checks cover the first-run intro, the plane slot with
 * its unpaid gift, the sound switch, the help popup and the daily sign-in. savedMenu gets every
 * test after j1 past the first-run steps, and startOnDay moves the game's date by whole days.
 */
package com.cylaza.flight.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.host.Host;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu's jobs, played through the host. The methods run in name
 * order: j1 needs the class's fresh process (a first run shows the intro story).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuJobsTest extends AppTestBase {

    /**
     * The main menu of a saved game: on a first run the player takes today's sign-in reward and
     * follows the tutorial's hint to the play button (which saves), then starts the app again.
     */
    static Host savedMenu() throws Exception {
        Host host = mainMenu();
        if (host.find("010") != null) {
            host.tap("010").frames(60);
        }
        // An unseen message 1 marks a first run: the tap at (240, 448) follows the hint and ui609
        // reaches RankScreen, after which a fresh start boots the saved game.
        if (!GameState.isMessageSeen(1)) {
            Host first = host;
            first.tap(240, 448).frames(30).tap("ui609").untilOn(RankScreen.class, 600);
            host = Host.start().boot().frames(60);
        }
        return host;
    }

    @Test
    public void j1BootShowsTheIntroOnAFirstRunAndTheMenuLater() throws Exception {
        Host host = Host.start().boot();
        // The log's first line is the first screen set; on a first run, the story, HelpScreen,
        // follows it.
        assertEquals("screen: LoadingScreen", host.log().get(0));
        assertTrue(host.screen() instanceof HelpScreen);
        assertTrue("the platform's music switch is on", GameState.isSoundEnabled());
        assertEquals("the splash's images went with it", 0, LoadingScreen.loadingGroup.getChildren().size);
        // Region 0 shows only from page 2 of the story, so it is absent on page 1.
        assertNull(host.find("0"));
        host.tap("skin").frames(60);
        assertNotNull("page 2 of the story", host.find("0"));
        host.tap("skin").frames(60);
        assertTrue(host.screen() instanceof MainMenu2);
        host.tap("010").frames(60);

        host = Host.start().boot();
        assertTrue(host.screen() instanceof MainMenu2);
        assertFalse(host.log().contains("screen: HelpScreen"));
    }

    @Test
    public void j2PlaneCarouselLockedPlaneOffersItsGiftUnlockedOneOpensTheShop() throws Exception {
        Host host = savedMenu();
        assertEquals(0, GameState.getSlot());
        // A leftward drag moves to the next slot, and a tap on the plane at x 400 selects the one
        // after, slot 2.
        host.drag(400, 448, 100, 448, 5).frames(60);
        assertEquals(1, GameState.getSlot());
        host.tap(400, 448).frames(60);
        assertEquals(2, GameState.getSlot());
        // Slot 2's gift is PLANE_3: ui606 offers it and 102 buys it, and with billing unpaid, the
        // last log line is the unpaid toast and the gift stays unclaimed.
        host.tap("ui606").frames(30).tap("102").frames(30);
        assertEquals("toast: 计费点20未支付", host.log().get(host.log().size() - 1));
        assertFalse(GiftManager.claimed[GiftManager.GiftType.PLANE_3.getTypeId()]);
        assertNotNull(host.find("ui606"));

        // Back to slot 0: drag right, tap the plane at x 100, then ui605 opens the upgrade shop
        // for the unlocked plane.
        host.drag(100, 448, 400, 448, 5).frames(60).tap(100, 448).frames(60).tap("ui605").frames(60);
        assertEquals(0, GameState.getSlot());
        assertTrue(host.screen() instanceof UpgradeScreen2);
    }

    @Test
    public void j3SoundSwitchIsKeptAcrossARestart() throws Exception {
        Host host = savedMenu();
        assertTrue(GameState.isSoundEnabled());
        assertTrue(AssetManager.getMusic("bgm_menu.ogg").isPlaying());
        // ui602 turns sound off and stops the menu music at once; ui601 turns it back on.
        host.tap("ui602").frames(10);
        assertFalse(GameState.isSoundEnabled());
        assertFalse(AssetManager.getMusic("bgm_menu.ogg").isPlaying());

        host = Host.start().boot().frames(60);
        assertFalse(GameState.isSoundEnabled());
        assertFalse(AssetManager.getMusic("bgm_menu.ogg").isPlaying());
        host.tap("ui601").frames(10);
        assertTrue(GameState.isSoundEnabled());
        assertTrue(AssetManager.getMusic("bgm_menu.ogg").isPlaying());
    }

    @Test
    public void j4HelpPopupShowsBothTabsAndCloses() throws Exception {
        Host host = savedMenu();
        // ui603 opens the popup on tab 002; tab 005 builds 003 and hides 002, tab 004 shows 002
        // again, and 006 removes the popup from the stage.
        host.tap("ui603").frames(40);
        Actor dev = host.find("002");
        assertNotNull(dev);
        assertNull(host.find("003"));
        host.tap("005").frames(5);
        assertNotNull(host.find("003"));
        assertFalse(dev.isVisible());
        host.tap("004").frames(5);
        assertTrue(dev.isVisible());
        host.tap("006").frames(5);
        assertNull(dev.getStage());
        assertNull(host.find("006"));
    }

    /** The game reads the date through Calendar.getInstance(): the test moves the default zone by whole days. */
    private static Host startOnDay(int day) throws Exception {
        // The raw offset is day × 86400000 ms, so day 5 puts the clock five days ahead of UTC; the
        // int product overflows from day 25 on, since 25 × 86400000 = 2160000000.
        TimeZone.setDefault(new SimpleTimeZone(day * 86400000, "day " + day));
        return mainMenu();
    }

    @Test
    public void j5DailySignInGrantsOncePerDayAndKeepsTheStreak() throws Exception {
        // The default zone is kept here and restored in finally, so later tests see the real date.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A day far enough from any date seen before that the streak starts afresh.
            Host host = startOnDay(5);
            int gems = GameState.getGems();
            host.tap("010").frames(60);
            // The streak pays 500 gems on day 1, a bomb and a shield on day 2, and 1000 gems on
            // day 3.
            assertEquals("day 1: gems", gems + 500, GameState.getGems());
            host = savedMenu();
            assertNull("taken today", host.find("010"));
            assertEquals(gems + 500, GameState.getGems());

            host = startOnDay(6);
            int bombs = GameState.getBombs();
            int shields = GameState.getShields();
            host.tap("010").frames(60);
            assertEquals("day 2: a bomb", bombs + 1, GameState.getBombs());
            assertEquals("day 2: a shield", shields + 1, GameState.getShields());
            // Back the same day; a save (the sound switch) keeps the streak.
            host = startOnDay(6);
            host.tap("ui602").frames(10);

            host = startOnDay(7);
            gems = GameState.getGems();
            host.tap("010").frames(60);
            assertEquals("day 3: gems", gems + 1000, GameState.getGems());

            // a day's reward left untaken is still there when the menu opens again that day
            startOnDay(8);
            assertNotNull("day 4 untaken", startOnDay(8).find("010"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
