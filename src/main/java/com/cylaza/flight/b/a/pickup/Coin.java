/*
 * A pickup whose model picks its texture and which moves through two actions. scatter starts
 * flyAction, a bounce inside fixed bounds that runs until removed; attractToPlayer waits, then
 * waits for the player to be within a radius, removes flyAction, moves the coin to the player and
 * finally calls pickUp and releases it. The shared flyAction field is how the homing step finds
 * and stops the bounce.
 */
package com.cylaza.flight.b.a.pickup;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.action.motion.BoundedBounceAction;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.action.motion.SpeedMoveToAction;
import com.cylaza.flight.b.a.enemy.UserPlane;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.entity.GameActor;

public class Coin extends GameActor {

    private static CallbackAction.Callback COLLECT_LISTENER = new CallbackAction.Callback() {
        @Override
        public boolean invoke(float delta, Actor target) {
            Coin coin = (Coin) target;

            UserPlane player = BattleScene.getPlayer();
            player.pickUp(coin);
            // Released after pickUp, so the player handles it before it leaves the scene.
            coin.release();

            return true;
        }
    };

    private static Action createCollectAction() {
        return CallbackAction.of(COLLECT_LISTENER);
    }

    private static Action createHomeAction(final UserPlane player , final int radius) {

        return CallbackAction.of(new CallbackAction.Callback() {
            @Override
            public boolean invoke(float delta, Actor target) {

                // Returning false leaves the coin waiting while the player is dead or entering.
                if (player.getHealth() <= 0 || player.isEntering()) {
                    return false;
                }

                float dx = player.getX() - target.getX();
                float dy = player.getY() - target.getY();

                Coin coin = (Coin) target;

                // A radius of -1 skips the distance check; otherwise squares are compared, so
                // radius 150 means a squared distance of up to 22500.
                if ((radius == -1 ) || (dx * dx + dy * dy <= radius * radius)) {
                    // Removing the bounce leaves the move that follows in the sequence as the only
                    // motion.
                    coin.removeAction(coin.flyAction);
                    coin.flyAction = null;

                    return true;
                }

                return false;
            }
        });
    }
    Action flyAction;

    Action collectAction;
    /**
     * Indexed by model; dropGoods uses 6 to 8, and any model above 8 throws.
     */
    private static final String[] textureNames = new String[] {
        "jinbi06" ,"huoli02" ,"huoli03" ,
        "zhuanhuan05" ,"jiaxie04" ,"baoxian01" ,
        "jinbi06" ,"jinbi07" ,"jinbi08" ,    };

    public Coin()
    {
        // One hitbox whose values are filled in by setHitBox.
        hitboxes = new int[1][4];
    }
    /*
     * Scatters the Coin outward after the given delay
     * Angle of travel is random, 0 to 359 degrees
     */
    public void scatter(float startDelay ,int speed)
    {
        this.speed = speed;
        this.moveAngle = MathUtils.random(0 ,359);
        // So long that the bounce lasts until the homing step removes it.
        this.moveDuration = 9999999f;
        flyAction = Actions.sequence(
                Actions.delay(startDelay) ,
                BoundedBounceAction.boundedBounce(
                        speed, moveAngle, moveDuration,
                        0f, 0 ,
                        680f, FlightGame.screenOffsetY,
                        null));

        addAction(flyAction);
    }

    /*
     * Waits until the player is alive and within radius (-1 for any distance),
     * then moves the coin to the player at the given speed and collects it
     */
    public void attractToPlayer(float startDelay ,int radius ,int speed)
    {
        UserPlane player = BattleScene.getPlayer();

        collectAction = Actions.sequence(
                Actions.delay(startDelay) ,
                createHomeAction(player ,radius),
                SpeedMoveToAction.speedTo(
                        player, 0, -20,
                        speed),
                createCollectAction());
        addAction(collectAction);
    }

    @Override
    public void applyModel(int model) {
        super.applyModel(model);
        play(textureNames[model],"");
        setHitBox(-20 ,-20 ,40 ,40);
    }
    public void setHitBox(int x ,int y ,int width ,int height)
    {
        hitboxes[0][0] = x;
        hitboxes[0][1] = y;
        hitboxes[0][2] = width;
        hitboxes[0][3] = height;
    }

    public void setMainAction(Action action) {
        // Replaces the flyAction reference without removing the action stored there before.
        flyAction = action;
        addAction(action);
    }
}
