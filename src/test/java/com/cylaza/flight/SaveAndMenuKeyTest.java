/*
 * Walks through the main menu's channel gift, its pause menu, the Menu key on each menu screen,
 * the SDK's exit question and the saving of progress across a restart, all on the app running on
 * Host. Test a relies on the first-run state it finds. The later tests switch the channel gift
 * off, except test d, which claims it again before building progress to check after the reboot.
 * The static helpers pastFirstRun and saved are shared with ExchangeJobsTest. The After hook
 * resets SdkProxy between tests.
 */
package com.cylaza.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.Database;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.Upgrade;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.menu.PopupManager;
import com.cylaza.flight.menu.RankScreen;
import com.cylaza.flight.menu.StageSelectScreen;
import com.cylaza.flight.menu.UpgradeScreen;
import com.cylaza.flight.menu.UpgradeScreen2;
import com.cylaza.flight.reward.BackKeys;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.flight.reward.GiftManager.GiftType;
import com.cylaza.flight.reward.GiftStorage;
import com.cylaza.host.Host;
import com.myapp.sdkproxy.SdkProxy;
import java.util.Arrays;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu's channel gift, the pause menu and the Menu key on each screen, the exit question,
 * and the save across a restart. Name order: the first method plays the class's fresh process (a
 * first run).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveAndMenuKeyTest extends AppTestBase {

    @After
    public void resetSdk() {
        SdkProxy.resetForTest();
    }

    /** The main menu past the first run: today's sign-in taken, the first lesson followed to the stage map and back. */
    public static Host pastFirstRun() throws Exception {
        Host host = mainMenu();
        // The "010" button only appears while today's sign-in is still open, so tapping it there
        // takes the sign-in.
        if (host.find("010") != null) {
            host.tap("010").frames(60);
        }
        // Message flag 1 unset means the first lesson has not run yet; it is followed to
        // RankScreen and the Menu key brings the game back.
        if (!GameState.isMessageSeen(1)) {
            host.tap(240, 448).frames(30).tap("ui609").untilOn(RankScreen.class, 600);
            host.key(KeyEvent.KEYCODE_MENU).untilOn(MainMenu2.class, 600).frames(60);
        }
        return host;
    }

    /** The counters gems, bombs, shields as the save file has them. */
    public static int[] saved() {
        int[] now = {GameState.getGems(), GameState.getBombs(), GameState.getShields()};
        // Setting the counters to -1 first means a counter that load leaves untouched comes back
        // as -1 rather than as the live value.
        GameState.setGems(-1);
        GameState.setBombs(-1);
        GameState.setShields(-1);
        // load reads the save into GameState, replacing the live counters until they are restored
        // below.
        GiftStorage.load(0, null);
        int[] saved = {GameState.getGems(), GameState.getBombs(), GameState.getShields()};
        // The live values are put back, so the caller goes on with them; with 500 gems saved and
        // 600 held, this returns 500 and gems stay at 600.
        GameState.setGems(now[0]);
        GameState.setBombs(now[1]);
        GameState.setShields(now[2]);
        return saved;
    }

    /**
     * Searches depth-first for the first ImageView whose performClick returns true, which happens
     * only when a click listener ran, and skips images that have none.
     */
    private static boolean tapImage(View view) {
        if (view instanceof ImageView) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapImage(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aChannelGiftIsShownOnceAndGrantedOnTap() throws Exception {
        // With name order, this test runs first on the class's fresh process and with the channel
        // gift switched on.
        Host host = mainMenu();
        assertNull(host.dialog());
        host.tap("010").until(() -> host.dialog() != null, 60);
        int gems = GameState.getGems(), bombs = GameState.getBombs(), shields = GameState.getShields();
        // The gift dialog is claimed by tapping an image inside its window, because no resource id
        // is used for it.
        assertTrue(tapImage(host.dialog().getWindow().getDecorView()));
        host.frames(2);
        assertNull(host.dialog());
        assertTrue(host.log().contains("toast: 恭喜获得特权礼包！"));
        int[] now = {GameState.getGems(), GameState.getBombs(), GameState.getShields()};
        // The gift adds 20000 gems, 2 bombs and 2 shields.
        assertEquals(Arrays.toString(new int[] {gems + 20000, bombs + 2, shields + 2}), Arrays.toString(now));
        assertEquals(Arrays.toString(now), Arrays.toString(saved()));

        // The main menu again (after the first lesson's trip to the stage map): no gift.
        host.tap(240, 448).frames(30).tap("ui609").untilOn(RankScreen.class, 600);
        host.key(KeyEvent.KEYCODE_MENU).untilOn(MainMenu2.class, 600).frames(60);
        // Back on the main menu a second time, no gift dialog appears and the gems stay where the
        // claim left them.
        assertNull(host.dialog());
        assertEquals(now[0], GameState.getGems());
    }

    @Test
    public void bPauseMenuOnTheMainMenuResumesAndAsksTheSdkBeforeExiting() throws Exception {
        SdkProxy.setAppInfo("isChannelGift", "n");
        Host host = pastFirstRun();
        // The Menu key opens the pause menu on the main menu, and "31" closes it again.
        host.key(KeyEvent.KEYCODE_MENU).frames(30);
        host.tap("31").frames(30);
        assertNull("resume closes the menu", host.find("31"));

        host.key(KeyEvent.KEYCODE_MENU).frames(30).tap("33").frames(2);
        assertNull(host.find("33"));
        assertNotNull("the SDK's exit question", host.dialog());
        // Cancelling the SDK's question leaves the activity running on MainMenu2; "退出" below
        // confirms it and the activity finishes.
        host.press("取消").frames(30);
        assertNull(host.dialog());
        assertFalse(host.activity.isFinishing());
        assertTrue(host.on(MainMenu2.class));

        host.key(KeyEvent.KEYCODE_MENU).frames(30).tap("33").frames(2).press("退出");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void cMenuKeyLeavesEachScreen() throws Exception {
        SdkProxy.setAppInfo("isChannelGift", "n");
        Host host = pastFirstRun();
        // Each pair gives a menu button and the screen it opens; the Menu key must bring every one
        // of them back to MainMenu2.
        Object[][] walk = {
            {"ui609", RankScreen.class}, {"ui202", UpgradeScreen.class}, {"ui605", UpgradeScreen2.class}};
        for (Object[] step : walk) {
            host.tap((String) step[0]).untilOn((Class<?>) step[1], 600).frames(30);
            host.key(KeyEvent.KEYCODE_MENU).untilOn(MainMenu2.class, 600).frames(60);
        }
        // With payments succeeding, the purchase behind ui607 and "102" goes through and
        // StageSelectScreen opens.
        SdkProxy.setPaysForTest(true);
        host.tap("ui607").frames(30).tap("102").untilOn(StageSelectScreen.class, 600).frames(30);
        host.key(KeyEvent.KEYCODE_MENU).untilOn(MainMenu2.class, 600).frames(60);

        host.key(KeyEvent.KEYCODE_MENU).frames(30);
        assertNotNull("the main menu's key opens the pause menu", host.find("33"));
        // A second press of the key closes the pause menu it opened.
        host.key(KeyEvent.KEYCODE_MENU).frames(30);
        assertNull(host.find("33"));
        // once the key listener is cleared, the key opens nothing
        BackKeys.setKeyListener(null);
        host.key(KeyEvent.KEYCODE_MENU).frames(30);
        assertNull(host.find("33"));
    }

    @Test
    public void dProgressCountersUpgradesAchievementsAndClaimedGiftsSurviveARestart() throws Exception {
        Host host = pastFirstRun();
        assertTrue("the channel gift", tapImage(host.dialog().getWindow().getDecorView()));
        // Plane 2, bought; then its first upgrade, through the upgrade shop's lesson.
        SdkProxy.setPaysForTest(true);
        // The taps buy plane 2 and then follow the upgrade shop's lesson to its first upgrade.
        host.tap(400, 448).frames(60).tap("ui606").frames(30).tap("102").frames(30);
        host.tap("ui605").untilOn(UpgradeScreen2.class, 600).frames(60);
        host.tap(240, 448).frames(60).tap(129, 648).frames(60).tap("ui302").frames(60);
        host.key(KeyEvent.KEYCODE_MENU).untilOn(MainMenu2.class, 600).frames(60);

        int[] counters = {GameState.getGems(), GameState.getBombs(), GameState.getShields(), GameState.getLives()};
        int slot = GameState.getSlot();
        int level = Upgrade.getUpgrade(1).getLevel();
        // Slot 1 is the bought plane 2 now in use.
        assertEquals(1, slot);
        assertTrue(level > 0);
        assertTrue(Achievement.getAchievement(19).isUnlocked());
        assertTrue(GiftManager.claimed[GiftType.PLANE_2.getTypeId()]);
        // The day of the sign-in just taken; the reboot must read it back from the save.
        int day = PopupManager.lastDay;

        // What a new process has before it reads the save.
        GameState.setGems(0);
        GameState.setBombs(0);
        GameState.setShields(0);
        GameState.setLives(2);
        GameState.setSlot(0);
        for (int i = 0; i < GameState.getMessageFlagCount(); i++) {
            GameState.setMessageSeen(i, false);
        }
        MainMenu2.introStoryPending = true;
        // An old sign-in date is set here, so a reboot that did not read the save would offer the
        // sign-in again.
        PopupManager.lastYear = 2014;
        PopupManager.lastMonth = 2;
        PopupManager.lastDay = 17;
        Arrays.fill(GiftManager.claimed, false);
        // Reloading the database locks achievement 19 again, so the check after the reboot can
        // only pass from the save.
        Database.loadDatabase();
        assertFalse(Achievement.getAchievement(19).isUnlocked());

        // A second Host boots the app again, and the state checked below comes from what that boot
        // loads.
        Host again = Host.start().boot().frames(60);
        assertTrue("no intro story", again.on(MainMenu2.class));
        assertNull("signed in today", again.find("010"));
        assertEquals(day, PopupManager.lastDay);
        assertTrue(GameState.isMessageSeen(1));
        assertEquals(Arrays.toString(counters), Arrays.toString(new int[] {
            GameState.getGems(), GameState.getBombs(), GameState.getShields(), GameState.getLives()}));
        assertEquals(slot, GameState.getSlot());
        assertEquals(level, Upgrade.getUpgrade(1).getLevel());
        assertTrue(Achievement.getAchievement(19).isUnlocked());
        assertTrue(GiftManager.claimed[GiftType.PLANE_2.getTypeId()]);
        assertNotNull("plane 2 is open", again.find("ui605"));
    }

    @Test
    public void eMoreGamesAsksTheSdkOnlyWhenSwitchedOn() throws Exception {
        SdkProxy.setAppInfo("isChannelGift", "n");
        Host host = pastFirstRun();
        // With isMore on, ui205 logs the more-games toast.
        host.tap("ui205").frames(2);
        assertEquals("toast: 更多游戏", host.log().get(host.log().size() - 1));
        SdkProxy.setAppInfo("isMore", "n");
        int logged = host.log().size();
        host.tap("ui205").frames(2);
        // With isMore set to n, the tap adds no log line at all.
        assertEquals(logged, host.log().size());
    }
}
