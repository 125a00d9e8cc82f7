/*
 * Turns one script command, a command name plus a comma-separated argument string, into a scene2d
 * Action. parseAction splits the arguments into the shared currentArgs array and picks a branch by
 * command name. The small parse helpers then read typed values from that array by position. Tween
 * commands map to the libGDX Actions factories or to the motion package's actions. Game commands
 * are wrapped as callbacks or runnables that act on the actor, the battle scene, audio or popups
 * when the action runs.
 */
package com.cylaza.flight.script;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.action.motion.ArcMoveAction;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.action.motion.OrbitAction;
import com.cylaza.flight.action.motion.OriginAction;
import com.cylaza.flight.action.motion.PooledCheckAction;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.reward.TextUtils2;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.b.a.enemy.BossEnemy;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.data.GeometryUtil;
import com.cylaza.flight.menu.PopupManager;
import com.cylaza.flight.battle.scene.BattleScene;

public class ActionParser {
	/**
	 * Interpolations addressed by index in scripts; index 0 and negative indices mean none.
	 */
	public static Interpolation[] interpolations;
	static {
		// Order matters: a script's interpolation number is the index into this array, so 1 is
		// linear, 2 is fade and 3 is pow2. Inserting an entry shifts every later number, and an
		// index past the last bounce entry throws ArrayIndexOutOfBoundsException.
		interpolations = new Interpolation[]{
			null,
            Interpolation.linear,
            Interpolation.fade,
            Interpolation.pow2,
            Interpolation.pow2In,
            Interpolation.pow2Out,
            Interpolation.pow3,
            Interpolation.pow3In,
            Interpolation.pow3Out,
            Interpolation.pow4,
            Interpolation.pow4In,
            Interpolation.pow4Out,
            Interpolation.pow5,
            Interpolation.pow5In,
            Interpolation.pow5Out,
            
            Interpolation.sine,
            Interpolation.sineIn,
            Interpolation.sineOut,
            
            Interpolation.exp10,
            Interpolation.exp10In,
            Interpolation.exp10Out,
            
            Interpolation.exp5,
            Interpolation.exp5In,
            Interpolation.exp5Out,
            
            Interpolation.circle,
            Interpolation.circleIn,
            Interpolation.circleOut,
            
            Interpolation.elastic,
            Interpolation.elasticIn,
            Interpolation.elasticOut,
            
            Interpolation.swing,
            Interpolation.swingIn,
            Interpolation.swingOut,
            
            Interpolation.bounce,
            Interpolation.bounceIn,
            Interpolation.bounceOut
		};
	}
	/**
	 * Shared by all the parse helpers, which read positional arguments from it. Each parseAction
	 * call overwrites it, so the helpers only see the command currently being parsed.
	 */
	private static String[] currentArgs;
	/**
	 * Builds an action from a command name and its comma-separated arguments.
	 */
	public static Action parseAction(String[] args){
		String command;
		Action action = null;
		// args[0] names the command and args[1] holds all of its arguments joined by commas. An
		// args array shorter than two throws before any command is matched.
		command = args[0];
		currentArgs = TextUtils2.split(args[1],",");
		// Commands are matched by exact, case-sensitive equality. The first matching branch builds
		// the action and the remaining branches are skipped.
		if(command.equals("sizeTo")){
			action = Actions.sizeTo(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseInterpolation(3)
		        );
		} 
		else if(command.equals("sizeBy")){
			action =   Actions.sizeBy(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseInterpolation(3)
		        );
		} 
		else if(command.equals("moveTo")){
			// For "moveTo" with "100,50,0.5,2" this builds moveTo(100, 50, 0.5, fade): two
			// coordinates, a duration, then an interpolation index.
			action = Actions.moveTo(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseInterpolation(3)
		        );
		} 
		else if(command.equals("moveBy")){
			action = Actions.moveBy(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseInterpolation(3)
		        );
		} 
		else if(command.equals("arcMoveTo")){
			// Takes five float arguments, with the interpolation index in the sixth slot, index 5.
			action =  ArcMoveAction.arc(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseFloatArg(3),
					parseFloatArg(4),
					parseInterpolation(5));
		} 
		else if(command.equals("arcMoveBy")){
			// Unlike arcMoveTo, the fifth argument is parsed as an int, and the values go to
			// OrbitAction.orbit rather than ArcMoveAction.
			action =  OrbitAction.orbit(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseFloatArg(3),
					parseInt(4),
					parseInterpolation(5));
		}  
		else if(command.equals("scaleTo")){
			action =  Actions.scaleTo(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseInterpolation(3)
		        );
		} 
		else if(command.equals("scaleBy")){
			action =   Actions.scaleBy(
					parseFloatArg(0),
					parseFloatArg(1),
					parseFloatArg(2),
					parseInterpolation(3)
		        );
		} 
		else if(command.equals("rotateTo")){
			// Rotation takes one angle and a duration, so the interpolation index sits at position
			// 2.
			action =  Actions.rotateTo(
					parseFloatArg(0),
					parseFloatArg(1),
					parseInterpolation(2)
		        );
		} 
		else if(command.equals("rotateBy")){
			action =  Actions.rotateBy(
					parseFloatArg(0),
					parseFloatArg(1),
					parseInterpolation(2)
		        );
		} 
		else if(command.equals("color")){
			action =  Actions.color(
					parseColor(0),
					parseFloatArg(1),
					parseInterpolation(2)
		        );
		} 
		else if(command.equals("alpha")){
			action =  Actions.alpha(
					parseFloatArg(0),
					parseFloatArg(1),
					parseInterpolation(2)
		        );
		} 
		else if(command.equals("delay")){
			action = Actions.delay(
					parseFloatArg(0)
		        );
		} 
		else if(command.equals("touchable")){
			action = Actions.touchable(
					parseTouchable(0)
		        );
		} 
		else if(command.equals("visible")){
			action = Actions.visible(
					parseBool(0)
		        );
		} 
		else if(command.equals("originTo")){
			action = OriginAction.fixedOrigin(
					parseFloatArg(0),
					parseFloatArg(1)
		        );
		} 
		else if(command.equals("originToAnchor")){

			action = OriginAction.presetOrigin(
					parseInt(0)

		        );
		}
		else if(command.equals("shoot")){
			parseInt(0);
			// Entry numbers are read from argument 1 onward and captured by the callback.
			action = startEntriesAction(GeometryUtil.parseInts(currentArgs,1));
		}
		else if(command.equals("shootAll")){
			GeometryUtil.parseInts(currentArgs);
			action = shootAllAction();
		}
		else if(command.equals("stop")){
			parseInt(0);
			action = stopEntriesAction(GeometryUtil.parseInts(currentArgs,1));
		}
		else if(command.equals("stopAll")){
			GeometryUtil.parseInts(currentArgs);
			action = stopAllAction();
		}
		else if(command.equals("checkHp")){
			action = checkHpAction(parseInt(0));
		}
		else if(command.equals("changeAnimation")){
			parseInt(0);
			// The mode is narrowed to a byte, so values outside -128..127 wrap; for example 200
			// becomes -56.
			action = changeAnimationAction(getArg(1),(byte)parseInt(2));
		}
		else if(command.equals("nextAnimation")){
			parseInt(0);
			action = nextAnimationAction(getArg(1));
		}
		else if(command.equals("bossAI")){
			action = bossPatternAction(getArg(0));
		}
		else if(command.equals("changeHit")){
			action = emptyAction(parseInt(0),GeometryUtil.parseInts(currentArgs,1));
		}
		else if(command.equals("addEffect")){
			// Arguments are the effect name, an x and y offset from the actor, and a reverse flag
			// read by parseBool, so "0" means true.
			action = addEffectAction(getArg(0),parseInt(1),parseInt(2),parseBool(3));
		}
		else if(command.equals("addFollowEffect")){
			action = followEffectAction(getArg(0),parseInt(1),parseInt(2));
		}
		else if(command.equals("fireEffect")){
			// Argument 0 is the effect name, argument 1 an int, and every argument from index 2 on
			// is parsed as an int for the callback.
			action = fireEffectAction(getArg(0),parseInt(1),GeometryUtil.parseInts(currentArgs,2));
		}
		else if(command.equals("userBullet")){
			action = playerFireAction(parseBool(0));
		}
		else if(command.equals("moveShooter")){
			parseInt(0);
			action = moveShooterAction(parseInt(1),parseInt(2),parseInt(3));
		}
		else if(command.equals("finish")){
			action = logFinishAction(parseBool(0));
		}
		else if(command.equals("sound")){
			action = soundAction(getArg(0));
		}
		else if(command.equals("music")){
			// Takes the music name, then loop and toggle flags, both read through parseBool.
			action = playMusicAction(getArg(0),parseBool(1),parseBool(2));
		}
		else if(command.equals("teach")){
			action = teachAction(parseInt(0));
		}
		// Null when no command name matched.
		return action;
	}
	/**
	 * "0" counts as true and "1" as false; other text is parsed as a boolean.
	 */
	private static boolean parseBool(int argIndex) {
		String arg = currentArgs[argIndex];
		return arg.equals("0")?true:arg.equals("1")?false:Boolean.parseBoolean(arg);
	}
	private static Color parseColor(int argIndex) {
		String arg = currentArgs[argIndex];
		// A negative number gives WHITE and any other integer, including 0, gives RED. A
		// non-numeric argument throws NumberFormatException.
		return Integer.parseInt(arg)<0?Color.WHITE:Color.RED;
	}
	private static float parseFloatArg(int argIndex) {
		return Float.parseFloat(currentArgs[argIndex]);
	}
	private static int parseInt(int argIndex) {
		return Integer.parseInt(currentArgs[argIndex]);
	}
	private static Interpolation parseInterpolation(int argIndex) {
		int arg = Integer.parseInt(currentArgs[argIndex]);
		// For example, 5 yields pow2Out and -1 yields null. A number at or beyond the array length
		// throws.
		return arg<0?null:interpolations[arg];
	}
	private static String getArg(int argIndex) {
		return currentArgs[argIndex];
	}
	
	private static Touchable parseTouchable(int argIndex) {
		// Rebuilt on each call. Index 0 is enabled, 1 disabled and 2 childrenOnly; negatives fall
		// back to disabled, and 3 or more throws.
		Touchable[] touchables = new Touchable[]{
				Touchable.enabled,
				Touchable.disabled,
				Touchable.childrenOnly
		};
		int arg = Integer.parseInt(currentArgs[argIndex]);
		return arg<0?Touchable.disabled:touchables[arg];
	}
	private static Action startEntriesAction(final int... values) {

		// The callback casts its actor to GameActor, so this action must be attached to a
		// GameActor or it throws ClassCastException when it runs.
		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				GameActor gameActor = (GameActor)actor;
				gameActor.startEntries(values);
			
				return true;
			}
		});
	}
	private static Action shootAllAction() {
		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				GameActor gameActor = (GameActor)actor;
				gameActor.startAll();
			
				return true;
			}
		});
	}
	private static Action stopAllAction() {
		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				GameActor gameActor = (GameActor)actor;
				gameActor.stopAll();
			
				return true;
			}
		});
	}
	private static Action moveShooterAction(final int entryIndex,final int x,final int y) {

		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				GameActor gameActor = (GameActor)actor;	
				// The shooter's offset is changed in place on the entry at the given index.
				gameActor.getEntry(entryIndex).setOffsetX(x);
				gameActor.getEntry(entryIndex).setOffsetY(y);

				return true;
			}
		});
	}
	private static Action emptyAction(int type,int[] sub) {

		return CallbackAction.of(new CallbackAction.Callback() {

			@Override
			public boolean invoke(float delta, Actor actor) {
				
				return true;
			}
		});
	}
	private static Action addEffectAction(final String effectName,final int x,final int y,final boolean reverse) {

		return CallbackAction.of(new CallbackAction.Callback() {

			@Override
			public boolean invoke(float delta, Actor actor) {
				GameActor gameActor = (GameActor)actor;
				// The position is computed when the action runs, from the actor's current
				// coordinates plus the offsets. An actor at (200,300) with x=10 and y=-20 spawns
				// the particle at (210,280) on the battle scene's effect layer.
				BlendGroup effectLayer = BattleScene.getEffectLayer();
				BattleScene.spawnParticle(effectName, effectLayer, gameActor.getX()+x, gameActor.getY()+y,reverse);
				return true;
			}
		});
	}
	
	private static Action soundAction(final String name) {
		return Actions.run(new Runnable() {
			
			@Override
			public void run() {
				SoundPlayer.play(name);
			}
		});
	}
	private static Action playMusicAction(final String name,final boolean loop,final boolean toggle) {
		// The music is looked up once, when the script is parsed, not when the action runs. If the
		// lookup returns null, every run of this action does nothing.
		final Music music = AssetManager.getMusic(name);
		return Actions.run(new Runnable() {
			
			@Override
			public void run() {
				if(music!=null){
					music.setLooping(loop);
					// Looping is applied first. With toggle set and the track playing, the run
					// pauses it; in every other case it calls play.
					if(toggle&&music.isPlaying()){
						music.pause();
					}else{
						music.play();
					}
				
				}	
			}
		});
	}
	private static Action checkHpAction(final int threshold) {
		
		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				
				// Unlike the other callbacks, which return true unconditionally, this returns the
				// actor's health check against the threshold.
				return ((GameActor)actor).isHealthAtMost(threshold);
			}
		});
	}
	/**
	 * Public, so code outside the scripts can also build this action directly.
	 */
	public static Action changeAnimationAction(final String name,final byte mode) {

		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				((GameActor)actor).setAnimationWithMode(name,mode);
				return true;
			}
		});
	}
	private static Action nextAnimationAction(final String name) {

		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				((GameActor)actor).setPendingAnim(name);
				return true;
			}
		});
	}
	private static Action fireEffectAction(final String effectName,final int index,final int... values) {

		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				((GameActor)actor).setFireEffect(effectName,values);

				return true;
			}
		});
	}
	private static Action followEffectAction(final String effectName,final int px,final int py) {

		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				GameActor gameActor = (GameActor)actor;
				// Only the exact text "Null" removes the effect. Any other name spawns that effect
				// and then applies the px/py offset.
				if(effectName.equals("Null")){
					gameActor.removeEffect();
				}else{
					gameActor.spawnEffect(effectName);
					gameActor.setOffset(px, py);
				}

				return true;
			}
		});
	}
	private static Action playerFireAction(final boolean enabled) {

		return Actions.run(new Runnable() {

			@Override
			public void run() {
				// The player is fetched from BattleScene when the action runs, not when it is
				// parsed.
				UserPlane hero = BattleScene.getPlayer();
				// Enabling sets the fire flag and also calls startAll on the player. Disabling
				// only clears the flag.
				if(enabled){
					hero.setFireEnabled(true);
					hero.startAll();
				}else{
					hero.setFireEnabled(false);
				}

			}
		});
	}
	private static Action stopEntriesAction(final int... values) {

		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				((GameActor)actor).stopEntries(values);
				return true;
			}
		});
	}
	private static Action bossPatternAction(final String pattern) {

		return CallbackAction.of(new CallbackAction.Callback() {
			
			@Override
			public boolean invoke(float delta, Actor actor) {
				// Requires a BossEnemy actor; a bossAI command on any other actor throws
				// ClassCastException when it runs.
				BossEnemy boss = (BossEnemy)actor;
				boss.playPattern(pattern);
				return true;
			}
		});
	}
	
	private static Action teachAction(final int id) {

		return CallbackAction.of(new CallbackAction.Callback() {

			@Override
			public boolean invoke(float delta, Actor actor) {
				// The actor is ignored; the story popup is chosen by the id alone.
				PopupManager.showStory(id);
				return true;
			}
		});
	}
	public static Action logFinishAction(final boolean clear) {

		Action log = Actions.run(new Runnable() {

			@Override
			public void run() {
				System.out.println("************action finish*************");
			}
		});
		// With clear set, a PooledCheckAction runs before the log in a sequence. Otherwise only
		// the log runnable is returned.
		return clear?Actions.sequence(PooledCheckAction.obtain(), log):log;
	}
}
