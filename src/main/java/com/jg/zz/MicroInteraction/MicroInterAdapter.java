/*
 * Binds a list of MicroInterationModel items to rows, each showing a title and an icon loaded
 * through the application's shared Universal Image Loader. Rows are recycled through a view holder
 * stored in each row's tag. updateList appends further pages to the same backing list.
 */
package com.jg.zz.MicroInteraction;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MicroInterAdapter extends BaseAdapter {
	private List<MicroInterationModel> modellist;
	private Context mcontext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The list is kept by reference, not copied, so the caller and this adapter share it; the
	 * activity relies on this when it clears its own list or reads rows from it.
	 */
	MicroInterAdapter(Context context, List<MicroInterationModel> list) { // 构造函数
		this.mcontext = context; // 得到上下文

		this.modellist = list; // 获取传过来的列表
		this.imageLoader = MyApplication.getInstance().getImageLoader();
		this.options = ImageLoderUtil.getImageOptions();

	}

	@Override
	public int getCount() { // 重写的方法，获取list的长度

		return modellist.size();
	}

	@Override
	public Object getItem(int position) { // 重写的方法
		return modellist.get(position);
	}

	@Override
	public long getItemId(int position) { // 重写的方法，获取item的id

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.microinteradapter, null);
			holder = new MyViewHolder();
			// 控件初始化
			holder.ivGamepicture = (ImageView) convertView
					.findViewById(R.id.gamepicture);
			holder.gameTitle = (TextView) convertView
					.findViewById(R.id.gametitle);

			// Storing the holder in the tag lets a recycled row skip findViewById on later calls.
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		MicroInterationModel microint = modellist.get(position);
		holder.gameTitle.setText(microint.getTitle());
		String iconUrl = microint.getIconPath();
		if (TextUtils.isEmpty(iconUrl)) {
			// 无图标时使用本地默认图片
			iconUrl = "drawable://" + R.drawable.game_default_icon;
		}
		// Called on every bind, including recycled rows, so a reused ImageView always gets the
		// current item's image.
		imageLoader.displayImage(iconUrl, holder.ivGamepicture, options);
		return convertView;
	}

	static class MyViewHolder {
		private TextView gameTitle;
		private ImageView ivGamepicture;
	}

	// 刷新list的方法
	public void updateList(List list) {
		// A null list is replaced by a new copy of the page; otherwise the page is appended, so
		// passing the same page twice adds its items twice. Callers still have to call
		// notifyDataSetChanged.
		if (modellist == null) {
			modellist = new ArrayList(list);
		} else {
			modellist.addAll(list);
		}
	}
}
