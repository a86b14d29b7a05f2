/*
 * Stand-in for the native PDF renderer of the cx.hell library, whose native code cannot be had
 * here. It reads the page count, the page sizes and the page text with iText, finds text in a
 * page's text, and renders every page as a plain white bitmap.
 */
package cx.hell.android.lib.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import cx.hell.android.lib.pagesview.FindResult;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An opened PDF. Pages are counted from 0. box selects the size of a page: 1 its media box, any
 * other value its crop box.
 */
public class PDF {

	private PdfReader reader;
	private PdfTextExtractor extractor;
	private int box;
	private HashMap<Integer, String> pageTexts = new HashMap<Integer, String>();

	public PDF(File file, int box) {
		try {
			reader = new PdfReader(file.getAbsolutePath());
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + file, e);
		}
		extractor = new PdfTextExtractor(reader);
		this.box = box;
	}

	public PDF(FileDescriptor fileDescriptor, int box) {
		try {
			reader = new PdfReader(new FileInputStream(fileDescriptor));
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + fileDescriptor, e);
		}
		extractor = new PdfTextExtractor(reader);
		this.box = box;
	}

	public synchronized int getPageCount() {
		return reader.getNumberOfPages();
	}

	/**
	 * Width and height of the page in PDF units, rounded.
	 */
	public synchronized int[] getPageSize(int page) {
		Rectangle size = (box == 1) ? reader.getPageSize(page + 1) : reader.getCropBox(page + 1);
		return new int[] { Math.round(size.getWidth()), Math.round(size.getHeight()) };
	}

	/**
	 * The page as a white bitmap, zoom percent of the page's size.
	 */
	public Bitmap renderPage(int page, int zoom) {
		int[] size = getPageSize(page);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size[0] * zoom / 100), Math.max(1, size[1] * zoom / 100), Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}

	/**
	 * One result for each place where text occurs in the page's text, ignoring case. A page whose
	 * text cannot be read has none.
	 */
	public synchronized List<FindResult> find(String text, int page) {
		List<FindResult> results = new ArrayList<FindResult>();
		String wanted = text.toLowerCase();
		String pageText = getText(page).toLowerCase();
		if (wanted.length() == 0) {
			return results;
		}
		for (int i = pageText.indexOf(wanted); i >= 0; i = pageText.indexOf(wanted, i + wanted.length())) {
			results.add(new FindResult(page));
		}
		return results;
	}

	/**
	 * Drops the page texts read so far; they are read again when needed.
	 */
	public synchronized void clearMemory() {
		pageTexts.clear();
	}

	private String getText(int page) {
		String text = pageTexts.get(page);
		if (text == null) {
			try {
				text = extractor.getTextFromPage(page + 1);
			} catch (IOException e) {
				text = "";
			}
			pageTexts.put(page, text);
		}
		return text;
	}

}
