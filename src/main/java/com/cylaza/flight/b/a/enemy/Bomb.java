/*
 * Player-side bombs launched as one volley: startBombing creates a bomb at each point of the wave
 * pattern, slides it into place and puts it in phase 1. In phase 1 each bomb keeps its screen
 * column as the sprite layer scrolls, until bombTimer reaches 4 plus 0.7 per level of upgrade 5;
 * then it turns to phase 2 and flies off toward a random enemy or at a fixed angle. A phase 2 bomb
 * explodes on its first enemy contact and damages others near it, and any bomb releases bullets it
 * overlaps. bombTimer, exploding and activeBombs are shared static state, and updateTimer must be
 * called each frame to advance the timer.
 */
package com.cylaza.flight.b.a.enemy;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.GeometryUtil;
import com.cylaza.flight.data.Upgrade;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.enemy.AbstractEnemy;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;

public class Bomb extends Enemy {
	public static void endBombing() {
		if (exploding) {
			exploding = false;
			
			// Walks backwards because release removes each bomb from activeBombs.
			for (int i = activeBombs.size - 1; i >= 0; i--) {
				activeBombs.get(i).release();
			}
		}
	}
	
	public static boolean isBombing() {
		return exploding;
	}
	
	public static void updateTimer() {
		int bombLevel = Upgrade.getUpgrade(5).getLevel();
			
		// The check runs before the delta is added, so it lags one frame; at level 2 the flag
		// drops once the timer reaches 6.4, one unit after bombs leave phase 1 at 5.4.
		if (bombTimer >= (5 + bombLevel * 0.7f)) {
			exploding = false;
		}

		bombTimer += LayerManager.getDelta();
	}
	
	public static void startBombing() {
		// A second call while bombs are live does nothing, so volleys never stack.
		if (!exploding) {
			exploding = true;
			bombTimer = 0;
			BattleScene.getPlayer().setInvulnerableTime(3);
			SoundPlayer.play("boom_user.ogg");
			
			// Subtracting the layer's x turns screen column 240 into layer coordinates;
			// updatePhase uses the same sum so bombs keep their screen position.
			float refX = 240f
					- LayerManager.getLayer(Layer.sprite).getX();
			int bombLevel = Upgrade.getUpgrade(5).getLevel();
			// Pattern 5 has rows {0,1,2,3} and {4,5}, six bombs in all.
			int[][] wave = wavePatterns[5];
			int y = -1000 + 1908;
			
			for (int i = 0; i < wave.length; i++) {
				for (int j = 0; j < wave[i].length; j++) {
					Bomb bomb = (Bomb) GameActor.create(ActorKind.bomb);
					int point = wave[i][j];
					bomb.spawnX = spawnPoints[point][0];
					bomb.spawnY = spawnPoints[point][1];
					float x = refX + bomb.spawnX;
					// The spawn point index becomes the model id, which flyOff uses to pick from
					// angles.
					bomb.applyModel(point);
					bomb.setPosition(x, y);
					bomb.setPlayerSide(true);
					// Each bomb moves to 508 plus its spawn y; for point 1 in row 0, 508 - 40 -
					// 908 = -440, taking 440 / 300 ≈ 1.47.
					int diffY = 508 + bomb.spawnY - y;
					bomb.addAction(Actions.moveBy(0, diffY, -diffY / 300f,
							Interpolation.pow2Out));
					
					bomb.startAll();
					bomb.phase = 1;
					activeBombs.add(bomb);
					BattleScene.addUnit(bomb);		
				}
				
				// Each later row starts 120 further along y.
				y += 120;
			}
		}
	}

	public void killAffected() {
		final SnapshotArray<Actor> bulletActors = BattleScene.getBulletGroup().getChildren();
		
		for (int i = 0 ; i < bulletActors.size; i++) {
			// Every child of the bullet group must be an AbstractEnemy, or the cast throws.
			AbstractEnemy bullet = (AbstractEnemy) bulletActors.get(i);
			
			if (collidesWith(bullet)) {
				bullet.release();
			}
		}
	}
	public void explodeOnContact() {
		// Only bombs in flight explode, and only while the player can fire.
		if ((phase != 2) || !BattleScene.getPlayer().isFireEnabled()) {
			return;
		}
		
		final SnapshotArray<Actor> enemyActors = BattleScene.getEnemyGroup().getChildren();

		for (int i = enemyActors.size - 1; i >= 0; i--) {
			Enemy bombTarget = (Enemy) enemyActors.get(i);
			
			if (collidesWith(bombTarget)) {
				SoundPlayer.play("boom_m.ogg");
				bombTarget.takeDamage(500);
				
				// Only a target that survives the 500 damage gets an explosion particle at its
				// centre.
				if (bombTarget.isAlive()) {
					BattleScene.spawnParticle("boom_m",
							BattleScene.getCrystalLayer(), bombTarget.getCenterX(),
							bombTarget.getCenterY(), false);
				}
				
				for (int j = enemyActors.size - 1; j >= 0; j--) {
					Enemy enemy = (Enemy) enemyActors.get(j);
					
					if (enemy == bombTarget) {
						continue;
					}
					
					int dx = (int) (enemy.getX() - getX());
					int dy = (int) (enemy.getY() - getY());
					
					// 90000 is 300 squared, so the splash reaches enemies whose origin is within
					// 300 of the bomb's; the distances are cut to ints first.
					if ((dx * dx + dy * dy) <= 90000) {
						enemy.takeDamage(500);
					}
				}

				// One bomb explodes once, on the first enemy it touches in the backward scan.
				release();
				return;
			}
		}
	}
	public void flyOff() {
		Group enemies = BattleScene.getEnemyGroup();		
		float angle;

		if (enemies.getChildren().size > 0) {
			int rand = MathUtils.random(enemies.getChildren().size - 1);
			// Every enemy group child is cast to ArmedEnemy here.
			ArmedEnemy enemy = (ArmedEnemy) enemies.getChildren().get(rand);
			angle = GeometryUtil.angleBetween(getX(), getY(), enemy.getX(), enemy.getY());
		} else {			
			// With no enemies the angle is fixed by model id; model 0 gives -20 + 90 = 70.
			angle = angles[modelId] + 90;
		}
		
		setRotation(angle - 90);
		addAction(Actions.sequence(
				Actions.moveBy(MathUtils.cosDeg(angle) * 1000, -MathUtils.sinDeg(angle) * 1000, 1),
				PooledCheckAction.obtain()));
	}

   
	public Bomb() {
        // One 40 by 40 hitbox centred on the origin.
        hitboxes = new int[][]{{-20, -20, 40, 40}};
    }
	
	public void updatePhase() {
		int bombLevel = Upgrade.getUpgrade(5).getLevel();

		switch (phase) {
		case 1:
			boolean fly = bombTimer >= (4 + bombLevel * 0.7f);
			setX(240f - LayerManager.getLayer(Layer.sprite).getX() + spawnX);
			
			if (fly) {
				phase = 2;
				stopAll();
				flyOff();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void updateEffect() {
		// The phase is updated before the contact check, so a bomb can explode in the frame it
		// starts flying.
		updatePhase();
		explodeOnContact();
		killAffected();
		super.updateEffect();
	}

	private int phase = 0;

	@Override
	public void applyModel(int model) {
		super.applyModel(model);
		play("dijiall","");
		loadActions(BulletPattern.getPatterns("baoxian"));
		setAttackPower(100);
		spawnEffect("baoxian");
		effect.setContinuous(false);
	}
	
    @Override
    public boolean release() {
		// Removes by identity, so only this bomb leaves the list.
		activeBombs.removeValue(this, true);
		return super.release();
	}
    private int spawnY;
	private int spawnX;

	private static Array<Bomb> activeBombs = new Array<Bomb>(8);
	private static boolean exploding = false;
	private static float bombTimer = 0;

	/**
	 * x offsets from the screen column and y offsets from the 508 baseline used in startBombing.
	 */
	private static int[][] spawnPoints = new int[][] {
		{-150, 0}, {-50, -40}, {50, -40}, {150, 0}, {-100, 80}, {100, 80}
	};
	
	private static int[] angles = new int[] {
		-20, -10, 10, 20, -15, 15
	};
	
	/**
	 * Indexed by pattern number; each inner array is one row of spawn point indices.
	 */
	private static int[][][] wavePatterns = new int[][][] {
		{{1, 2}}, {{1, 2}, {4}}, {{0, 1, 2}}, {{0, 1, 2, 3}}, {{0, 1, 2, 3}, {4}}, {{0, 1, 2, 3}, {4, 5}}
	};
}
