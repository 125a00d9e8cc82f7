package com.cylaza.flight.transition;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Base class for all screen transitions.
 * 
 */
public abstract class Transition {

	/**
	 * The duration of the transition.
	 */
    public float duration;
    
    /**
     * Draws one frame of the transition; drawing it repeatedly with a growing
     * alpha gives a smooth change from one screen to the other.
     *  
     * @param batch the {@link SpriteBatch} from ScreenManager
     * @param from the texture buffer for the screen we're transitioning from
     * @param to the texture buffer for the screen we're transitioning to
     * @param alpha a value between 0 and 1 that tells what state the
     * transition is in (~0 near its beginning, ~1 near its end)
     */
    public abstract void render(SpriteBatch batch, Texture from, Texture to, float alpha);
}
