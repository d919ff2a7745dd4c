/*
 * Renders a list of Share items as feed rows showing avatar, name, text, date, pictures, replies
 * and an upvote toggle, and reuses row views through a ViewHolder kept in each row's tag. Upvote
 * state is mirrored per share id in a DataStore table picked by the tag from setLabelTag: the
 * toggle's listener writes that table when it exists, and getView reads it back. Deleting one's
 * own reply goes from a long-press popup to a worker thread, whose result is posted to handler,
 * which edits the model and refreshes. Several click paths cast mContext to Activity.
 */
package com.jg.zz.VocationalFragment;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jg.zz.MicroShare.ShareUpVoteEntity;
import com.jg.zz.MicroShare.ZZShareDetailActivity;
import com.jg.zz.util.GsonUtils;
import com.jg.zz.util.ZZSpannableFactory;
import com.jg.zz.util.view.imagePager.PhotoPager.PhotoPickAcitivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VocationalShareNewAdapter extends BaseAdapter {

    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    private List<Share> mShares;
    private ShelfCityService service;
    /**
     * Only the single-picture case of initPictures sets this, and each such call replaces it, so
     * it refers to the most recently built single image.
     */
    private ImageView imageView;
    /**
     * Shared by every row's reply button; getView stores the row position in the button's tag so
     * this listener can tell rows apart.
     */
    private View.OnClickListener listener;
    /**
     * Fixed at construction; when false, every row hides its show-more link, which is what opens
     * the detail screen.
     */
    private boolean isShow = false;
    /**
     * Key into DataStore's per-label upvote tables, also passed on to the detail screen; it stays
     * null until setLabelTag is called.
     */
    private String tag;
    /**
     * Holds the most recently created delete popup so its own delete button can dismiss it.
     */
    private PopupWindow mPopupWindow;
    /**
     * Request code for the detail screen; the result goes to the host Activity's onActivityResult,
     * not to this adapter.
     */
    private int RECORD_COMMENT_SUM = 112;

    /**
     * Keeps the caller's list itself rather than a copy, so setmShares and the reply removal in
     * handler change that same list.
     */
    public VocationalShareNewAdapter(List<Share> mShares, Context context, boolean isShow) {
        this.mShares = mShares;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        options = ImageLoderUtil.getImageOptions();
        service = new ShelfCityService();
        this.isShow = isShow;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setLabelTag(String tag) {
        this.tag = tag;
    }

    /**
     * Replaces the contents in place, so the list given to the constructor must not be null; both
     * branches end with the new items appended. Example: 3 shares followed by a list of 5 leaves
     * 5.
     */
    public void setmShares(List<Share> list) {
        if (!mShares.isEmpty()) {
            mShares.clear();
            mShares.addAll(list);
        } else {
            mShares.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setmShares this accepts a null list, starting a new ArrayList from the incoming
     * items.
     */
    public void appendShares(List<Share> list) {
        if (mShares == null) {
            mShares = new ArrayList<Share>(list);
        } else {
            mShares.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<Share> getShareList() {
        return mShares;
    }

    /**
     * Needs mShares to be non-null.
     */
    @Override
    public int getCount() {
        return mShares.size();
    }

    @Override
    public Object getItem(int position) {
        return mShares.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever items are inserted ahead of a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the share at position onto a new or recycled row: upvote state first, then profile,
     * text, date, pictures and replies. The picture and reply containers are emptied and rebuilt
     * on every call, because a recycled row still holds the previous share's children.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Share mShare;
        ViewHolder holder = null;
        // A new row is inflated and its child lookups cached in a ViewHolder stored as the view's
        // tag; a recycled row gets that holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tablecell_share, parent, false);

            holder = new ViewHolder();
            holder.share_user_thumb_img = (CircleImageView) convertView.findViewById(R.id.share_user_thumb_img);

            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.share_content = (TextView) convertView.findViewById(R.id.share_content);
            holder.showmore_content = (TextView) convertView.findViewById(R.id.showmore_content);
            holder.pics_layout = (LinearLayout) convertView.findViewById(R.id.pics);

            holder.share_date = (TextView) convertView.findViewById(R.id.share_date);
            holder.answer_num = (TextView) convertView.findViewById(R.id.answer_num);
            holder.answer_share_btn = (ImageButton) convertView.findViewById(R.id.answer_share_btn);
            holder.threesmll = (ImageButton) convertView.findViewById(R.id.threesmll);
            holder.answers_layout = (LinearLayout) convertView.findViewById(R.id.answers);

            holder.share_upvote_layout = (LinearLayout) convertView.findViewById(R.id.share_upvote_layout);
            holder.share_ok_radio_btn = (RadioButton) convertView.findViewById(R.id.share_ok_radio_btn);//点赞
            holder.share_ok_txt = (TextView) convertView.findViewById(R.id.share_ok_txt);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        //赞
        mShare = mShares.get(position);
        // Both values come straight from the model; upvote must be decimal text, because the
        // restore branch below parses it.
        String upvote = mShare.getUpvote();
        String shareisupvote = mShare.getShareisupvote();
        if (!TextUtils.isEmpty(upvote)) {
            holder.share_ok_txt.setText(upvote);
        } else {
            // An empty count is treated as 0 both on screen and for the arithmetic below.
            upvote = "0";
            holder.share_ok_txt.setText("0");
        }
        // Final copy so the anonymous listener can reach this row's views.
        final ViewHolder holder1 = holder;
        // A recycled view starts unchecked. The listener is attached before the checked state is
        // restored below. It replaces any listener left by the share this view showed earlier,
        // and setChecked(true) below also runs it. Each restore branch calls setText after setChecked, so it overwrites the count
        // the listener wrote.
        holder.share_ok_radio_btn.setChecked(false);
        holder.share_ok_radio_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Reads the model's count at click time and shows one more without changing
                    // the model: with upvote "7" the row shows 8 and the model still holds 7.
                    String storedUpvote = mShare.getUpvote();
                    if (TextUtils.isEmpty(storedUpvote)) {
                        storedUpvote = "0";
                    }
                    int shownCount = Integer.parseInt(storedUpvote) + 1;
                    holder1.share_ok_txt.setText(shownCount + "");

                    // Records the vote in DataStore, when there is a table under tag, so a rebound
                    // row stays checked. The server call is sent only for a vote not recorded
                    // before (restoring a checked row below runs this listener too), when the
                    // server has not counted this user's vote yet (its flag is not "1") and a
                    // network is available.
                    Hashtable<String, ShareUpVoteEntity> hashtable = DataStore.getInstance().getShareHash(tag);
                    ShareUpVoteEntity recorded = hashtable == null ? null : hashtable.get(mShare.getId());
                    boolean isNewVote = recorded == null || !recorded.isUpVote();
                    if (hashtable != null) {
                        hashtable.put(mShare.getId(), new ShareUpVoteEntity(true));
                    }
                    //点赞实现
                    if (isNewVote && !"1".equals(mShare.getShareisupvote()) && NetWorkUtils.getAPNType(mContext) != -1) {
                        // The request runs on a new thread and its result is not read, so a failed
                        // call leaves the local check and count in place.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ShelfCityService upVoteService = new ShelfCityService();
                                upVoteService.addNewProductShareUpVote(GetUserInfo.getInstance(mContext).getUId(), GetUserInfo.getInstance(mContext).getSId(),
                                        mShare.getId());
                            }
                        }).start();

                    }
                }
            }
        });

        // Restore runs only when DataStore holds a table for this tag and an entry for this share;
        // otherwise the box stays unchecked from above and the text keeps the stored count.
        Map<String, Hashtable<String, ShareUpVoteEntity>> hash = DataStore.getInstance().getShareHashTable();
        if (hash.containsKey(this.tag)) {
            Hashtable<String, ShareUpVoteEntity> hashtable = DataStore.getInstance().getShareHash(this.tag);
            ShareUpVoteEntity shareUpVoteEntity = hashtable.get(mShare.getId());
            if (shareUpVoteEntity != null) {
                boolean isup = shareUpVoteEntity.isUpVote();
                if (!TextUtils.isEmpty(shareisupvote)) {
                    // A server flag of "1" means the stored count already includes this user, so
                    // it is shown unchanged.
                    if (shareisupvote.equals("1")) {
                        holder.share_ok_radio_btn.setChecked(true);
                        holder.share_ok_txt.setText(upvote);
                    } else {
                        if (isup) {
                            // A local vote the server has not counted adds one: stored "5" with
                            // flag "0" shows 6.
                            int shownCount = Integer.parseInt(upvote) + 1;
                            holder.share_ok_txt.setText(shownCount + "");
                            holder.share_ok_radio_btn.setChecked(true);
                        } else {
                            holder.share_ok_radio_btn.setChecked(false);
                            holder.share_ok_txt.setText(upvote);
                        }
                    }
                } else {
                    // With no server flag the text is 1 or 0 from the local entry alone, whatever
                    // the stored count is.
                    if (isup) {
                        holder.share_ok_txt.setText("1");
                        holder.share_ok_radio_btn.setChecked(true);
                    } else {
                        holder.share_ok_radio_btn.setChecked(false);
                        holder.share_ok_txt.setText("0");
                    }
                }
            }
        }

        // Opens the poster's contact detail, passing the share's customer id.
        holder.share_user_thumb_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressBookDetailActivity.class);
                intent.putExtra("CustomerId", mShare.getCustomerid());
                mContext.startActivity(intent);
            }
        });
        if (!TextUtils.isEmpty(mShare.getShareByUserNameUrl())) //头像
            mImageLoader.displayImage(mShare.getShareByUserNameUrl(), holder.share_user_thumb_img, options);
        if (!TextUtils.isEmpty(mShare.getShareByUserName())) { //名称
            holder.user_name.setText(mShare.getShareByUserName());
        } else {
            holder.user_name.setText("匿名用户");
        }
        if (!TextUtils.isEmpty(mShare.getShareContent())) //内容
            holder.share_content.setText(mShare.getShareContent());
        if (!TextUtils.isEmpty(mShare.getCreateTime())) {  //分享日期
            String dateTime = mShare.getCreateTime();
            // AM times keep their first 16 characters, the date plus hours and minutes as written,
            // e.g. "yyyy-MM-dd 09:05".
            if (dateTime.toUpperCase().contains("AM")) {
                holder.share_date.setText(dateTime.substring(0, 16));
            } else if (dateTime.toUpperCase().contains("PM")) {
                // PM times are turned into 24-hour form. The date is the first 10 characters, the
                // hour sits at 11 to 12 and the minutes at 14 to 15. For example, "yyyy-MM-dd
                // 03:07:00 PM" gives "yyyy-MM-dd 15:07".
                String subHead = dateTime.substring(0, 10);
                String subFoot = dateTime.substring(12, 19);
                // The modulo keeps 12 PM at 12 instead of 24; every PM hour ends up between 12 and
                // 23, so no zero padding is needed.
                int hour = Integer.parseInt(dateTime.substring(11, 13)) % 12;
                hour += 12;
                String footSubFoot = subFoot.substring(2, 4);
                String actualDateTime = subHead + " " + hour + ":" + footSubFoot;
                holder.share_date.setText(actualDateTime);
            }
        }
        // Opens the detail screen with the whole share serialized and the label tag, through the
        // host Activity so its result comes back under RECORD_COMMENT_SUM.
        holder.showmore_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZZShareDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Share", mShare);
                intent.putExtras(bundle);
                intent.putExtra("tag", tag);

                ((Activity)mContext).startActivityForResult(intent, RECORD_COMMENT_SUM);
            }
        });
        // Lets the shared listener read which row's reply button was pressed.
        holder.answer_share_btn.setTag(position);
        holder.answer_share_btn.setOnClickListener(listener);

        // Clears the previous share's pictures, since rows are recycled.
        holder.pics_layout.removeAllViews();
        List<Pictrue> pics = mShare.getSharePictures();
        initPictures(holder.pics_layout, pics);

        holder.answers_layout.removeAllViews();
        List<ShareReply> replies = mShare.getReviewcontent();
        if (replies != null && replies.size() > 0) {
            for (int i = 0; i < replies.size(); i++) {
                final ShareReply reply = replies.get(i);
                // Two parts, the poster name with a colon and the reply text, styled by
                // ShareReply.styles.
                String[] text = new String[2];
                text[0] = reply.getShareByUserName() + ":";
                text[1] = reply.getShareContent();
                TextView textView = new TextView(mContext, null);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setPadding(10, 10, 10, 10);
                textView.setText(ZZSpannableFactory.createSpannableStringFromFactory(mContext, text, ShareReply.styles));
                // Long-press delete is offered only on replies whose customer id is the current
                // user's id.
                if (!TextUtils.isEmpty(reply.getCustomerid()) && reply.getCustomerid().equals(GetUserInfo.getInstance(mContext).getUId())) {
                    // The reply's index within this share's list, carried to handler so it removes
                    // that exact entry.
                    final int finalI = i;
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showPopupWindow(v, reply, position, finalI, textView);
                            return true;
                        }
                    });
                }

                holder.answers_layout.addView(textView);
            }
            // Shows the share's own review count, which need not equal the number of replies
            // listed.
            holder.answer_num.setText(mShare.getSubShareReviewCount() + "");
            if (replies.size() < 1)
                holder.threesmll.setVisibility(View.GONE);
            else
                holder.threesmll.setVisibility(View.VISIBLE);
        } else {
            // With no replies the count reads 0 regardless of the share's review count.
            holder.answer_num.setText("0");
            holder.threesmll.setVisibility(View.GONE);
        }

        if (isShow)
            holder.showmore_content.setVisibility(View.VISIBLE);
        else
            holder.showmore_content.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that created the
     * adapter; delete results are handled there, which must be the UI thread for the list refresh.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            int commentPosition = msg.arg2;
            // obj is String.valueOf of the service result, so a null result arrives as "null".
            String result = (String) msg.obj;
            String content = result.substring(4, result.length());
            // Any result text containing "true" counts as success; "null" does not, so a null
            // result shows the failure toast.
            if (result.contains("true")) {
                // arg1 and arg2 are the row position and reply index captured when the row was
                // bound, so they rely on neither list having shifted since.
                Share share = mShares.get(position);
                List<ShareReply> replies = share.getReviewcontent();
                replies.remove(commentPosition);
                share.setReviewcontent(replies);
                // Lowers the review count by one, e.g. 4 becomes 3, before notifyDataSetChanged
                // rebuilds the row.
                share.setSubShareReviewCount(share.getSubShareReviewCount() - 1);
                notifyDataSetChanged();
                Toast.makeText(mContext, "删除评论成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "删除评论失败,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shows a small popup with a delete option above the pressed reply. Its click closes the popup
     * and, only when a network is reported, deletes the reply on a worker thread, sending
     * position, index and result to handler; with no network nothing else happens.
     */
    private void showPopupWindow(View v, final ShareReply reply, final int position, final int finalI, final TextView textView) {
        View view = View.inflate(mContext, R.layout.share_delete_comment_layout, null);
        View tv_delete_complain = view.findViewById(R.id.tv_share_delete_comment);
        tv_delete_complain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                if (NetWorkUtils.getAPNType(mContext) != -1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String deleteShareResult = service.deleteShare(reply.getId(), GetUserInfo.getInstance(mContext).getUId(), GetUserInfo.getInstance(mContext).getSId());
                            Message message = new Message();
                            message.arg1 = position;
                            message.arg2 = finalI;
                            message.obj = String.valueOf(deleteShareResult);
                            handler.sendMessage(message);
                        }
                    }).start();
                }

            }
        });
        mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set so the outside-touch dismissal below takes effect; being
        // transparent, it leaves only the inflated layout visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置点击弹窗外隐藏自身
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // Focusable so the popup takes touch and back-key input until it is dismissed.
        mPopupWindow.setFocusable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Places the popup at the pressed view's horizontal middle, 45 pixels above its top: a
        // view at (100, 800) that is 300 wide puts it at (250, 755).
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getMeasuredWidth() / 2, location[1] - 45);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Fills layout with the share's pictures. None adds nothing; one adds a wrap-content image
     * from getDefaultPicture; several add 200 by 200 pixel thumbnails from getPicture, stretched
     * with FIT_XY. Each image opens the photo pager with the full list as JSON and its own index.
     */
    private void initPictures(LinearLayout layout, final List<Pictrue> pics) {
        if (pics == null || pics.size() == 0)
            return;
        if (pics.size() == 1) {
            imageView = new ImageView(mContext, null);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imgParams.setMargins(0, 0, 20, 20);
            imageView.setLayoutParams(imgParams);
            layout.addView(imageView);
            mImageLoader.displayImage(pics.get(0).getDefaultPicture(), imageView, options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PhotoPickAcitivity.class);
                    intent.putExtra("photos", GsonUtils.toJson(pics));
                    intent.putExtra("Index", 0);
                    mContext.startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.share_pic_in, R.anim.share_pic_out);
                }
            });
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            // Only the multi-picture case resets the container to full width with no margins.
            layout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(200, 200);
            imageParams.setMargins(0, 0, 5, 10);

            int index = 0;
            for (Pictrue picture : pics) {
                ImageView imageView = new ImageView(mContext, null);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(imageParams);
                layout.addView(imageView);
                mImageLoader.displayImage(picture.getPicture(), imageView, options);
                // Each listener keeps its own copy of the index, so tapping the third thumbnail
                // opens the pager at 2.
                final int finalIndex = index;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoPickAcitivity.class);
                        intent.putExtra("photos", GsonUtils.toJson(pics));
                        intent.putExtra("Index", finalIndex);
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(R.anim.share_pic_in, R.anim.share_pic_out);
                    }
                });
                index++;
            }
        }
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById.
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
