/*
 * Keeps one static pool per particle-effect path, and each pool hands out copies of a template
 * loaded through AssetManager. spawnAt takes an effect from the pool, restarts it and places it,
 * and for a non-looping pool it attaches an action that returns the effect once it completes. free
 * is the only way back and ignores an effect that has already been returned. disposeAll drops the
 * pools not marked persistent; release drops every pool.
 */
package com.cylaza.flight.hud.effect;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.cylaza.flight.reward.AssetManager;

/**
 * A pool of one particle effect, kept by the effect's path. Obtained effects start afresh at the
 * given position; unless the pool loops, an effect goes back to the pool by itself once it has
 * played out.
 */
public class OverlayPanel extends Pool<PooledEffect> {

	/**
	 * Registry keyed by effect path. A later constructor for the same path takes the earlier
	 * pool's place.
	 */
	private static final ObjectMap<String, OverlayPanel> panels = new ObjectMap<String, OverlayPanel>();

	private final ParticleEffect template;
	/**
	 * Effects handed out and not yet freed. This set lets free tell a first return from a repeated
	 * one.
	 */
	private final ObjectSet<PooledEffect> inUse = new ObjectSet<PooledEffect>();
	/** Kept by disposeAll; only release ends it. */
	private boolean persistent = true;
	/** Battle effects: see needsRestart. */
	private boolean cacheable;
	private boolean looping;

	public OverlayPanel(String effectPath, String packPath, int initial, int max) {
		super(initial, max);
		template = AssetManager.getParticle(effectPath, packPath);
		OverlayPanel old = panels.put(effectPath, this);
		// The replaced pool is cleared of its stored free effects and can no longer be found
		// through forPath.
		if (old != null) {
			old.clear();
		}
	}

	public static OverlayPanel forPath(String effectPath) {
		return panels.get(effectPath);
	}

	/** Ends the pools that are not persistent. */
	public static void disposeAll() {
		// Copies the keys first, because ObjectMap's key iterator cannot be used while entries are
		// being removed.
		for (String path : panels.keys().toArray()) {
			if (!panels.get(path).persistent) {
				panels.remove(path).clear();
			}
		}
	}

	/** Ends every pool. */
	public static void release() {
		for (OverlayPanel panel : panels.values()) {
			panel.clear();
		}
		// The map is emptied after the loop, so the loop never iterates a map that is changing.
		panels.clear();
	}

	@Override
	protected PooledEffect newObject() {
		PooledEffect effect = new PooledEffect(template);
		effect.setOwner(this);
		return effect;
	}

	/** An effect started at (x, y), not yet added to a group. */
	public PooledEffect spawnAt(float x, float y) {
		final PooledEffect effect = obtain();
		inUse.add(effect);
		// A reused effect comes back in whatever state it was freed in, so it is restarted here.
		effect.reset();
		effect.setTransform(true);
		effect.setEffectPosition(0, 0);
		effect.setPosition(x, y);
		effect.setContinuous(looping);
		// Removes the completion action left from an earlier use, so only one action watches this
		// effect.
		effect.clearActions();
		if (!looping) {
			// Actions run only when the effect acts. An effect from spawnAt that never joins a
			// stage group is never returned automatically.
			effect.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					if (effect.isComplete()) {
						effect.returnToPool();
						// Returning true removes the action once the effect has gone back.
						return true;
					}
					return false;
				}
			});
		}
		return effect;
	}

	/** An effect started at (x, y) in the group. */
	public PooledEffect obtain(Group group, float x, float y) {
		PooledEffect effect = spawnAt(x, y);
		group.addActor(effect);
		return effect;
	}

	public PooledEffect spawn(Group group, float x, float y) { return obtain(group, x, y); }
	public PooledEffect attachTo(Group group, float x, float y) { return obtain(group, x, y); }

	/** Takes an effect back from its group; an effect already back is left alone. */
	@Override
	public void free(PooledEffect effect) {
		// ObjectSet.remove returns false for an effect that is not out. A second free, for
		// instance from both the action and a caller, therefore does nothing.
		if (inUse.remove(effect)) {
			// Detaches the effect from its group before it goes back into the pool.
			effect.remove();
			super.free(effect);
		}
	}

	/**
	 * Whether each draw puts the emitter where the effect is and turns additive blending off: for
	 * the battle's effects, which blend groups draw untransformed and the game moves by position.
	 */
	public boolean needsRestart() {
		return cacheable;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	/** Effects of a looping pool play on until they are returned. */
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void setActive(boolean active) { setLooping(active); }
}
