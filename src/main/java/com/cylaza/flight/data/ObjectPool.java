/*
 * Keeps one libGDX pool per class, builds objects by reflection and strips Actor actions and
 * listeners when they are freed. A pool can track what obtain hands out, so that freeAll returns
 * every tracked object. getPool makes a pool on the first request for a class and returns that
 * same pool afterwards, ignoring the max and tracking passed on later calls. minFree records the
 * lowest free count seen before each obtain, and writeInfo writes those values to a local file.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.cylaza.flight.reward.Logger;
import com.cylaza.flight.entity.ActorDefinition;

import java.lang.reflect.Constructor;
import java.util.Iterator;

public class ObjectPool<T> extends Pool<T> {

	private boolean tracking = true;
	/**
	 * One pool per class. The constructor and getPool both store the pool under its class, and the
	 * second put stores the same value again.
	 */
	private static final ObjectMap<Class, ObjectPool> pools;

	static {
		pools = new ObjectMap();
	}

	/**
	 * Starts at the capacity and only ever drops, so it is the low-water mark of free objects.
	 */
	private int minFree = 0;
	Array tracked = new Array();
	private final Class<T> type;
	
	/**
	 * The constructor pre-fills about half the capacity; a max of 5 makes round(2.5) = 3 objects.
	 * Objects are tracked by obtain alone, so none of these is tracked.
	 */
	private ObjectPool(Class _type, int _max, boolean _tracking) {
		// Both the initial capacity and the free limit are _max. Frees beyond that limit are not
		// kept by the libGDX Pool.
		super(_max, _max);
		minFree = _max;
		type = _type;
		tracking = _tracking;
		pools.put(_type, this);
		for (int i = 0; i < Math.round(_max / 2f); i++) {
			free(newObject());
		}
	}

	public static <T> ObjectPool<T> create(ActorDefinition def) {
		// Pools made from an ActorDefinition never track, so freeAll does not touch their objects.
		return getPool(def.getActorClass(), def.getPoolLimit(), false);
	}

	public static <T> ObjectPool<T> getPool(Class type, int _max) {
		return getPool(type, _max, false);
	}

	@SuppressWarnings("unchecked")
	public static <T> ObjectPool<T> getPool(Class type, int _max,
			boolean tracking) {
		ObjectPool<T> pool = pools.get(type);
		if (pool == null) {
			Logger.d("Get GPool Is Null _______  " + type.getName());
			pool = new ObjectPool<T>(type, _max, tracking);
			pools.put(type, pool);
		}
		return pool;
	}

	public static void freeAll() {
		for (ObjectPool pool : pools.values()) {
			Array tracked = pool.tracked;
			// Goes backwards because free removes each object from tracked. A forward index would
			// skip entries.
			for (int i = tracked.size - 1; i >= 0; i--) {
				pool.free(tracked.get(i));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void track(T object) {
		if (tracking) {
			tracked.add(object);
		}
	}

	/**
	 * Overwrites the file, then appends one line per pool: class name, the lowest free count, and
	 * the capacity.
	 */
	public static void writeInfo() {
		FileHandle fileHandle = Gdx.files.local("GPoolInfo.txt");
		ObjectMap.Values<ObjectPool> values = pools.values();
		fileHandle.writeString("\r\n_________GPool__________\r\n\r\n", false);
		Iterator<ObjectPool> iterator = values.iterator();
		while(iterator.hasNext()) {
			ObjectPool pool = iterator.next();
			// Looks the class up by identity of the pool value, since the loop walks values only.
			Class key = pools.findKey(pool, true);
			String info = key.getName()+"  ___  "+pool.minFree + " / " + pool.max;
			fileHandle.writeString(info+"\r\n", true);
		}
	}

	@Override
	public void free(T object) {
		if (object instanceof Actor) {
			Actor a = (Actor)object;
			a.clearActions();
			a.clearListeners();
		}
		super.free(object);
		// Removes by identity, so equal but distinct objects stay tracked.
		tracked.removeValue(object, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T newObject() {
		T object = null;
		try {
			// Tries newInstance first. If that fails, it falls back to the public no-arg
			// constructor, then to a declared one that is made accessible.
			object = type.newInstance();
		} catch (Exception ex) {
			Constructor<T> constructor = null;
			try {
				constructor = type.getConstructor();
			} catch (Exception ignored) {
				try {
					// Try to get private empty constructor
					constructor = type.getDeclaredConstructor();
					constructor.setAccessible(true);
				} catch (Exception ignored2) {
					throw new RuntimeException(
							"Class cannot be created (missing no-arg constructor): "
									+ type);
				}
			}
			try {
				object = constructor.newInstance();
			} catch (Exception ex2) {
				throw new GdxRuntimeException("Unable to create new instance: "
						+ type);
			}
		}
		return object;
	}

	@Override
	public T obtain() {
		// Measured before the object is taken, so the recorded minimum is the free count at the
		// start of an obtain.
		minFree = Math.min(getFree(), minFree);
		T obtain = super.obtain();
		track(obtain);
		return obtain;
	}

}
