/*
 * Fixed set of six named layers, each bound through attach to a PausableGroup that takes the
 * layer's name and touchability; getGroup returns null until attach runs.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.Comparator;

/**
 * Each layer is by default a {@link PausableGroup}. Order actors from top to bottom using
 * Actor.toFront/Actor.toBack.
 * 
 * 
 */
public enum Layer {
	bottom("bottom", Touchable.childrenOnly), 
	map("map", Touchable.childrenOnly), 
	sprite("sprite", Touchable.childrenOnly), 
	effect("effect", Touchable.childrenOnly), 
	ui("ui",  Touchable.childrenOnly),
	top("top", Touchable.childrenOnly);
	
	private String layerName;
	private Touchable touchable;
	private PausableGroup group;
	
	private Layer(String name, Touchable touchable) {
		layerName = name;
		this.touchable = touchable;
	}

	/** Sorter for the layer's actors; every layer currently sets it to null. */
	private Comparator<Actor> sorter;
	
	private void updateSorter() {
		Comparator<Actor> sorter = new Comparator<Actor>() {
			@Override
			public int compare(Actor a, Actor b) {
				// Orders by ascending Y: an actor at y 2 sorts before one at y 5, and equal Y
				// values compare as 0.
				return a.getY() < b.getY() ? -1 : (a.getY() > b.getY() ? 1 : 0);
			}
		};
		
		switch (this) {
			case bottom:
			case map:
			case sprite:
				sorter = null;
				break;
			case effect:
			case ui:
			case top:
			default:
				sorter = null;
				break;
		}
		this.sorter = sorter;
	}
	
	public Comparator<Actor> getSorter() {
		return sorter;
	}
	
	/**
	 * A later call rebinds the layer to the new group and recomputes the sorter.
	 */
	public void attach(PausableGroup g) {
		group = g;
		group.setName(layerName);	
		group.setTouchable(touchable);
		updateSorter();
	}
	
	public PausableGroup getGroup() {
		return group;
	}

}
