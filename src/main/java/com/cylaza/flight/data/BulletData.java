/*
 * Reads the bullet section of the game database into one static table and hands out entries by id.
 * load must run before forId, and each load replaces the whole table.
 */
package com.cylaza.flight.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One bullet type of db.dat's "bullet" section, indexed by the id a pattern's model key names.
 * <p>
 * Layout (big-endian; str = short byte length + UTF-8 bytes):
 * <pre>
 * short count
 * count x {
 *   byte  type        0 = plays animation dir animName ("g_0"), 1 = particle animName, other = none
 *   str   animName    "Null" = none
 *   str   effectName  particle that follows the bullet, "Null" = none
 *   short hitX, hitY, hitWidth, hitHeight   the hit box
 *   byte  rotatesWithDirection    1 = rotates with its direction
 *   short power       damage percentage of the owner's attack (GameActor power); a laser does it per second
 * }
 * </pre>
 */
public class BulletData {
	private int type;
	private String animName;
	private String effectName;
	private int hitX;
	private int hitY;
	private int hitWidth;
	private int hitHeight;
	private boolean rotatesWithDirection;
	private int power;

	/**
	 * Shared by every caller; null until load has run.
	 */
	private static BulletData[] bullets;

	public static BulletData forId(int id) {
		// There is no range check: an id outside 0..count-1 throws ArrayIndexOutOfBoundsException.
		return bullets[id];
	}

	public static void load(DataInputStream in) throws IOException {
		// The count is a signed short, so the table holds at most 32767 entries, and a negative
		// count throws NegativeArraySizeException.
		bullets = new BulletData[in.readShort()];
		for (int i = 0; i < bullets.length; i++) {
			BulletData d = new BulletData();
			d.type = in.readByte();
			d.animName = readString(in);
			d.effectName = readString(in);
			d.hitX = in.readShort();
			d.hitY = in.readShort();
			d.hitWidth = in.readShort();
			d.hitHeight = in.readShort();
			// Any nonzero byte counts as true, not just 1.
			d.rotatesWithDirection = in.readByte() != 0;
			d.power = in.readShort();
			bullets[i] = d;
		}
	}

	/** A str of db.dat; "Null" stands for none. */
	static String readString(DataInputStream in) throws IOException {
		// readFully throws EOFException if the stream ends before the declared length, so a
		// truncated file fails here rather than giving a short string.
		byte[] b = new byte[in.readShort()];
		in.readFully(b);
		String s = new String(b, "UTF-8");
		// Callers therefore see null, never the text "Null", for an absent animation, effect or
		// pattern. EnemyData reads its pattern name through this method as well.
		return s.equals("Null") ? null : s;
	}

	public int getType() {
		return type;
	}

	public String getAnimName() {
		return animName;
	}

	public String getEffectName() {
		return effectName;
	}

	public int getHitX() {
		return hitX;
	}

	public int getHitY() {
		return hitY;
	}

	public int getHitWidth() {
		return hitWidth;
	}

	public int getHitHeight() {
		return hitHeight;
	}

	public boolean rotatesWithDirection() {
		return rotatesWithDirection;
	}

	public int getPower() {
		return power;
	}
}
