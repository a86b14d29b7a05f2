/*
 * Abstract source of pages for a tiled view: page count and sizes, a bitmap per tile, the current
 * set of visible tiles, and render-ahead and size values. Only the listener setter has a body, and
 * it ignores its argument.
 */
package cx.hell.android.lib.pagesview;

import android.graphics.Bitmap;

import java.util.Collection;

public abstract class PagesProvider {

	public abstract int getPageCount(); 

	public abstract int [][] getPageSizes(); 
	
	public abstract Bitmap getPageBitmap(Tile tile);

	public abstract void setVisibleTiles(Collection<Tile> visibleTiles);

	public void setOnImageRenderedListener (OnImageRenderedListener onImageRenderedListener) { }
	
	public abstract float getRenderAhead(); 

	public abstract float getPublic_h();

	public abstract float getPublic_w();
	
}
