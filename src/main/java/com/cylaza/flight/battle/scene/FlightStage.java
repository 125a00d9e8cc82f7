/*
 * Runs one flight stage: loadStageAssets queues the background, decor, map and point assets for
 * the chosen stage or boss level, and enter builds the scrolling layers and reads the wave list.
 * update is called each frame: it plays a six-second intro, then spawns waves by elapsed time, and
 * finally drives a timed end sequence before switching to the result screen. Almost all state is
 * static and shared through the single instance, so loadStageAssets must run before enter. enter
 * relies on stageIndex, mapFile and the decor layer that the decor loader creates, and exit
 * unloads the same paths loadStageAssets queued.
 */
package com.cylaza.flight.battle.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.animation.AnimationManager;
import com.cylaza.flight.reward.AssetManager;
import com.cylaza.flight.reward.AssetPaths;
import com.cylaza.flight.reward.BaseScreen;
import com.cylaza.flight.reward.Layer;
import com.cylaza.flight.reward.LayerManager;
import com.cylaza.flight.reward.SoundPlayer;
import com.cylaza.flight.enemy.BlendGroup;
import com.cylaza.flight.b.a.enemy.ActorKind;
import com.cylaza.flight.b.a.enemy.Enemy;
import com.cylaza.flight.b.a.enemy.Spawner;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.entity.GameActor;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.ActionStep;
import com.cylaza.flight.data.Database;
import com.cylaza.flight.data.EnemyData;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.PointData;
import com.cylaza.flight.menu.MainMenu;
import com.cylaza.flight.menu.PopupManager;
import com.cylaza.flight.menu.RankScreen;

public class FlightStage {
   /**
    * Intro countdown in seconds, which enter sets to 6. While it is above 0, updateStage spawns
    * nothing and counts no battle time.
    */
   public static float startTimer   = 0;

   /**
    * Set once every wave has been consumed and the enemy group is empty; from then on
    * updateStageEnd plays the end sequence driven by countdown.
    */
   static boolean      finished     = false;
   /**
    * Seconds left in the end sequence. It starts at 23 in mode 0, and checkProgress sets it to 8
    * in other modes.
    */
   static float        countdown;
   /**
    * Mode 0 plays the map of the selected campaign stage; any other value loads a boss map chosen
    * by boss level and difficulty.
    */
   private static byte mode;
   /**
    * Set to one sixtieth of a second in the static block; dividing elapsed by it gives frameIndex,
    * the unit used for wave positions.
    */
   private static float frameDuration = 0;
   private static FlightStage instance     = new FlightStage();

   private int frameIndex;
   /**
    * Battle time in seconds. It advances only while the player is alive and no wait-for-previous
    * wave is blocking.
    */
   private static float elapsed;
   /**
    * Index of the next wave to spawn. Waves before it have already been handed to the scene.
    */
   private static int waveIndex = 0;
   /**
    * Total enemies spawned so far, summed from each wave's num, and compared with killCount for
    * achievement 4.
    */
   private static int spawnCount;
   public static int stageFlag;
   private static int killCount;
   private static int gems;
   private static int coins;

   private TextureAtlas bgAtlas;
   private TextureAtlas decAtlas;

   private static ScrollingBackground background;
   private static DecorLayer decor;
   private Image bonusImage;

   /**
    * The spawn loop stops at the first wave whose position is still ahead, so later entries are
    * only reached once every earlier one has spawned; the list is expected in ascending position
    * order.
    */
   private static ActionStep[] waves;

   /**
    * Used as an index into the difficulty suffixes (0 to 2) and stored as difficulty + 1 boss
    * stars.
    */
   private static byte difficulty;
   private static int stageIndex;
   private static String mapFile;

   private static BaseScreen battleScreen;



   static {
      frameDuration = 0.0166666F;
      waveIndex = 0;
      stageFlag = 0;
   }

   private FlightStage() {
   }

   public static void addKill() {
      killCount++;
   }

   public static void setDifficulty(byte level) {
      difficulty = level;
   }

   public static void addGems(int amount) {
      gems += amount;
   }

   public static void setLayersVisible(boolean visible) {
      background.setVisible(visible);
      decor.setVisible(visible);
   }

   public static int getGems() {
      return gems;
   }

   public static void setMode(byte value) {
      mode = value;
   }

   public static void addCoins(int amount) {
      coins += amount;
   }

   public static int getCoins() {
      return coins;
   }

   /**
    * Cycles through four background sets: stage 1 gives 0, stage 2 gives 1, stage 4 gives 3 and
    * stage 5 gives 0 again. The same index selects decorPeriods.
    */
   public static int backgroundIndex(int stage) {
      return (stage + 3) % 4;
   }

   /**
    * Called at the 18-second mark of the mode 0 end sequence, and directly when the stage finishes
    * in other modes. Stage achievements unlock only when the stage played is the furthest one
    * reached.
    */
   public static void checkProgress() {
      if(mode == 0) {
         // Achievement 4 needs killCount to equal spawnCount exactly; spawnCount grows by each
         // wave's num.
         if(killCount == spawnCount) {
            Achievement.unlock(4);
         }

         if(GameState.getStage() == RankScreen.selectedStage) {
            switch(GameState.getStage()) {
               case 1:
                  Achievement.unlock(0);
                  break;
               case 5:
                  Achievement.unlock(5);
                  break;
               case 6:
                  Achievement.unlock(2);
                  break;
               case 12:
                  Achievement.unlock(3);
            }
         }
      } else {
         // Outside mode 0, this shortens the end sequence to 8 seconds and records the boss's stars.
         countdown = 8;
         // Boss level is 1-based, so it is reduced by one for the index, and difficulty 0 to 2 is
         // recorded as 1 to 3 stars.
         GameState.setBossStars(GameState.getBossLevel() - 1, difficulty + 1);
      }

   }

   /**
    * Called from updateStage only while the player is alive and no wave is blocking. Each step
    * fires once because it tests that the previous countdown was above its threshold and the new
    * one is at or below it. The chain is an else-if, so a frame fires at most one step.
    */
   public static void updateStageEnd() {
      UserPlane player = BattleScene.getPlayer();
      if(finished) {
         // the countdown drives the end-of-stage sequence step by step
         BlendGroup effectLayer = BattleScene.getEffectLayer();
         // Particles are centred at x 240 and at half the height given to the bonus image.
         float halfHeight = (FlightGame.screenOffsetY / 2);
         float prevCountdown = countdown;
         countdown -= Gdx.graphics.getDeltaTime();
         // Mode 1 goes to the results without advancing the campaign. Other modes advance the
         // stage only if it was the furthest reached, and end the bonus round first.
         if(countdown <= 0) {
            if(mode == 1) {
               MainMenu.animateCounters = false;
               MainMenu.setStageCleared(true);
               battleScreen.switchTo(FlightGame.createResultScreen());
            } else {
               if(GameState.getStage() == RankScreen.selectedStage)
                  GameState.advanceStage();

               BattleScene.setBonusRound(false);
               MainMenu.animateCounters = true;
               MainMenu.setStageCleared(true);
               battleScreen.switchTo(FlightGame.createResultScreen());
            }
         } else if(prevCountdown > 3 && countdown <= 3) {
            player.flyOut();
         } else if(prevCountdown > 13 && countdown <= 13) {
            BattleScene.setControllable(true);
            BattleScene.startBonusRound();
            BattleScene.spawnParticle("super3", effectLayer, 240.0F, halfHeight, true);
            SoundPlayer.playSound("rush.ogg");
         } else if(prevCountdown > 15 && countdown <= 15) {
            showBanner();
            BattleScene.spawnParticle("super2", effectLayer, 240.0F, halfHeight, false);
         } else if(prevCountdown > 18 && countdown <= 18) {
            player.playVictoryFlight();
            SoundPlayer.stopMusic();
            BattleScene.spawnParticle("victory", effectLayer, 240.0F, halfHeight, false);
            SoundPlayer.playSound("mission_complete.ogg");
            checkProgress();
         } else if(prevCountdown > 18.5F && countdown <= 18.5F && mode == 0) {
            PopupManager.showStory(9);
         }
      } else if(waveIndex >= waves.length && BattleScene.getEnemyGroup().getChildren().size == 0) {
         finished = true;
         if(mode == 0) {
            countdown = 23;
         } else {
            checkProgress();
         }

         player.setFireEnabled(false);
      }

   }

   public static byte getDifficulty() {
      return difficulty;
   }

   public static byte getMode() {
      return mode;
   }

   public static int getKillCount() {
      return killCount;
   }

   public static FlightStage getInstance() {
      return instance;
   }

   /**
    * Only queues assets. Mode 0 stage 5 gives "05.map", a stage of 13 or above wraps to 1, and
    * boss level 3 at difficulty 2 gives "03hard.map". difficulty must be 0 to 2 or the suffix
    * lookup throws.
    */
   public static void loadStageAssets() {
      mapFile = "";
      if(mode == 0) {
         stageIndex = RankScreen.selectedStage;
         if(stageIndex >= 13) {
            stageIndex = 1;
         }

         mapFile = stageIndex + ".map";
      } else {
         stageIndex = GameState.getBossLevel();
         String[] suffixes = { "easy", "normal", "hard" };
         mapFile = stageIndex + suffixes[difficulty] + ".map";
      }

      // Stage 12 preloads bosses 6 to 12 (bossNames entries 5 to 11). exit unloads exactly the
      // same set.
      if(mode == 0 && stageIndex == 12) {
         for(int i = 6; i <= 12; ++i) {
            Database.preloadAll(new String[] { Database.bossNames[i - 1] });
         }
      } else {
         Database.preloadAll(new String[] { Database.bossNames[stageIndex - 1] });
      }

      // Padding comes after the boss preload, which needs the plain stageIndex, and gives the map
      // name a two-digit prefix.
      if(stageIndex < 10) {
         mapFile = "0" + mapFile;
      }

      int bgIndex = backgroundIndex(stageIndex);
      AssetManager.load("scene/bg" + bgIndex + ".pack");
      AssetManager.load("scene/dec" + bgIndex + ".pack");
      AssetManager.load("scene/bg_bonus.pack");
      AssetManager.load(AssetPaths.mapPath(mapFile), ActionStep.LOADER);
      // The points file and PointData stage follow stageIndex parity: odd stages use 1 and even
      // stages use 0.
      String pointsPath = AssetPaths.pointsPath("" + stageIndex % 2);
      PointData.setStage(stageIndex % 2);
      AssetManager.load(pointsPath, PointData.LOADER);
      // This loader builds the DecorLayer held in the static decor field as a side effect, and
      // enter then configures that layer.
      AssetManager.load(AssetPaths.decorPath("" + bgIndex), assetLoader);
      AssetManager.loadMusic("bgm_boss.ogg");
   }

   /**
    * Negating the map group's x places the banner at the screen's left edge even when the map
    * layer has shifted. The banner fades in over 1 second, while the screen mask appears after 0.7
    * seconds, fades out over 0.5 seconds and is hidden.
    */
   public static void showBanner() {
      float offsetX = -LayerManager.getGroup(Layer.map).getX();
      instance.bonusImage.setPosition(offsetX, 0);
      instance.bonusImage.setVisible(true);
      instance.bonusImage.setColor(1, 1, 1, 0);
      instance.bonusImage.addAction(Actions.fadeIn(1));
      SequenceAction action = Actions.sequence();
      action.addAction(Actions.delay(0.7f));
      action.addAction(Actions.visible(true));
      action.addAction(Actions.fadeOut(0.5f));
      action.addAction(Actions.visible(false));
      BattleScene.getScreenMask().addAction(action);
   }

   /**
    * Resets every counter for a new run. The background and bonus image are rebuilt here, but the
    * decor layer comes from the asset loader, so loadStageAssets must have finished. Added in this
    * order, the bonus image draws above the decor, which draws above the background.
    */
   public void enter(BaseScreen screen) {
      battleScreen = screen;
      frameIndex = 0;
      elapsed = 0;
      waveIndex = 0;
      finished = false;
      spawnCount = 0;
      killCount = 0;
      gems = 0;
      coins = 0;
      int bgIndex = backgroundIndex(stageIndex);
      bgAtlas = AssetManager.getAtlas("scene/bg" + bgIndex + ".pack");
      decAtlas = AssetManager.getAtlas("scene/dec" + bgIndex + ".pack");
      background = new ScrollingBackground(bgAtlas.findRegion("bg"));
      TextureAtlas atlas = AssetManager.getAtlas("scene/bg_bonus.pack");
      bonusImage = new Image(atlas.findRegion("0"));
      bonusImage.setVisible(false);
      bonusImage.setWidth(480.0F);
      bonusImage.setHeight(FlightGame.screenOffsetY);
      waves = (ActionStep[])AssetManager.get(AssetPaths.mapPath(mapFile), ActionStep.LOADER);
      decor.setAtlas(decAtlas);
      // Sets how far decor scrolls before its pattern repeats, taken from the period of the
      // current background set.
      decor.setPeriod(decorPeriods[bgIndex]);
      decor.bindRegions();
      LayerManager.add(Layer.map, background);
      LayerManager.add(Layer.map, decor);
      LayerManager.add(Layer.map, bonusImage);
      // Starts the six-second intro that updateStage counts down before any wave spawns.
      startTimer = 6;
      SoundPlayer.playMusic("bgm_game.ogg");
      SoundPlayer.startMusic();
   }

   /**
    * Resets the map group's position because showBanner reads its x to place the banner.
    */
   public void exit() {
      LayerManager.clear(Layer.map);
      LayerManager.getGroup(Layer.map).setPosition(0, 0);
      int bgIndex = backgroundIndex(stageIndex);
      AssetManager.unloadAtlas("scene/bg" + bgIndex + ".pack");
      AssetManager.unloadAtlas("scene/dec" + bgIndex + ".pack");
      AssetManager.unloadAtlas("scene/bg_bonus.pack");
      AssetManager.unload(AssetPaths.mapPath(mapFile));
      AssetManager.unload(AssetPaths.pointsPath("" + stageIndex % 2));
      AssetManager.unload(AssetPaths.decorPath("" + bgIndex));
      if(mode == 0 && stageIndex == 12) {
         for(int i = 6; i <= 12; ++i) {
            AnimationManager.unload(Database.bossNames[i - 1]);
         }
      } else {
         AnimationManager.unload(Database.bossNames[stageIndex - 1]);
      }

      // Clears the asset manager after the named unloads, and nulls waves so no stale wave list
      // carries into the next stage.
      AssetManager.clear();
      waves = null;
   }

   public void update() {
      updateStage();
   }

   /**
    * Runs three phases each frame: intro countdown, then wave spawning and time advance while the
    * player lives, then the end sequence through updateStageEnd. When the player's health is 0,
    * nothing advances.
    */
   public void updateStage() {
      boolean waiting = false;
      if(startTimer > 0) {
         float prevStartTimer = startTimer;
         startTimer -= Gdx.graphics.getDeltaTime();
         // Each cue fires on the single frame that crosses its mark; for example, a step from 3.51
         // to 3.494 shows the story once.
         if(prevStartTimer >= 3.5F & startTimer < 3.5F) {
            if(mode == 0) {
               PopupManager.showStory(3);
            }
         } else if(prevStartTimer >= 3 & startTimer < 3) {
            GameHud.showMission();
            SoundPlayer.playSound("mission_start.ogg");
            // Achievement 1 unlocks for stage 2 only when it is the furthest stage reached.
            if(mode == 0 && GameState.getStage() == 2 && GameState.getStage() == RankScreen.selectedStage) {
               Achievement.unlock(1);
            }
         }
      } else if(BattleScene.getPlayer().getHealth() > 0) {
         // For example, 2.5 seconds of elapsed time gives frameIndex 150, so every wave at
         // position 150 or earlier spawns this frame.
         frameIndex = (int)(elapsed / frameDuration);

         // spawn every wave whose position has been reached
         while(waveIndex < waves.length && waves[waveIndex].getPos() <= frameIndex) {
            ActionStep wave = waves[waveIndex];
            // A wait-for-previous wave blocks until the enemy group is empty. While blocked,
            // elapsed does not advance and updateStageEnd is skipped, so the whole timeline
            // pauses.
            if(wave.isWaitPrev() && BattleScene.getEnemyGroup().getChildren().size > 0) {
               waiting = true;
               break;
            }

            int model = wave.getModel();
            EnemyData enemyData = EnemyData.get(model);
            ActorKind kind;
            if(enemyData.isBoss()) {
               kind = ActorKind.boss;
            } else {
               kind = ActorKind.enemy;
            }

            // Counted before spawning, whether the wave holds one enemy or several, so spawnCount
            // matches the total the map declares.
            spawnCount += wave.getNum();
            // Waves of several enemies go to Spawner. A single enemy is built here from its model,
            // placed, and given the wave's action after the wave's delay.
            if(wave.getNum() > 1) {
               (new Spawner()).spawnWave(kind, wave);
            } else {
               Enemy enemy = (Enemy) GameActor.create(kind);
               enemy.applyModel(model);
               // The map's x is multiplied by a fixed factor, while y is used as given.
               enemy.setX(wave.getX() * 1.3076922F);
               enemy.setY(wave.getY());
               enemy.addAction(Actions.sequence(Actions.delay(wave.getDelay()), Database.getAction(wave.getAction())));
               BattleScene.addUnit(enemy);
            }

            // A boss arrival shows the warning particle, switches to boss music, and turns off
            // player fire.
            if(enemyData.isBoss()) {
               BattleScene.spawnParticle("warning", BattleScene.getEffectLayer(), 240.0F, 424.0F, false);
               SoundPlayer.playSound("warning.ogg");
               SoundPlayer.playMusic("bgm_boss.ogg");
               SoundPlayer.startMusic();
               BattleScene.getPlayer().setFireEnabled(false);
            }

            ++waveIndex;
         }

         if(!waiting) {
            elapsed += Gdx.graphics.getDeltaTime();
            updateStageEnd();
         }
      }
   }

   /**
    * Indexed by background set: sets 0 to 2 repeat every 2400 pixels of decor scroll and set 3
    * every 800. At speed 200 that is about 12 and 4 seconds.
    */
   int[] decorPeriods = new int[] { 40 * 60, 40 * 60, 40 * 60, 800 };

   /**
    * The loader's return value is only a marker; the real result is the static decor field set by
    * loadDecor.
    */
   private static AssetManager.AssetLoader assetLoader = new AssetManager.AssetLoader() {
      @Override
      public Object load(String path, FileHandle handle) {
         loadDecor(handle);
         return true;
      }
   };

   private static void loadDecor(FileHandle handle) {
      decor = new DecorLayer();
      decor.loadSprites(handle);
   }

   /**
    * Draws decor sprites from a JSON layout, repeated vertically every period pixels and scrolled
    * downward by offset.
    */
   public static class DecorLayer extends Actor {
      TextureAtlas atlas;
      DecorSprite[] sprites;
      int offset;
      int speed = 200;
      int period = 800;

      private void loadSprites(FileHandle handle) {
         // Expects a "data" array whose entries each carry id, x, y, transMode, rotation and
         // exDat.
         JsonValue value = new JsonReader().parse(handle).get("data");
         sprites = new DecorSprite[value.size];
         for(int i = 0; i < value.size; i++) {
            sprites[i] = new DecorSprite();
            JsonValue entry = value.get(i);
            sprites[i].setId(entry.getInt("id"));
            sprites[i].setX(entry.getInt("x"));
            sprites[i].setY(entry.getInt("y"));
            sprites[i].setTransMode(entry.getInt("transMode"));
            sprites[i].setRotation(entry.getInt("rotation"));
            sprites[i].setExtra(entry.getString("exDat"));
         }
      }

      /**
       * setAtlas must come first, because each sprite looks up the region named by its id.
       */
      public void bindRegions() {
         for(DecorSprite sprite : sprites) {
            sprite.bindRegion(atlas);
         }
      }

      public void setPeriod(int value) {
         period = value;
      }

      public void setAtlas(TextureAtlas value) {
         atlas = value;
      }

      @Override
      public void act(float delta) {
         super.act(delta);
         // offset is an int, so the fraction is dropped each frame: at speed 200 and 1/60 second
         // it moves from 0 to 3, then from 3 to 6, for about 180 pixels per second.
         offset = (int)((offset + speed * delta) % period);
      }

      @Override
      public void draw(SpriteBatch batch, float parentAlpha) {
         // repeat the decor pattern vertically, shifted by the scroll offset
         for(int tileY = offset - period; tileY < FlightGame.screenOffsetY; tileY = period + tileY) {
            for(int i = 0; i < sprites.length; i++) {
               TextureAtlas.AtlasRegion region = sprites[i].getRegion();
               int x = sprites[i].getX();
               int y = tileY + sprites[i].getY();
               int regionWidth = region.getRegionWidth();
               int regionHeight = region.getRegionHeight();
               int rotation = sprites[i].getRotation();
               // bit 0 mirrors horizontally, bit 1 vertically
               int scaleX = (sprites[i].getTransMode() & 1) != 0 ? -1 : 1;
               int scaleY = (sprites[i].getTransMode() & 2) != 0 ? -1 : 1;
               // Sprites wholly above or below the screen are skipped.
               if(y + regionHeight >= 0 && y <= FlightGame.screenOffsetY) {
                  // The origin is the region's centre, so mirroring and rotation (in degrees)
                  // pivot around the sprite's middle.
                  batch.draw(region, x, y, regionWidth / 2, regionHeight / 2, regionWidth, regionHeight, scaleX, scaleY,
                        rotation);
               }
            }
         }
         super.draw(batch, parentAlpha);
      }
   }

   /**
    * This is an inner class, so it needs a FlightStage instance; enter creates it.
    */
   public class ScrollingBackground extends Image {
      float scrollOffset;
      int scrollSpeed = 100;
      int tileHeight;

      public ScrollingBackground(TextureRegion region) {
         super(region);
         tileHeight = region.getRegionHeight();
      }

      @Override
      public void act(float delta) {
         super.act(delta);
         // The offset stays in the range 0 to tileHeight, with its fraction kept.
         scrollOffset = (scrollOffset + scrollSpeed * delta) % tileHeight;
      }

      @Override
      public void draw(SpriteBatch batch, float parentAlpha) {
         // draw the image repeatedly to cover the screen height, then restore its position
         float y = getY();
         float height = tileHeight;
         // For example, with tileHeight 800, scrollOffset 100 and y 0, it draws tiles at -700 and
         // 100 and stops before 900, since 900 is not below 848.
         for(float tileY = y - height + scrollOffset; tileY < 848.0F; tileY += height) {
            setY(tileY);
            super.draw(batch, parentAlpha);
         }
         // Restoring y keeps the actor's own position unchanged by the tiling.
         setY(y);
      }
   }

   /**
    * One placed decor item read from the layout JSON. Its region stays null until bindRegion runs.
    */
   public static class DecorSprite {
      String extra;
      int id;
      TextureAtlas.AtlasRegion region;
      int rotation;
      int transMode;
      int x;
      int y;

      public TextureAtlas.AtlasRegion getRegion() {
         return region;
      }

      public void setId(int value) {
         id = value;
      }

      public void bindRegion(TextureAtlas atlas) {
         region = atlas.findRegion(String.valueOf(id));
      }

      public void setExtra(String value) {
         extra = value;
      }

      public int getRotation() {
         return rotation;
      }

      public void setRotation(int value) {
         rotation = value;
      }

      public int getTransMode() {
         return transMode;
      }

      public void setTransMode(int value) {
         transMode = value;
      }

      public int getX() {
         return x;
      }

      public void setX(int value) {
         x = value;
      }

      public int getY() {
         return y;
      }

      public void setY(int value) {
         y = value;
      }
   }
}
