/*
 * Touch listener that reports a two-finger pinch once, when one of the two fingers lifts. The
 * distance between the fingers is taken when the second finger goes down and compared again on the
 * lift; a change of more than TOLERANCE pixels fires onPinch. After firing, the next non-move
 * event is consumed, so the lift is not handled twice.
 */
package com.fenrario.formap.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class PinchEvent implements View.OnTouchListener {

	private final String GESTURE = "gesture";
	private double initDist;
	private int TOLERANCE = 30;
	public boolean moving = false;
	public boolean justFired = false;
	private OnPinchListener pinchListener;

	public static interface OnPinchListener { void onPinch(boolean expand); }
	
	public PinchEvent(OnPinchListener listener){
		pinchListener = listener;		
	}
	
	public boolean getIsMoving() {
		return moving;
	}
	
	private double distance(Point pnt1, Point pnt2){
		return Math.sqrt(	Math.pow((pnt1.x - pnt2.x), 2)  + 
							Math.pow((pnt1.y - pnt2.y), 2) );
	}
	
	private void fireOnPinch(boolean expand, double distance){
		if(pinchListener != null)
			pinchListener.onPinch(expand);
		initDist = distance;
		justFired = true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Right after a pinch fires, any event other than a move is swallowed and clears the flag.
		if(e.getAction() != MotionEvent.ACTION_MOVE && justFired){
			justFired = false;
			return true;
		}		
		if (e.getPointerCount() == 1){
			switch(e.getAction()){
			case MotionEvent.ACTION_POINTER_1_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				return true;
			}			
		}

		if(e.getPointerCount() != 2)
			return false;

		Point pnt1 = new Point((int)e.getX(0), (int)e.getY(0));
		Point pnt2 = new Point((int)e.getX(1), (int)e.getY(1));
		// getAction is compared without masking, so only the pointer-1 and pointer-2 down and up
		// codes match here.
		switch (e.getAction()) {
		case MotionEvent.ACTION_POINTER_1_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:				
			initDist = distance(pnt1, pnt2);	
			moving = true;
			break;
		case MotionEvent.ACTION_POINTER_1_UP:	
		case MotionEvent.ACTION_POINTER_2_UP:					
			double dist = distance(pnt1, pnt2);	
			moving = false;
			// Example: 100 px at touch-down and 150 px at lift differ by 50, which is over 30, so
			// onPinch(true) fires. A lift at 120 px differs by only 20, so nothing fires.
			if(Math.abs(initDist - dist) > TOLERANCE)
				fireOnPinch(dist > initDist ? true : false, dist);				
			break;
		}				
		return true;
	}
}
