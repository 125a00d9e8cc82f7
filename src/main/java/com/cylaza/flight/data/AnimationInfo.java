/*
 * Decodes boss and enemy animation records from a binary stream into two static arrays, then hands
 * them out by index. loadBossAnis and loadEnemyAnis fill the arrays, and getBoss and getEnemy read
 * them, so each loader must run before its getter. Each instance holds a title, an image path, hit
 * box rows, hit frame rows, a name and a tag list. Only the loaders set these fields, and the
 * getters return the stored arrays themselves.
 */
package com.cylaza.flight.data;

import com.cylaza.flight.reward.TextUtils2;

import java.io.DataInputStream;

public class AnimationInfo {
	private String title;
	private String name;
	private String imagePath;
	/**
	 * Each row comes from one "/"-separated group whose ","-separated parts are turned into ints
	 * by GeometryUtil.parseInts. Null when the stream held the "Null" text.
	 */
	private int[][] hitboxes;
	/**
	 * Built the same way as hitboxes. Enemy entries never set it, so it is null for them.
	 */
	private int[][] hitFrames;
	private String[] tags;
	
	private static AnimationInfo[] bossAnis;
	/**
	 * type is a plain index into the loaded array. It fails if loadBossAnis never ran or if type
	 * is outside the loaded count.
	 */
	public static AnimationInfo getBoss(int type){
		return bossAnis[type];
	}
	
	/**
	 * Each string is a signed short byte length followed by that many UTF-8 bytes. The fields come
	 * in this order: title, imagePath, hitboxes, hitFrames, name, tags. The literal text "Null"
	 * leaves the field null. Any exception is printed and swallowed, so entries after the failure
	 * point stay null.
	 */
	public static void loadBossAnis(DataInputStream dis){
		try{
			// readShort is signed, so a count above 32767 comes back negative. The array
			// allocation then throws, and the catch below absorbs it.
			int bossAnisLen = dis.readShort();
			bossAnis = new AnimationInfo[bossAnisLen];
			for(int i=0; i<bossAnisLen; i++){
				bossAnis[i] = new AnimationInfo();
				int bossAniTitleLen = dis.readShort();
				byte[] titleBytes = new byte[bossAniTitleLen];
				dis.readFully(titleBytes);
				String title = new String(titleBytes, "UTF-8");
				bossAnis[i].title = title.equals("Null")?null: title;
				int bossAniImagePathLen = dis.readShort();
				byte[] imagePathBytes = new byte[bossAniImagePathLen];
				dis.readFully(imagePathBytes);
				String imagePath = new String(imagePathBytes, "UTF-8");
				bossAnis[i].imagePath = imagePath.equals("Null")?null: imagePath;
				
				// The hit box text uses the same length prefix as the strings, unlike the enemy
				// layout, which stores raw shorts.
				int bossAniHitboxesLen = dis.readShort();
				byte[] hitboxBytes = new byte[bossAniHitboxesLen];
				dis.readFully(hitboxBytes);
				String hitboxes = new String(hitboxBytes, "UTF-8");
				if(!hitboxes.equals("Null")) {
					String[] split = TextUtils2.split(hitboxes, "/");
					int[][] _hitboxes = new int[split.length][];
					for (int k = 0; k < split.length; k++) {
						_hitboxes[k] = GeometryUtil.parseInts(TextUtils2.split(split[k], ","));
					}
					bossAnis[i].hitboxes = _hitboxes;
				}
				
				int bossAniHitFramesLen = dis.readShort();
				byte[] hitFrameBytes = new byte[bossAniHitFramesLen];
				dis.readFully(hitFrameBytes);
				String hitFrames = new String(hitFrameBytes, "UTF-8");
				if(!hitFrames.equals("Null")) {
					String[] split = TextUtils2.split(hitFrames, "/");
					int[][] _hitFrames = new int[split.length][];
					for (int k = 0; k < split.length; k++) {
						_hitFrames[k] = GeometryUtil.parseInts(TextUtils2.split(split[k], ","));
					}
					bossAnis[i].hitFrames = _hitFrames;
				}
				
				int bossAniNameLen = dis.readShort();
				byte[] nameBytes = new byte[bossAniNameLen];
				dis.readFully(nameBytes);
				// No "Null" check here, so a literal "Null" name is kept as text.
				bossAnis[i].name = new String(nameBytes, "UTF-8");
				
				int bossAniTagLen = dis.readShort();
				byte[] tagBytes = new byte[bossAniTagLen];
				dis.readFully(tagBytes);
				String tags = new String(tagBytes, "UTF-8");
				if(!tags.equals("Null")) {
					// When tags is "Null", the field stays null, so callers of getTags must allow
					// for null.
					String[] split = TextUtils2.split(tags, ",");
					bossAnis[i].tags = split;
				}
			}
		}catch(Exception e){
			System.err.println("read bossAni error!");
			e.printStackTrace();
		}
	}
	
	private static AnimationInfo[] enemyAnis;
	/**
	 * Same indexing rule as getBoss, against the array filled by loadEnemyAnis.
	 */
	public static AnimationInfo getEnemy(int type){
		return enemyAnis[type];
	}
	
	/**
	 * The enemy layout is imagePath, then four raw shorts for a single hit box row, then name and
	 * tags. There is no hitFrames field, and the title is fixed.
	 */
	public static void loadEnemyAnis(DataInputStream dis){
		try{
			int enemyAnisLen = dis.readShort();
			enemyAnis = new AnimationInfo[enemyAnisLen];
			for(int i=0; i<enemyAnisLen; i++){
				enemyAnis[i] = new AnimationInfo();
				// Every enemy gets this same constant title, whatever the stream contains.
				enemyAnis[i].title = "dijiall";
				int enemyAniImagePathLen = dis.readShort();
				byte[] imagePathBytes = new byte[enemyAniImagePathLen];
				dis.readFully(imagePathBytes);
				String imagePath = new String(imagePathBytes, "UTF-8");
				enemyAnis[i].imagePath = imagePath.equals("Null")?null: imagePath;
				// The hit boxes here are always one row of four values.
				int[][] hitboxes = new int[1][4];
				// Each value is a signed 16-bit read, so the four values range from -32768 to
				// 32767.
				hitboxes[0][0] = dis.readShort();
				hitboxes[0][1] = dis.readShort();
				hitboxes[0][2] = dis.readShort();
				hitboxes[0][3] = dis.readShort();
				enemyAnis[i].hitboxes = hitboxes;
				
				int enemyAniNameLen = dis.readShort();
				byte[] nameBytes = new byte[enemyAniNameLen];
				dis.readFully(nameBytes);
				enemyAnis[i].name = new String(nameBytes, "UTF-8");
				
				int enemyAniTagLen = dis.readShort();
				byte[] tagBytes = new byte[enemyAniTagLen];
				dis.readFully(tagBytes);
				String tags = new String(tagBytes, "UTF-8");
				if(!tags.equals("Null")) {
					String[] split = TextUtils2.split(tags, ",");
					enemyAnis[i].tags = split;
				}
			}
		}catch(Exception e){
			System.err.println("read enemyAni error!");
			e.printStackTrace();
		}
	}
	
	
	public String getName() {
		return name;
	}
	public String[] getTags() {
		return tags;
	}
	/**
	 * Returns the stored array itself, so writes by a caller change the shared entry for every
	 * later user.
	 */
	public int[][] getHitboxes() {
		return hitboxes;
	}
	public int[][] getHitFrames() {
		return hitFrames;
	}
	public String getImagePath() {
		return imagePath;
	}
	public String getTitle() {
		return title;
	}
	
	
}
