package com.cylaza.flight.b.a.enemy;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.SnapshotArray;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.action.motion.ShakeAction;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.data.AnimationInfo;
import com.cylaza.flight.data.Database;
import com.cylaza.flight.data.EnemyData;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.hud.effect.PooledEffect;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.SoundPlayer;

public class BossEnemy extends ArmedEnemy {

	Action deathAction;
	float shieldTimer;
	int[][] pattern;
	int lastDamage;

	BlendGroup hitEffects = new BlendGroup();

	@Override
	public void takeDamage(int dmg) {
		for (int i = 1 ; i <= 5; i++) {
			int threshold = maxHealth * i / 7;

			if (health >= threshold) {
				if (health - dmg < threshold) {
					int offsetX = MathUtils.random(-50 ,50);
					int offsetY = MathUtils.random(-50 ,50);

					BattleScene.spawnParticle
						("hurt" ,hitEffects,offsetX,offsetY,true);
				}
			} else {
				break;
			}
		}

		super.takeDamage(dmg);
	}

	@Override
	public void playSound() {
		BattleScene.spawnParticle("bossdeath", BattleScene.getCrystalLayer(),
				getX(), getY(), false);
	}

	@Override
	public void onSpawn() {
		SoundPlayer.play("boom_l.ogg");
	}

	@Override
	public void onDeath() {
		BattleScene.clearBullets();
		deathAction = null;
		clearActions();
		slotIndex = 0;

		playSound();
		onSpawn();

		GameState.setBoss((BossEnemy) null);

		setColor(0.5f, 0.5f, 0.5f, 1);
		addAction(Actions.sequence(
				Actions.parallel(Actions.rotateBy(10, 2.6f),
						Actions.scaleTo(.8f, .8f, 2.6f)),
				ShakeAction.shakeGroups(0.5f, Layer.sprite),
				CallbackAction.of(ACTION_CALLBACK),
				PooledCheckAction.obtain()));

		BattleScene.scheduleFlash(2.6f, 0.05f, 0.1f, 2);
	}

	@Override
	public void updateEffect() {
		super.updateEffect();
		hitEffects.setPosition(getX(), getY());
	}

	@Override
	public void onDeath2() {
		super.onDeath2();
		onSpawn();
	}

	@Override
	public void dropLoot() {
		int firstNum = baseHealth / 12;
		
		int secondNum = baseHealth / 8;

		dropGoods(baseHealth - secondNum * 2 - firstNum * 3, secondNum, firstNum);
	}

	@Override
	public void dropShootItem() {
		if (FlightStage.getMode() == 1) {
			int rand = MathUtils.random(99);

			if ((FlightStage.getDifficulty() == 1 && rand < 20)
					|| (FlightStage.getDifficulty() == 2 && rand < 30)) {
				dropGoods(MathUtils.random(3, 4));
			}
		}
	}

	@Override
	public AnimationInfo getEnemyData() {
		return AnimationInfo.getBoss(EnemyData.get(layer).getAppearance());
	}

	public int getLastDamage() {
		return lastDamage;
	}

	@Override
	public void triggerTrack(int model) {
		super.triggerTrack(model);

		deathAction = null;

		GameState.setBoss(this);
		shieldTimer = 20;
		pattern = getEnemyData().getHitFrames();
		BattleScene.getBackgroundGroup().addActor(hitEffects);

		lastDamage = 0;
	}

	@Override
	public void applyTypeEffects(EnemyData type) {
	}

	@Override
	public boolean isHealthAtMost(int health) {
		boolean bl = super.isHealthAtMost(health);

		if (health > 0) {
			lastDamage = health;

			if (bl) {

				BattleScene.spawnParticle("boom_m",
					  BattleScene.getCrystalLayer(),getX(),getY(),
					  false);

				SoundPlayer.play("boom_m.ogg");
				dropItem(1);

				if (deathAction != null) {
					removeAction(deathAction);
					deathAction = null;
				}

				stopAll();
				BattleScene.clearBullets();
			}
		}

		return bl;
	}

	public void playPattern(String patternActionType) {
		if (deathAction != null) {
			hitboxes = pattern;
			removeAction(deathAction);
		}

		stopAll();
		deathAction = Database.getAction(patternActionType);
		addAction(deathAction);
	}

	@Override
	public boolean release() {
		if (deathAction != null) {
			removeAction(deathAction);
			deathAction = null;
		}

		final SnapshotArray<Actor> hitFrames = hitEffects.getChildren();

		for (int i = hitFrames.size - 1; i >= 0; i--) {
			((PooledEffect) hitFrames.get(i)).returnToPool();
		}

		hitEffects.remove();

		return super.release();
	}

}
