/*
 * Callback interface with three methods, receiving drag deltas, a scale factor with its focus
 * point, and a fling's start point and velocities.
 */
package com.fenrinor.jujin.gesures;

public interface OnGestureListener
{
    public void onDrag(float dx, float dy);

    public void onScale(float scaleFactor, float focusX, float focusY);
    
    public void onFling(float startX, float startY, float velocityX, float velocityY);
}
