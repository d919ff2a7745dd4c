/*
 * Plays one saved video item with the screen kept on. onCreate only reads the "saveItem" and
 * "basePath" extras and finds the container. The first onResume creates the VideoView, adds it to
 * the container and starts it, and later onResume and onPause calls resume and pause that same
 * view. Any full-screen toggle ends the screen, and onDestroy removes the view.
 */
package com.jg.bmwyxx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.SaveItemList;
import com.jg.bmwyxx.widget.VideoView.VideoView;

public class VideoViewPlayActivity extends Activity{
	private VideoView mVideoView;
	private RelativeLayout lin;
	private SaveItemList saveItem;
	private String basePath = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // This flag holds only while this window is visible, so the screen stays awake during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        initView();
	}
	private void initView(){
		saveItem = (SaveItemList) getIntent().getSerializableExtra("saveItem");
		basePath = getIntent().getStringExtra("basePath");
		lin = (RelativeLayout) findViewById(R.id.content_lin);
	}
	
	@Override
    protected void onPause() {
        super.onPause();

        if (mVideoView != null) {
        	mVideoView.pause();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.resume();
		} else {
			// A null view means this is the first resume, so the player is built and started only
			// once.
			mVideoView = new VideoView(this);

			lin.addView(mVideoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			String path="";
			// For isDescPt items the file sits under a "decry/" folder: basePath "/v/" and asset
			// "a.mp4" give "/v/decry/a.mp4", otherwise "/v/a.mp4".
			if(saveItem.isDescPt()){
				path = basePath+"decry/"+saveItem.getAssetPath();
			}else{
				path = basePath+saveItem.getAssetPath();
			}
			mVideoView.setOnFullScreenListener(new VideoView.onFullScreenListener() {
				@Override
				public void onFullScreen(boolean full) {
					// The flag is ignored, so switching full screen either on or off closes the
					// screen.
					finish();
				}
			});
			// The player receives basePath, the raw asset path and the resolved path as separate
			// arguments.
			mVideoView.setVideoPath(basePath,saveItem.getAssetPath(),path);
			mVideoView.start();

		}
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the player created in onResume and drops the reference.
        mVideoView.setVisibility(View.GONE);
        lin.removeView(mVideoView);
        mVideoView = null;
    }
}
