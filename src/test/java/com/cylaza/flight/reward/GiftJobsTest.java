package com.cylaza.flight.reward;

import static com.cylaza.flight.SaveAndMenuKeyTest.pastFirstRun;
import static com.cylaza.flight.SaveAndMenuKeyTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.menu.GameScreen;
import com.cylaza.flight.menu.MainMenu;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.menu.RankScreen;
import com.cylaza.flight.reward.GiftManager.GiftType;
import com.cylaza.host.Host;
import com.myapp.sdkproxy.SdkProxy;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Gift offers: each shop entry opens its offer, whose buy button goes
 * to the SDK's billing; unpaid (the stand-in's default) grants nothing and takes the decline path,
 * paid grants and saves.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GiftJobsTest extends AppTestBase {

    @Before
    public void noChannelGift() {
        SdkProxy.setAppInfo("isChannelGift", "n");
    }

    @After
    public void resetSdk() {
        SdkProxy.resetForTest();
    }

    /** The offer's picture: pay atlas region "2" + the gift's two-digit id. */
    private static String offer(GiftType gift) {
        // %02d pads the id to two digits: id 5 gives region "205" and id 12 gives "212".
        return String.format("2%02d", gift.getTypeId());
    }

    private static int[] counters() {
        return new int[] {GameState.getGems(), GameState.getBombs(), GameState.getShields(), GameState.getLives()};
    }

    /** From the main menu into stage 1 (through the stage map's lesson on its first visit), past the stage's story. */
    private static Host stageOne() throws Exception {
        Host host = pastFirstRun();
        host.tap("ui609").untilOn(RankScreen.class, 600).frames(30);
        if (!GameState.isMessageSeen(2)) {
            host.tap(240, 448).frames(30);
        }
        host.tap(361, 651).frames(60).tap("ui611");
        // Waits first for the game screen, then for the frozen layers that come with the story,
        // then taps the middle of the screen to go on.
        return host.untilOn(GameScreen.class, 900).until(BattleScene::isLayersFrozen, 900).tap(240, 448);
    }

    @Test
    public void aMainMenuShopEntriesOpenTheirOffersAndOnlyAPaidOneGrants() throws Exception {
        Host host = pastFirstRun();
        // The top bar's three buy buttons and the VIP hotspot (screen pixels).
        Object[][] entries = {
            {209, 28, GiftType.CRYSTAL}, {335, 28, GiftType.BOMB}, {460, 28, GiftType.SHIELD}, {289, 88, GiftType.VIP}};
        // Each entry must open its own offer and then close with 104, leaving no buy button 102 on
        // the stage before the next entry is tried.
        for (Object[] entry : entries) {
            host.tap((Integer) entry[0], (Integer) entry[1]).frames(30);
            assertNotNull(entry[2] + " offer", host.find(offer((GiftType) entry[2])));
            host.tap("104").frames(30);
            assertNull(host.find("102"));
        }

        int[] before = counters();
        // Declined billing closes the offer, logs a toast containing 12 and leaves all four
        // counters unchanged.
        host.tap(209, 28).frames(30).tap("102").frames(30);
        assertNull(host.find("102"));
        assertTrue(host.lastLog(), host.lastLog().matches("toast: .*12.*"));
        assertEquals(Arrays.toString(before), Arrays.toString(counters()));

        SdkProxy.setPaysForTest(true);
        // Counting log lines, rather than reading lastLog, shows that no toast at all followed the
        // paid purchase.
        int logged = host.log().size();
        host.tap(209, 28).frames(30).tap("102").frames(30);
        assertEquals("no decline toast", logged, host.log().size());
        assertTrue(GameState.getGems() > before[0]);
        // saved()[0] reads gems from the save, so a paid grant must be written at once and not
        // only held in GameState.
        assertEquals(GameState.getGems(), saved()[0]);
    }

    @Test
    public void bInBattleTheBombOfferPausesTheBattleAndThePauseMenuGoesBackToTheSave() throws Exception {
        Host host = stageOne();
        // Stage 1 starts here with no bombs, so tapping bomb button 5 opens the bomb offer instead
        // of dropping a bomb.
        assertEquals(0, GameState.getBombs());

        host.tap("5").frames(30);
        assertNotNull(host.find(offer(GiftType.BOMB)));
        assertTrue(BattleScene.isLayersFrozen());
        host.tap("102").frames(30);
        assertTrue(host.lastLog(), host.lastLog().matches("toast: .*17.*"));
        assertEquals(0, GameState.getBombs());
        assertFalse("the battle goes on", BattleScene.isLayersFrozen());

        // The pause menu's gift goes to billing with no offer shown.
        int logged = host.log().size();
        // The pause menu's gift 20 goes straight to billing. Two frames later there is no buy
        // button, and the first line logged after the menu key is the toast for charge point 23.
        host.key(KeyEvent.KEYCODE_MENU).frames(30).tap("20").frames(2);
        assertNull(host.find("102"));
        assertTrue(host.log().get(logged), host.log().get(logged).matches("toast: .*23.*"));
        // After billing declines, the battle unfreezes by itself within 600 frames.
        host.until(() -> !BattleScene.isLayersFrozen(), 600);

        SdkProxy.setPaysForTest(true);
        host.tap("5").frames(30).tap("102").frames(30);
        int bombs = GameState.getBombs();
        assertTrue(bombs > 0);
        // saved()[1] is the saved bomb count, so the paid bombs are written at once, and the
        // battle is not left frozen.
        assertEquals(bombs, saved()[1]);
        assertFalse(BattleScene.isLayersFrozen());

        // 31 on the pause menu resumes the battle. With bombs in hand, tapping 5 then uses one
        // instead of opening the offer.
        host.key(KeyEvent.KEYCODE_MENU).frames(30).tap("31").until(() -> !BattleScene.isLayersFrozen(), 600);
        assertNull(host.find("31"));
        host.tap("5").frames(10);
        assertEquals(bombs - 1, GameState.getBombs());
        host.key(KeyEvent.KEYCODE_MENU).frames(30).tap("32").untilOn(MainMenu2.class, 600);
        // 32 leaves for the main menu, which reads the save again. The bomb used in battle was
        // never saved, so the count goes back to what the purchase saved.
        assertEquals("the save is read again", bombs, GameState.getBombs());
    }

    @Test
    public void cADeathOffersARebirthAndTheResultScreenTheRichGift() throws Exception {
        Host host = stageOne();
        // Waits up to 3600 frames (a minute at 60 frames a second) for an untouched player to die
        // and the rebirth offer to show. Declining it with 104 ends the run on MainMenu.
        host.until(() -> host.find(offer(GiftType.REBORN)) != null, 3600).frames(30);
        host.tap("104").untilOn(MainMenu.class, 600).frames(60);
        // Message 20 shows on the first arrival here, so its dismissing tap is needed only while
        // it is unseen.
        if (!GameState.isMessageSeen(20)) {
            host.tap(240, 448).frames(30);
        }
        // Tapping near the bottom of this screen, at (240, 775), opens the TUHAOJIN offer.
        host.tap(240, 775).frames(30);
        assertNotNull(host.find(offer(GiftType.TUHAOJIN)));
        host.tap("104").frames(30);
        host.key(KeyEvent.KEYCODE_MENU).untilOn(MainMenu2.class, 600);
    }
}
