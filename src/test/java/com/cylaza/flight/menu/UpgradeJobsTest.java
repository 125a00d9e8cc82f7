/*
 * Plays two journeys from a saved main menu and checks that each result still holds after the app
 * starts again. shop() opens the upgrade shop and plays the tutorial's three taps only while
 * message 8 is unseen, so both tests reach the shop with one level of slot 1 already bought. The
 * first test goes from the shop to the achievements list, scrolls until the claim button is in
 * view and claims achievement 19. The second buys one level of upgrade 0 and then meets the two
 * unpaid billing offers. Each test ends by starting and booting a new Host and reading the same
 * values again.
 */
package com.cylaza.flight.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.Upgrade;
import com.cylaza.host.Host;
import org.junit.Test;

/**
 * The achievements list (UpgradeScreen) and the plane upgrade shop (UpgradeScreen2), reached from
 * the main menu of a saved game.
 */
public class UpgradeJobsTest extends AppTestBase {

    /** Opens the upgrade shop; its first visit's tutorial buys level 1 of slot 1 (the hand points at the slot, then at the buy button). */
    private static Host shop(Host host) throws Exception {
        host.tap("ui605").frames(90);
        if (!GameState.isMessageSeen(8)) {
            host.tap(240, 448).frames(60).tap("52").frames(60).tap("ui302").frames(60);
        }
        return host;
    }

    @Test
    public void j6ClaimAnUnlockedAchievementsReward() throws Exception {
        // Any upgrade bought unlocks achievement 19.
        Host host = shop(MainMenuJobsTest.savedMenu());
        host.tap("ui511").frames(60).tap("ui202").frames(60);
        assertTrue(host.screen() instanceof UpgradeScreen);
        Achievement bought = Achievement.getAchievement(19);
        assertTrue(bought.isUnlocked());
        assertFalse(bought.isRewarded());
        int bombs = GameState.getBombs();

        // Drag the list a short stroke at a time, letting each fling settle, until the claim button
        // is inside the list's window (stage y 245..660, y down).
        Actor claim = host.find("31");
        // The loop stops after 20 strokes without failing. If the button never comes into view,
        // the isRewarded check after the tap catches the miss.
        for (int i = 0; i < 20; i++) {
            float y = claim.localToStageCoordinates(new Vector2()).y;
            if (y > 280 && y < 600) {
                break;
            }
            // Stage y grows downward here. A button at 600 or below is too low, so the finger
            // moves up from 500 to 420 to pull the list up; one at 280 or above gets a stroke from
            // 500 down to 580. For example, y = 700 gives an upward stroke of 80 pixels plus
            // whatever the fling adds.
            host.drag(240, 500, 240, y >= 600 ? 420 : 580, 10).frames(120);
        }
        host.tap("31").frames(30);
        assertTrue(bought.isRewarded());
        // Claiming this achievement's reward gives exactly one bomb, and after the claim the entry
        // shows region 32.
        assertEquals(bombs + 1, GameState.getBombs());
        assertNotNull(host.find("32"));
        host.tap("411").frames(60);
        assertTrue(host.screen() instanceof MainMenu2);

        // The new Host replays the app's start-up in this JVM, and the claim and the bomb count
        // must still hold afterwards.
        Host.start().boot();
        assertTrue(Achievement.getAchievement(19).isRewarded());
        assertEquals(bombs + 1, GameState.getBombs());
    }

    @Test
    public void j7BuyALevelWithGemsOfferCrystalsWithoutBuyMaxClose() throws Exception {
        Host host = shop(MainMenuJobsTest.savedMenu());
        host.tap("51").frames(30);
        Upgrade bonus = Upgrade.getUpgrade(0);
        int level = bonus.getLevel();
        int gems = GameState.getGems();
        // getValue(level) is the gem price for going from the current level to the next; the test
        // needs gems for this one step.
        int cost = bonus.getValue(level);
        assertTrue(gems >= cost);
        host.tap("ui302").frames(60);
        assertEquals(level + 1, bonus.getLevel());
        assertEquals(gems - cost, GameState.getGems());

        // After the purchase there are too few gems for the next level, so the buy button now
        // opens a paid offer instead of buying.
        assertTrue(GameState.getGems() < bonus.getValue(level + 1));
        // The offer's buy button 102 goes to billing, which stays unpaid here, so the toast
        // reports charge point 13 as unpaid.
        host.tap("ui302").frames(30).tap("102").frames(30);
        assertEquals("toast: 计费点13未支付", host.lastLog());
        // ui304 opens a different offer, charge point 22. Neither declined purchase changes the
        // level or the gems.
        host.tap("ui304").frames(30).tap("102").frames(30);
        assertEquals("toast: 计费点22未支付", host.lastLog());
        assertEquals(level + 1, bonus.getLevel());
        assertEquals(gems - cost, GameState.getGems());
        host.tap("ui511").frames(60);
        assertTrue(host.screen() instanceof MainMenu2);

        Host.start().boot();
        assertEquals(level + 1, Upgrade.getUpgrade(0).getLevel());
        assertEquals(gems - cost, GameState.getGems());
    }
}
