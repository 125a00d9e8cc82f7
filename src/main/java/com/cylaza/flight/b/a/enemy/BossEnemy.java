/*
 * A boss version of ArmedEnemy that registers itself with GameState, takes its look from the boss
 * animation data and skips the appearance effects. takeDamage adds hurt particles as health falls
 * past sevenths of the maximum, isHealthAtMost ends a phase when a scripted threshold is reached,
 * and playPattern swaps the running pattern action for one from Database. Death is stretched out:
 * onDeath clears bullets and actions, tints and spins the boss, and calls finishDeath only through
 * FINISH_DEATH_CALLBACK at the end of the sequence.
 */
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

	Action patternAction;
	float shieldTimer;
	int[][] hitFrames;
	int phaseThreshold;

	BlendGroup hitEffects = new BlendGroup();

	@Override
	public void takeDamage(int dmg) {
		// Thresholds rise from 1/7 to 5/7 of maxHealth, and the loop stops at the first one above
		// the current health; with max 700, health 250 and damage 60, only the 200 threshold is
		// crossed, so one particle spawns.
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
	public void spawnDeathEffect() {
		BattleScene.spawnParticle("bossdeath", BattleScene.getCrystalLayer(),
				getX(), getY(), false);
	}

	@Override
	public void playDeathSound() {
		SoundPlayer.play("boom_l.ogg");
	}

	@Override
	public void onDeath() {
		// Bullets, the pattern and all actions go first so nothing fires or moves during the death
		// sequence.
		BattleScene.clearBullets();
		patternAction = null;
		clearActions();
		deathStage = 0;

		spawnDeathEffect();
		playDeathSound();

		GameState.setBoss(null);

		setColor(0.5f, 0.5f, 0.5f, 1);
		// Grey tint, then 2.6 of rotating and shrinking, a shake of the sprite layer, the callback
		// that runs finishDeath, then PooledCheckAction.
		addAction(Actions.sequence(
				Actions.parallel(Actions.rotateBy(10, 2.6f),
						Actions.scaleTo(.8f, .8f, 2.6f)),
				ShakeAction.shakeGroups(0.5f, Layer.sprite),
				CallbackAction.of(FINISH_DEATH_CALLBACK),
				PooledCheckAction.obtain()));

		// Starts at 2.6, when the rotate and scale end.
		BattleScene.scheduleFlash(2.6f, 0.05f, 0.1f, 2);
	}

	@Override
	public void updateEffect() {
		super.updateEffect();
		hitEffects.setPosition(getX(), getY());
	}

	@Override
	public void finishDeath() {
		super.finishDeath();
		// With the call in onDeath, the large boom plays once when death starts and again when it
		// finishes.
		playDeathSound();
	}

	@Override
	public void dropLoot() {
		// For coinCount 96: firstNum 8 and secondNum 12, so 48 coins of model 6, 12 of model 7 and
		// 8 of model 8.
		int firstNum = coinCount / 12;
		
		int secondNum = coinCount / 8;

		dropGoods(coinCount - secondNum * 2 - firstNum * 3, secondNum, firstNum);
	}

	@Override
	public void dropDeathItem() {
		if (FlightStage.getMode() == 1) {
			// random(99) gives 0 to 99, so rand < 20 is a 20 percent chance at difficulty 1 and
			// rand < 30 is 30 percent at difficulty 2.
			int rand = MathUtils.random(99);

			if ((FlightStage.getDifficulty() == 1 && rand < 20)
					|| (FlightStage.getDifficulty() == 2 && rand < 30)) {
				// One count means model 6 coins, 3 or 4 of them.
				dropGoods(MathUtils.random(3, 4));
			}
		}
	}

	@Override
	public AnimationInfo getAnimationInfo() {
		return AnimationInfo.getBoss(EnemyData.get(modelId).getAppearance());
	}

	public int getPhaseThreshold() {
		return phaseThreshold;
	}

	@Override
	public void applyModel(int model) {
		super.applyModel(model);

		patternAction = null;

		GameState.setBoss(this);
		shieldTimer = 20;
		hitFrames = getAnimationInfo().getHitFrames();
		BattleScene.getBackgroundGroup().addActor(hitEffects);

		phaseThreshold = 0;
	}

	@Override
	public void applyTypeEffects(EnemyData type) {
	}

	@Override
	public boolean isHealthAtMost(int threshold) {
		boolean reached = super.isHealthAtMost(threshold);

		// Any positive threshold is stored, reached or not; a threshold of 0 leaves phaseThreshold
		// as it was.
		if (threshold > 0) {
			phaseThreshold = threshold;

			if (reached) {

				BattleScene.spawnParticle("boom_m",
					  BattleScene.getCrystalLayer(),getX(),getY(),
					  false);

				SoundPlayer.play("boom_m.ogg");
				// A reached phase drops an item of type 1 and stops the running pattern and all
				// bullets.
				dropItem(1);

				if (patternAction != null) {
					removeAction(patternAction);
					patternAction = null;
				}

				stopAll();
				BattleScene.clearBullets();
			}
		}

		return reached;
	}

	public void playPattern(String patternActionType) {
		// When replacing a running pattern, hitboxes switch to the hit frames first.
		if (patternAction != null) {
			hitboxes = hitFrames;
			removeAction(patternAction);
		}

		stopAll();
		patternAction = Database.getAction(patternActionType);
		addAction(patternAction);
	}

	@Override
	public boolean release() {
		if (patternAction != null) {
			removeAction(patternAction);
			patternAction = null;
		}

		final SnapshotArray<Actor> effectActors = hitEffects.getChildren();

		// Walks from the end, which stays correct if returnToPool removes the effect from the
		// group.
		for (int i = effectActors.size - 1; i >= 0; i--) {
			((PooledEffect) effectActors.get(i)).returnToPool();
		}

		hitEffects.remove();

		return super.release();
	}

}
