/*
 * Binds a list of Share records to feed rows, each showing the poster's avatar and name, the text,
 * a date rewritten to 24-hour form, a picture strip, the replies and an upvote toggle. Upvote
 * state is read from and written to the DataStore hashtable selected by tag and keyed by share id,
 * so setLabelTag has to be called before rows are drawn for the cached state to apply. Upvote and
 * reply-delete requests run on plain threads; delete results come back through the handler, which
 * edits the reply list inside mShares and redraws. Taps open the profile, detail and photo viewer
 * screens; the detail screen is started for a result by casting the context to Activity, so the
 * adapter needs an Activity context.
 */
package com.jg.zz.MicroShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Roundedimageview.CircleImageView;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.DataStore;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.bmwyxx.utils.NetWorkUtils;
import com.jg.zz.AdressBook.activity.AddressBookDetailActivity;
import com.jg.zz.util.GsonUtils;
import com.jg.zz.util.ZZSpannableFactory;
import com.jg.zz.util.view.imagePager.PhotoPager.PhotoPickAcitivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ZZShareNewAdapter extends BaseAdapter {

    /**
     * Backing list held by reference; setmShares and appendShares change it in place, and the
     * handler removes replies from its items by row position.
     */
    private List<Share> mShares;

    private Context mContext;

    private LayoutInflater inflater;

    private ImageLoader mImageLoader;

    private DisplayImageOptions options;

    private OnClickListener listener;

    /**
     * Selects which per-screen upvote table in DataStore is read and written, and is passed to the
     * detail screen as "tag"; it is null until setLabelTag is called.
     */
    private String tag;

    /**
     * Holds only the most recent delete popup, because each long press replaces it with a new
     * window.
     */
    private PopupWindow mPopupWindow;

    private ShelfCityService service;

    /**
     * Fixed at construction and applied to every row's "show more" link at the end of getView.
     */
    private boolean isShow = false;

    /**
     * Request code used when a row opens the detail screen for a result.
     */
    private int RECORD_COMMENT_SUM = 11;
    /**
     * Keeps the ImageView from the latest single-picture row; rows with several pictures use a
     * local view instead.
     */
    private ImageView imageView;

    public ZZShareNewAdapter(List<Share> list, Context context, boolean isShow) {

        mShares = list;

        mContext = context;

        inflater = LayoutInflater.from(mContext);

        mImageLoader = ImageLoader.getInstance();

        options = ImageLoderUtil.getImageOptions();

        service = new ShelfCityService();

        this.isShow = isShow;

    }

    public void setClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setLabelTag(String tag) {
        this.tag = tag;
    }

    /**
     * Keeps the same list object and replaces its contents: a non-empty list is cleared first, and
     * either way it ends up holding the elements of the argument before the views are refreshed.
     */
    public void setmShares(List<Share> list) {
        if (!mShares.isEmpty() && mShares.size() != 0) {
            mShares.clear();
            mShares.addAll(list);
        } else {
            mShares.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    public void appendShares(List<Share> lists) {
    	
        // A null backing list is replaced by a new ArrayList copied from the argument; otherwise
        // items are added at the end.
        if (mShares == null){
            mShares = new ArrayList<Share>(lists);
        }else{
            mShares.addAll(lists);
        }
        
        this.notifyDataSetChanged();
        
    }

    public List<Share> getShareList() {
        return mShares;
    }

    @Override
    public int getCount() {
        return mShares.size();
    }

    @Override
    public Object getItem(int position) {
        return mShares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items before a row are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Views are inflated and looked up once per recycled row and cached in a ViewHolder on the
        // tag; the else branch reuses that holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.tablecell_share, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.share_user_thumb_img = (CircleImageView) convertView.findViewById(R.id.share_user_thumb_img);

            viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);

            viewHolder.share_content = (TextView) convertView.findViewById(R.id.share_content);

            viewHolder.showmore_content = (TextView) convertView.findViewById(R.id.showmore_content);

            viewHolder.pics_layout = (LinearLayout) convertView.findViewById(R.id.pics);

            viewHolder.share_date = (TextView) convertView.findViewById(R.id.share_date);

            viewHolder.answer_num = (TextView) convertView.findViewById(R.id.answer_num);

            viewHolder.answer_share_btn = (ImageButton) convertView.findViewById(R.id.answer_share_btn);

            viewHolder.threesmll = (ImageButton) convertView.findViewById(R.id.threesmll);

            viewHolder.answers_layout = (LinearLayout) convertView.findViewById(R.id.answers);
            
            viewHolder.share_upvote_layout = (LinearLayout) convertView.findViewById(R.id.share_upvote_layout);
            
            viewHolder.share_ok_radio_btn = (RadioButton) convertView.findViewById(R.id.share_ok_radio_btn);
            
            viewHolder.share_ok_txt = (TextView) convertView.findViewById(R.id.share_ok_txt);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        final Share mShare = mShares.get(position);
        
        String upvote = mShare.getUpvote();
        
        String shareisupvote = mShare.getShareisupvote();
        
        // An empty count is shown as "0", and the local upvote is also set to "0" so the parseInt
        // in the cached-state branch below gets a number.
        if (!TextUtils.isEmpty(upvote)){
        	viewHolder.share_ok_txt.setText(upvote);
        }else {
        	upvote = "0";
        	viewHolder.share_ok_txt.setText("0");
        }
        
        // Final copy the listener closure needs, since viewHolder itself is reassigned.
        final ViewHolder viewHolder2 = viewHolder;
        
		// A recycled row starts unchecked. The listener is attached before the cached state is
		// applied below, so the setChecked(true) calls there also run it.
		viewHolder.share_ok_radio_btn.setChecked(false);
		viewHolder.share_ok_radio_btn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						// Only a change to checked does anything; unchecking is ignored. The count
						// is recomputed from the share rather than from the text, so repeated
						// checks always show server count plus one, e.g. "7" shows "8".
						if (isChecked){
							
							//点赞方法
							String upvote = mShare.getUpvote();
							
							if (TextUtils.isEmpty(upvote)){
								upvote = "0";
							}
							int upvotes = Integer.parseInt(upvote)+1;
							
							viewHolder2.share_ok_txt.setText(upvotes+"");
							//缓存点赞
							Hashtable<String, ShareUpVoteEntity> hashtable = DataStore.getInstance().getShareHash(tag);
							
							// Marks this share as upvoted in the tag's cached table, so the
							// checked state and raised count survive a redraw of the row.
							ShareUpVoteEntity shareUpVoteEntity = hashtable.get(mShare.getId());
							
							shareUpVoteEntity.setUpVote(true);
							
							//没点过赞  有网络（服务器没给标记时不发送）
							if ("0".equals(mShare.getShareisupvote()) && NetWorkUtils.getAPNType(mContext) != -1){
							
								// Sent only when the server flag is "0" and APN type is not -1;
								// the request runs off the UI thread and its return value is not
								// read.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										ShelfCityService service = new ShelfCityService();
										service.addNewProductShareUpVote(GetUserInfo.getInstance(mContext).getUId(), GetUserInfo.getInstance(mContext).getSId(), mShare.getId());
									}
								}).start();
								
							}
						}
					}
				});
		
		// Cached state is applied only when a table exists for tag and holds an entry for this
		// share; otherwise the row stays unchecked with the count set above.
		Map<String, Hashtable<String, ShareUpVoteEntity>> hashShares = DataStore.getInstance().getShareHashTable();
		
		if (hashShares.containsKey(tag)){
			
			Hashtable<String, ShareUpVoteEntity> hashtable = DataStore.getInstance().getShareHash(tag);
			
			ShareUpVoteEntity shareUpVoteEntity = hashtable.get(mShare.getId());
			
			if (shareUpVoteEntity != null){
				
				boolean isUpVote = shareUpVoteEntity.isUpVote();
				
				// With a server flag of "1" the row is checked and shows the server count. With
				// another flag and a local upvote the shown count is one higher, e.g. "4" becomes
				// "5"; the listener then sets the same value again.
				if (!TextUtils.isEmpty(shareisupvote)){
					
					//当传回来的是已点赞
					if (shareisupvote.equals("1")){
						viewHolder.share_ok_radio_btn.setChecked(true);
						viewHolder.share_ok_txt.setText(upvote);
					}else {//没点赞
						//当本地点赞
						if (isUpVote){
							
							int intupvote = Integer.parseInt(upvote);
							
							int intup = intupvote +1;
							
							viewHolder.share_ok_txt.setText(intup+"");
							
							viewHolder.share_ok_radio_btn.setChecked(true);
							
						}else {//本地没有点赞
							viewHolder.share_ok_radio_btn.setChecked(false);
							viewHolder.share_ok_txt.setText(upvote);
						}
					}
					
				}else {
					//本地点赞
					if (isUpVote){
						
						// With no server flag the count is not used: the text is "1" when upvoted
						// locally and "0" otherwise.
						viewHolder.share_ok_txt.setText("1");
						viewHolder.share_ok_radio_btn.setChecked(true);
					}else {
						viewHolder.share_ok_radio_btn.setChecked(false);
						viewHolder.share_ok_txt.setText("0");
					}
				}
			}
		}

        /**
         * 进入个人详情
         */
        viewHolder.share_user_thumb_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the poster's profile, passing the share's customer id as "CustomerId".
                Intent intent = new Intent(mContext, AddressBookDetailActivity.class);

                intent.putExtra("CustomerId", mShare.getCustomerid());

                mContext.startActivity(intent);

            }

        });

        // 用户头像；没有时显示默认头像，并丢掉复用行上一条分享未完成的加载
        if (!TextUtils.isEmpty(mShare.getShareByUserNameUrl())) {

            mImageLoader.displayImage(mShare.getShareByUserNameUrl(),
                    viewHolder.share_user_thumb_img, options);

        } else {
            mImageLoader.cancelDisplayTask(viewHolder.share_user_thumb_img);
            viewHolder.share_user_thumb_img.setImageResource(R.drawable.default_icon);
        }

        // 用户名称
        if (!TextUtils.isEmpty(mShare.getShareByUserName())) {

            viewHolder.user_name.setText(mShare.getShareByUserName());

        } else {
            // Fallback name when the share has none.
            viewHolder.user_name.setText("匿名用户");
        }
        
        //内容 
        if (!TextUtils.isEmpty(mShare.getShareContent())) {

            viewHolder.share_content.setText(mShare.getShareContent());

        } else {
            viewHolder.share_content.setText("");
        }


        // When the time is empty or contains neither AM nor PM, the date view is not touched and
        // keeps whatever text the reused row last showed.
        if (!TextUtils.isEmpty(mShare.getCreateTime())) {
        	
        	String dateTime = mShare.getCreateTime();
        	
        	if (dateTime.toUpperCase().contains("AM")){//上午
        		
        		// Morning times are shown as their first 16 characters unchanged, so the string
        		// must be at least that long.
        		viewHolder.share_date.setText(dateTime.substring(0, 16));
        		
        	}else if (dateTime.toUpperCase().contains("PM")){//下午
        		
        		// For PM, characters 0-9 are the date, characters 11-12 the hour and 14-15 the
        		// minutes. "03:25" gives "<date> 15:25" and "12:25" stays "<date> 12:25".
        		String subHead = dateTime.substring(0,10);
        		
        		String subFoot = dateTime.substring(12,19);
        		
        		int hour = Integer.parseInt(dateTime.substring(11, 13)) % 12;
        		int pmHour = hour+12;

				String minutes = subFoot.substring(2, 4);

				String pmDateTime = subHead + " " + pmHour + ":" + minutes;

				viewHolder.share_date.setText(pmDateTime);
        	}
            
        }

        viewHolder.showmore_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The whole share goes to the detail screen as a Serializable under "Share", with
                // the tag so that screen can use the same upvote table.
                Intent intent = new Intent(mContext, ZZShareDetailActivity.class);

                Bundle bundle = new Bundle();

                bundle.putSerializable("Share", mShare);

                intent.putExtras(bundle);
                
                intent.putExtra("tag", tag);

                ((Activity) mContext).startActivityForResult(intent, RECORD_COMMENT_SUM);

            }
        });

        // The position is stored on the reply button so the shared click listener set from outside
        // can tell which row was tapped.
        viewHolder.answer_share_btn.setTag(position);

        viewHolder.answer_share_btn.setOnClickListener(listener);

        // Recycled rows still hold the previous share's pictures and replies, so both containers
        // are emptied before being rebuilt.
        viewHolder.pics_layout.removeAllViews();

        final List<Pictrue> pics = mShare.getSharePictures();

        initPictures(viewHolder.pics_layout, pics);

        viewHolder.answers_layout.removeAllViews();

        final List<ShareReply> replies = mShare.getReviewcontent();
        
        if (replies != null && replies.size() > 0) {

            for (int i = 0; i < replies.size(); i++) {

                final ShareReply reply = replies.get(i);
                
                final int finalI = i;
                
                // Two segments, the name followed by a colon and the reply text, each styled by
                // ShareReply.styles through the spannable factory.
                String[] split = new String[2];
                split[0] = reply.getShareByUserName()
                        + ":";
                split[1] = reply.getShareContent();

                final TextView textView = new TextView(mContext, null);
                
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setPadding(10, 10, 10, 10);
                textView.setText(ZZSpannableFactory.createSpannableStringFromFactory(mContext, split, ShareReply.styles));
                
                // Long-press delete is offered only when the reply's customer id is the current
                // user's id.
                if (!TextUtils.isEmpty(reply.getCustomerid()) && reply.getCustomerid().equals(GetUserInfo.getInstance(mContext).getUId())) {
                    
					textView.setOnLongClickListener(new OnLongClickListener() {

                        @Override
						public boolean onLongClick(View v) {

                            // Passes the row position and reply index so the delete result can
                            // find this reply later.
                            showPopupWindow(v, reply, position, finalI, textView);

                            return true;
                        }
                        
                    });
                }
                
                viewHolder.answers_layout.addView(textView);
            }
            // The count comes from the share's review count, not from the number of replies shown.
            viewHolder.answer_num.setText(""+mShare.getSubShareReviewCount());

            // Inside this branch the list is non-empty, so the view is made visible here and only
            // hidden in the else branch.
            if (replies.size() < 1) {
            	viewHolder.threesmll.setVisibility(View.GONE);
			}else{
				viewHolder.threesmll.setVisibility(View.VISIBLE);

			}

			
        }else{
        	viewHolder.answer_num.setText("0");
        	viewHolder.threesmll.setVisibility(View.GONE);
        }

        if (isShow) {

            viewHolder.showmore_content.setVisibility(View.VISIBLE);

        } else {

            viewHolder.showmore_content.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * 显示弹出框
     *
     * @param view
     * @param reply
     */
    private void showPopupWindow(View view, final ShareReply reply, final int position, final int i, final TextView textView) {

        //设置contentView
        View contentView = View.inflate(mContext, R.layout.share_delete_comment_layout, null);
        // Tapping delete first dismisses the popup; when APN type is -1 nothing else happens and
        // no message is shown.
        contentView.findViewById(R.id.tv_share_delete_comment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                if (NetWorkUtils.getAPNType(mContext) != -1) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // String.valueOf turns a null result into "null", so the handler's
                            // contains check still gets a string.
                            String result = service.deleteShare(reply.getId(), GetUserInfo.getInstance(mContext).getUId(), GetUserInfo.getInstance(mContext).getSId());

                            Message message = new Message();
                            message.arg1 = position;

                            message.arg2 = i;
                            //删除此评论
                            message.obj = String.valueOf(result);
                            handler.sendMessage(message);

                        }
                    }).start();

                }
            }
        });

        // Focusable and outside-touchable with a transparent background, so a tap outside the
        // popup dismisses it.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //设置外部可触摸
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setTouchable(true);

        mPopupWindow.setFocusable(true);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Placed at the horizontal middle of the reply view and 45 pixels above its top edge on
        // screen.
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getMeasuredWidth() / 2, location[1] - 45);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * Bound to the looper of the thread that creates the adapter. arg1 is the row position, arg2
     * the reply index, and obj the server result.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Position and reply index are the values captured when the popup was opened.
            int position = msg.arg1;

            int i = msg.arg2;

            String mString = (String) msg.obj;

            // A "true" result counts as a successful delete. The reply is removed by
            // index and the review count is lowered by one.
            if (mString.contains("true")) {

                // The reply is removed from the share's own list, which is set back on the share
                // before the count is lowered and the rows are redrawn.
                Share share = mShares.get(position);

                List<ShareReply> replies = share.getReviewcontent();

                // i是删除的下标

                replies.remove(i);

                share.setReviewcontent(replies);

                share.setSubShareReviewCount(share.getSubShareReviewCount() - 1);

                notifyDataSetChanged();

            } else {

                // Any result without "true", including "null", shows this failure toast.
                Toast.makeText(mContext, "删除评论失败,请检查网络设置", Toast.LENGTH_SHORT).show();

            }

        }
    };

    /**
     * 设置图片
     *
     * @param pics_layout
     * @param pics
     */
    private void initPictures(LinearLayout pics_layout, final List<Pictrue> pics) {

        // No pictures leaves the cleared container empty.
        if (pics == null || pics.size() == 0) {
            return;
        }

        // A single picture uses the default picture URL at its natural size with 20-pixel right
        // and bottom margins; several pictures use each picture URL in fixed 200 by 200 cells
        // stretched with FIT_XY.
        if (pics.size() == 1) {

            imageView = new ImageView(mContext, null);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 0, 20, 20);

            imageView.setLayoutParams(layoutParams);

            pics_layout.addView(imageView);

            mImageLoader.displayImage(pics.get(0).getDefaultPicture(), imageView, options);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, PhotoPickAcitivity.class);

                    // The viewer gets all of this share's pictures as JSON plus the index to open
                    // at, here 0.
                    intent.putExtra("photos", GsonUtils.toJson(pics));

                    intent.putExtra("Index", 0);

                    mContext.startActivity(intent);

                    ((Activity) mContext).overridePendingTransition(R.anim.share_pic_in, R.anim.share_pic_out);

                }
            });

        } else {

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            linearLayoutParams.setMargins(0, 0, 0, 0);

            // These full-width params replace the container's own and remain on it when the row is
            // reused.
            pics_layout.setLayoutParams(linearLayoutParams);

            // One params object is shared by every thumbnail in the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
            params.setMargins(0, 0, 5, 10);

            int i = 0;

            for (Pictrue pictrue : pics) {

                ImageView imageView = new ImageView(mContext, null);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);

                pics_layout.addView(imageView);

                mImageLoader.displayImage(pictrue.getPicture(), imageView, options);

                // Copy of the loop index for the click closure, so tapping the third thumbnail
                // opens the viewer at index 2.
                final int finalI = i;

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(mContext, PhotoPickAcitivity.class);

                        intent.putExtra("photos", GsonUtils.toJson(pics));

                        intent.putExtra("Index", finalI);

                        mContext.startActivity(intent);

                        ((Activity) mContext).overridePendingTransition(R.anim.share_pic_in, R.anim.share_pic_out);

                    }
                });

                i++;
            }

        }
    }

    /**
     * Holds the looked-up child views of one row, stored as that row's tag.
     */
    class ViewHolder {

        CircleImageView share_user_thumb_img;
        TextView user_name;
        TextView share_content;
        TextView showmore_content;
        LinearLayout pics_layout;
        TextView share_date;
        TextView answer_num;
        ImageButton answer_share_btn;
        ImageButton threesmll;
        LinearLayout answers_layout;
        LinearLayout share_upvote_layout;
        RadioButton share_ok_radio_btn;
        TextView share_ok_txt;

    }
}
