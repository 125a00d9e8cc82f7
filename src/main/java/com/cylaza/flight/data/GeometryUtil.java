/*
 * Provides 2D helpers for angles, segment intersection and mapping actor-local points into the
 * actor's parent coordinates, plus integer parsing of string arrays. resultPoint is one shared
 * static buffer. setResultPoint fills it as the input to transformPoint, and segmentIntersect and
 * transformPoint write their results back into it. Each call overwrites it, so read a result
 * before the next call; localX, localY, worldX and worldY are shared scratch space for
 * transformPoints.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.cylaza.flight.entity.GameActor;

public class GeometryUtil {
	private final static float[] resultPoint=new float[2];
	public static float getResultX(){
		return resultPoint[0];
	}
	
	public static float getResultY(){
		return resultPoint[1];
	}
	/**
	 * Returns degrees in [0, 360): acos of the normalised dx gives 0 to 180, the factor converts
	 * radians to degrees, and points with larger y become 360 minus that. From (0,0), the point
	 * (1,0) gives 0, (0,-1) gives 90 and (0,1) gives 270. Equal points return 0.
	 */
	public static float angleBetween(float x1, float y1, float x2, float y2){
		float angle;
		if(x1==x2 && y1==y2){
			angle=0;
		}else{
			float dx=x2-x1;
			float dy=y2-y1;
			float cos=dx/(float)Math.sqrt(dx*dx+dy*dy);;
			angle=(float)Math.acos(cos)*57.295776F;
			if(dy>0){
				angle=360-angle;
			}
		}
		return angle;
	}
	public static void setResultPoint(float x, float y){
		resultPoint[0]=x;
		resultPoint[1]=y;
	}
	/*
 * 已知两条直线上的两个点，判断线段是否相交，如果相交，计算交点
 */
	public static boolean segmentIntersect(float ax, float ay, float bx, float by, 
			float cx, float cy, float dx, float dy) {
		return segmentIntersectInto(resultPoint,ax,ay,bx,by,cx,cy,dx,dy);
	}
	/**
	 * Each segment's end points are first swapped as whole points so that a1 and c1 hold the
	 * larger x, which keeps each line's slope. The y values are put in the same order (b1 and d1
	 * the larger) only once the point is found, for the bounding-box test. The extents a and b are
	 * therefore never positive.
	 */
	public static boolean segmentIntersectInto(float[] result,
			float a1, float b1, float a2, float b2, 
			float c1, float d1, float c2, float d2) {
		float x,y;
		boolean intersects=false;
		if(!(a1>a2)){
			float f=a1;
			a1=a2;
			a2=f;
			f=b1;
			b1=b2;
			b2=f;
		}
		if(!(c1>c2)){
			float f=c1;
			c1=c2;
			c2=f;
			f=d1;
			d1=d2;
			d2=f;
		}

		float a=a2-a1;
		float b=c2-c1;
		float c=b2-b1;
		float d=d2-d1;

		// A zero determinant means the segments are parallel or have zero extent, and no point is
		// reported.
		if(c*b-d*a == 0) {
			intersects=false;
		}
		else {
			x=((d2-b2)*a*b+c*b*a2-d*a*c2)/(c*b-d*a);
			if(a != 0) {
				y=(x-a2)*c/a+b2;
			}else{
				y=(x-c2)*d/b+d2;
			}
			if(!(b1>b2)){
				float f=b1;
				b1=b2;
				b2=f;
			}
			if(!(d1>d2)){
				float f=d1;
				d1=d2;
				d2=f;
			}

			// Each bounding-box test allows 1 unit of slack, so a point up to 1 outside either
			// segment's box still counts as a hit.
			if(a2-x>1 || x-a1>1){ //引入误差
				intersects=false;
			}
			else if(b2-y>1 || y-b1>1){
				intersects=false;
			}
			else if((c2-x>1 || x-c1>1) || d2-y>1 || y-d1>1){
				intersects=false;
			}
			else{
				result[0]=x;
				result[1]=y;
				intersects=true;
			}

		}
		return intersects;
	}
	private static float[] localX=new float[4];
	private static float[] localY=new float[4];
	private static float[] worldX=new float[4];
	private static float[] worldY=new float[4];
	
	
	/**
	 * Reads a local offset from resultPoint and replaces it with that point mapped through the
	 * actor's position, scale about its origin and rotation in degrees. With no scale or rotation,
	 * offset (3,4) on an actor at (10,20) gives (13,24).
	 */
	public static float[] transformPoint(Actor actor){
		
		float x=actor.getX()+resultPoint[0];
		float y=actor.getY()+resultPoint[1];
		float originX = actor.getOriginX()-resultPoint[0], originY = actor.getOriginY()-resultPoint[1];
		float scaleX = actor.getScaleX();
		float scaleY = actor.getScaleY();
		float rotation = actor.getRotation();

		float worldOriginX = x + originX;
		float worldOriginY = y + originY;

		if ((scaleX != 1) || (scaleY != 1) ) {
			originX *= scaleX;
			originY *= scaleY;
		}

		if (rotation != 0) {
			final float cos = MathUtils.cosDeg(rotation);
			final float sin = MathUtils.sinDeg(rotation);

			resultPoint[0] = cos * (-originX) - sin * (-originY) + worldOriginX;
			resultPoint[1] = sin * (-originX) + cos * (-originY) + worldOriginY;
		} else {
			resultPoint[0] = -originX + worldOriginX;
			resultPoint[1] = -originY + worldOriginY;
		}

		return resultPoint;
	}
	/**
	 * Applies the same mapping as transformPoint to four x,y pairs in an eight-element array and
	 * writes the results back into points.
	 */
	public static float[] transformPoints(Actor actor, float[] points){
		float scaleX = actor.getScaleX();
		float scaleY = actor.getScaleY();
		float rotation = actor.getRotation();

		for(int i=0; i<4; i++){
			float x=points[i*2];
			float y=points[i*2+1];

			localX[i]=x-actor.getOriginX();
			localY[i]=y-actor.getOriginY();

			worldX[i] = x + actor.getX() - localX[i];
			worldY[i] = y + actor.getY() - localY[i];

			if ((scaleX != 1) || (scaleY != 1) ) {
				localX[i] *= scaleX;
				localY[i] *= scaleY;
			}
		}
		if (rotation != 0) {
			final float cos = MathUtils.cosDeg(rotation);
			final float sin = MathUtils.sinDeg(rotation);
			for(int i=0; i<4; i++){
				points[i*2] = cos * localX[i] - sin * localY[i] + worldX[i];
				points[i*2+1] = sin * localX[i] + cos * localY[i] + worldY[i];
			}
		} else {
			for(int i=0; i<4; i++){
				points[i*2] = localX[i] + worldX[i];
				points[i*2+1] = localY[i] + worldY[i];
			}
		}
		return points;
		
	}
	/**
	 * rect holds x, y, width and height, so {2,3,10,5} gives the corners (2,3), (12,3), (12,8) and
	 * (2,8). The origin is zeroed during the transform so scale and rotation pivot on the actor's
	 * position, and is restored afterwards.
	 */
	public static float[] fillQuad(GameActor actor, int[] rect, float[] corners) {
		corners[0] = corners[6] = rect[0];
		corners[1] = corners[3] = rect[1];
		corners[2] = corners[4] = corners[0] + rect[2];
		corners[5] = corners[7] = corners[1] + rect[3];
	
		float originX=actor.getOriginX();
		float originY=actor.getOriginY();
		actor.setOrigin(0, 0);
		GeometryUtil.transformPoints(actor, corners);
		actor.setOrigin(originX, originY);
		return corners;
	}
	/**
	 * A non-numeric entry throws NumberFormatException.
	 */
	public static int[] parseInts(String[] strings){
		int ints[]=null;
		ints=new int[strings.length];
		for(int i=0; i<ints.length; i++){
			ints[i]=Integer.parseInt(strings[i]);
		}
		return ints;
	}
	public static int[]parseInts(String[] strings, int start){
		int ints[]=null;
		ints=new int[strings.length-start];
		for(int i=0; i<ints.length; i++){
			ints[i]=Integer.parseInt(strings[i+start]);
		}
		return ints;
	}
	/**
	 * end is an index, not a count. start 2 and end 5 read strings[2..4].
	 */
	public static int[] parseInts(String[] strings, int start, int end){
		int ints[]=null;
		ints=new int[end-start];
		for(int i=0; i<ints.length; i++){
			ints[i]=Integer.parseInt(strings[i+start]);
		}
		return ints;
	}


}
