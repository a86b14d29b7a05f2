package com.lorvanex.dresden.businesspunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.StartPageActivity;
import com.lorvanex.dresden.businesspunk.gui.VideoPlaying;
import com.lorvanex.dresden.businesspunk.tools.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	@Test
	public void firstLaunchLoadsTheListPlaysTheIntroAndOpensTheStartPage() throws Exception {
		Intent video = TestSupport.launch();
		assertEquals(VideoPlaying.class.getName(), video.getComponent().getClassName());
		assertEquals(2, BusinessPunkBase.parser.getIssueList().size());
		assertTrue(new File(Constants.SD_CARD_PATH + "temp/index.xml").exists());
		VideoPlaying player = Robolectric.buildActivity(VideoPlaying.class, video).setup().get();
		Intent start = TestSupport.nextStarted(player);
		assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
		StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, start).setup().get();
	}
}
