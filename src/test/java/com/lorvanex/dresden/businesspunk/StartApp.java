/*
 * Runs the app's start sequence as one Robolectric test with native graphics. After a reset and a
 * server start, TestSupport.launch returns the intent for VideoPlaying. The intent that the intro
 * starts is used to bring up a visible StartPageActivity. The test then prints each issue in
 * BusinessPunkBase.parser's list and the selected issue's date text, draws the decor view into
 * target/startpage.png, and stops the server.
 */
package com.lorvanex.dresden.businesspunk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.lorvanex.LappKabel.R;
import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.StartPageActivity;
import com.lorvanex.dresden.businesspunk.gui.VideoPlaying;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The start command (see README): starts the content stand-in, launches the app from SplashScreen
 * through the intro to the start page, prints the issues it shows and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
		Intent video = TestSupport.launch();
		VideoPlaying intro = Robolectric.buildActivity(VideoPlaying.class, video).setup().get();
		final StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, TestSupport.nextStarted(intro))
				.setup().visible().get();
		final View root = page.getWindow().getDecorView();
		// Lets the covers load before the screenshot.
		long end = System.currentTimeMillis() + 3000;
		// Bounded by wall-clock time, so it waits three seconds whatever state the covers are in.
		while (System.currentTimeMillis() < end)
			TestSupport.waitFor(() -> true);
		System.out.println("Start page shows:");
		for (Object issue : BusinessPunkBase.parser.getIssueList()) {
			// Each list item is a HashMap read through its issueName, issueDate and isoCode keys.
			HashMap<?, ?> item = (HashMap<?, ?>) issue;
			System.out.println("  " + item.get("issueName") + " (" + item.get("issueDate") + ", " + item.get("isoCode") + ")");
		}
		System.out.println("Selected: " + ((TextView) page.findViewById(R.id.issue_date)).getText());
		// visible() above attached the window, so the decor view has a laid-out size for the
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and try-with-resources closes the file
		// after writing.
		try (FileOutputStream out = new FileOutputStream("target/startpage.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/startpage.png");
		// This class has no setUp or teardown, so the server started above is stopped here.
		TestSupport.stopServer();
	}
}
