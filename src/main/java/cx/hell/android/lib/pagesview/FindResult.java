package cx.hell.android.lib.pagesview;

/**
 * One hit of a text search.
 */
public class FindResult {

	/**
	 * The page of the hit, counted from 0.
	 */
	public final int page;

	/**
	 * page counts from 0, as scrollToPage expects.
	 */
	public FindResult(int page) {
		this.page = page;
	}

}
