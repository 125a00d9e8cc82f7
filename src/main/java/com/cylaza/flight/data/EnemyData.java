/*
 * Holds the enemy table read from the database as one static array of records that have no
 * setters, indexed by model id. load fills or replaces it, and get looks up entries by index with
 * no bounds check.
 */
package com.cylaza.flight.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One enemy type of db.dat's "enemy" section, indexed by the model id that maps and spawners use.
 * <p>
 * Layout (big-endian; str = short byte length + UTF-8 bytes):
 * <pre>
 * short count
 * count x {
 *   byte  boss         1 = boss (BossEnemy, appearance indexes AnimationInfo.getBoss),
 *                      0 = regular (ArmedEnemy, appearance indexes AnimationInfo.getEnemy)
 *   short appearance   animation entry index
 *   str   patternName  bullet pattern key, "Null" = none
 *   int   health
 *   byte  dropItemType coin/item type dropped on death, -1 = none
 *   short coinCount    number of coins dropped on death
 *   int   score
 * }
 * </pre>
 */
public class EnemyData {
	private boolean boss;
	private int appearance;
	private String patternName;
	private int health;
	private int dropItemType;
	private int coinCount;
	private int score;

	/**
	 * Replaced as a whole on each load; null before the first.
	 */
	private static EnemyData[] enemies;

	public static EnemyData get(int model) {
		// A model outside 0..count-1 throws ArrayIndexOutOfBoundsException.
		return enemies[model];
	}

	public static void load(DataInputStream in) throws IOException {
		enemies = new EnemyData[in.readShort()];
		for (int i = 0; i < enemies.length; i++) {
			EnemyData e = new EnemyData();
			// Any nonzero byte marks a boss, not only 1.
			e.boss = in.readByte() != 0;
			e.appearance = in.readShort();
			// Shares BulletData's string reader, so a "Null" pattern name arrives here as null.
			e.patternName = BulletData.readString(in);
			e.health = in.readInt();
			// readByte is signed, so the -1 that means no drop stays -1 instead of becoming 255.
			e.dropItemType = in.readByte();
			// Read as a signed short, so a stored value above 32767 comes out negative.
			e.coinCount = in.readShort();
			e.score = in.readInt();
			enemies[i] = e;
		}
	}

	public boolean isBoss() {
		return boss;
	}

	public int getAppearance() {
		return appearance;
	}

	public String getPatternName() {
		return patternName;
	}

	public int getHealth() {
		return health;
	}

	public int getDropItemType() {
		return dropItemType;
	}

	public int getCoinCount() {
		return coinCount;
	}

	public int getScore() {
		return score;
	}
}
