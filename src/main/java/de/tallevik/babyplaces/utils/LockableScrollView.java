package de.tallevik.babyplaces.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * This class will give you the possibility to lock a ScrollView on demand.
 * 
 */
public class LockableScrollView extends ScrollView{
	
	//true if we can scroll (not locked)
	//false if we cannot scroll (locked)
	private boolean mScrollable = false;
	
	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LockableScrollView(Context context) {
		super(context);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev){
         // Only ACTION_DOWN is blocked while locked; a gesture that never gets its down event is
         // not scrolled, while later events still reach the superclass.
         switch(ev.getAction()){
	         case MotionEvent.ACTION_DOWN:
	             // if we can scroll pass the event to the superclass
	             return mScrollable ? super.onTouchEvent(ev) : mScrollable;            
	         default:
	             return super.onTouchEvent(ev);
         }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
            	// Don't do anything with intercepted touch events if
            	// we are not scrollable
            	return mScrollable ? super.onInterceptTouchEvent(ev) : mScrollable;
            default:
            	// all other events go to the superclass
            	return super.onInterceptTouchEvent(ev);	            
        }           
    }
	
}
