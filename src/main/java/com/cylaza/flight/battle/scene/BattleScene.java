/*
 * Holds the battle scene's shared state in static fields: the actor groups for units, enemies,
 * bullets and pickups, the player plane, a white screen-mask rectangle and a registry from
 * particle keys to particle file paths. The particle setup methods fill pathMap and create an
 * OverlayPanel per particle. startGame attaches the groups to the LayerManager layers and places
 * the player. Per frame, updateAll walks each group and calls updateEffect on every child.
 * spawnParticle, collectCrystals and startBonusRound add effects and coins to these groups, and
 * reset releases them again. ensurePlayer must run before startGame, reset or the bonus round,
 * since they use the player without a null check.
 */
package com.cylaza.flight.battle.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cylaza.flight.action.motion.BlinkAction;
import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.b.a.enemy.ActorKind;
import com.cylaza.flight.b.a.enemy.Bomb;
import com.cylaza.flight.b.a.enemy.Enemy;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.b.a.pickup.Coin;
import com.cylaza.flight.b.a.pickup.ItemType;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.PointData;
import com.cylaza.flight.enemy.AbstractEnemy;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.hud.ShapeGroup;
import com.cylaza.flight.hud.effect.OverlayPanel;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.Logger;
import com.cylaza.flight.reward.SoundPlayer;

import java.util.HashMap;

public class BattleScene {
	/**
	 * bonusRound is set by startBonusRound and setBonusRound. layersFrozen is only a record of the
	 * last value passed to setLayersFrozen.
	 */
	private static boolean bonusRound, layersFrozen;

	private static BaseScreen session;
	private static boolean controllable;
	private static UserPlane player;
	private static Group backgroundGroup = new Group();
	private static Group overlayGroup = new Group();
	private static Group mapGroup = new Group();
	private static BlendGroup foregroundLayer = new BlendGroup();
	private static BlendGroup crystalLayer = new BlendGroup();
	private static BlendGroup effectLayer = new BlendGroup();
	private static Group unitLayer = new Group();
	private static Group pickupGroup = new Group();
	private static Group enemyGroup = new Group();
	private static Group bulletGroup = new Group();
	private static Group playerBulletGroup = new Group();
	/**
	 * Hidden until a blink action shows it. startGame gives it a white 480 by 848 rectangle at the
	 * origin and puts it on the effect layer.
	 */
	private static ShapeGroup screenMask = new ShapeGroup();

	/**
	 * The arrays folders, packPaths, cacheable and particleCounts are read in parallel by the same
	 * index, so all four must keep the same length and order.
	 */
	private static String[] folders = new String[] { "p0", "p0_2", "p1", "p2",
			"p", "p", "p" };
	private static String[] packPaths = new String[] { "p/particleAtlas0",
			"p/particleAtlas0", "p/particleAtlas1", "p/particleAtlas2",
			"p/tuhaojin", "p/boom", "p/hand" };
	private static boolean[] cacheable = new boolean[] { true, false, false,
			false, false, false, false };
	/**
	 * Each row alternates a String key and an Integer pool size. The cast in loadAllParticles
	 * throws ClassCastException if a pair is out of order. The empty fourth row registers nothing
	 * for folder p2.
	 */
	private static Object[][] particleCounts = new Object[][] {
			{ "baoxian", 8, "bombup", 1, "boom_m", 10, "boom_s", 10,
					"boss_fire1", 50, "boss_fire2", 50, "bossdeath", 13,
					"dianqiu", 1, "diaobao", 17, "diji06", 10, "fireball", 50,
					"fireball_boom", 30, "gaonengball", 20, "getcrystal", 20,
					"goods", 3, "hited", 50, "hurt", 5, "laser_fire", 12,
					"laser_hited", 1, "laser_hited_red", 10,
					"laser_hited_red2", 10, "lifeup", 1, "lightball1", 20,
					"lightball1_jz", 20, "lightball2", 20, "lightball2_jz", 20,
					"lock", 40, "mission", 1, "powermax", 1, "powerup", 5,
					"shieldup", 3, "super", 1, "super2", 1, "super3", 1,
					"tocrystal", 50, "transform", 1, "user_fire", 5,
					"user_firedian", 5, "user_hited", 1, "user3boom", 20,
					"useshield", 2, "victory", 1 },
			{ "tishi", 2, "tishi2", 2, "ui_addmoney", 1, "ui_baoshi", 1,
					"ui_bigbutton", 3, "ui_countdown", 1, "ui_fanguang", 3,
					"ui_fanji", 1, "ui_guangyun", 1, "ui_rank_scan", 1,
					"ui_rank_shine", 1, "ui_ruqin", 1, "ui_strengthen", 1,
					"ui_tishi1", 1, "ui_tishi2", 1, "ui_tishi3", 1,
					"ui_shanguanggift", 1 },
			{
					"shield", 1, "transforming1", 2, "transforming2", 2,
					"transforming3", 2, "transforming4", 2,
					"ui_rank_suipian", 1 }, {
			}, { "tuhaojin", 3 }, { "boom1", 2, "boom2", 2, "boom3", 2,
					"boom4", 4 }, { "hand", 2 } };
	/**
	 * Maps a particle key to its .p file path. It is filled by loadAllParticles, registerParticle
	 * and loadLoadingScreen, and read by findParticleTemplate. A key listed twice keeps the path
	 * put last.
	 */
	public static HashMap<String, String> pathMap = new HashMap<String, String>();

	/**
	 * Children are walked from last to first, so if updateEffect removes its own actor, the
	 * indices still to be visited do not shift. Every child of unitLayer and enemyGroup must be an
	 * Enemy or the cast throws.
	 */
	public static void updateUnits() {
		SnapshotArray<Actor> children = unitLayer.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			((Enemy) children.get(i)).updateEffect();
		}
		children = enemyGroup.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			((Enemy) children.get(i)).updateEffect();
		}
	}

	private static void updatePickups() {
		SnapshotArray<Actor> children = pickupGroup.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			((Coin) children.get(i)).updateEffect();
		}
	}

	/**
	 * Spawns even when the pool has no free effect. Use spawnParticleAdvanced with onlyIfFree for
	 * effects that may be skipped.
	 */
	public static PooledEffect spawnParticle(String name, Group group,
			float x, float y, boolean flipAhead) {
		return spawnParticleAdvanced(name, group, x, y, flipAhead, false);
	}

	public static PooledEffect spawnParticleAdvanced(String name, Group group,
			float x, float y, boolean flipAhead, boolean onlyIfFree) {
		OverlayPanel overlay;
		PooledEffect effect = null;
		// Returns null when the name is not registered, when group is null, or when onlyIfFree is
		// set and the pool has no free effect. Callers must check the result.
		if ((overlay = findParticleTemplate(name)) != null) {
			if (group == null) {
				Logger.log("GScene", "group======null");
			} else {
				// with onlyIfFree set, nothing spawns while the pool has no free effect
				if (!onlyIfFree || overlay.getFree() != 0) {
					effect = overlay.obtain(group, x, y);
					effect.setFlipAhead(flipAhead);
					// In a BlendGroup the effect is positioned by its emitter coordinates instead
					// of actor transforms, and it is drawn with batched blending.
					if (group instanceof BlendGroup) {
						effect.setTransform(false);
						effect.setAutoPosition(false);
						effect.setEffectPosition(x, y);
						effect.setBlendBatched(true);
					}
				}
			}
		} else {
			Logger.log("GScene", "can't find partical " + name + "!!");
		}
		return effect;
	}

	/**
	 * Returns null for a key that is not in pathMap. Otherwise OverlayPanel.forPath resolves the
	 * template from the stored file path.
	 */
	public static OverlayPanel findParticleTemplate(String name) {
		String spritePath = pathMap.get(name);
		if (spritePath != null) {
			return OverlayPanel.forPath(spritePath);
		}
		return null;
	}

	/**
	 * For the player side this takes child 0 of unitLayer, which relies on ensurePlayer having added
	 * the player first. For enemies it returns null when enemyGroup is empty.
	 */
	public static GameActor pickRandomUnit(boolean playerSide) {
		Enemy actor = null;
		Group target;
		if (playerSide) {
			target = unitLayer;
			actor = (UserPlane) target.getChildren().get(0);
		} else {
			target = enemyGroup;
			SnapshotArray<Actor> children = target.getChildren();
			if (children.size > 0) {
				// MathUtils.random(int) includes its bound, so with 3 children r is 0, 1 or 2.
				int r = MathUtils.random(children.size - 1);
				actor = (Enemy) children.get(r);
			}
		}
		return actor;
	}

	/**
	 * Turns each enemy bullet that isOnScreen accepts into a goods coin with model 6 at the
	 * bullet's position, pulled toward the player. The tocrystal particle is skipped when its pool
	 * is empty, but the coin is still made and the bullet is still released.
	 */
	public static void collectCrystals() {
		Coin item;
		SnapshotArray<Actor> children = bulletGroup.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			AbstractEnemy bullet = (AbstractEnemy) children.get(i);
			if (isOnScreen(bullet)) {
				item = (Coin) GameActor.create(ItemType.goods);
				item.applyModel(6);
				item.scatter(0.5f, 30);
				item.attractToPlayer(1.5f, -1, 1200);
				item.setPosition(bullet.getX(), bullet.getY());
				addPickup(item);
				spawnParticleAdvanced("tocrystal", crystalLayer, bullet.getX(),
						bullet.getY(), false, true);
				bullet.release();
			}
		}
	}

	/**
	 * The flash starts after delay seconds. BlinkAction then shows the mask for visibleDuration
	 * and hides it for hiddenDuration, count times.
	 */
	public static void scheduleFlash(float delay, float visibleDuration, float hiddenDuration,
			int count) {
		final SequenceAction action = Actions.sequence(Actions.delay(delay),
				BlinkAction.blink(visibleDuration, hiddenDuration, count));
		screenMask.addAction(action);
	}

	/**
	 * Scales the actor's x from a 680-wide field onto the two layer offsets. With x = 340, the
	 * sprite layer moves to -100 (200*340/680) and the map layer to -20 (40*340/680).
	 */
	public static void parallaxShift(Actor actor) {
		float spriteX = 200f * actor.getX() / 680;
		float mapX = 40f * actor.getX() / 680;
		LayerManager.getLayer(Layer.map).setX(-mapX);
		LayerManager.getLayer(Layer.sprite).setX(-spriteX);
	}

	public static void parallaxShiftAnimated(Actor actor, float duration) {
		float spriteActualDx = 200f * actor.getX() / 680;
		float mapActualDx = 40f * actor.getX() / 680;
		Group mapLayer = LayerManager.getLayer(Layer.map);
		Group spriteLayer = LayerManager.getLayer(Layer.sprite);
		// moveBy takes the target minus the current x, so the layer ends at the same place
		// parallaxShift would set. With the map at -10 and a target of -20, it moves by -10 over
		// duration.
		mapLayer.addAction(Actions.moveBy(-mapActualDx - mapLayer.getX(), 0, duration));
		spriteLayer.addAction(Actions.moveBy(-spriteActualDx - spriteLayer.getX(),
				0, duration));
	}

	/**
	 * begin() returns a snapshot of the children, so releases that remove actors during the loop
	 * do not disturb it. end() must follow to hand the snapshot back. Every child must be a
	 * GameActor.
	 */
	public static void recycleGroup(Group group) {
		SnapshotArray<Actor> children = group.getChildren();
		Actor[] itemArray = children.begin();
		for (int i = children.size - 1; i >= 0; i--) {
			((GameActor) itemArray[i]).release();
		}
		children.end();
	}

	public static void startGame(BaseScreen session) {
		BattleScene.session = session;
		BattleScene.setBonusRound(false);
		BattleScene.setControllable(true);
		SoundPlayer.stop();
		// The enemy, map, player-bullet, foreground, background, unit, pickup, enemy-bullet,
		// crystal and overlay groups go on the sprite layer in this order. effectLayer and
		// screenMask go on the effect layer.
		LayerManager.addToLayer(Layer.sprite, enemyGroup);
		LayerManager.addToLayer(Layer.sprite, mapGroup);
		LayerManager.addToLayer(Layer.sprite, playerBulletGroup);
		LayerManager.addToLayer(Layer.sprite, foregroundLayer);
		LayerManager.addToLayer(Layer.sprite, backgroundGroup);
		LayerManager.addToLayer(Layer.sprite, unitLayer);
		LayerManager.addToLayer(Layer.sprite, pickupGroup);
		LayerManager.addToLayer(Layer.sprite, bulletGroup);
		LayerManager.addToLayer(Layer.sprite, crystalLayer);
		LayerManager.addToLayer(Layer.sprite, overlayGroup);
		LayerManager.addToLayer(Layer.effect, effectLayer);
		screenMask.setColor(Color.WHITE);
		screenMask.setRectangle(true, 0, 0, 480, 848);
		screenMask.setVisible(false);
		LayerManager.addToLayer(Layer.effect, screenMask);
		// The player starts above the 848-high mask area, at x 340, and then plays its entrance.
		// parallaxShift at x 340 puts the layers at -100 and -20.
		player.setPosition(340, 948);
		GameState.initWings();
		player.initialize(GameState.getSlot());
		parallaxShift(player);
		player.playEntrance();
		// Player bullets left from an earlier run are released, and the player's bullet-clear
		// timer is set back to zero.
		clearPlayerBullets();
		player.setBulletClearTimer(0f);
		player.updateShield();
		SoundPlayer.play("entry.ogg");
	}

	/**
	 * Player-side bullets and enemy bullets go to separate groups, so clearBullets and
	 * collectCrystals touch only enemy fire.
	 */
	public static void addBullet(AbstractEnemy bullet) {
		if (bullet.isPlayerSide()) {
			playerBulletGroup.addActor(bullet);
		} else {
			bulletGroup.addActor(bullet);
		}
	}

	public static void addPickup(Coin item) {
		pickupGroup.addActor(item);
	}

	public static void addUnit(Enemy unit) {
		if (unit.isPlayerSide())
			addPlayerUnit(unit);
		else
			addEnemy(unit);
	}

	/**
	 * finishLoading blocks until the atlas and particle are loaded. If the key is already
	 * registered, only the loading happens and the earlier path stays in pathMap. New entries get
	 * a pool of size 1 that is not persistent.
	 */
	public static void registerParticle(String particleKey, String path,
			String packPath) {
		AssetManager.loadAtlas(packPath);
		AssetManager.loadParticle(path, packPath);
		AssetManager.finishLoading();
		if (findParticleTemplate(particleKey) == null) {
			pathMap.put(particleKey, path);
			OverlayPanel pool = new OverlayPanel(path, packPath, 1, 1);
			pool.setPersistent(false);
		}
	}

	/**
	 * Bounds are half-open: x from 0 up to but not including 680, and y from 0 up to but not
	 * including FlightGame.screenOffsetY.
	 */
	public static boolean isOnScreen(GameActor item) {
		return item.getX() >= 0 && item.getX() < 680 && item.getY() >= 0
				&& item.getY() < FlightGame.screenOffsetY;
	}

	public static void clearBullets() {
		SnapshotArray<Actor> children = bulletGroup.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			((AbstractEnemy) children.get(i)).release();
		}
	}

	private static void addEnemy(Enemy enemy) {
		enemyGroup.addActor(enemy);
	}

	/**
	 * Freezes or unfreezes the map, sprite and effect layers together.
	 */
	public static void setLayersFrozen(boolean layersFrozen) {
		BattleScene.layersFrozen = layersFrozen;
		LayerManager.getLayer(Layer.map).setFrozen(layersFrozen);
		LayerManager.getLayer(Layer.sprite).setFrozen(layersFrozen);
		LayerManager.getLayer(Layer.effect).setFrozen(layersFrozen);
	}

	public static void clearPlayerBullets() {
		SnapshotArray<Actor> children = playerBulletGroup.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			((AbstractEnemy) children.get(i)).release();
		}
	}

	private static void addPlayerUnit(Enemy unit) {
		unitLayer.addActor(unit);
	}

	public static void setBonusRound(boolean active) {
		bonusRound = active;
	}

	/**
	 * Creates the player only once. When unitLayer is empty, this makes the player child 0, which
	 * pickRandomUnit relies on.
	 */
	public static void ensurePlayer() {
		if (player == null) {
			player = (UserPlane) GameActor.create(ActorKind.user);
			addPlayerUnit(player);
			player.applyModel(GameState.getSlot());
		}
	}

	public static void setControllable(boolean controllable) {
		BattleScene.controllable = controllable;
	}

	/**
	 * unitLayer is not recycled, so the player survives a reset. Only the sprite and effect layers
	 * are put back to the origin. The map layer keeps its parallax offset.
	 */
	public static void reset() {
		recycleGroup(pickupGroup);
		recycleGroup(enemyGroup);
		recycleGroup(bulletGroup);
		recycleGroup(playerBulletGroup);
		Bomb.endBombing();
		// Needs ensurePlayer to have run, since the player is used without a null check.
		player.removeShieldEffect();
		player.stopAll();
		BattleScene.returnEffectsToPool(LayerManager.getLayer(Layer.sprite));
		BattleScene.returnEffectsToPool(LayerManager.getLayer(Layer.effect));

		LayerManager.getLayer(Layer.sprite).setPosition(0, 0);
		LayerManager.getLayer(Layer.effect).setPosition(0, 0);
	}

	public static Group getBackgroundGroup() {
		return backgroundGroup;
	}

	public static Group getOverlayGroup() {
		return overlayGroup;
	}

	public static Group getBulletGroup() {
		return bulletGroup;
	}

	public static Group getEnemyGroup() {
		return enemyGroup;
	}

	public static Actor getScreenMask() {
		return screenMask;
	}

	public static Group getMapGroup() {
		return mapGroup;
	}

	public static BlendGroup getForegroundLayer() {
		return foregroundLayer;
	}

	public static BlendGroup getCrystalLayer() {
		return crystalLayer;
	}

	public static BlendGroup getEffectLayer() {
		return effectLayer;
	}

	public static Group getUnitLayer() {
		return unitLayer;
	}

	public static Group getPlayerBulletGroup() {
		return playerBulletGroup;
	}

	public static UserPlane getPlayer() {
		return player;
	}

	/**
	 * Starts the bonus round and drops one coin per point. getStage() must be 0 or 1, and each
	 * point id must be 0 to 4, to index the offset tables.
	 */
	public static void startBonusRound() {
		bonusRound = true;
		UserPlane userPlane = getPlayer();
		userPlane.setSuperEffect(true);
		userPlane.setFireEnabled(false);
		PointData[] points = PointData.getPoints();
		float spriteX = LayerManager.getLayer(Layer.sprite).getX();
		// idMap turns a point id into a coin model, and the offset tables add a per-stage, per-id
		// nudge. Example: stage 0, id 2 gives model 8, x = -spriteX + pointX + 45 and y = pointY +
		// 43 - 5500.
		int[] idMap = { 6, 7, 8, 5, 3 };
		int[][] xOffsets = { { 20, 46, 45, 38, 38 },
				{ 58, 62, 78, 78, 78 } };
		int[][] yOffsets = { { 19, 38, 43, 38, 38 }, { 22, 29, 37, 38, 38 } };
		int stage = PointData.getStage();
		for (PointData data : points) {
			int id = data.getId();
			Coin coin = (Coin) GameActor.create(ItemType.goods);
			coin.applyModel(idMap[id]);
			// Subtracting spriteX cancels the sprite layer's parallax offset, so the coin appears
			// at the point's place on screen.
			coin.setX(-spriteX + data.getX() + xOffsets[stage][id]);
			coin.setY(data.getY() + yOffsets[stage][id] - 5500);
			coin.attractToPlayer(0, 100, 1200);
			// Coins start 5500 below their points and rise 6000 over 8 seconds, ending 500 above
			// them. PooledCheckAction then runs as the last step of the sequence.
			coin.setMainAction(Actions.sequence(
					Actions.moveBy(0, 6000, 8f), PooledCheckAction
							.obtain()));
			pickupGroup.addActor(coin);
		}
	}

	/**
	 * Loads the particle synchronously and registers the loading key with a non-persistent pool of
	 * size 1, unless the key is already in pathMap.
	 */
	public static void loadLoadingScreen() {
		String particleKey = "loading", path = "p/loading.p", packPath = "p/loading.pack";
		AssetManager.loadParticle(path, "p/loading.pack");
		AssetManager.finishLoading();
		if (findParticleTemplate(particleKey) == null) {
			pathMap.put(particleKey, path);
			new OverlayPanel(path, packPath, 1, 1).setPersistent(false);
		}
	}

	/**
	 * Builds each file path from the folder and key and takes the pack from the same index. For
	 * example, row 0's "baoxian", 8 gives "p0/baoxian.p" in "p/particleAtlas0.pack", with a pool
	 * of 8 that is cacheable.
	 */
	public static void loadAllParticles() {
		for (int i = 0; i < folders.length; i++) {
			String folder = folders[i];
			Object[] items = particleCounts[i];
			String packPath = packPaths[i] + ".pack";
			boolean isCacheable = cacheable[i];
			for (int j = 0; j < items.length; j += 2) {
				String key = items[j].toString();
				int count = (Integer) items[j + 1];
				String filename = folder + "/" + key + ".p";
				pathMap.put(key, filename);
				OverlayPanel pool = new OverlayPanel(filename, packPath, count,
						count);
				pool.setCacheable(isCacheable);
			}
		}
	}

	public static boolean isBonusRound() {
		return bonusRound;
	}

	public static boolean isLayersFrozen() {
		return layersFrozen;
	}

	public static boolean isControllable() {
		return controllable;
	}

	/**
	 * Only queues each particle file with AssetManager. Nothing here calls finishLoading, so the
	 * files are not loaded when this returns.
	 */
	public static void loadAllAssets() {
		for (int i = 0; i < folders.length; i++) {
			String folder = folders[i];
			Object[] items = particleCounts[i];
			String packPath = packPaths[i] + ".pack";
			for (int j = 0; j < items.length; j += 2) {
				String filename = folder + "/" + items[j].toString() + ".p";
				AssetManager.loadParticle(filename, packPath);
			}
		}
	}

	/**
	 * Updates units, then bullets, then pickups, and then advances the Bomb timer once per call.
	 */
	public static void updateAll() {
		updateUnits();
		updateBullets();
		updatePickups();
		Bomb.updateTimer();
	}

	public static void updateBullets() {
		SnapshotArray<Actor> children = bulletGroup.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			((AbstractEnemy) children.get(i)).updateEffect();
		}
		children = playerBulletGroup.getChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			((AbstractEnemy) children.get(i)).updateEffect();
		}
	}

	/**
	 * Walks nested groups depth-first and returns every PooledEffect found to its pool. The
	 * PooledEffect check comes first, so an effect is never searched as a group. begin() and end()
	 * keep removals from disturbing the walk.
	 */
	public static void returnEffectsToPool(Group group) {
		SnapshotArray<Actor> children = group.getChildren();
		Actor[] itemArray = children.begin();
		for (int i = children.size - 1; i >= 0; i--) {
			Actor item = itemArray[i];
			if (item instanceof PooledEffect) {
				((PooledEffect) item).returnToPool();
			} else if (item instanceof Group) {
				returnEffectsToPool((Group) item);
			}
		}
		children.end();
	}
}
