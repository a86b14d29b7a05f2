package cx.hell.android.lib.pagesview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.adapter.webLinksData;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.HomePage;
import com.lorvanex.dresden.businesspunk.xml.XMLHandlerVideo;

import cx.hell.android.pdfview.Options;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the current page of an issue from its large page images; in landscape two pages side by
 * side, the cover and a last page without a partner alone. A horizontal swipe turns the page and
 * tells callBack.updatePageText(). A tap on a page link opens the link, any other tap tells
 * callBack.updateHeader(). A double tap zooms in, where a drag moves the page, and zoomOutPage
 * zooms out again.
 */
public class PagesView extends View {

	/**
	 * The page shown, counted from 0; in landscape the left page of the spread.
	 */
	public int mIndex = 0;
	/**
	 * The page the reader reads back in updatePageText; a turn sets it to mIndex.
	 */
	public int onCurlPageValue = 0;
	public PageViewCallback callBack = null;
	/**
	 * The reader's page curl setting. Pages here turn without animation.
	 */
	public boolean isCurlOn = true;
	/**
	 * Set by the reader when its curl setting is off.
	 */
	public boolean isCurlModeChange = false;
	/**
	 * While true, touches are ignored here and the reader ignores its toolbar.
	 */
	public boolean bBlockTouchInput = false;

	private Activity activity;
	private String issueName;
	private String pathSeparator;
	private PagesProvider pagesProvider = null;
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * The decoded page images by page number. Every one is recycled in clearMemory.
	 */
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private List<FindResult> findResults = new ArrayList<FindResult>();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Gestures gestures = new Gestures();
	private GestureDetector gestureDetector;
	private boolean landscape = false;
	private int sideMargins = 0;
	private int topMargin = 0;
	/**
	 * Any value but 0 makes a double tap zoom.
	 */
	private int doubleTap = 1;
	private boolean verticalScrollLock = false;
	/**
	 * 1 means unzoomed. The offsets are view pixels, applied before the scale.
	 */
	private float zoom = 1;
	private float offsetX = 0;
	private float offsetY = 0;
	private float downX;
	private float downY;

	/**
	 * pathSeparator joins the image folder and the image names.
	 */
	public PagesView(Activity activity, String issueName, String issueType, String pathSeparator) {
		super(activity);
		this.activity = activity;
		this.issueName = issueName;
		this.pathSeparator = pathSeparator;
		gestureDetector = new GestureDetector(activity, gestures);
	}

	public void setPagesProvider(PagesProvider pagesProvider) {
		this.pagesProvider = pagesProvider;
	}

	/**
	 * names are the small thumbnails of the pages in page order; each page is drawn from the large
	 * image of the same name in folder.
	 */
	public void setImages(ArrayList<String> names, String folder) {
		clearMemory();
		imagePaths.clear();
		// Avoids a doubled separator: with "/", folder "a/" and name "p1_small.jpg" give
		// "a/p1_large.jpg".
		String base = folder.endsWith(pathSeparator) ? folder : folder + pathSeparator;
		for (String name : names) {
			// Every "small" in the name is replaced, not only the first.
			imagePaths.add(base + name.replace("small", "large"));
		}
		invalidate();
	}

	/**
	 * 1 shows spreads (landscape), 0 single pages.
	 */
	public void setRotationTest(int rotation) {
		landscape = (rotation == 1);
		invalidate();
	}

	/**
	 * The number of pages of the document; a spread counts as two.
	 */
	public int getPageCount() {
		// pagesProvider must be set before the view is drawn or touched, since drawing and touch
		// handling call this.
		return pagesProvider.getPageCount();
	}

	public int getCurrentPage() {
		return mIndex;
	}

	/**
	 * Shows page, unzoomed. The reader tells its own page text after this.
	 */
	public void scrollToPage(int page) {
		clearMemory();
		zoom = 1;
		offsetX = 0;
		offsetY = 0;
		mIndex = page;
		onCurlPageValue = page;
		invalidate();
	}

	public void zoomOutPage() {
		zoom = 1;
		offsetX = 0;
		offsetY = 0;
		invalidate();
	}

	/**
	 * Frees the page images; they are loaded again when drawn.
	 */
	public void clearMemory() {
		for (Bitmap bitmap : bitmaps.values()) {
			// Recycling frees the pixels at once; a recycled bitmap can no longer be drawn, so the
			// cache is emptied too.
			bitmap.recycle();
		}
		bitmaps.clear();
	}

	public List<FindResult> getFindResults() {
		return findResults;
	}

	public void scrollToFindResult(int index) {
		scrollToPage(findResults.get(index).page);
	}

	public void setColorMode(int colorMode) {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 draws the pages in gray.
		matrix.setSaturation(0);
		paint.setColorFilter(Options.isGray(colorMode) ? new ColorMatrixColorFilter(matrix) : null);
		invalidate();
	}

	/**
	 * 0 makes a double tap two taps and lets a tap act at once; any other value lets a double tap
	 * zoom.
	 */
	public void setDoubleTap(int doubleTap) {
		this.doubleTap = doubleTap;
		// Without a double tap listener the detector does not wait for a second tap and never
		// calls onSingleTapConfirmed, so onSingleTapUp handles taps instead.
		gestureDetector.setOnDoubleTapListener((doubleTap == 0) ? null : gestures);
	}

	/**
	 * The Nook 2's e-ink screen shows the images unfiltered.
	 */
	public void setNook2(boolean nook2) {
		paint.setFilterBitmap(!nook2);
	}

	public void setSideMargins(int sideMargins) {
		this.sideMargins = sideMargins;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	/**
	 * When locked, a zoomed page moves only sideways.
	 */
	public void setVerticalScrollLock(boolean verticalScrollLock) {
		this.verticalScrollLock = verticalScrollLock;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] pages = visiblePages();
		RectF[] rects = pageRects(pages);
		canvas.save();
		// Translate, then scale: a page point p appears at p * zoom + offset. tap undoes this.
		canvas.translate(offsetX, offsetY);
		canvas.scale(zoom, zoom);
		for (int i = 0; i < pages.length; i++) {
			canvas.drawBitmap(bitmap(pages[i]), null, rects[i], paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bBlockTouchInput) {
			// Blocked touches are still consumed, so nothing under the view gets them.
			return true;
		}
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && zoom == 1) {
			// Swipes turn pages only when unzoomed; when zoomed a drag moves the page.
			float distanceX = event.getX() - downX;
			// A swipe is at least 50 dp long and more sideways than up or down.
			if (Math.abs(distanceX) > 50 * getResources().getDisplayMetrics().density
					&& Math.abs(distanceX) > Math.abs(event.getY() - downY)) {
				// A swipe to the left goes forward.
				turnPage(distanceX < 0);
			}
		}
		return true;
	}

	/**
	 * Goes one page (in landscape one spread) on or back, unless there is none.
	 */
	private void turnPage(boolean forward) {
		int page;
		if (forward) {
			// In landscape the cover stands alone: 0, then the spread 1-2, then 3, then 5.
			page = landscape ? ((mIndex == 0) ? 1 : mIndex + 2) : mIndex + 1;
		} else {
			// Going back from 1 or 2 gives 0, the cover.
			page = landscape ? Math.max(mIndex - 2, 0) : mIndex - 1;
		}
		// Back from 0 in landscape gives 0 again, which is ignored like a page out of range.
		if (page < 0 || page >= getPageCount() || page == mIndex) {
			return;
		}
		scrollToPage(page);
		callBack.updatePageText();
	}

	private int[] visiblePages() {
		// A page out of range draws nothing.
		if (mIndex < 0 || mIndex >= getPageCount()) {
			return new int[0];
		}
		// With 6 pages the landscape views are 0, 1-2, 3-4 and 5 alone.
		if (landscape && mIndex > 0 && mIndex + 1 < getPageCount()) {
			return new int[] { mIndex, mIndex + 1 };
		}
		return new int[] { mIndex };
	}

	/**
	 * Where the pages are drawn when unzoomed: each fitted into its half of the view in
	 * landscape, the two halves meeting in the middle, or into the whole view.
	 */
	private RectF[] pageRects(int[] pages) {
		float left = sideMargins;
		float right = getWidth() - sideMargins;
		float top = topMargin;
		float bottom = getHeight();
		float boxWidth = landscape ? (right - left) / 2 : right - left;
		float centerX = (left + right) / 2;
		RectF[] rects = new RectF[pages.length];
		for (int i = 0; i < pages.length; i++) {
			Bitmap bitmap = bitmap(pages[i]);
			// Fits the page into its box keeping its shape: a 1000x1200 image in a 500x800 box
			// gets scale min(0.5, 0.667) = 0.5, giving 500x600.
			float scale = Math.min(boxWidth / bitmap.getWidth(), (bottom - top) / bitmap.getHeight());
			float width = bitmap.getWidth() * scale;
			float height = bitmap.getHeight() * scale;
			// In a spread the left page ends at the centre and the right page starts there. A
			// single page is centred.
			float x = (pages.length == 1) ? centerX - width / 2 : ((i == 0) ? centerX - width : centerX);
			// Centred vertically between topMargin and the bottom.
			float y = (top + bottom - height) / 2;
			rects[i] = new RectF(x, y, x + width, y + height);
		}
		return rects;
	}

	/**
	 * The page's large image, or the rendered page when there is no image.
	 */
	private Bitmap bitmap(int page) {
		Bitmap bitmap = bitmaps.get(page);
		if (bitmap == null) {
			// A page without an image path is rendered.
			if (page < imagePaths.size()) {
				bitmap = BitmapFactory.decodeFile(imagePaths.get(page));
			}
			if (bitmap == null) {
				bitmap = pagesProvider.getPageBitmap(new Tile(page, 100));
			}
			// Kept until clearMemory, so each page is decoded once.
			bitmaps.put(page, bitmap);
		}
		return bitmap;
	}

	/**
	 * A tap on a link of a shown page opens the link. The links' x, y, width and height are in
	 * the units of the page's size, measured from its top left corner.
	 */
	private void tap(float x, float y) {
		// Undoes onDraw's translate and scale: with zoom 2 and offset -100, a tap at 300 lands at
		// 200.
		float viewX = (x - offsetX) / zoom;
		float viewY = (y - offsetY) / zoom;
		int[] pages = visiblePages();
		RectF[] rects = pageRects(pages);
		for (int i = 0; i < pages.length; i++) {
			if (rects[i].contains(viewX, viewY)) {
				int[] size = pagesProvider.getPageSizes()[pages[i]];
				// Converts view pixels to page units: on a page 1000 wide drawn 500 wide, 100 px
				// from its left edge is 200.
				float pageX = (viewX - rects[i].left) * size[0] / rects[i].width();
				float pageY = (viewY - rects[i].top) * size[1] / rects[i].height();
				for (webLinksData link : XMLHandlerVideo.LinksData) {
					float linkX = number(link.getX());
					float linkY = number(link.getY());
					// Links are keyed by the page number counted from 1.
					if (String.valueOf(pages[i] + 1).equals(link.getPageNo())
							&& pageX >= linkX && pageX <= linkX + number(link.getWidth())
							&& pageY >= linkY && pageY <= linkY + number(link.getHeight())) {
						// The first matching link wins.
						openLink(link, pages[i]);
						return;
					}
				}
			}
		}
		// Any tap not on a link, including on the margins, goes to the header.
		callBack.updateHeader();
	}

	private float number(String value) {
		// A missing value counts as 0. A value that is not a number throws NumberFormatException.
		return (value == null) ? 0 : Float.parseFloat(value);
	}

	/**
	 * Online the link opens in HomePage; offline the user may save it for later.
	 */
	private void openLink(final webLinksData link, final int page) {
		if (!BusinessPunkBase.isOfflineMode) {
			Intent intent = new Intent(activity, HomePage.class);
			intent.putExtra("isReaderOpen", true);
			intent.putExtra("inReader", true);
			intent.putExtra("ReaderUrl", link.getUrl());
			activity.startActivity(intent);
		} else {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.offline_weblink_header)
					.setMessage(R.string.offline_weblink_save)
					.setPositiveButton(R.string.offline_weblink_ja, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveLink(link, page);
						}
					})
					.setNegativeButton(R.string.offline_weblink_Abbrechen, null)
					.show();
		}
	}

	/**
	 * Stores the link in Weblinks, with the page counted from 1 and its printed page label.
	 */
	private void saveLink(webLinksData link, int page) {
		ContentValues values = new ContentValues();
		values.put("issueName", issueName);
		values.put("pageNo", page + 1);
		// PaginationList is indexed from 0, like page.
		values.put("pagination", BusinessPunkBase.PaginationList.get(page).getPageNo());
		values.put("url", link.getUrl());
		values.put("Xvalue", link.getX());
		values.put("Yvalue", link.getY());
		values.put("description", link.getDescription());
		// id is left out, so the table's AUTOINCREMENT key assigns it.
		BusinessPunkBase.dataBaseObj.getWritableDatabase().insert("Weblinks", null, values);
	}

	private class Gestures extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true on down lets the detector go on to report taps and scrolls.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// With double tap on, this waits for onSingleTapConfirmed, so the first tap of a
			// double tap does not act.
			if (doubleTap == 0) {
				tap(event.getX(), event.getY());
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			tap(event.getX(), event.getY());
			return true;
		}

		/**
		 * Zooms to twice the size, keeping the tapped point in place, or zooms out again.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (zoom > 1) {
				zoomOutPage();
			} else {
				zoom = 2;
				// A point at x then draws at 2x - x = x, so it stays under the finger.
				offsetX = -event.getX();
				offsetY = -event.getY();
				invalidate();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
			if (zoom > 1) {
				// Keeps the scaled page covering the view: with width 1000 and zoom 2, offsetX
				// stays between -1000 and 0.
				offsetX = Math.max(getWidth() * (1 - zoom), Math.min(0, offsetX - distanceX));
				if (!verticalScrollLock) {
					offsetY = Math.max(getHeight() * (1 - zoom), Math.min(0, offsetY - distanceY));
				}
				invalidate();
			}
			return true;
		}
	}

}
