/*
 * Shows a paging image carousel that moves on one page every 3000 ms and loops without end.
 * startRoll attaches the page listener and adapter on its first call, then posts ViewPagerTask on
 * the handler. The task bumps currentItem and sends a message, and the handler then moves to that
 * page and calls startRoll again, so each tick schedules the next. The adapter reports
 * Integer.MAX_VALUE pages and maps each position to an image, title and dot by taking it modulo
 * size. A touch halts the loop until the finger lifts, and a lift within 400 ms counts as a click.
 */
package com.jg.bmwyxx.widget.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.MyApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "HandlerLeak" })
/***
 * 轮播ViewPager
 * 
 */
public class AutoScrollViewPager extends ViewPager {
	// 标示  这个RollViewPager的作用
	private String TAG = "RollViewPager";
	// 当前item的位置
	private int currentItem = 0;
	// 是否显示resId里的图片
	private boolean isShowResImage = false;
	// Context上下文环境
	private Context context;
	// 也可以使用String类型的uri也可以通过后台返回
	private List<String> uriList;
	// 图片显示资源的Id
	private int[] resImageIds;
	// 图片上文本资源的titles
	private String[] titles;
	// 这个RollViewPager的数目
	private int size = 0;
	// 图片显示文字
	private TextView title;
	// 底部点的容器
	private ArrayList<View> dots;
	// 底部点选中时的资源图片
	private int dot_focus_resId;
	// 底部点默认的资源图片
	private int dot_normal_resId;
	// 点击监听器
	private OnPagerClickCallback onPagerClickCallback;
	// 用来处理item中点击事件 开始和结束触屏是的时间
	private long start = 0;
	
	// 处理轮播的Handler
	private Handler handler  = new Handler(){
		// Runs on the thread that built the view. It shows the page ViewPagerTask chose and
		// schedules the next tick, which keeps the carousel looping until its callbacks are
		// removed.
		public void handleMessage(Message msg) {
			setCurrentItem(currentItem); 
			startRoll();
		}
	};
		
	// 轮播任务
	ViewPagerTask viewPagerTask;
	// 轮播中的item点击事件
	MyOnTouchListener myOnTouchListener;
	private BitmapUtils mBU;
	private BitmapDisplayConfig options;
	// Guards startRoll so the listener and adapter are attached only once, on the first start,
	// even though startRoll runs again after every tick and every touch.
	private boolean hasSetAdapter = false;

	// 简易构造函数
	public AutoScrollViewPager(Context context, ArrayList<View> dots,
			int dot_focus_resId, int dot_normal_resId,
			OnPagerClickCallback _onPagerClickCallback) {
		super(context);
		this.context = context;
		this.dots = dots;
		this.dot_focus_resId = dot_focus_resId;
		this.dot_normal_resId = dot_normal_resId;
		this.onPagerClickCallback = _onPagerClickCallback;
		mBU =MyApplication.getInstance().getBitmapUtils();
		options = new BitmapDisplayConfig();
		options.setShowOriginal(true); 
		viewPagerTask = new ViewPagerTask();
		myOnTouchListener = new MyOnTouchListener();
	}
	
	/***
	 * 这个RollViewPager的图片数据，图片的URL
	 * @param _uriList
	 */
	public void setUriList(List<String> _uriList) {
		isShowResImage = false;
		// size changes only for a non-null list; a null list leaves the previous count in place.
		if (_uriList != null) {
			size = _uriList.size();
		}
		uriList = _uriList;
	}

	/***
	 * 这个RollViewPager的图片数据，图片的ResID
	 * @param myResImageIds
	 */
	public void setResImageIds(int[] myResImageIds) {
		isShowResImage = true;
		if (myResImageIds != null) {
			size = myResImageIds.length;
		}
		this.resImageIds = myResImageIds;
	}

	/***
	 * 设置正在显示哪张图片
	 * @param _title
	 * @param _titles
	 */
	public void setTitle(TextView _title, String[] _titles) {
		title = _title;
		titles = _titles;
		// The first title is shown right away because onPageSelected only fires on a later page
		// change.
		if (title != null && titles != null && titles.length > 0) {
			title.setText(titles[0]);
		}
	}

	/***
	 * 开始轮播
	 */
	public void startRoll() {
		// The adapter reads size and the image data as soon as it is set, so setUriList or
		// setResImageIds must be called before the first startRoll.
		if(!hasSetAdapter){
			hasSetAdapter = true;
			// 添加监听，进行轮播
			this.setOnPageChangeListener(new MyOnPageChangeListener());
			// 设置适配器
			this.setAdapter(new ViewPagerAdapter());
		}
		// 发送任务
		handler.postDelayed(viewPagerTask, 3000);
	}
	
	/**
	 * 停止轮播
	 */
	public void stopRoll(){
		handler.removeCallbacks(viewPagerTask);
	}
	
	/**
	 * 轮播的Task
	 *
	 */
	public class ViewPagerTask implements Runnable {
		public void run() {
			// 当前位置达到Integer.MAX_VALUE时从头开始
			if (currentItem == Integer.MAX_VALUE) {
				// Resetting before the increment keeps currentItem from overflowing to a negative
				// value; after the reset the next page is 1.
				currentItem = 0;
			}
			// 切换当前显示的item
			currentItem++;
			// 处理UI变更
			handler.obtainMessage().sendToTarget();
		}

	}
	
	/***
	 * 这个RollViewPager中mAdapter中的item点击事件,区分是OnTouche还是OnClick
	 *
	 */
	public class MyOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// 开始触屏操作
			case MotionEvent.ACTION_DOWN:
				start = System.currentTimeMillis(); 
				// Touching down drops both the pending tick and any queued page message, so the
				// carousel stays put while the finger is down.
				handler.removeCallbacksAndMessages(null);
				break;

			case MotionEvent.ACTION_MOVE:
				// 停止焦点位置改变后的任务
				handler.removeCallbacks(viewPagerTask); 
				break;
				
			case MotionEvent.ACTION_UP:
				// Example: down at 1000 ms and up at 1350 ms gives 350 ms, which is within 400, so
				// the callback gets currentItem % size; item 7 with 3 images reports 1.
				if(System.currentTimeMillis()-start<=400L&&onPagerClickCallback!=null){
					onPagerClickCallback.onPagerClick(currentItem % size);
				}
				//执行轮播的Task
				startRoll();
				break;
			case MotionEvent.ACTION_CANCEL: 
				//执行轮播的Task
				startRoll();
				break;
				
			default:
				break;
			}
			// 拦截ViewPager的点击事件,禁止viewpager滑动
			return true;
		}	
		
	}
	
	/**
	 * 轮播适配器
	 *
	 */
	class ViewPagerAdapter extends PagerAdapter {
		// 总数设置为MAX_VALUE
		@Override
		public int getCount() {
			// Reporting Integer.MAX_VALUE pages lets the user and the timer keep paging forward,
			// and every position is folded back onto the real images with % size.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// 初始化ImageView
			View view = View.inflate(context, R.layout.viewpager_item, null);
			// A short touch on a picture is a click; any touch pauses the rolling.
			view.setOnTouchListener(myOnTouchListener);
			((ViewPager) container).addView(view);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);

			// 加载显示图片
			if (isShowResImage) {
				// Example: with size 3, position 7 shows image 7 % 3 = 1.
				imageView.setImageResource(resImageIds[position % size]);
			} else {
				mBU.display(imageView, uriList.get(position % size),options);
			}

			return view;
		}
	}
	
	class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Starts at 0, so the first selection resets dot 0, the dot for the starting page.
		 */
		int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
			
		}

		@Override
		public void onPageScrolled(int i, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			if (title != null) {
				title.setText(titles[position % size]);
			}
			if (dots != null && dots.size() > 0) {
				// Example: moving from position 3 to 4 with size 3 highlights dot 1 and resets dot
				// 0.
				dots.get(position % size).setBackgroundResource(
						dot_focus_resId);
				dots.get(oldPosition % size).setBackgroundResource(
						dot_normal_resId);
			}
			oldPosition = position;
		}
	}

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}
	
	// Removing every pending tick and message when the view leaves the window ends the
	// self-scheduling loop.
	@Override
	protected void onDetachedFromWindow() {
		// 在销毁view的时候
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

}
