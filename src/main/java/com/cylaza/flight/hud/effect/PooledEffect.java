package com.cylaza.flight.hud.effect;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.cylaza.flight.reward.AssetManager;

/**
 * 파틸클 이펙트를 재사용하기 위한 Actor .
 */
public class PooledEffect extends Group implements Disposable, Pool.Poolable {

	public static boolean reuseFlag = false;
	private ParticleEffectActor actor;
	private OverlayPanel owner;

	public PooledEffect(ParticleEffect effect) {
		actor = new ParticleEffectActor(effect);
		addActor(actor);
	}

	/**
	 * 소유자에게 자신을 반환한다.
	 */
	public void returnToPool() {
		// Without an owner there is nothing to return to, so the call does nothing.
		if (owner != null)
			owner.free(this);
	}

	public void setEffectPosition(float x, float y) {
		actor.setEffectPosition(x, y);
	}

	/**
	 * 자신을 관리하는 OverlayPanel 객체를 설정한다.
	 */
	public void setOwner(OverlayPanel owner) {
		this.owner = owner;
	}

	/**
	 * 모든 엠이터에 애디티브 블렌딩 여부를 설정한다.
	 */
	public void setAdditive(boolean additive) {
		for (ParticleEmitter e : actor.getEffect().getEmitters()) {
			e.setAdditive(additive);
		}
	}

	/** Turns the effect upside down, for effects that face the way the plane flies. */
	public void setFlipAhead(boolean flip) {
		actor.getEffect().setFlip(false, flip);
	}

	/** Without auto positioning (no transform places it) the emitter itself is put where the effect is. */
	public void setAutoPosition(boolean auto) {
		if (!auto) {
			setEffectPosition(getX(), getY());
		}
	}

	/** In a group that sets the blending for all its effects, the emitters leave it alone. */
	public void setBlendBatched(boolean batched) {
		if (batched) {
			setAdditive(false);
		}
	}

	public void setAttached(boolean attached) {
		for (ParticleEmitter e : actor.getEffect().getEmitters()) {
			e.setAttached(attached);
		}
	}

	/**
	 * 이펙트가 완료되었는지 검사한다.
	 */
	public boolean isComplete() {
		return actor.isComplete();
	}

	public void setContinuous(boolean continuous) {
		for (ParticleEmitter e : actor.getEffect().getEmitters()) {
			e.setContinuous(continuous);
		}
	}

	@Override
	public void dispose() {
		// Goes back to the owner before the effect is disposed.
		returnToPool();
		actor.dispose();
	}

	@Override
	public void reset() {
		actor.reset();
	}

	@Override
	public void setScale(float scaleXY) {
		// Only the inner actor is scaled; the group keeps its own scale.
		actor.setScale(scaleXY);
	}

	/**
	 * 파티클 이펙트를 그리는 내부 액터.
	 */
	class ParticleEffectActor extends Actor implements Disposable, Pool.Poolable {
		private ParticleEffect effect;

		// 마지막 act()에서 받은 경과 시간
		float delta;

		/**
		 * Emitter state belongs to this copy, so running it leaves the source effect unchanged.
		 */
		private ParticleEffectActor(ParticleEffect source) {
			// 원본 이펙트를 복사해 사용한다.
			effect = new ParticleEffect(source);
		}

		private ParticleEffect getEffect() {
			return effect;
		}

		private boolean isComplete() {
			return effect.isComplete();
		}

		public void setEffectPosition(float x, float y) {
			effect.setPosition(x, y);
		}

		@Override
		public void act(float delta) {
			this.delta = delta;
		}

		@Override
		public void dispose() {
			this.effect.dispose();
			AssetManager.release(this.effect);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			// owner must be set before the first draw; a restart re-anchors the effect to the
			// actor position with additive blending off.
			if (owner.needsRestart()) {
				setAdditive(false);

				effect.setPosition(getX(), getY());
			}

			effect.draw(batch, delta);
			// Zeroing stops a second draw without act from advancing the effect again.
			delta = 0;
		}

		@Override
		public void reset() {
			effect.reset();
		}
	}

}
