/*
 * Supplies grid cells for a list of image URLs, loading each into a recycled ImageView through the
 * application's shared BitmapUtils with a display config capped at a width-by-width square. The
 * isFull flag is set by the caller and read on every getView call. It decides whether the last URL
 * entry is loaded like the others or replaced by the share drawable, so a change only shows as
 * cells are bound again.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.MyApplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class ShareImgGvAdapter extends BaseAdapter{
    private Context ctx ;
	private List<String> urls;
	private BitmapUtils  mLoad ;
	private BitmapDisplayConfig mOption;
	private int width  = 0;
	private boolean isFull= false;
	 class ViewHolder{
     	ImageView img;
     }
	public ShareImgGvAdapter(List<String> urls,Context ctx,int width){
		this.ctx = ctx;
		this.urls = urls;
		mLoad = MyApplication.getInstance().getBitmapUtils();
		mOption = new BitmapDisplayConfig();
		this.width = width;
		// Decoded bitmaps are limited to a square of the constructor's width, so a width of 200
		// gives at most 200 by 200 for every cell.
		BitmapSize size = new BitmapSize(width,width);
		mOption.setBitmapMaxSize(size);
	}
	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if(convertView == null){
			viewHolder = new ViewHolder();
	        convertView = LayoutInflater.from(ctx).inflate(R.layout.comment_pictrue_item, null);
	        viewHolder.img = (ImageView) convertView.findViewById(R.id.commen_pictrue_item_imageview);
	        // Each freshly inflated cell gets a fixed 100 by 100 pixel LinearLayout size,
	        // independent of the width passed to the constructor.
	        viewHolder.img.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
	        convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
	    // In full mode every position, including the last, loads its URL.
	    if(isFull){
	    	viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	mLoad.display(viewHolder.img, urls.get(position),mOption);
	    }else{
	    	// 未满时最后一项显示分享图标
	    	if(position == urls.size()-1){
				// The last entry's URL is never loaded in this mode: with 4 URLs, positions 0 to 2
				// show images and position 3 shows the share icon.
				viewHolder.img.setScaleType(ImageView.ScaleType.FIT_XY);
				viewHolder.img.setImageResource(R.drawable.share);
			}else{
				// Scale type is set on every bind because a recycled cell may last have shown the
				// share icon with FIT_XY.
				viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mLoad.display(viewHolder.img, urls.get(position),mOption);
			}
	    }
        return convertView;
	}
	
	public boolean isFull() {
		return isFull;
	}
	/**
	 * Only read inside getView, so cells already on screen keep their content until they are
	 * rebound.
	 */
	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

}
