package com.jg.bmwyxx.widget.VideoView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.DecryUtils;

import java.io.File;

/**
 * 课件视频播放器：系统 VideoView（带播放控制条）加一个全屏切换按钮。
 * 播放器开始时是全屏的，按钮每按一次切换一次，并通知 onFullScreenListener 切换后的状态；
 * 怎样改变显示由宿主决定。
 */
public class VideoView extends RelativeLayout {

	/** 全屏按钮的回调 */
	public interface onFullScreenListener {
		/**
		 * @param full 切换后是否全屏
		 */
		void onFullScreen(boolean full);
	}

	private final android.widget.VideoView player;
	private final TextView fullScreenButton;
	private boolean fullScreen = true;
	private onFullScreenListener fullScreenListener;
	/** pause() 时的播放位置（毫秒），resume() 从这里接着放 */
	private int pausedPosition = 0;

	public VideoView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_view_widget, this, true);
		player = (android.widget.VideoView) findViewById(R.id.video_view_player);
		player.setMediaController(new MediaController(context));
		fullScreenButton = (TextView) findViewById(R.id.video_view_full_screen);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScreen = !fullScreen;
				showFullScreenButton();
				if (fullScreenListener != null) {
					fullScreenListener.onFullScreen(fullScreen);
				}
			}
		});
		showFullScreenButton();
	}

	private void showFullScreenButton() {
		fullScreenButton.setText(fullScreen ? "退出全屏" : "全屏");
	}

	public void setOnFullScreenListener(onFullScreenListener listener) {
		fullScreenListener = listener;
	}

	/**
	 * 设定要放的视频。
	 *
	 * @param basePath 课件目录，以 "/" 结尾
	 * @param assetPath 视频相对课件目录的路径
	 * @param fullPath 要放的文件：basePath + assetPath，加密的视频是 basePath + "decry/" + assetPath；
	 *                 解密副本还不存在时先解密
	 */
	public void setVideoPath(String basePath, String assetPath, String fullPath) {
		if (fullPath.equals(basePath + "decry/" + assetPath) && !new File(fullPath).exists()) {
			DecryUtils.getInstance().exec(basePath, assetPath, null);
		}
		pausedPosition = 0;
		player.setVideoPath(fullPath);
	}

	public void start() {
		player.start();
	}

	/** 暂停并记下位置 */
	public void pause() {
		pausedPosition = player.getCurrentPosition();
		player.pause();
	}

	/** 从 pause() 记下的位置接着放 */
	public void resume() {
		if (pausedPosition > 0) {
			player.seekTo(pausedPosition);
		}
		player.start();
	}
}
