/*
 * Checks the battle's rules one at a time in a stage that is paused before its first wave. It
 * covers damage and kills with drops, each pickup type, the laser's targeting at the top fire
 * level, and where an enemy bullet's box meets the plane's hitbox. pausedBattle keeps its Host in
 * a static field, and the After hook uses that field to leave through the open pause menu. Actors
 * are built with the game's own factory, models and data records, so the expected numbers come
 * from the same tables the game uses.
 */
package com.cylaza.flight.battle.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.cylaza.flight.AppTestBase;
import com.cylaza.flight.b.a.enemy.ActorKind;
import com.cylaza.flight.b.a.enemy.Enemy;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.b.a.pickup.Coin;
import com.cylaza.flight.b.a.pickup.ItemType;
import com.cylaza.flight.data.BulletData;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.EnemyData;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.Hud;
import com.cylaza.flight.enemy.AbstractEnemy;
import com.cylaza.flight.enemy.LaserEnemy;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.host.Host;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.junit.After;
import org.junit.Test;

/**
 * The rules the battle's records feed: damage and death, pickups, hit boxes, the laser.
 * Each test starts a stage from the map and pauses it before the first wave, then builds the actors
 * with the game's own code and db.dat ids.
 */
public class BattleRulesTest extends AppTestBase {
    /**
     * pausedBattle sets this for each test, and leave() uses it afterwards.
     */
    private static Host host;

    /** The pause menu's back button: the battle is left for the main menu. */
    @After
    public void leave() throws Exception {
        // "32" works here because pausedBattle leaves the pause menu open.
        host.tap("32").untilOn(MainMenu2.class, 300);
    }

    static UserPlane pausedBattle() throws Exception {
        Host h = host = BattleJobsTest.battle();
        UserPlane plane = BattleScene.getPlayer();
        // The wait lets the plane's invulnerability run out, so a test hit counts, before "13-2"
        // pauses the battle.
        h.until(() -> !plane.isInvulnerable(), 300).tap("13-2").frames(30);
        assertTrue(BattleScene.isLayersFrozen());
        assertEquals(0, BattleScene.getEnemyGroup().getChildren().size);
        return plane;
    }

    /** The pickups (coins, crystals, items) under the group. */
    static Set<Actor> coins(Group group) {
        // An identity set is used so actors are compared by reference; child groups are searched
        // recursively, so nested pickups are counted too.
        Set<Actor> coins = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Coin) {
                coins.add(actor);
            } else if (actor instanceof Group) {
                coins.addAll(coins((Group) actor));
            }
        }
        return coins;
    }

    @Test
    public void playerBulletsTakeTheirDamageUntilTheEnemyDiesAndDrops() throws Exception {
        UserPlane plane = pausedBattle();
        EnemyData data = EnemyData.get(0);
        Enemy enemy = (Enemy) GameActor.create(ActorKind.enemy);
        enemy.applyModel(0);
        BattleScene.addUnit(enemy);
        assertEquals(data.getHealth(), enemy.getHealth());
        int kills = GameState.getKills();
        int bonus = FlightStage.getCoins();
        int drops = coins(LayerManager.getLayer(Layer.sprite)).size();
        while (enemy.getHealth() > 0) {
            int health = enemy.getHealth();
            // Fires one bullet, and peek takes the newest child, which is that bullet.
            plane.getEntry(Hud.getShooterIds()[0]).fireBullet(90, 0);
            Group shots = BattleScene.getPlayerBulletGroup();
            AbstractEnemy bullet = (AbstractEnemy) shots.getChildren().peek();
            // Damage is the attack power scaled by the bullet's power percent with integer
            // division; for example, attack 150 and power 80 give 120.
            int damage = plane.getAttackPower() * BulletData.forId(bullet.getModelId()).getPower() / 100;
            // The enemy is moved onto the bullet, and updateEffect applies the hit at once while
            // the battle stays paused.
            enemy.setPosition(bullet.getX(), bullet.getY());
            bullet.updateEffect();
            // Health never drops below 0.
            assertEquals(Math.max(health - damage, 0), enemy.getHealth());
        }
        assertEquals(0, enemy.getHealth());
        // A dead enemy is removed from the scene.
        assertNull(enemy.getParent());
        assertEquals(kills + 1, GameState.getKills());
        assertEquals(bonus + data.getScore(), FlightStage.getCoins());
        // The drops add the record's coin count, plus one item unless the drop item type is -1.
        int items = data.getDropItemType() == -1 ? 0 : 1;
        assertEquals(drops + data.getCoinCount() + items, coins(LayerManager.getLayer(Layer.sprite)).size());
    }

    static void pick(UserPlane plane, int type) {
        Coin coin = (Coin) GameActor.create(ItemType.goods);
        coin.applyModel(type);
        plane.pickUp(coin);
        // The coin is released once it has been picked up, so it returns to its pool.
        coin.release();
    }

    @Test
    public void eachPickupTypeChangesItsRecord() throws Exception {
        UserPlane plane = pausedBattle();
        int fire = GameState.getFireLevel();
        pick(plane, 1);
        assertEquals(fire + 1, GameState.getFireLevel());
        pick(plane, 2);
        // After type 2 the level is 3, and another type 1 reaches the top level 4, which also
        // fills the power timer.
        assertEquals(3, GameState.getFireLevel());
        pick(plane, 1);
        assertEquals(4, GameState.getFireLevel());
        assertEquals(GameState.getFullPowerTime(), plane.getPowerTimer(), 0);
        int shields = GameState.getShields();
        pick(plane, 3);
        assertEquals(shields + 1, GameState.getShields());
        int lives = GameState.getLives();
        pick(plane, 4);
        assertEquals(lives + 1, GameState.getLives());
        int bombs = GameState.getBombs();
        pick(plane, 5);
        assertEquals(bombs + 1, GameState.getBombs());
        for (int type = 6; type <= 8; type++) {
            int gems = GameState.getGems();
            int score = FlightStage.getGems();
            pick(plane, type);
            // Types 6 to 8 add type − 5 gems (1, 2 or 3) and raise the stage's gem score by
            // calcCoins of that amount; type 7, for example, adds 2 gems.
            assertEquals(gems + type - 5, GameState.getGems());
            assertEquals(score + GameState.calcCoins(type - 5), FlightStage.getGems());
        }
    }

    static Enemy enemyAt(float x, float y) {
        Enemy enemy = (Enemy) GameActor.create(ActorKind.enemy);
        enemy.applyModel(0);
        enemy.setPosition(x, y);
        BattleScene.addUnit(enemy);
        return enemy;
    }

    @Test
    public void laserAtTopFireLevelBurnsOnlyTheNearestEnemyAheadUnlessItPierces() throws Exception {
        UserPlane plane = pausedBattle();
        // Two type-2 pickups bring the fire level to 4.
        pick(plane, 2);
        pick(plane, 2);
        assertEquals(4, GameState.getFireLevel());
        LaserEnemy laser = null;
        // the plane plays on (transformation, then its level-4 shooters) until it fires the laser
        for (int f = 0; f < 600 && laser == null; f++) {
            plane.act(1 / 60f);
            for (Actor shot : BattleScene.getPlayerBulletGroup().getChildren()) {
                laser = shot instanceof LaserEnemy ? (LaserEnemy) shot : laser;
            }
        }
        assertNotNull(laser);
        // Enemies are placed 200 and 400 below the laser's position and 60 above it; only the
        // nearer one below is hit at first.
        Enemy near = enemyAt(laser.getX(), laser.getY() - 200);
        Enemy far = enemyAt(laser.getX(), laser.getY() - 400);
        Enemy behind = enemyAt(laser.getX(), laser.getY() + 60);
        int health = near.getHealth();
        // Up to 120 laser updates are run, stopping at the first one that changes the near enemy's
        // health.
        for (int f = 0; f < 120 && near.getHealth() == health; f++) {
            laser.updateEffect();
        }
        assertTrue(near.getHealth() < health);
        assertEquals(health, far.getHealth());
        assertEquals(health, behind.getHealth());
        // Once piercing, the laser also reaches the far enemy, but still not the one above.
        laser.setPiercing(true);
        for (int f = 0; f < 120 && far.getHealth() == health; f++) {
            laser.updateEffect();
        }
        assertTrue(far.getHealth() < health);
        assertEquals(health, behind.getHealth());
    }

    /**
     * Builds an enemy-side bullet from the pattern, runs a single hit check where it is placed and
     * releases it, so each shot is tested once and does not linger.
     */
    static void shoot(BulletPattern pattern, float x, float y) {
        AbstractEnemy bullet = (AbstractEnemy) GameActor.create(pattern.getBulletType());
        bullet.applyModel(pattern.getModel());
        bullet.setPlayerSide(false);
        bullet.setPosition(x, y);
        BattleScene.addBullet(bullet);
        bullet.updateEffect();
        bullet.release();
    }

    @Test
    public void enemyBulletHitsThePlaneOnlyInsideItsHitbox() throws Exception {
        UserPlane plane = pausedBattle();
        BulletPattern pattern = BulletPattern.getPatterns(EnemyData.get(0).getPatternName())[0];
        BulletData bullet = BulletData.forId(pattern.getModel());
        int[] box = Hud.getHitbox();
        // the bullet's x where its box just touches the plane's box on the right and on the left
        float right = plane.getX() + box[0] + box[2] - bullet.getHitX();
        // left puts the bullet box's right edge on the plane box's left edge.
        float left = plane.getX() + box[0] - bullet.getHitX() - bullet.getHitWidth();
        // y lines the bullet box's centre up with the plane box's centre, so only x decides a hit.
        float y = plane.getY() + box[1] + box[3] / 2f - bullet.getHitY() - bullet.getHitHeight() / 2f;
        GameState.setShields(2);
        shoot(pattern, right + 0.5f, y);
        shoot(pattern, left - 0.5f, y);
        // Half a unit outside the box on either side hits nothing, and no shield is spent.
        assertEquals(2, GameState.getShields());
        shoot(pattern, right - 0.5f, y);
        assertEquals(1, GameState.getShields());
        assertTrue(plane.isInvulnerable());
        // A hit makes the plane invulnerable; clearing that lets the next shot count.
        plane.setInvulnerableTime(0);
        shoot(pattern, left + 0.5f, y);
        assertEquals(0, GameState.getShields());
    }
}
