/*
 * Callback that receives a zoom factor and touched bounds when zooming in.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.graphics.RectF;

public interface ZoomCallback
{
	void zoomInCallback(float zoomFactor, RectF touchBounds); 
}
