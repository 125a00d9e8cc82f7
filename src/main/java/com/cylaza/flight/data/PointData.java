/*
 * Holds the point list loaded from a JSON asset, each point with an x, y and id, and a static
 * stage number that is set and read separately from the points.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.AssetPaths;

public class PointData {
	private static int stage;
	private int x,y,id;


	public static int getStage() {
		return stage;
	}
	public static void setStage(int stage) {
		PointData.stage = stage;
	}
	private static PointData[] points;
	public static AssetManager.AssetLoader LOADER=new AssetManager.AssetLoader() {
		
		@Override
		public Object load(String fileName, FileHandle f) {
			loadPoints(f);
			return true;
		}
	};
	public int getId() {
		return id;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	/**
	 * Expects a top-level data array; each call replaces points with a new array of the same
	 * length and order. getPoints returns that array itself and returns null before the first
	 * load.
	 */
	public static void loadPoints(FileHandle f)
	{
		String text = AssetPaths.readText(f);
		JsonValue json = new JsonReader().parse(text);
		JsonValue data = json.get("data");
		points = new PointData[data.size];
		for (int j = 0; j < data.size; j++) {
			JsonValue entry = data.get(j);
			PointData p=new PointData();
			p.x=entry.getInt("x");
			p.y=entry.getInt("y");
			p.id=entry.getInt("id");
			points[j]=p;
		}
	}

	public static PointData[] getPoints() {
		return points;
	}


}
