package com.cylaza.flight.script;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.cylaza.flight.reward.AssetPaths;
import com.cylaza.flight.reward.TextUtils2;

/**
 * Loads event scripts from a JSON file.
 * <p>
 * Each event has an ID and a script whose lines are compiled into an action.
 */
public class EventScriptLoader {
	private ObjectMap<String, ScriptEntry> scripts;
	/**
	 * A single read cursor is shared by every nesting level and every loader instance. Nested
	 * calls advance it, so the caller resumes after the closing line of the nested block.
	 */
	private static int scriptIndex = 0;
	class ScriptEntry {
		String[] metadata;
		String[] body;
		public ScriptEntry(String[] metadata, String[] body) {
			super();
			this.metadata = metadata;
			this.body = body;
		}
		
	}
	public EventScriptLoader(FileHandle eventJson) {
		scripts = new ObjectMap<String, ScriptEntry>();
		load(eventJson);
	}
	private static Action buildActions(String[] script, int repeatCount) {
		// Integer.MIN_VALUE marks the top-level call, which restarts at the first line
		if(repeatCount == Integer.MIN_VALUE){
			scriptIndex = 0;
		}
		Array<Action> seq = new Array<> ();
		while(scriptIndex<script.length){
			String[] args = splitArgs(script[scriptIndex]);
			if(args[0].equals("loop")){
				scriptIndex++;
				int count;
				try {
					count = Integer.parseInt(args[1]);
				} catch (Exception e) {
					// A count that is not a number means forever when it is "true" (-1 is
					// RepeatAction.FOREVER), and a single run otherwise.
					count = Boolean.parseBoolean(args[1])?-1:1;
				}
				Action loop = buildActions(script, count);
				seq.add(loop);
			}else if(args[0].equals("{")||args[0].equals("sync")){
				scriptIndex++;
				// The 0 passed here only matters if this block is closed with endLoop, which would
				// repeat it zero times.
				Action sync = buildActions(script,0);
				seq.add(sync);
			}else if(args[0].equals("endLoop")){
				scriptIndex++;
				return Actions.repeat(
						repeatCount,
						Actions.sequence(
								seq.toArray(Action.class)
								)
						);
			}else if(args[0].equals("}")){
				scriptIndex++;
				return Actions.sequence(
						seq.toArray(Action.class)
				);
			}else if(args[0].equals("endSync")){
				scriptIndex++;
				return Actions.parallel(
						seq.toArray(Action.class)
						);
			}else{
				scriptIndex++;
				Action action = ActionParser.parseAction(args); 
				if(action!=null){
					
					seq.add(action);
					
				}
			}
		}
		// Running out of lines closes every open block as a plain sequence.
		return Actions.sequence(
				seq.toArray(Action.class)
		);
	}
	private void load(FileHandle file) {
		String json = AssetPaths.readText(file);
		parseEvents(json);
	}
	public static String[] splitArgs(String string) {

		// This drops the first character and the surrounding spaces, then splits on spaces. For
		// example, ". moveTo 1,2,0.5,1" becomes ["moveTo", "1,2,0.5,1"]. An empty line throws.
		String trimmed = string.substring(1, string.length()).trim();
		return TextUtils2.split(trimmed," ");
	}
	private void parseEvents(String json) {
		JsonReader reader = new JsonReader();	
		// The root object must hold an "event" array, and each event needs eventID, name, info and
		// script.
		JsonValue events = reader.parse(json).get("event");
		int i,eventCount = events.size;
		for(i=0;i<eventCount;i++){
			JsonValue event = events.get(i);
			Array<String> metadataList = new Array<String>();
			String eventID,name,info;
			eventID = event.getString("eventID");
			name = event.getString("name");
			info = event.getString("info");
			metadataList.add(eventID);
			metadataList.add(name);
			metadataList.add(info);
			String[] lines = TextUtils2.toStringArray(event.get("script"));
			
			String[] substitutions = TextUtils2.split(info, ",");
			// apply the "key=value" substitutions from info to each command's arguments
			if(substitutions!=null){
				for(int j=0,lineCount=lines.length;j<lineCount;j++){
					String[] cmd = splitArgs(lines[j]);
					
					// Lines with only a command word, such as "{" or "endLoop", are left
					// unchanged.
					if(cmd.length>=2){
						int k ,substitutionCount = substitutions.length;
						for(k=0;k<substitutionCount;k++){
							String[] pair = TextUtils2.split(substitutions[k], "=");
							// Each "key=value" pair from info is applied in order. The key is a
							// regular expression, and earlier replacements can feed later ones.
							cmd[1] = cmd[1].replaceAll(pair[0], pair[1]);
						}
						// The line is rebuilt from the command and its first argument group only,
						// so any further space-separated tokens are dropped.
						lines[j] = ". "+cmd[0]+" "+cmd[1];
					}
					
					
				}
			}

			String[] metadata = metadataList.toArray(String.class);

			// The event metadata and the script are kept apart; getAction reads only the script, body.
			ScriptEntry entry = new ScriptEntry(metadata,lines);
			// A repeated eventID replaces the earlier entry.
			scripts.put(eventID, entry);
		}
	}
	
    /**
     * Compile an action script to an action ready to be used by actors.
     *
     * @param   eventID Event whose action is to be returned
     * @return  The action for the event specified by the ID, or null if there is no such event
     * @see     #buildActions
     */
	public Action getAction(String eventID) {

		ScriptEntry script = scripts.get(eventID);
		// Each call builds a new action tree, so the returned action is not shared with earlier
		// callers.
		return script == null ? null : buildActions(script.body,Integer.MIN_VALUE);
	}
}
