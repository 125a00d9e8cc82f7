/*
 * Loads the game's shared data and manages animation preloading. loadDatabase reads data/db.dat as
 * a header of section names and offsets followed by the sections. Each known section goes to its
 * own reader on the same DataInputStream, in file order, so every reader must consume exactly its
 * own section. The other methods queue animation directories through LOADER, unload boss sets,
 * read text files as lines, and look up actions in the script that loadActions sets, which must
 * run before getAction.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.StreamUtils;
import com.cylaza.flight.animation.AnimationManager;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.AssetPaths;
import com.cylaza.flight.script.EventScriptLoader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class Database {
	private static EventScriptLoader actions;
	/**
	 * The third group lists every name of the first two together.
	 */
	public final static String[][] resourceGroups={
		new String[]{"airplane","airplane2","airplane3",
		"wing1","wing2","wing3","zhuanhuan05","zuheji"},
		new String[]{"baoshi06","baoxian01","bullet01","bullet02","bullet03","bullet04","bullet05",
		"bullet06","bullet07","bullet08","bullet09","bullet10","bullet11","bullet12","bullet13",
		"bullet14","bullet15","bullet16","bullet17","bullet19",
		"bullet20","bullet21","bullet22","bullet23","bullet24","bullet27","bullet28","bullet29",
		"bullet30","bullet31","bullet32","dijiall","huoli02","huoli03","jiaxie04","jinbi06",
		"jinbi07","jinbi08"},
	new String[]{"airplane","airplane2","airplane3","baoshi06","baoxian01","bullet01","bullet02",
	"bullet03","bullet04","bullet05","bullet06","bullet07","bullet08","bullet09","bullet10",
	"bullet11","bullet12","bullet13","bullet14","bullet15","bullet16","bullet17","bullet19",
	"bullet20","bullet21","bullet22","bullet23","bullet24","bullet27","bullet28","bullet29",
	"bullet30","bullet31","bullet32","dijiall","huoli02","huoli03","jiaxie04","jinbi06","jinbi07",
	"jinbi08","wing1","wing2","wing3","zhuanhuan05","zuheji"}
	};
	/**
	 * preloadBosses and unloadBosses use these names with "_2" appended, so "boss" becomes
	 * "boss_2".
	 */
	public final static String bossNames[]={"boss","BOSS5","BOSS2","BOSS4","BOSS3","BOSS6",
		"boss7","BOSS10","BOSS8","BOSS11","BOSS9","BOSS12"};
	static String[] names;
	static int[] offsets;
	/**
	 * Ignores the file handle, loads the animation directory by its name and returns true as the
	 * stored asset.
	 */
	final static AssetManager.AssetLoader LOADER = new AssetManager.AssetLoader() {
		@Override
		public Object load(String fileName, FileHandle f){
			AnimationManager.load(fileName);
			return true;
		}
	};
	
	/**
	 * Layout: a short checked against 'A', a short count n, then n names each stored as a one-byte
	 * length plus UTF-8 bytes, then n int offsets. Returns n, or prints an error and returns -1
	 * when the first short does not match.
	 */
	private static int readHeader(DataInputStream in) throws IOException{
		int n=-1;
		if((char)in.readShort()=='A'){
			n=in.readShort();
			names=new String[n];
			offsets=new int[n];
			for(int i=0; i<n; i++){
				byte[] b=new byte[in.read()];
				in.readFully(b);
				names[i]=new String(b,"UTF-8");
			}
			for(int i=0; i<n; i++){
				offsets[i]=in.readInt();
			}
		}else{
			System.out.println("file format error");
		}
		return n;
	}

	public static Action getAction(String name){
		return actions.getAction(name);
	}
	/**
	 * Each line is trimmed and blank lines are dropped, so the result holds only non-empty text.
	 */
	public static String[] readLines(String fileName){
		InputStream in=AssetPaths.resolveInternal(fileName).read();
		BufferedReader reader=new BufferedReader(new InputStreamReader(in));
		Vector<String> v=new Vector<String>();
		try {
			while(true){
				String s=reader.readLine();
				if(s==null){
					break;
				}
				s=s.trim();
				if(!s.equals("")){
					v.add(s);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		String[] strings=new String[v.size()];
		v.toArray(strings);
		return strings;
	}
	public static void preloadAll(String...names){
		for(String s : names){
			if(!AnimationManager.isDirLoaded(s)){
				AssetManager.load(s, LOADER);
			}
		}
	}
	public static void preloadBosses(){
		for(String s : bossNames){
			s+="_2";
			if(!AnimationManager.isDirLoaded(s)){
				AssetManager.load(s, LOADER);
			}
		}
	}
	public static void unloadBosses(){
		for(String s : bossNames){
			s+="_2";
			AnimationManager.unload(s);
		}
	}
	public static void loadDatabase(){
		InputStream in = AssetPaths.resolveInternal("data/db.dat").read();
		if(in!=null){
			try{
				DataInputStream din=new DataInputStream(in);
				readHeader(din);
				// Each section has its own try block, so a failing reader is printed and the loop
				// moves on to the next name from wherever the stream stopped.
				for(int i=0; i<names.length; i++){
					try{
						if(names[i].equals("bullet")){
							BulletData.load(din);
						}else 
						if(names[i].equals("plane")){
							AnimationInfo.loadEnemyAnis(din);
						}else if(names[i].equals("boss")){
							AnimationInfo.loadBossAnis(din);
						}else
						if(names[i].equals("enemy")){
							EnemyData.load(din);
						}else
						if(names[i].equals("upgrade")){
							Upgrade.loadUpgrades(din);
						}else if(names[i].equals("achieve")){
							Achievement.loadProgress(din);
						}else if(names[i].equals("user")){
							Hud.load(din);
						}else{
							// offsets are cumulative end positions, so skip this section's length
							long sectionStart=(i==0)?0:offsets[i-1];
							in.skip(offsets[i]-sectionStart);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				StreamUtils.closeQuietly(in);
			}
		}
		// The header tables are needed only during this load.
		names=null;
		offsets=null;
	}
	public static void loadActions(String fileName) {
		actions=(EventScriptLoader)AssetManager.get(AssetPaths.resolve(fileName), null);
	}
}
