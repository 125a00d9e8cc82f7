/*
 * The bytes are built by hand in memory, so each layout below mirrors its reader field by field; a
 * change to a reader's format needs the writes here changed in step.
 */
package com.cylaza.flight.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Writes the "enemy", "bullet" and "user" sections in the layouts their readers document, back to
 * back as in db.dat, and reads them with their readers: each must read its records and leave the
 * stream at the start of the next section.
 */
public class DbSectionsTest {

	/**
	 * A two-byte length, then the UTF-8 bytes; for text with no NUL and nothing outside the BMP,
	 * this is the framing DataOutputStream.writeUTF gives.
	 */
	private static void str(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		out.writeShort(b.length);
		out.write(b);
	}

	@Test
	public void readersConsumeExactlyTheirSections() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// enemy: a regular enemy with a pattern, then a boss without one
		out.writeShort(2);
		// Per enemy: a byte that is 0 here for a regular enemy and 1 for the boss, a short
		// appearance, the pattern name, an int health, then a byte drop item type, a short coin
		// count and an int score, as the checks below read them.
		out.writeByte(0); out.writeShort(3); str(out, "diji03"); out.writeInt(120);
		out.writeByte(-1); out.writeShort(7); out.writeInt(50);
		// The name "Null" reads back as no pattern: the boss's getPatternName is null.
		out.writeByte(1); out.writeShort(0); str(out, "Null"); out.writeInt(9000);
		out.writeByte(2); out.writeShort(40); out.writeInt(1000);
		// bullet: one animated bullet with a particle and the mirrored flag
		out.writeShort(1);
		out.writeByte(0); str(out, "bullet01"); str(out, "lightball1");
		// Four hitbox shorts, the first read as hitX (-4) and the last as hitHeight (16); the byte
		// 1 then sets rotatesWithDirection, and the short is power 40.
		out.writeShort(-4); out.writeShort(-8); out.writeShort(8); out.writeShort(16);
		out.writeByte(1); out.writeShort(40);
		// user: one form with two fire levels
		out.writeShort(1);
		// Two fire levels, each with four hitbox shorts, a count and that many shooter ids, so
		// level 0 has ids {0} and level 1 has {1, 2}.
		out.writeShort(2);
		out.writeShort(-10); out.writeShort(-12); out.writeShort(20); out.writeShort(24);
		out.writeShort(1); out.writeShort(0);
		out.writeShort(-11); out.writeShort(-13); out.writeShort(22); out.writeShort(26);
		out.writeShort(2); out.writeShort(1); out.writeShort(2);
		// the next section (achieve) must still read
		out.writeShort(1); str(out, "1.首次击毁"); str(out, "d"); out.writeByte(0); out.writeShort(5);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		EnemyData.load(in);
		BulletData.load(in);
		Hud.load(in);
		Achievement.loadProgress(in);
		// -1 is the end of the stream: the four loaders together read every byte.
		assertEquals(-1, in.read());

		EnemyData e = EnemyData.get(0);
		assertFalse(e.isBoss());
		assertEquals(3, e.getAppearance());
		assertEquals("diji03", e.getPatternName());
		assertEquals(120, e.getHealth());
		assertEquals(-1, e.getDropItemType());
		assertEquals(7, e.getCoinCount());
		assertEquals(50, e.getScore());
		EnemyData boss = EnemyData.get(1);
		assertTrue(boss.isBoss());
		assertNull(boss.getPatternName());
		assertEquals(2, boss.getDropItemType());

		BulletData b = BulletData.forId(0);
		assertEquals(0, b.getType());
		assertEquals("bullet01", b.getAnimName());
		assertEquals("lightball1", b.getEffectName());
		assertEquals(-4, b.getHitX());
		assertEquals(16, b.getHitHeight());
		assertTrue(b.rotatesWithDirection());
		assertEquals(40, b.getPower());

		// slot 0, fire level 0 (GameState defaults)
		assertArrayEquals(new int[] {-10, -12, 20, 24}, Hud.getHitbox());
		assertArrayEquals(new int[] {0}, Hud.getShooterIds());
		assertEquals("1.首次击毁", Achievement.getAchievement(0).getTitle());
	}
}
