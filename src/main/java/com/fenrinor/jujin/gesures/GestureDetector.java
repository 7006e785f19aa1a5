/*
 * Interface that accepts MotionEvent input, reports whether a scale gesture is in progress, and
 * takes an OnGestureListener.
 */
package com.fenrinor.jujin.gesures;

import android.view.MotionEvent;

public interface GestureDetector { 

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
