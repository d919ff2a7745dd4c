/*
 * Binds ShareReply items to rows of a reply list, showing avatar, content, reformatted time and
 * ownership styling, and offering best-answer and delete actions. The list comes either from the
 * first constructor or later through setData. The current and status fields decide whether the
 * best-answer button can appear. The actions themselves are not handled here: tapping the avatar
 * starts AddressBookDetailActivity for the reply's customer, and the two buttons send broadcasts
 * carrying the reply id or the row position for a receiver to act on. Rows are recycled through
 * ViewHolder tags, so getView sets visibilities again on each bind for the cases it covers.
 */
package com.jg.bmwyxx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.jg.bmwyxx.utils.TimeUtils;
import com.jg.zz.AdressBook.activity.AddressBookDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ShareReplyShowAdapter extends BaseAdapter {
	private LayoutInflater inflate;
	private List<ShareReply> replies;
	/**
	 * Compared with 1 in getView; only then can the best-answer button show, and the own-or-other
	 * styling is applied a second time.
	 */
	private int current;
	private String status;// 为"1"时隐藏最佳回答按钮
	private Context ctx;
	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		Button mBestAnswer;// 最佳回答
		TextView mContentName;// 留言给用户用户姓名
		TextView mContent;// 留言内容
		TextView mContentDate;// 留言日期
		Button mContentCancel;// 留言删除按钮
		ImageView mContentImg;// 留言头像
		ImageView mBestAnswerimg;// 最佳回答图标
		RelativeLayout lin;
	}

	/**
	 * Shared application image loader, used with rounded-image options for the avatars.
	 */
	private ImageLoader mLoader;
	private DisplayImageOptions mOption;

	public ShareReplyShowAdapter(Context ctx, List<ShareReply> replies,
			int current, String status) {
		inflate = LayoutInflater.from(ctx);
		this.ctx = ctx;
		this.replies = replies;
		mLoader = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getRoundedImageOptions();
		this.current = current;
		this.status = status;
	}

	/**
	 * This constructor leaves replies unset, so setData must be called before the list asks for
	 * getCount.
	 */
	public ShareReplyShowAdapter(Context ctx, int current, String status) {
		inflate = LayoutInflater.from(ctx);
		this.ctx = ctx;
		mLoader = MyApplication.getInstance().getImageLoader();
		mOption = ImageLoderUtil.getRoundedImageOptions();
		this.current = current;
		this.status = status;
	}

	public void setData(List<ShareReply> lists) {
		replies = lists;
	}

	public List<ShareReply> getData() {
		return replies;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (replies.get(position) != null && replies.size() > position) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflate.inflate(R.layout.item_share_reply, null);
				holder.mBestAnswer = (Button) convertView
						.findViewById(R.id.item_test_btnbegin);
				holder.mContentName = (TextView) convertView
						.findViewById(R.id.item_share_contentname);
				holder.mContent = (TextView) convertView
						.findViewById(R.id.item_share_content);
				holder.mContentDate = (TextView) convertView
						.findViewById(R.id.item_share_contentdate);
				holder.mContentCancel = (Button) convertView
						.findViewById(R.id.item_share_contentcancle);
				holder.mContentImg = (ImageView) convertView
						.findViewById(R.id.item_share_contentimg);
				holder.mBestAnswerimg = (ImageView) convertView
						.findViewById(R.id.item_share_bestimg);
				holder.lin = (RelativeLayout) convertView
						.findViewById(R.id.item_share_replaylin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ShareReply reply = replies.get(position);

			String url = reply.getUserImageUrl();

			// No load is started when the avatar URL is empty or contains ".gif".
			if (!TextUtils.isEmpty(url) && !url.contains(".gif"))
				mLoader.displayImage(reply.getUserImageUrl(), holder.mContentImg,
						mOption);
			// Listeners are replaced on every bind so each captures the reply shown in this row,
			// not one from an earlier bind of a recycled view.
			holder.mContentImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, AddressBookDetailActivity.class);
					intent.putExtra("CustomerId", reply.getCustomerid());
					ctx.startActivity(intent);
				}
			});
			SpannableStringBuilder strBuilder = new SpannableStringBuilder(); // 用这种可变字符串可以实现图文混排
			strBuilder.append(reply.getShareByUserName());
			strBuilder.append(":");
			strBuilder.append(reply.getShareContent());
			strBuilder.setSpan(new ForegroundColorSpan(
					Color.parseColor("#4e6390")), 0, reply.getShareByUserName()
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mContent.setText(reply.getShareContent());

			// Reformats createTime from a 12-hour pattern with an AM/PM marker into a 24-hour
			// pattern without seconds.
			holder.mContentDate.setText(TimeUtils.getStrToFormat(
					reply.getCreateTime(), "yyyy/MM/dd hh:mm:ss aa",
					"yyyy-MM-dd HH:mm"));
			// When IsMyReview is empty, none of the delete button, name text, name colour or
			// background is changed in this block.
			if (!TextUtils.isEmpty(reply.getIsMyReview())) {
				if (reply.getIsMyReview().equals("1")) {// 显示我的留言
					holder.mContentCancel.setVisibility(View.VISIBLE);
					holder.mContentName.setText("我");
					holder.mContentName.setTextColor(ctx.getResources().getColor(
							R.color.blue));
					holder.lin.setBackgroundColor(ctx.getResources().getColor(
							R.color.greenshare));
				} else {// 他人的留言
					holder.mContentCancel.setVisibility(View.GONE);
					holder.mContentName.setText(reply.getShareByUserName());
					holder.mContentName.setTextColor(ctx.getResources().getColor(
							R.color.black));
					holder.lin.setBackgroundColor(ctx.getResources().getColor(
							R.color.white));
				}
			}

			// Both best-answer views are hidden first so a recycled row starts from a known state
			// before the checks below.
			holder.mBestAnswer.setVisibility(View.GONE);
			holder.mBestAnswerimg.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(reply.getBestAnswer())) {
				if (reply.getBestAnswer().equals("1")) {
					holder.mBestAnswerimg.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(reply.getIsMyReview())
							&& reply.getIsMyReview().equals("1")) {// 当我的留言里文为正确答案时
						// An own reply that is the best answer loses its delete button here,
						// unless the current-equals-1 block below shows it again.
						holder.mContentCancel.setVisibility(View.GONE);
					}

				} else {
					holder.mBestAnswerimg.setVisibility(View.GONE);
				}
			}

			// Because this block runs after the best-answer check, with current 1 an own reply
			// always ends with the delete button visible and the best-answer button hidden,
			// whatever BestAnswer holds.
			if (current == 1) {
				if (TextUtils.isEmpty(status) || !status.equals("1"))
				{
					// With current 1 the button appears on every row whose status is empty or not
					// "1", unless the row is the user's own reply.
					holder.mBestAnswer.setVisibility(View.VISIBLE);

				} else {
					holder.mBestAnswer.setVisibility(View.GONE);
					// This repeats the icon check from above, so with status "1" the icon state is
					// the same as after that earlier block.
					if (!TextUtils.isEmpty(reply.getBestAnswer())) {
						if (reply.getBestAnswer().equals("1")) {
							holder.mBestAnswerimg.setVisibility(View.VISIBLE);
						} else {
							holder.mBestAnswerimg.setVisibility(View.GONE);
						}
					}
				}

				if (!TextUtils.isEmpty(reply.getIsMyReview())) {
					if (reply.getIsMyReview().equals("1")) {// 显示我的留言
						holder.mContentCancel.setVisibility(View.VISIBLE);
						holder.mContentName.setText("我");
						holder.mContentName.setTextColor(ctx.getResources()
								.getColor(R.color.blue));
						holder.lin.setBackgroundColor(ctx.getResources()
								.getColor(R.color.greenshare));

						holder.mBestAnswer.setVisibility(View.GONE);
					} else {// 他人的留言
						holder.mContentCancel.setVisibility(View.GONE);
						holder.mContentName.setText(reply.getShareByUserName());
						holder.mContentName.setTextColor(ctx.getResources()
								.getColor(R.color.black));
						holder.lin.setBackgroundColor(ctx.getResources()
								.getColor(R.color.white));
					}
				}
			}

			// Marking a best answer is only announced by broadcast with the reply id; no state in
			// this adapter changes, so the list shows the new answer only after new data is bound.
			holder.mBestAnswer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent("com.stg.book_phone.answer");
					intent.putExtra("id", reply.getId());
					ctx.sendBroadcast(intent);
				}
			});
			holder.mContentCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion is likewise only broadcast; replies is not changed here, and the
					// receiver decides what to remove.
					Intent intent = new Intent("com.stg.book_phone.cancle");
					// The position is sent as a String and is the index in replies when this row
					// was bound, so later changes to the list can shift what it refers to.
					intent.putExtra("position", String.valueOf(position));
					ctx.sendBroadcast(intent);
				}
			});
		}

		return convertView;
	}
}
