/*
 * Drives the real app through Host taps, drags and frame steps, with SdkProxy switched between
 * unpaid and paid billing. The outcome is read from static game state such as GameState,
 * GiftManager.claimed and FlightStage. The helpers build on each other: fight reaches a battle
 * from the boss select, and win plays it to the result screen. spot finds the lottery's tap
 * target, while shown and counters read what the result screen displays and what a reward changed.
 */
package com.cylaza.flight.menu;

import static com.cylaza.flight.menu.StageMapJobsTest.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.hud.NumberLabel;
import com.cylaza.flight.reward.GiftManager;
import com.cylaza.host.Host;
import com.myapp.sdkproxy.SdkProxy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The boss challenge and the result screen after a won battle, played through the host. Name order: the boss test needs the activation not yet bought.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossJobsTest extends AppTestBase {

    private static final int OPENRANK = GiftManager.GiftType.OPENRANK.getTypeId();

    /** From the boss select: level 1, fight, the difficulty (043 easy, 044 normal). */
    static Host fight(Host host, String difficulty) throws Exception {
        // ui32 picks level 1 and ui613 the fight, with 60 frames between taps so each screen is up
        // before the next tap.
        host.frames(60).tap("ui32").frames(60).tap("ui613").frames(60);
        return host.tap(difficulty);
    }

    /** The text of the game's own toast (a label beside its region "7" background). */
    static String toast(Host host) {
        Actor background = host.find("7");
        // Null when no region "7" actor is on screen; otherwise the toast label is taken as child
        // 1 of that actor's parent.
        return background == null ? null : ((Label) background.getParent().getChildren().get(1)).getText().toString();
    }

    /**
     * Keeps the plane low, away from the boss, weaving, and buys the rebirth when the last life
     * is lost (billing pays), until the result screen opens.
     */
    static Host win(Host host) throws Exception {
        UserPlane plane = BattleScene.getPlayer();
        // At most 150 rounds; the loop also ends as soon as the result screen, MainMenu, is shown.
        for (int i = 0; i < 150 && !(host.screen() instanceof MainMenu); i++) {
            // Actor 102 is the offer shown when the last life is lost; tapping it buys the rebirth
            // when billing pays.
            if (host.find("102") != null) {
                host.frames(60).tap("102").frames(60);
            }
            // Below y 700 the plane is dragged from 600 to 740; while isEntering is true, the drag
            // is skipped.
            if (plane.getY() < 700 && !plane.isEntering()) {
                host.drag(240, 600, 240, 740, 10);
            }
            // Even rounds drag to x 320 and odd ones to x 160, either side of 240, so the plane
            // weaves every round.
            host.drag(240, 348, i % 2 == 0 ? 320 : 160, 348, 5).frames(30);
        }
        return host.untilOn(MainMenu.class, 4000);
    }

    /** The lottery's first spot: the result panel's plain actors take the taps. */
    static Actor spot(Host host) {
        // The first sibling of ui800 with any listener is the first spot; null if none has one.
        for (Actor actor : host.find("ui800").getParent().getChildren()) {
            if (actor.getListeners().size > 0) {
                return actor;
            }
        }
        return null;
    }

    /** The numbers a group shows, in drawing order. */
    static List<Integer> shown(Group group) throws Exception {
        // Reads NumberLabel's private field value by reflection, so renaming that field or
        // changing its type from Integer breaks this helper.
        Field value = NumberLabel.class.getDeclaredField("value");
        value.setAccessible(true);
        List<Integer> values = new ArrayList<>();
        for (Actor actor : group.getChildren()) {
            if (actor instanceof NumberLabel) {
                values.add((Integer) value.get(actor));
            }
        }
        return values;
    }

    /** Gems, bombs (必杀), shields and lives. */
    static int[] counters() {
        return new int[] {GameState.getGems(), GameState.getBombs(), GameState.getShields(), GameState.getLives()};
    }

    @Test
    public void bossModeNeedsTheActivationAndUnlocksDifficultiesByBestScore() throws Exception {
        // Billing starts unpaid: buying the activation through 102 leaves it unclaimed and stays
        // on MainMenu2.
        SdkProxy.resetForTest();
        Host host = menu();
        host.tap("ui607").frames(60).tap("102").frames(30);
        assertTrue("billing unpaid", host.log().contains("toast: 计费点11未支付"));
        assertFalse(GiftManager.claimed[OPENRANK]);
        assertTrue(host.screen() instanceof MainMenu2);

        SdkProxy.setPaysForTest(true);
        host.tap("ui607").frames(60).tap("102").untilOn(StageSelectScreen.class, 4000);
        assertTrue(GiftManager.claimed[OPENRANK]);
        // With no boss stars, normal (044) is refused with a toast, and then easy (043) starts.
        fight(host, "044");
        assertEquals("请完成上一个难度！", toast(host));
        host.tap("043").untilOn(GameScreen.class, 4000);
        win(host);
        assertEquals(1, GameState.getBossStars(0));

        // the lottery, then play on: the boss select again
        host.frames(120).tap(spot(host));
        host.frames(400).tap("ui93").untilOn(StageSelectScreen.class, 4000);

        // after a restart the activation and the boss stars are kept: normal is open
        host = menu().tap("ui607").untilOn(StageSelectScreen.class, 4000);
        fight(host, "044").untilOn(GameScreen.class, 4000);
        // Difficulty index 1 is normal (044); 045 below gives 2.
        assertEquals(1, FlightStage.getDifficulty());
        // left through the pause menu
        host.frames(400).key(KeyEvent.KEYCODE_MENU).frames(60).tap("32").untilOn(MainMenu2.class, 4000);

        // achievement 3 opens a difficulty above the boss stars as well
        Achievement.unlock(3);
        fight(menu().tap("ui607").untilOn(StageSelectScreen.class, 4000), "045").untilOn(GameScreen.class, 4000);
        assertEquals(2, FlightStage.getDifficulty());
    }

    @Test
    public void resultScreenShowsTheBattleAndGrantsOneSavedLotteryReward() throws Exception {
        SdkProxy.setPaysForTest(true);
        Host host = menu().tap("ui607").frames(60);
        // In name order the activation was bought by the first test; run alone, this test buys it
        // here with billing paying.
        if (host.find("102") != null) {
            host.tap("102"); // the activation, when not bought yet
        }
        fight(host.untilOn(StageSelectScreen.class, 4000), "043").untilOn(GameScreen.class, 4000);
        win(host).frames(120);

        // kills, gems and coins of the battle
        assertEquals(Arrays.asList(FlightStage.getKillCount(), FlightStage.getGems(), FlightStage.getCoins()),
                shown(host.find("ui4").getParent()));
        assertTrue(FlightStage.getCoins() > 0);

        int[] before = counters();
        host.tap(spot(host)).frames(150);
        int[] after = counters();
        int changed = 0;
        for (int i = 0; i < before.length; i++) {
            changed += before[i] != after[i] ? 1 : 0;
        }
        // Exactly one of gems, bombs, shields and lives changes, because the lottery grants one
        // reward.
        assertEquals("one reward", 1, changed);

        host.frames(250).tap("ui511").untilOn(MainMenu2.class, 4000);
        // saved: a restart reads the same counters back
        menu();
        assertArrayEquals(after, counters());
    }
}
