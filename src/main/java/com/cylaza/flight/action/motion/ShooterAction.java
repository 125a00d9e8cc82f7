package com.cylaza.flight.action.motion;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.cylaza.flight.reward.Logger;
import com.cylaza.flight.data.BulletPattern;
import com.cylaza.flight.data.ObjectPool;
import com.cylaza.flight.entity.ActionEntry;
import com.cylaza.flight.entity.GameActor;

/**
 * An Action that triggers an {@link ActionEntry} to create and fetch bullets, also manages the logics of
 * {@link BulletPattern}
 * 
 * 
 */
public class ShooterAction extends Action {

  /**
   * Static pool of reusable instances.
   */
  private static ObjectPool<ShooterAction> pool = ObjectPool.getPool(ShooterAction.class, 200, true);

  private float angle; // 开炮时的枪口角度

  /** Base angle when a single wave starts firing. */
  private float baseAngle;

  /** Time elapsed since start. */
  private float elapsed;

  /** The finished. */
  private boolean finished;

  /** The interval. */
  private float interval;

  /** The remaining shots. Reset when wave starts */
  private int remainingShots;

  /** Remaining waves to fire */
  private int remainingWaves;

  /** Step angle of each bullet */
  private float angleStep;

  /** Angle offset between waves */
  private float waveOffset;

  /** The wave delay. */
  private float waveDelay;

  /** The shots fired during a single wave */
  private int shotsPerWave;

  /**
   * The owner.
   */
  private ActionEntry shooter;

  /** The shot speed and its increment per shot */
  private float shotSpeed, speedStep;

  /** The start speed. */
  private float startSpeed;

  /** The timer. When timer reaches 0 the shooter fires */
  private float timer;

  /** The reset angle. */
  private boolean resetAngle;

  /**
   * Setup the common parameters.
   * 
   * @param action
   *          the {@link ShooterAction} to setup
   * @param shooter
   *          the {@link ActionEntry} object
   * @param waves
   *          the number of waves in the action
   * @param waveDelay
   *          the delay time between waves
   * @param waveOffset
   *          the addition angle between successive waves
   * @param shotsPerWave
   *          the number of shots
   * @param interval
   *          the interval between shots
   * @param angleStep
   *          the intra wave angle between adjacent shots
   * @param speedStep
   *          the increment of the shot speed per shot
   * @param timer
   *          the delay between action and shot
   * @return the shooter action
   */
  public static ShooterAction setup(ShooterAction action, ActionEntry shooter, int waves, float waveDelay,
      float waveOffset, int shotsPerWave, float interval, float angleStep, float speedStep, float timer) {
    // Per-wave state is not set here; prepare does it on the first act.
    action.shooter = shooter;
    action.finished = false;
    action.elapsed = 0;
    action.setWaves(waves);
    action.setWaveDelay(waveDelay);
    action.setWaveOffset(waveOffset);
    action.setShotsPerWave(shotsPerWave);
    action.setInterval(interval);
    action.setAngleStep(angleStep);
    action.setSpeedStep(speedStep);
    action.setTimer(timer);
    action.setPool(pool);
    return action;
  }

  /**
   * Generate an ShooterAction.
   * 
   * @param shooter
   *          the {@link ActionEntry} object
   * @param waves
   *          the number of waves in the action
   * @param waveDelay
   *          the delay time between waves
   * @param waveOffset
   *          the addition angle between successive waves
   * @param shotsPerWave
   *          the number of shots
   * @param interval
   *          the interval between shots
   * @param angleStep
   *          the intra wave angle between adjacent shots
   * @param speedStep
   *          the increment of the shot speed per shot
   * @param timer
   *          the delay between action and shot
   * @return the shooter action
   */
  public static ShooterAction create(ActionEntry shooter, int waves, float waveDelay, float waveOffset,
      int shotsPerWave, float interval, float angleStep, float speedStep, float timer) {
    // Made with new but still given the pool, so it is later freed into the pool.
    ShooterAction action = new ShooterAction();
    return setup(action, shooter, waves, waveDelay, waveOffset, shotsPerWave, interval, angleStep, speedStep, timer);
  }

  /**
   * Prepares the first wave from the shooter's template.
   */
  protected void prepare() {
    BulletPattern pattern = shooter.getTemplate();
    baseAngle = pattern.getDegree();
    // Adding 360 before the remainder keeps angle nonnegative for inputs down to -360.
    angle = baseAngle + computeRoleDegree();
    angle = (angle + 360) % 360;
    // shotSpeed starts at the shooter's speed (the pattern's getSpeed() value unless overridden)
    // and grows by speedStep per shot; startSpeed restores it each wave.
    shotSpeed = startSpeed = shooter.getSpeed();
    remainingShots = shotsPerWave;
    resetAngle = false;
  }

  /**
   * 设置定时器.
   * 
   * @param timer
   *          the new timer
   */
  public void setTimer(float timer) {
    this.timer = timer;
  }

  /**
   * Sets the waves.
   * 
   * @param waves
   *          the new waves
   */
  public void setWaves(int waves) {
    this.remainingWaves = waves;
  }

  /**
   * Sets the shots per wave.
   * 
   * @param shotsPerWave
   *          the new shots per wave
   */
  public void setShotsPerWave(int shotsPerWave) {
    this.shotsPerWave = shotsPerWave;
  }

  /**
   * Sets the delta angle.
   * 
   * @param angleStep
   *          the new delta angle
   */
  public void setAngleStep(float angleStep) {
    this.angleStep = angleStep;
  }

  /**
   * Sets the wave angle.
   * 
   * @param waveAngle
   *          the new wave angle
   */
  public void setWaveOffset(float waveAngle) {
    this.waveOffset = waveAngle;
  }

  /**
   * Sets the wave delay.
   * 
   * @param waveDelay
   *          the new wave delay
   */
  public void setWaveDelay(float waveDelay) {
    this.waveDelay = waveDelay;
  }

  /**
   * Sets the speed step.
   * 
   * @param speedStep
   *          the new speed step
   */
  public void setSpeedStep(float speedStep) {
    this.speedStep = speedStep;
  }

  /**
   * Sets the shot interval.
   * 
   * @param interval
   *          the new interval
   */
  public void setInterval(float interval) {
    this.interval = interval;
  }

  @Override
  public boolean act(float delta) {
    // An elapsed of 0 marks the first act.
    if (elapsed == 0)
      prepare();
    elapsed += delta;
    timer -= delta;
    // Waves of 0 behave like 1, since the counter only decrements while positive; negative waves
    // never finish.
    finished = remainingWaves == 0 && remainingShots == 0;
    boolean firstShot = true;
    // Fires every shot due this frame: from timer 0, interval 0.05 and delta 0.18 fire 4 shots.
    // With interval and waveDelay both 0, only the last wave ends the loop.
    while (!finished && timer <= 0) {
      // A new wave's aim is taken when its first shot fires, after the wave delay.
      if (resetAngle) {
        angle = baseAngle + computeRoleDegree();
        angle = (angle + 360) % 360;
        resetAngle = false;
      }
      shooter.fireBullet(angle, shotSpeed);
      // The fire effect spawns once per frame, not once per shot.
      if (firstShot) {
        shooter.spawnFireEffect();
        firstShot = false;
      }
      angle += angleStep;
      angle = (angle + 360) % 360;
      shotSpeed += speedStep;
      timer += interval;
      // shotsPerWave of 0 or less never reaches zero here, so shots go on with no wave break,
      // unless waves is 0, which finishes before any shot.
      if (remainingShots > 0) {
        if (--remainingShots == 0) {
          if (remainingWaves > 0)
            --remainingWaves;
          if (remainingWaves == 0) {
            finished = true;
            break;
          }

          // Wave delay is added on top of the interval already added for the last shot.
          timer += waveDelay;
          baseAngle += waveOffset;
          baseAngle = (baseAngle + 360) % 360;
          shotSpeed = startSpeed;
          remainingShots = shotsPerWave;
          resetAngle = true;
        }
      }
    }
    // Clears the shooter's action before reporting completion.
    if (finished) {
      finish();
    }
    return finished;
  }

  /**
   * 确定角色的瞄准修正角度
   * 
   * @return the role degree
   */
  protected float computeRoleDegree() {
    BulletPattern pattern = shooter.getTemplate();
    // No correction without an actor, or unless the actor is enemy-side and the degree exceeds 640.
    if (this.actor != null) {
      if (!((GameActor) actor).isPlayerSide() && pattern.getDegree() > 640.0F)
        return shooter.getAngleToTarget() - 640.0F;
    } else {
      Logger.warn("GShooterAction.getRoleDegree shooter.getFlyer()=" + shooter.getOwner() + ", actor is null!!! ");
    }
    return 0;
  }

  /**
   * Finish.
   */
  protected void finish() {
    shooter.clearAction();
  }

}
