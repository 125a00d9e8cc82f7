/*
 * Waits three seconds after the reward appears, then removes the whole boom overlay. If tutorial
 * message 7 has not been seen, it then shows that message anchored at the menu's teachAnchor.
 */
package com.cylaza.flight.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cylaza.flight.action.motion.CallbackAction;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.StoryText;

class BoomFadeAction implements CallbackAction.Callback {
    final BoomSpawnAction spawn;
    float elapsed;

    BoomFadeAction(BoomSpawnAction spawn) {
        this.spawn = spawn;
        this.elapsed = 0.0f;
    }

    @Override
    public boolean invoke(float delta, Actor actor) {
        // The check runs before delta is added, so it fires on the frame after elapsed reaches 3.
        // Returning true ends the callback.
        if (this.elapsed >= 3.0f) {
            this.spawn.listener.mainMenu.boomOverlay.remove();
            if (!GameState.isMessageSeen(7)) {
                String[] msg = {StoryText.teach21.getText()};
                PopupManager.showMessage(this.spawn.listener.mainMenu, 7, msg, this.spawn.listener.mainMenu.teachAnchor);
            }
            return true;
        }
        this.elapsed += delta;
        return false;
    }
}
