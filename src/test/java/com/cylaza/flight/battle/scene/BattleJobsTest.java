/*
 * Plays battles through the app running on Host: losing and declining a rebirth, a paid revival,
 * the bomb and shield buttons and their gift offers, pausing, scrolling and the super-shot effect,
 * and finally winning a stage. battle() takes a booted game from the main menu into a running
 * stage, and leave() returns it to the main menu through the pause menu. The tests run in name
 * order because only t5 advances the stage progress, so the earlier ones all start on the same
 * stage. BattleRulesTest reuses battle() and the shared static scene state.
 */
package com.cylaza.flight.battle.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.b.a.enemy.ActorKind;
import com.cylaza.flight.b.a.enemy.Bomb;
import com.cylaza.flight.b.a.enemy.Enemy;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.menu.GameScreen;
import com.cylaza.flight.menu.MainMenu;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.menu.PopupManager;
import com.cylaza.flight.menu.RankScreen;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.host.Host;
import com.myapp.sdkproxy.SdkProxy;
import java.lang.reflect.Field;
import java.util.Set;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle, started from the stage map and played through the host. The
 * methods run in name order: the last one wins the stage and so moves the progress on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest extends AppTestBase {

    /** Main menu, play, the stage map's current stage, start; then past the stage's opening story. */
    static Host battle() throws Exception {
        Host h = mainMenu();
        if (h.find("010") != null) {
            h.tap("010").frames(60);
        }
        // a first tap may only close the tutorial that points at the button
        for (int i = 0; i < 3 && h.on(MainMenu2.class); i++) {
            h.tap("ui609").frames(30);
        }
        h.untilOn(RankScreen.class, 600).frames(60);
        // ui30 is tapped up to four times until the start button ui611 is shown.
        for (int i = 0; i < 4 && h.find("ui611") == null; i++) {
            h.tap("ui30").frames(30);
        }
        h.tap("ui611").untilOn(GameScreen.class, 600);
        // The wait ends when the opening story freezes the layers, or when the start timer falls
        // below 3.4 with no story shown.
        h.until(() -> BattleScene.isLayersFrozen() || FlightStage.startTimer < 3.4f, 600);
        if (BattleScene.isLayersFrozen()) {
            // A tap closes the opening story so the battle runs.
            h.tap(240, 448);
        }
        return h;
    }

    /** The pause menu's back button: the battle is left for the main menu. */
    static void leave(Host h) throws Exception {
        // "13-2" opens the pause menu, whose "32" button leaves the battle.
        h.tap("13-2").frames(30).tap("32").untilOn(MainMenu2.class, 300);
    }

    static int bulletsOnScreen() {
        int n = 0;
        for (Actor bullet : BattleScene.getBulletGroup().getChildren()) {
            // Bullets in the group that are off screen do not count.
            n += BattleScene.isOnScreen((GameActor) bullet) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void t1HitsSpendAShieldThenALifeThenDeclinedRebornShowsTheResult() throws Exception {
        Host h = battle();
        // With one shield and one life, the first hit takes the shield and the next takes the
        // life.
        GameState.setShields(1);
        GameState.setLives(1);
        int stage = GameState.getStage();
        UserPlane plane = BattleScene.getPlayer();
        h.until(() -> GameState.getShields() == 0, 6000);
        assertEquals(1, GameState.getLives());
        h.until(() -> GameState.getLives() == 0, 6000);
        // At zero lives the plane is still alive; the death offer "208" only appears after a
        // further hit, with health at 0 and the layers frozen.
        assertTrue(plane.isAlive());
        h.until(() -> h.find("208") != null, 6000).frames(30);
        assertEquals(0, plane.getHealth());
        assertTrue(BattleScene.isLayersFrozen());
        // Declining with "104" goes to MainMenu, and the stage does not advance.
        h.tap("104").untilOn(MainMenu.class, 120);
        assertEquals(stage, GameState.getStage());
    }

    @Test
    public void t2PaidSuperGiftOnTheDeathOfferRevivesThePlane() throws Exception {
        // isPushGift y makes the death offer "202" available.
        SdkProxy.setAppInfo("isPushGift", "y");
        try {
            Host h = battle();
            GameState.setShields(0);
            GameState.setLives(0);
            h.until(() -> h.find("202") != null, 6000).frames(30);
            SdkProxy.setPaysForTest(true);
            // With payments succeeding, "102" buys the offer, which revives the plane and
            // unfreezes the battle.
            h.tap("102").frames(60);
            assertTrue(BattleScene.getPlayer().isAlive());
            assertFalse(BattleScene.isLayersFrozen());
            assertTrue(h.on(GameScreen.class));
            leave(h);
        } finally {
            // The reset runs even when an assertion fails, so the paid state and isPushGift never
            // reach later tests.
            SdkProxy.resetForTest();
        }
    }

    @Test
    public void t3BombAndShieldButtonsSpendTheStockOrOfferTheirGift() throws Exception {
        Host h = battle();
        GameState.setLives(2);
        GameState.setBombs(1);
        h.tap("5");
        assertEquals(0, GameState.getBombs());
        Actor bomb = null;
        // Keeps the first Bomb found among the units.
        for (Actor unit : BattleScene.getUnitLayer().getChildren()) {
            bomb = bomb == null && unit instanceof Bomb ? unit : bomb;
        }
        assertNotNull(bomb);
        h.frames(120);
        // an enemy where a bomb waits is blown up when the bombs fly off
        Enemy enemy = (Enemy) GameActor.create(ActorKind.enemy);
        enemy.applyModel(3);
        enemy.setPosition(bomb.getX(), bomb.getY());
        BattleScene.addUnit(enemy);
        int kills = GameState.getKills();
        h.until(() -> enemy.getHealth() <= 0, 300);
        assertTrue(GameState.getKills() > kills);
        h.until(() -> !Bomb.isBombing(), 300);
        // With no bombs left, the button offers its gift "207" and freezes the battle, and "104"
        // closes the offer and unfreezes it.
        h.tap("5").frames(30);
        assertNotNull(h.find("207"));
        assertTrue(BattleScene.isLayersFrozen());
        h.tap("104").frames(5);
        assertFalse(BattleScene.isLayersFrozen());

        // a shield turns the enemy bullets on screen into crystals
        Group sprites = LayerManager.getLayer(Layer.sprite);
        h.until(() -> bulletsOnScreen() > 0, 1200);
        int bullets = bulletsOnScreen();
        // The pickups present before the shield are noted so that only new crystals are counted.
        Set<Actor> coins = BattleRulesTest.coins(sprites);
        GameState.setShields(1);
        h.tap("7");
        assertEquals(0, GameState.getShields());
        Set<Actor> crystals = BattleRulesTest.coins(sprites);
        crystals.removeAll(coins);
        // At least one new crystal must appear for each enemy bullet that was on screen.
        assertTrue(crystals.size() >= bullets);
        // With no shields left, the button offers gift "206" instead.
        h.tap("7").frames(30);
        assertNotNull(h.find("206"));
        h.tap("104").frames(5);
        assertFalse(BattleScene.isLayersFrozen());
        leave(h);
    }

    @Test
    public void t4PauseButtonAndMenuKeyHoldTheBattleUntilResumedOrLeft() throws Exception {
        Host h = battle();
        h.until(() -> BattleScene.getPlayerBulletGroup().hasChildren(), 600);
        h.tap("13-2").frames(30);
        Actor bullet = BattleScene.getPlayerBulletGroup().getChildren().first();
        float y = bullet.getY();
        h.frames(120);
        // While the battle is paused, a player bullet does not move at all.
        assertEquals(y, bullet.getY(), 0);
        h.tap("31").frames(60);
        // Resume keeps the layers frozen for a while: they are still frozen after 60 frames and
        // free only after 180 more.
        assertTrue(BattleScene.isLayersFrozen());
        h.frames(180);
        assertFalse(BattleScene.isLayersFrozen());
        assertNotEquals(y, bullet.getY(), 0);
        // The Menu key pauses the battle; a second press resumes it, and 240 frames later the
        // layers are free.
        h.key(KeyEvent.KEYCODE_MENU).frames(30);
        assertTrue(BattleScene.isLayersFrozen());
        h.key(KeyEvent.KEYCODE_MENU).frames(240);
        assertFalse(BattleScene.isLayersFrozen());
        // a story with no text (6 to 8) shows nothing and holds nothing
        PopupManager.showStory(6);
        assertFalse(BattleScene.isLayersFrozen());
        // the background scrolls 100 px a second
        Field field = FlightStage.class.getDeclaredField("background");
        field.setAccessible(true);
        FlightStage.ScrollingBackground background = (FlightStage.ScrollingBackground) field.get(null);
        float offset = background.scrollOffset;
        for (int i = 0; i < 30; i++) {
            background.act(1 / 60f);
        }
        // Thirty steps of 1/60 s make half a second at 100 px/s, so 50 px. Adding tileHeight
        // before the modulo covers a wrap: with tileHeight 800, an offset going from 780 to 30
        // gives (30 − 780 + 800) % 800 = 50.
        assertEquals(50, (background.scrollOffset - offset + background.tileHeight) % background.tileHeight, 0.01);
        // the super shot shows one effect, which goes when the shot ends
        field = UserPlane.class.getDeclaredField("itemLayer");
        field.setAccessible(true);
        Group items = (Group) field.get(null);
        int effects = items.getChildren().size;
        BattleScene.getPlayer().setSuperEffect(true);
        // A second switch-on adds no second effect, so the count rises by exactly one.
        BattleScene.getPlayer().setSuperEffect(true);
        assertEquals(effects + 1, items.getChildren().size);
        BattleScene.getPlayer().setSuperEffect(false);
        assertEquals(effects, items.getChildren().size);
        leave(h);
        // Leaving clears every enemy from the group.
        assertEquals(0, BattleScene.getEnemyGroup().getChildren().size);
    }

    /** The job: a reached stage from the map, the plane dragged, then the stage played to the win. */
    @Test
    public void t5StageFromTheMapIsWonAndMovesTheProgressOn() throws Exception {
        Host h = battle();
        // shields in stock: once dragged, the plane is left where it is and takes some five hits in
        // the stage, more than its lives
        GameState.setShields(30);
        GameState.setLives(2);
        int stage = GameState.getStage();
        int kills = GameState.getKills();
        int gems = GameState.getGems();
        UserPlane plane = BattleScene.getPlayer();
        // Drags only move the plane after its entry is over.
        h.until(() -> !plane.isEntering(), 300);
        float x = plane.getX();
        h.drag(300, 248, 160, 248, 7);
        // The 140-pixel drag is scaled by 680/480, so the plane should move about 198.3 units
        // left, within 3.
        assertEquals(x - 140 * 680 / 480f, plane.getX(), 3);
        h.drag(470, 248, 10, 248, 10);
        // A drag far to the left stops the plane at x 0.
        assertEquals(0, plane.getX(), 0);
        h.drag(10, 248, 250, 248, 10);
        assertTrue(BattleScene.getPlayerBulletGroup().hasChildren());
        // Frames run one at a time, for at most 6000, while the battle screen stays current.
        for (int f = 0; f < 6000 && h.on(GameScreen.class); f++) {
            h.frames(1);
            if (BattleScene.isLayersFrozen()) {
                // the closing story waits for a tap
                h.tap(240, 448);
            }
        }
        // Winning lands on MainMenu with the stage advanced by one, more kills and more gems.
        assertTrue(h.on(MainMenu.class));
        assertEquals(stage + 1, GameState.getStage());
        assertTrue(GameState.getKills() > kills);
        assertTrue(GameState.getGems() > gems);
    }
}
