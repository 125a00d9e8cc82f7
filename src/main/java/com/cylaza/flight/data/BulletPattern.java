/*
 * Loads bullet-pattern definitions from text files into a shared static map keyed by file name.
 * initSystemList or initUserList reads a list.txt of file names and queues each file with
 * AssetManager through LOADER. Afterwards loadSystemPatterns or loadUserPatterns fetches each
 * parsed array and stores it, so each init call must run before its matching load call.
 * parsePatternFile splits a file into [name] sections, and readFields fills one pattern from each
 * section's key=value lines.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.cylaza.flight.action.motion.ShooterAction;
import com.cylaza.flight.entity.ActionEntry;
import com.cylaza.flight.enemy.EnemyType;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.AssetPaths;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

public class BulletPattern {
	/**
	 * Shared by both load methods; a user file whose key matches a system file replaces that entry
	 * when loaded later, since put overwrites.
	 */
	static HashMap<String, BulletPattern[]> patterns = new HashMap<String, BulletPattern[]>();
	protected EnemyType bulletType;
	protected int model;
	protected String shooterPath;
	protected float offX;
	protected float offY;
	protected int group;
	protected int num;
	protected float speed;
	protected float speedDelta;
	protected float degree;
	protected float degreeDelta;
	protected float groupDegreeDelta;
	protected float waitTime;
	protected float groupWaitTime;
	protected float delay;
	protected float duration;
	protected float maxDeltaDegree;
	protected float minSpeed;
	protected float maxSpeed;
	protected float deltaSpeed;
	/**
	 * The only field given a non-default start value, so a section that omits deltaSpeedChange
	 * reads as true while an omitted canThrough reads as false.
	 */
	protected boolean deltaSpeedChange = true;
	protected float burstTime;
	protected boolean canThrough;
	protected String name;

	/**
	 * Needs initSystemList first so systemFiles is set; the key drops the last four characters, so
	 * "boss.txt" is stored as "boss".
	 */
	public static void loadSystemPatterns() {
		for (String file : systemFiles) {
			BulletPattern[] bps = (BulletPattern[]) AssetManager.get(AssetPaths.resolve(file), LOADER);
			patterns.put(file.substring(0, file.length() - 4), bps);
		}
	}

	/**
	 * Lines before the first [section] header are skipped; each section is read into one pattern.
	 */
	public static BulletPattern[] parsePatternFile(FileHandle file) {
		InputStream ins = file.read();
		BufferedReader stream;
		try {
			stream = new BufferedReader(new InputStreamReader(ins), 512);
		} catch (Exception e) {
			throw new GdxRuntimeException("");
		}
		try {
			String line = "";
			// Skips lines up to the first header; a blank line makes charAt(0) throw, which the
			// empty catch swallows, and offX/offY values here are parsed but not kept.
			while ((line = stream.readLine()) != null) {
				try {
					line = line.trim();
					if (line.charAt(0) == '[') {
						break;
					}

					int i = line.indexOf("=");
					if (i >= 0) {
						String key = line.substring(0, i).trim();
						String value = line.substring(i + 1).trim();
						if (key.equals("offX")) {
							Float.parseFloat(value);
						}
						if (key.equals("offY")) {
							Float.parseFloat(value);
						}
					}
				} catch (Exception e) {
				}
			}
			Vector<BulletPattern> bps = new Vector<BulletPattern>();
			// Starts from the header line that ended the first loop; if the file had no header,
			// line is null and an empty array is returned.
			while (line != null) {
				try {
					line = line.trim();
					// The text between the brackets becomes the name, so "[spiral]" gives
					// "spiral".
					if ((!line.equals("")) && (line.charAt(0) == '[') && (line.charAt(line.length() - 1) == ']')) {
						BulletPattern bp = new BulletPattern();
						bp.setName(line.substring(1, line.length() - 1));
						// Consumes lines through "- end -" or end of file; a section without "-
						// end -" runs into the next header, whose missing '=' makes readFields
						// throw, and that pattern is not added.
						bp.readFields(stream);
						bps.add(bp);
					}
					line = stream.readLine();
				} catch (Exception e) {
					// The failed section's header is dropped, so its remaining lines are skipped
					// like any other line outside a section.
					line = "";
				}
			}
			// Closing happens only on this success path; any other exception reaches the outer
			// catch and becomes a GdxRuntimeException with an empty message.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			BulletPattern[] bpArray = new BulletPattern[bps.size()];
			bps.toArray(bpArray);
			return bpArray;
		} catch (Exception e) {
			throw new GdxRuntimeException("");
		}
	}

	public static BulletPattern[] getPatterns(String name) {
		return patterns.get(name);
	}

	public static void loadUserPatterns() {
		for (String file : userFiles) {
			// Same key rule as system files, read from the user folder; called after
			// loadSystemPatterns, a matching name overrides the system array.
			BulletPattern[] bps = (BulletPattern[]) AssetManager.get(AssetPaths.resolve("user/" + file), LOADER);
			patterns.put(file.substring(0, file.length() - 4), bps);
		}
	}

	private static String[] systemFiles;
	private static String[] userFiles;
	/**
	 * AssetManager calls this to parse each queued file; the load methods cast its result back to
	 * BulletPattern[].
	 */
	final static AssetManager.AssetLoader LOADER = new AssetManager.AssetLoader() {
		@Override
		public Object load(String fileName, FileHandle file) {
			return parsePatternFile(file);
		}
	};

	/**
	 * Reads the pattern file names from list.txt and queues each file for loading.
	 */
	public static void initSystemList() {
		// Each line of list.txt names one pattern file; preload only queues it, and
		// loadSystemPatterns fetches the parsed result.
		systemFiles = Database.readLines(AssetPaths.resolve("list.txt"));
		for (String file : systemFiles) {
			AssetManager.preload(AssetPaths.resolve(file), LOADER);
		}
	}

	public static void initUserList() {
		userFiles = Database.readLines(AssetPaths.resolve("user/" + "list.txt"));
		for (String file : userFiles) {
			AssetManager.preload(AssetPaths.resolve("user/" + file), LOADER);
		}
	}

	/**
	 * Passes only the count, timing and step fields; speed, degree, offsets and bullet type stay
	 * on the pattern, read through the getters.
	 */
	public ShooterAction createShooter(ActionEntry parent) {
		return ShooterAction.create(parent, group, groupWaitTime, groupDegreeDelta, num, waitTime, degreeDelta, speedDelta, delay);
	}

	public void setOffX(float off) {
		this.offX = off;
	}

	/**
	 * Unknown keys are ignored, and a repeated key keeps its last value.
	 */
	public void readFields(BufferedReader in) {
		try {
			while (true) {
				String s = in.readLine();
				if (s == null)
					break;

				s = s.trim();

				if (s.equals("")) {
					continue;
				}

				if (s.equals("- end -")) {
					break;
				}
				if (s.charAt(0) == '-') {
					continue;
				}

				// A line without '=' gives i = -1 and substring(0, -1) throws; the outer catch
				// turns that into a RuntimeException naming the pattern.
				int i = s.indexOf("=");
				String key = s.substring(0, i).trim();
				String value = s.substring(i + 1).trim();
				try {
					if ("bulletType".equals(key)) {
						// The value is an ordinal, so "2" picks the third EnemyType; an
						// out-of-range index throws and is caught below.
						bulletType = EnemyType.values()[Integer.parseInt(value)];
					} else if ("model".equals(key)) {
						model = Integer.parseInt(value);
					} else if ("offX".equals(key)) {
						setOffX(Float.parseFloat(value));
					} else if ("offY".equals(key)) {
						setOffY(Float.parseFloat(value));
					} else if ("group".equals(key)) {
						group = Integer.parseInt(value);
					} else if ("num".equals(key)) {
						num = Integer.parseInt(value);
					} else if ("speed".equals(key)) {
						speed = Float.parseFloat(value);
					} else if ("speedDelta".equals(key)) {
						speedDelta = Float.parseFloat(value);
					} else if ("degree".equals(key)) {
						degree = Float.parseFloat(value);
					} else if ("degreeDelta".equals(key)) {
						degreeDelta = Float.parseFloat(value);
					} else if ("groupDegreeDelta".equals(key)) {
						groupDegreeDelta = Float.parseFloat(value);
					} else if ("waitTime".equals(key)) {
						waitTime = Float.parseFloat(value);
					} else if ("groupWaitTime".equals(key)) {
						groupWaitTime = Float.parseFloat(value);
					} else if ("delay".equals(key)) {
						delay = Float.parseFloat(value);
					} else if ("duration".equals(key)) {
						duration = Float.parseFloat(value);
					} else if ("maxDeltaDegree".equals(key)) {
						maxDeltaDegree = Float.parseFloat(value);
					} else if ("minSpeed".equals(key)) {
						minSpeed = Float.parseFloat(value);
					} else if ("maxSpeed".equals(key)) {
						maxSpeed = Float.parseFloat(value);
					} else if ("deltaSpeed".equals(key)) {
						deltaSpeed = Float.parseFloat(value);
					} else if ("deltaSpeedChange".equals(key)) {
						// parseBoolean is true only for "true" in any case, so "1" or "yes" sets
						// false.
						deltaSpeedChange = Boolean.parseBoolean(value);
					} else if ("burstTime".equals(key)) {
						burstTime = Float.parseFloat(value);
					} else if ("canThrough".equals(key)) {
						canThrough = Boolean.parseBoolean(value);
					} else if ("shooterPath".equals(key)) {
						// The literal text null clears the path instead of storing the string
						// "null".
						if (value.equals("null"))
							value = null;
						shooterPath = value;
					}
				} catch (Exception nfe) {
					nfe.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (this.getName() != null) {
				throw new RuntimeException("Error parsing data: " + this.getName());
			} else {
				throw new RuntimeException();
			}
		}
	}

	public void setOffY(float off) {
		this.offY = off;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCanThrough() {
		return canThrough;
	}

	public float getBurstTime() {
		return burstTime;
	}

	public float getDegree() {
		return degree;
	}

	public float getDeltaSpeed() {
		return deltaSpeed;
	}

	public float getDuration() {
		return duration;
	}

	public float getMaxDeltaDegree() {
		return maxDeltaDegree;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public float getMinSpeed() {
		return minSpeed;
	}

	public int getModel() {
		return model;
	}

	public String getName() {
		return name;
	}

	public String getShooterPath() {
		return shooterPath;
	}

	public float getSpeed() {
		return speed;
	}

	public float getOffX() {
		return offX;
	}

	public float getOffY() {
		return offY;
	}

	public boolean isDeltaSpeedChange() {
		return deltaSpeedChange;
	}

	public EnemyType getBulletType() {
		return bulletType;
	}

}
