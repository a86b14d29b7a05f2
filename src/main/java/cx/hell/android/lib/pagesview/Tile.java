package cx.hell.android.lib.pagesview;

/**
 * A page to render at a zoom, given in percent of the page's own size.
 */
public class Tile {

	public final int page;
	/**
	 * 100 renders the page at its own size and 200 at twice its width and height.
	 */
	public final int zoom;

	public Tile(int page, int zoom) {
		this.page = page;
		this.zoom = zoom;
	}

}
