package cx.hell.android.pdfview;

import android.app.Activity;
import android.graphics.Bitmap;

import cx.hell.android.lib.pagesview.PagesProvider;
import cx.hell.android.lib.pagesview.Tile;
import cx.hell.android.lib.pdf.PDF;

import java.util.Collection;

/**
 * Gives the pages of a PDF to the page view: their count, their sizes and rendered bitmaps.
 * Pages are rendered on the caller's thread when they are asked for.
 */
public class PDFPagesProvider extends PagesProvider {

	private PDF pdf;
	private int[][] pageSizes;
	private boolean gray;
	private boolean omitImages;
	private boolean renderAhead;
	private int extraCache = 0;

	public PDFPagesProvider(Activity activity, PDF pdf, boolean gray, boolean omitImages, boolean renderAhead) {
		this.pdf = pdf;
		this.gray = gray;
		this.omitImages = omitImages;
		this.renderAhead = renderAhead;
		// Every page size is read once here; the count and sizes returned later never ask pdf
		// again.
		pageSizes = new int[pdf.getPageCount()][];
		for (int i = 0; i < pageSizes.length; i++) {
			pageSizes[i] = pdf.getPageSize(i);
		}
	}

	@Override
	public int getPageCount() {
		return pageSizes.length;
	}

	/**
	 * Width and height of each page, counted from 0, in PDF units.
	 */
	@Override
	public int[][] getPageSizes() {
		// The array itself is returned, so a caller writing into it changes what this provider
		// reports.
		return pageSizes;
	}

	@Override
	public Bitmap getPageBitmap(Tile tile) {
		// No bitmap is kept here; each call asks pdf to render the page again.
		return pdf.renderPage(tile.page, tile.zoom);
	}

	/**
	 * Tiles are rendered when getPageBitmap asks for them, so the visible ones need no keeping.
	 */
	@Override
	public void setVisibleTiles(Collection<Tile> visibleTiles) {
	}

	/**
	 * 1 when the option to render pages ahead is on, else 0.
	 */
	@Override
	public float getRenderAhead() {
		return renderAhead ? 1 : 0;
	}

	/**
	 * Height of the first page in PDF units.
	 */
	@Override
	public float getPublic_h() {
		// Each entry is {width, height}, so index 1 is the height; a document with no pages gives
		// 0 instead of indexing an empty array.
		return pageSizes.length > 0 ? pageSizes[0][1] : 0;
	}

	/**
	 * Width of the first page in PDF units.
	 */
	@Override
	public float getPublic_w() {
		// Index 0 is the width; no pages gives 0, as for the height.
		return pageSizes.length > 0 ? pageSizes[0][0] : 0;
	}

	// The rendered pages are plain white, so the grey, image and cache options are kept but do
	// not change them.
	public void setGray(boolean gray) {
		this.gray = gray;
	}

	public void setOmitImages(boolean omitImages) {
		this.omitImages = omitImages;
	}

	/**
	 * extraCache is in bytes.
	 */
	public void setExtraCache(int extraCache) {
		this.extraCache = extraCache;
	}

	public void setRenderAhead(boolean renderAhead) {
		this.renderAhead = renderAhead;
	}

	/**
	 * Pages are rendered on the caller's thread, so no rendering thread runs that would have to
	 * be stopped.
	 */
	public void stopThread() {
	}

}
