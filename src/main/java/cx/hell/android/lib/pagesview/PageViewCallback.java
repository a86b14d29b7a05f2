/*
 * Declares two no-argument hooks for refreshing a header and page text.
 */
package cx.hell.android.lib.pagesview;

public interface PageViewCallback {
	
	public void updateHeader(); 
	public void updatePageText(); 
	
}
