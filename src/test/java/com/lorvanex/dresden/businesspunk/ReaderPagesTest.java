package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.ReadingLayoutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cx.hell.android.lib.pagesview.PagesView;

/** The reader's pages, and the rules of page entry and landscape spreads. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	static PagesView pages(ReadingLayoutActivity reader) {
		ViewGroup holder = reader.findViewById(R.id.book_holder);
		for (int i = 0; i < holder.getChildCount(); i++)
			if (holder.getChildAt(i) instanceof PagesView)
				return (PagesView) holder.getChildAt(i);
		return null;
	}

	static void touch(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		if (fromX != toX)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void enterPage(ReadingLayoutActivity reader, String page) {
		EditText field = reader.findViewById(105);
		field.setText(page);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	static String pageText(ReadingLayoutActivity reader) {
		return ((EditText) reader.findViewById(105)).getHint().toString();
	}

	static int toolbar(ReadingLayoutActivity reader) {
		return reader.findViewById(R.id.toolbar_holder).getVisibility();
	}

	@Test
	public void buttonsPageEntrySwipeAndTapGoThroughThePages() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		PagesView view = pages(reader);
		assertEquals("Titel/7", pageText(reader));
		reader.findViewById(106).performClick();
		assertEquals(1, view.mIndex);
		assertEquals("1/7", pageText(reader));
		assertEquals(View.GONE, toolbar(reader));
		touch(view, view.getWidth() / 2f, view.getWidth() / 2f);
		assertEquals(View.VISIBLE, toolbar(reader));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.header).getVisibility());
		touch(view, view.getWidth() / 2f, view.getWidth() / 2f);
		assertEquals(View.GONE, toolbar(reader));
		reader.findViewById(107).performClick();
		assertEquals(7, view.mIndex);
		reader.findViewById(104).performClick();
		assertEquals(6, view.mIndex);
		reader.findViewById(103).performClick();
		assertEquals(0, view.mIndex);
		// The printed page 5 follows the unnumbered front page "Titel".
		enterPage(reader, "5");
		assertEquals(5, view.mIndex);
		assertEquals("5/7", pageText(reader));
		enterPage(reader, "9");
		assertEquals(5, view.mIndex);
		touch(view, view.getWidth() * 0.9f, view.getWidth() * 0.1f);
		assertEquals(6, view.mIndex);
		touch(view, view.getWidth() * 0.1f, view.getWidth() * 0.9f);
		assertEquals(5, view.mIndex);
		assertEquals("5/7", pageText(reader));
	}

	@Test
	public void soundPageFlipAndLockAreKeptForTheNextOpening() throws Exception {
		ReadingLayoutActivity first = TestSupport.openReader("2014_M03");
		ActivityController<ReadingLayoutActivity> controller = open(first);
		ReadingLayoutActivity reader = controller.get();
		reader.findViewById(108).performClick();
		reader.findViewById(109).performClick();
		reader.findViewById(110).performClick();
		controller.pause().stop().destroy();
		reader = open(first).get();
		assertEquals(R.drawable.sound_off, shadowOf(reader.findViewById(108).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, reader.findViewById(108).getVisibility());
		assertEquals(R.drawable.page_flip_off, shadowOf(reader.findViewById(109).getBackground()).getCreatedFromResId());
		reader.findViewById(106).performClick();
		assertEquals(1, pages(reader).mIndex);
		assertEquals(View.VISIBLE, toolbar(reader));
	}

	static ActivityController<ReadingLayoutActivity> open(ReadingLayoutActivity like) throws Exception {
		ActivityController<ReadingLayoutActivity> controller = Robolectric.buildActivity(ReadingLayoutActivity.class, like.getIntent()).setup();
		TestSupport.waitFor(() -> controller.get().findViewById(R.id.framelayout_dummy).getVisibility() == View.GONE);
		return controller;
	}

	/** Each toolbar control of the configuration shows whole, and none lies over another. */
	static void assertToolbarControlsApart(ReadingLayoutActivity reader) {
		List<Rect> shown = new ArrayList<>();
		for (int panel : new int[] { R.id.toolbar_left_pannel, R.id.toolbar_center_pannel, R.id.toolbar_right_pannel }) {
			ViewGroup group = reader.findViewById(panel);
			for (int i = 0; i < group.getChildCount(); i++) {
				View control = group.getChildAt(i);
				Rect rect = new Rect();
				control.getGlobalVisibleRect(rect);
				control.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				assertEquals(control.getId() + " whole", control.getMeasuredWidth() * control.getMeasuredHeight(), rect.width() * rect.height());
				for (Rect other : shown)
					assertFalse(control.getId() + " apart", Rect.intersects(rect, other));
				shown.add(rect);
			}
		}
		assertEquals(14, shown.size());
	}

	@Test
	@Config(qualifiers = "w768dp-h1024dp-port-mdpi")
	public void onATabletTheToolbarShowsEveryControlApartInBothOrientations() throws Exception {
		ReadingLayoutActivity reader = TestSupport.openReader("2013_M10");
		assertToolbarControlsApart(reader);
		RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land");
		assertToolbarControlsApart(open(reader).get());
	}

	@Test
	public void landscapeTurnsBySpreadsAndRoundsEntriesToTheirSpread() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		ReadingLayoutActivity reader = TestSupport.openReader("2014_M03");
		PagesView view = pages(reader);
		reader.findViewById(106).performClick();
		assertEquals(1, view.mIndex);
		assertEquals("1-2/7", pageText(reader));
		reader.findViewById(106).performClick();
		assertEquals(3, view.mIndex);
		enterPage(reader, "6");
		assertEquals(5, view.mIndex);
		assertEquals("5-6/7", pageText(reader));
		enterPage(reader, "3");
		assertEquals(3, view.mIndex);
		assertEquals("3-4/7", pageText(reader));
		reader.findViewById(107).performClick();
		assertEquals(7, view.mIndex);
		assertEquals("7/7", pageText(reader));
		reader.findViewById(104).performClick();
		assertEquals(5, view.mIndex);
		touch(view, view.getWidth() * 0.9f, view.getWidth() * 0.1f);
		assertEquals(7, view.mIndex);
	}
}
