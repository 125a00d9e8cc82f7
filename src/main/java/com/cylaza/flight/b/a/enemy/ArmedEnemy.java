/*
 * An enemy whose look, hitboxes, bullet patterns and stats all come from its model id, and which
 * shows a health bar when its death effect is "boom_m". applyModel reads EnemyData and
 * AnimationInfo, attaches the effect layer and the optional bar, and records maxHealth; takeDamage
 * then keeps the bar's percent in step. onDeath plays the effect and sound and calls finishDeath
 * at once, which credits the spawner, drops loot and items, adds kills and coins to GameState and
 * FlightStage, and releases last. Subclasses can delay finishDeath by running
 * FINISH_DEATH_CALLBACK at the end of an action sequence.
 */
package com.cylaza.flight.b.a.enemy;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.data.AnimationInfo;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.EnemyData;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.SoundPlayer;

public class ArmedEnemy extends Enemy {
	HealthBar healthBar = new HealthBar();
	/**
	 * Set back to 0 on each applyModel and raised to 1 only when the death effect is "boom_m".
	 */
	byte shouldExplodeOnDeath = 0;
	/** With a weapon, dropLoot splits the coins into two kinds. Nothing sets it yet. */
	protected Object weapon;
	protected boolean marked;
	/**
	 * Shared by all instances, so the target passed in must be an ArmedEnemy or the cast throws.
	 */
	protected static CallbackAction.Callback FINISH_DEATH_CALLBACK = new CallbackAction.Callback() {
		@Override
		public boolean invoke(float delta, Actor target) {
			((ArmedEnemy) target).finishDeath();
			return true;
		}
	};

	@Override
	public void playDeathSound() {
		// deathEffect is set in applyModel, so this needs applyModel to have run; every effect
		// other than "boom_s" gets the medium sound.
		if (deathEffect.equals("boom_s")) {
			SoundPlayer.play("boom_s.ogg");
		} else {
			SoundPlayer.play("boom_m.ogg");
		}
	}
	
	@Override
	public void onDeath() {
		deathStage = 0;
		
		// Play destruction effect and sound
		spawnDeathEffect();
		playDeathSound();

		// Finishes in the same call, unlike BossEnemy, which runs finishDeath only at the end of
		// its death animation.
		finishDeath();
	}

	public void finishDeath() {
		if (getSpawner() != null) {
			getSpawner().recordKill();
		}

		// Loot is dropped before release, while the position and coinCount still hold this enemy's
		// values.
		dropLoot();
		dropDeathItem();
		GameState.addKill();
		GameState.addTotalCoins(getScore());
		FlightStage.addKill();
        FlightStage.addCoins(getScore());

		release();
	}

	@Override
	public void dropLoot() {
		if (weapon != null) {
			// For coinCount 20: share is 3, so 14 coins of model 6 and 3 of model 7 are dropped,
			// 17 in all.
			int share = coinCount / 6;
			dropGoods(coinCount - share * 2, share);
		} else {
			// A single count goes to index 0 of dropGoods, so every coin is model 6.
			dropGoods(new int[] {coinCount});
		}
	}

	public AnimationInfo getAnimationInfo() {
		return AnimationInfo.getEnemy(EnemyData.get(modelId).getAppearance());
	}

	@Override
	public void updateEffect() {
        super.updateEffect();
        healthBar.setPosition(getX(), getY() + 50);
    }

	@Override
	public void applyModel(int model) {
		super.applyModel(model);
		// applyModel can run again on the same instance, so per-model flags start over here.
		marked = false;
        shouldExplodeOnDeath = 0;
        // Add to stage
		BattleScene.getBackgroundGroup().addActor(effectLayer);

        final EnemyData type = EnemyData.get(model);
        final AnimationInfo animationInfo = getAnimationInfo();
		final String name = animationInfo.getTitle();
        final String imagePath = animationInfo.getImagePath();

        // Load image
        if (imagePath != null) {
            // Without an image path no animation is started, but hitboxes and names are still
            // taken from the info.
            play(name ,imagePath);
        }
        setHitboxes(animationInfo.getHitboxes());
        setDeathEffect(animationInfo.getName());
        setAnimNames(animationInfo.getTags());

        final String patternName = type.getPatternName();

		if (patternName != null) {
			// Types without a pattern name load no bullet actions.
			loadActions(BulletPattern.getPatterns(patternName));
		}

		setActive(true);
		setHealth(type.getHealth());
		setDropItemType(type.getDropItemType());
		setCoinCount(type.getCoinCount());
		setScore(type.getScore());
        registerResume();
		applyTypeEffects(type);

		// Taken after setHealth and applyTypeEffects, so the bar's percent is relative to the
		// type's health; takeDamage divides by it, so it must not be 0.
		maxHealth = health;
		// Only "boom_m" enemies get a loaded bar on the map group; for the rest setPercent just
		// stores a number and release's remove has nothing to detach.
		if (deathEffect.equals("boom_m")) {
			shouldExplodeOnDeath = 1;
			healthBar.load();
			BattleScene.getMapGroup().addActor(healthBar);
			healthBar.setPosition(getX(), getY() + 60);
		}
	}

    public void applyTypeEffects(EnemyData type)
    {
        int appearance = type.getAppearance();
        // Appearance 14 matches both checks and gets the effect, the offset and the particle.
        if ((appearance == 8) ||
                (appearance == 13) ||
                (appearance == 14)) {
            spawnEffect("");
            setOffset(2,4);
        }

        if ((appearance == 12) ||
                (appearance == 14)) {
            BattleScene.spawnParticle("",effectLayer,-24,-8 ,true);
        }
    }

	@Override
	public void takeDamage(int dmg) {
		super.takeDamage(dmg);
		// Integer percent: health 37 of 120 gives 3700 / 120 = 30.
		healthBar.setPercent((health * 100) / maxHealth);
	}

	@Override
	public boolean release() {
		if (getSpawner() != null) {
			getSpawner().removeEnemy(this);
		}
        BattleScene.returnEffectsToPool(effectLayer);

		healthBar.remove();
		return super.release();
	}

    @Override
    public void reset()
    {
        super.reset();
        // Clearing the spawner stops a reused instance from crediting kills to an earlier wave.
        setSpawner(null);
        effectLayer.clear();
    }
	/**
	 * Draws a centred background and, over it, a foreground cropped to percent of its full width,
	 * left edges aligned, so the fill shrinks toward the left.
	 */
	public static class HealthBar extends Actor {
		private TextureAtlas.AtlasRegion background, foreground;
		private int percent;

		private int fullWidth;

		public void load() {
			TextureAtlas atlas = AssetManager.getAtlas("ui/play.pack");
			background = atlas.findRegion("15");

			if (foreground == null) {
				// The first load copies the atlas region, so cropping its width never alters the
				// atlas's shared region; later loads only point the copy at it again.
				foreground = new TextureAtlas.AtlasRegion(atlas.findRegion("15-2"));
			} else {
				foreground.setRegion(atlas.findRegion("15-2"));
			}
            fullWidth = foreground.getRegionWidth();
			// Undoes any cropping left from an earlier use and restarts the bar at 100 percent.
			foreground.setRegionWidth(fullWidth);
			percent = 100;
		}

		public void setPercent(int percent) {
			this.percent = percent;
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			float x = getX();
			float y = getY();

			batch.draw(background ,
                    x - (background.getRegionWidth() / 2),
                    y - (background.getRegionHeight() / 2));

            // For percent 50 and fullWidth 80 the foreground is 40 wide.
            int width = percent * fullWidth / 100;

			foreground.setRegionWidth (width);
			batch.draw(foreground ,
                    x - (fullWidth / 2),
                    y - (foreground.getRegionHeight() / 2));
		}
	}
}
