/*
 * Full-screen pager for viewing a share's pictures. onCreate decodes the "photos" JSON into
 * Pictrue objects through GsonUtils, finishes at once if the list is unparseable or empty, clamps
 * the "Index" extra into range, and opens the pager on that page. The adapter builds one ImageView
 * per page that loads the large image, or the thumbnail when there is none, and closes the screen
 * on a tap. The page-change listener keeps the "n/total" label in step with the pager.
 */
package com.jg.zz.util.view.imagePager.PhotoPager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.zz.MicroShare.photoselector.util.ImageLoaderUtils;
import com.jg.zz.util.GsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏左右滑动看分享里的图片。extras："photos" 为 List&lt;Pictrue&gt; 的 JSON，"Index" 为起始页
 */
public class PhotoPickAcitivity extends Activity {

	private List<Pictrue> pictures;
	private TextView mIndexText;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photo_pick);
		ImageLoaderUtils.initImageLoader(this);
		imageLoader = ImageLoader.getInstance();
		options = ImageLoderUtil.getImageOptions();

		String json = getIntent().getStringExtra("photos");
		// A parse failure returns null, which becomes an empty list here and then ends the screen
		// below.
		pictures = TextUtils.isEmpty(json) ? null : (List<Pictrue>) GsonUtils.getListFromGson(json,
				new TypeToken<List<Pictrue>>() {
				}.getType());
		if (pictures == null) {
			pictures = new ArrayList<Pictrue>();
		}
		// 没有图片可看
		if (pictures.isEmpty()) {
			finish();
			// The return is needed because finish does not stop onCreate; without it the pager
			// would be built for an empty list.
			return;
		}
		int index = getIntent().getIntExtra("Index", 0);
		// An out-of-range start, such as Index 5 with 3 pictures, falls back to the first page.
		if (index < 0 || index >= pictures.size()) {
			index = 0;
		}

		mIndexText = (TextView) findViewById(R.id.photo_pick_index);
		ViewPager pager = (ViewPager) findViewById(R.id.photo_pick_pager);
		pager.setAdapter(new PhotoPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(index, false);
		// Called directly because selecting page 0, which is already current, raises no
		// page-selected event.
		showIndex(index);
	}

	/** 显示 "第几张/共几张" */
	private void showIndex(int position) {
		// Position is zero-based, so position 0 of 4 pictures shows 1/4.
		mIndexText.setText((position + 1) + "/" + pictures.size());
	}

	/** 大图地址，没有大图用缩略图 */
	private String getUrl(Pictrue pictrue) {
		String url = pictrue.getDefaultPicture();
		return TextUtils.isEmpty(url) ? pictrue.getPicture() : url;
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by the ImageView that instantiateItem returns, so the object and
			// the view are the same.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoPickAcitivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 点图片关闭
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// A page starts a new load each time it is instantiated; pages beyond the pager's
			// offscreen limit are removed in destroyItem and built again when they come back into
			// range.
			imageLoader.displayImage(getUrl(pictures.get(position)), imageView, options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
