/*
 * Lists the Books on the shelf in item_shelf rows. The two-argument constructor captures the list,
 * the global ImageLoader and the shared display options. getView reuses each row's ViewHolder and
 * fills in the title, author and counts. It then queries the application's DbUtils for the book's
 * stored Chapter rows to show a file size, loads the cover (or a bundled default through the same
 * loader), and maps the score string onto five star backgrounds. Each bound row costs one database
 * query.
 */
package com.jg.bmwyxx.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**  
 * 描述：书架得适配器
 */
public class BookShelfAdapter extends BaseAdapter {
	private List<Book> books;
	private LayoutInflater mInflater;
	/**
	 * Sets only the inflater. books, mLoader and mOptions stay null, yet getCount reads books
	 * directly.
	 */
	public BookShelfAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Fetched again from the application on every bound row instead of once in a constructor.
	 */
	private DbUtils dbUtils;
	private DisplayImageOptions mOptions;
	private ImageLoader mLoader;
	private Context ctx;

	/**
	 *
	 * @param context
	 * @param books 书籍的实体类
	 */
	public BookShelfAdapter(Context context, List<Book> books) {
		ctx = context;
		mInflater = LayoutInflater.from(context);
		this.books = books;
		// Uses the library's process-wide ImageLoader, which must be initialised before the first
		// displayImage call.
		mLoader = ImageLoader.getInstance();
		mOptions = ImageLoderUtil.getImageOptions();
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int mPosition, View mConvertView, ViewGroup parent) {
		ViewHolder mHolder;

		// Inflates and looks up the views once per new row, then caches them in the tag. Recycled
		// rows read the holder back instead.
		if (mConvertView == null) {
			mConvertView = mInflater.inflate(R.layout.item_shelf, null);
			mHolder = new ViewHolder();
			mHolder.mHoleRel = (RelativeLayout) mConvertView
					.findViewById(R.id.item_shelf_hole_rel);
			mHolder.header = (ImageView) mConvertView
					.findViewById(R.id.item_shelf_avatar);
			mHolder.title = (TextView) mConvertView
					.findViewById(R.id.item_shelf_title);
			mHolder.author = (TextView) mConvertView
					.findViewById(R.id.item_shelf_author);
			mHolder.delete = (Button) mConvertView
					.findViewById(R.id.item_shelf_delete);
			mHolder.mBookNum = (TextView) mConvertView
					.findViewById(R.id.item_popular_count);
			mHolder.mBookStar1 = (ImageView) mConvertView
					.findViewById(R.id.item_popular_book_imageView1);
			mHolder.mBookStar2 = (ImageView) mConvertView
					.findViewById(R.id.item_popular_book_imageView2);
			mHolder.mBookStar3 = (ImageView) mConvertView
					.findViewById(R.id.item_popular_book_imageView3);
			mHolder.mBookStar4 = (ImageView) mConvertView
					.findViewById(R.id.item_popular_book_imageView4);
			mHolder.mBookStar5 = (ImageView) mConvertView
					.findViewById(R.id.item_popular_book_imageView5);
			mHolder.mScore = (TextView) mConvertView
					.findViewById(R.id.item_popular_share_count);
			mHolder.mBookStatus = (TextView) mConvertView
					.findViewById(R.id.book_status);
			mHolder.bookSize = (TextView) mConvertView.findViewById(R.id.filesize);
			mConvertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		// With a null or empty list, or a null entry, the row is returned showing whatever its
		// recycled view last held.
		if(books != null && books.size() > 0){
			Book book = books.get(mPosition);
			if (book != null) {
				mHolder.title.setText(book.getProductName());
				mHolder.author.setText(book.getAuthor());
				mHolder.mBookNum.setText((book.getClickCount()));
				mHolder.mScore.setText(book.getReviewCount());
				// Runs a synchronous query on every bind for all Chapter rows whose bookId equals
				// this book's productId.
				dbUtils = MyApplication.getInstance().getDbUtils();
				try {
					List<Chapter> chapters = dbUtils.findAll(Selector.from(Chapter.class).where(WhereBuilder.b("bookId", "=", book.getProductId())));
					if(chapters != null){
						// Each chapter overwrites the same label, so the last row returned wins:
						// three chapters with sizes 1M, 2M and 3M show 3M. With no rows the label
						// keeps its earlier text.
						for (Chapter chpt : chapters) {
							mHolder.bookSize.setText(chpt.getFileSize());
						}
					}

				} catch (DbException e) {
					e.printStackTrace();
				}
				String url = book.getPictureUrl();
				if(TextUtils.isEmpty(url)){
					url = "drawable://" + R.drawable.course_default_cover;
				}
				mLoader.displayImage(url,mHolder.header,mOptions);

				// The string "0" to "5" sets that many leading stars to bg_star_01 and the rest to
				// bg_star_02; for example, "2" gives two filled stars and three plain ones. Other
				// text changes no star.
				String score = book.getScore();
				if(score.equals("1")){
					mHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
				}else if(score.equals("2")){
					mHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
				}else if(score.equals("3")){
					mHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
				}else if(score.equals("4")){
					mHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
				}else if(score.equals("5")){
					mHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_01);
					mHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_01);
				}else if(score.equals("0")){
					mHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
					mHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
				}
			}
		}

		return mConvertView;
	}

	/**
	 * Views found once when a row is inflated, then read back from its tag on reuse.
	 */
	public class ViewHolder {
		RelativeLayout mHoleRel;
		ImageView header;
		Button delete;
		TextView title;
		TextView author;
		/**
		 * Shows the file size taken from the book's stored chapters.
		 */
		TextView bookSize;
		TextView mBookNum;// 点击数
		ImageView mBookStar1;// 评论的星级
		ImageView mBookStar2;
		ImageView mBookStar3;
		ImageView mBookStar4;
		ImageView mBookStar5;
		TextView mScore;// 评论数
		TextView mBookStatus;
	}

}
