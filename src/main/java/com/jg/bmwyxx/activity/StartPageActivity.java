/*
 * Launch screen: when a stored user id exists it opens the main tab screen at once and closes
 * itself. Otherwise it shows a three-page image guide in a ViewPager, and the last page carries a
 * button that opens the same main screen. The adapter inflates a fresh page for each position and
 * keeps no saved state.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.ReconsitutionMainTabHost.MainTabActivityReconsitution;

/*
 * 启动页 
 *  
 */
@SuppressLint("HandlerLeak")
public class StartPageActivity extends Activity {
	private ViewPager mPage;
	/**
	 * One drawable per guide page, in page order; the array length sets the page count.
	 */
	private int[] pics = { R.drawable.firsrm, R.drawable.secm,
			R.drawable.thirdm};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startpage);
		mPage = (ViewPager) findViewById(R.id.pager);
		String uid = GetUserInfo.getInstance(this).getUId();
		if (!TextUtils.isEmpty(uid)) {// 如果用户已经登录，则直接进入APP主界面
			Intent intent = new Intent(StartPageActivity.this,
					MainTabActivityReconsitution.class);
			startActivity(intent);
			// Finishing takes this screen off the back stack, so Back from the main screen does
			// not return to it.
			finish();
		}else{	
			mPage.setVisibility(View.VISIBLE);
			mPage.setAdapter(new ImagePagerAdapter(pics));
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private int[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(int[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned by instantiateItem, so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_guide_image, view,
					false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final Button mStartBtn = (Button) imageLayout.findViewById(R.id.page_start_btn);//进入程序
			// Index 2 is the last page only while pics holds three images, and only that page
			// shows the start button.
			if (position == 2) {
				mStartBtn.setVisibility(View.VISIBLE);
			}else{
				// Each page is inflated fresh, so the button is set to GONE explicitly on the
				// other pages.
				mStartBtn.setVisibility(View.GONE);
			}
			mStartBtn.setOnClickListener(new View.OnClickListener() {//进入程序
				@Override
				public void onClick(View v) {
					// The guide leads to the main tab screen, as a logged-in start does.
					startActivity(new Intent(StartPageActivity.this, MainTabActivityReconsitution.class));
					finish();
				}
			});

			imageView.setImageResource(images[position]);

			// The inflated layout is also the key object returned to the pager, which
			// isViewFromObject relies on.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null here, with an empty restoreState, means no adapter state is kept
			// across recreation.
			return null;
		}
	}

}
