/*
 * Expands frame delays into a per-tick table of signed 1-based frame numbers and maps elapsed time
 * onto it under numbered play modes. updateFrame sets frameIndex, which canAdvance and
 * frameChanged then read. canAdvance must run before frameChanged overwrites lastFrame, because
 * mode 4 compares the two.
 */
package com.cylaza.flight.animation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ShortArray;

public class FrameSequencer {
	
	private short[] frameIndices;
	private byte playMode = 0;
	private boolean pendingAdvance = false;
	
	/**
	 * -1 matches no tick, so the first frameChanged call reports a change.
	 */
	private int lastFrame = -1;
	private int frameIndex;
	private float frameDuration;
	private float totalDuration;
	private float elapsed;

	public FrameSequencer(float frameDuration, AnimationManager.FrameData[] frames, byte mode) {
		this.frameDuration = frameDuration;
		playMode = mode;
		frameIndices = buildFrameIndices(frames);
		totalDuration = frameIndices.length * frameDuration;
	}

	/**
	 * Returns the 0-based frame whose tick span contains value, or -1 past the end; with delays
	 * {2, -1, 3}, value 2 falls in frame 1.
	 */
	public static int findFrame(AnimationManager.FrameData[] frames, int value) {
		int frame = 0;
		int tick = 0;
		while (frame < frames.length) {
			int delay = frames[frame].delay;
			for (int i = 0; i < Math.abs(delay); i++, tick++) {
				if (tick == value) return frame;
			}
			frame++;
		}
		return -1;
	}

	/**
	 * Delays {2, -1, 3} give [1, 1, -2, 3, 3, 3]; a delay of zero adds no ticks.
	 */
	private static short[] buildFrameIndices(AnimationManager.FrameData[] frames) {
		ShortArray frameIndices = new ShortArray();
		for (int i = 0; i < frames.length; i++) {
			int delay = frames[i].delay;
			for (int j = 0; j < Math.abs(delay); j++) {
				int order = i + 1;
				if (delay <= 0) {
					order = -order;
				}
				frameIndices.add((short)order);
			}
		}
		return frameIndices.toArray();
	}

	public int resolveFrame(int i) {
		if (pendingAdvance) {
			pendingAdvance = false;
			i++;
			if (i > frameIndices.length) {
				switch (playMode) {
					case 0:
					i = frameIndices.length;
					break;
					case 2:
					i = 1;
				}
			}
		}
		return i;
	}

	public short updateFrame(float delta) {
		short frameCount = (short)frameIndices.length;
		// The index is taken before delta is added, so the first call reads tick 0.
		frameIndex = (int)(elapsed / frameDuration);
		elapsed += delta;
		if (frameCount == 1 || frameIndex < 0) return 1;
		switch (playMode) {
			// 播放一次
			case 0:
			frameIndex = (short)Math.min((frameCount - 1), frameIndex);
			break;
			// 倒序播放一次
			case 1:
			// Reverse once: with six entries, tick 2 maps to 3 and any tick past the end stays at
			// 0.
			frameIndex = (short)Math.max((frameCount - frameIndex - 1), 0);
			break;
			// 循环
			case 2:
			frameIndex = (short)(frameIndex % frameCount);
			break;
			// 倒序循环
			case 3:
			frameIndex = (short)(frameIndex % frameCount);
			frameIndex = (short)(frameCount - frameIndex - 1);
			break;
			// 往返循环
			case 4:
			// Ping-pong over a period of 2n-2 ticks: with four entries, ticks 0 to 5 map to 0, 1,
			// 2, 3, 2, 1.
			frameIndex = (short)(frameIndex % (frameCount * 2 - 2));
			if (frameIndex >= frameCount) {
				frameIndex = (short)(frameCount - 2 - (frameIndex - frameCount));
			}
			break;
			// 随机帧
			case 5:
			frameIndex = (short)MathUtils.random(frameCount - 1);
			break;
			default:
			frameIndex = (short)Math.min((frameCount - 1), frameIndex);
			break;
		}
		return frameIndices[frameIndex];
	}

	public boolean canAdvance() {
		switch (playMode) {
			case 1:
			return frameIndex == 0;
			case 2:
			// A one-frame loop keeps the raw tick (updateFrame returns early) and ends a cycle every tick.
			return frameIndex % frameIndices.length == frameIndices.length - 1;
			case 3:
			return frameIndex == 0;
			case 4:
			// True only on the way back down, when the index has just returned to 1 from a higher
			// one.
			return frameIndex == 1 && lastFrame > frameIndex;
			case 5:
			return false;
			default:
			return true;
		}
	}

	public boolean frameChanged() {
		if (lastFrame != frameIndex) {
			lastFrame = frameIndex;
			return true;
		}
		return false;
	}
	
}
