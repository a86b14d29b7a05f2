/*
 * Plays the bundled intro clip on a surface and, when the clip ends, opens the next screen and
 * finishes itself.
 */
package com.lorvanex.dresden.businesspunk.gui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvanex.LappKabel.R;

/**
 * Plays the intro clip on the first launch, then opens the start page ("check" 1) or my issues
 * ("check" 2).
 */
public class VideoPlaying extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

	private MediaPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplaying);
		((SurfaceView) findViewById(R.id.surface)).getHolder().addCallback(this);
		player = MediaPlayer.create(this, R.raw.intro);
		player.setOnCompletionListener(this);
		player.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Video appears only once the surface exists. Until then playback runs without a picture.
		player.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onCompletion(MediaPlayer mp) {
		// A missing extra defaults to 1, and any value other than 2 opens the start page.
		boolean myIssues = getIntent().getIntExtra("check", 1) == 2;
		startActivity(new Intent(this, myIssues ? MyIssueActivity.class : StartPageActivity.class));
		// Finishing here keeps Back from returning to the clip.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Frees the native player before the activity goes away.
		player.release();
		super.onDestroy();
	}
}
