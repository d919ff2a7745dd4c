/*
 * Binds a list of Book search results to rows of item_book_search_result. A caller supplies the
 * list through the constructor or setBooks, and the total through setSize. getView reuses each
 * row's ViewHolder, fills the text fields, hands the cover URL to the shared ImageLoader, and maps
 * the score string onto five star backgrounds. Only the first row shows the count label, so the
 * list reads as one summary line followed by the results.
 */
package com.jg.bmwyxx.adapter;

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
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 描述：搜索结果的适配
 */
public class BookSearchResultAdapter extends BaseAdapter {
    /**
     * Backing list read directly by getCount, getItem and getView, so it must be non-null before
     * the adapter is attached. The one-argument constructor leaves it null until setBooks is
     * called.
     */
    private List<Book> books;
    private Context context;
    /**
     * Total shown in the first row's label, and 0 unless setSize is called. It is not derived from
     * books, so it can differ from getCount: for example, 20 rows loaded out of 150 matches.
     */
    private int size = 0;
    private LayoutInflater mInflater;
    /**
     * Loader taken from the application singleton, used with mOption for every cover load in
     * getView.
     */
    private ImageLoader mLoad;
    private DisplayImageOptions mOption;

    /**
     * For results that arrive later. setBooks must be called before the view asks for getCount.
     */
    public BookSearchResultAdapter(Context c){
        context = c;
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoad = MyApplication.getInstance().getImageLoader();
        mOption = ImageLoderUtil.getImageOptions();
    }

    public BookSearchResultAdapter(Context c , List<Book> books){
        this.books = books;
        mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoad = MyApplication.getInstance().getImageLoader();
        mOption = ImageLoderUtil.getImageOptions();
    }

    public List<Book> getBooks() {
        return books;
    }

    /**
     * Replaces the list reference only. The caller must still call notifyDataSetChanged for the
     * view to redraw.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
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
        // Ids are plain positions, so they do not stay with a book when setBooks swaps the list.
        return position;
    }

    /**
     * Read only when row 0 is bound, so a new value appears the next time that row is redrawn.
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated once and its views are cached in a ViewHolder stored as the tag,
        // so recycled rows skip the findViewById lookups. Inflating with a null parent means the
        // layout root's own layout params are not applied.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_book_search_result,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.mBookPic = (ImageView) convertView.findViewById(R.id.item_popular_book_img);
            viewHolder.mBookName = (TextView) convertView
                    .findViewById(R.id.item_popular_book_bookname);
            viewHolder.mBookAuthor = (TextView) convertView
                    .findViewById(R.id.item_popular_book_author);
            viewHolder.mBookNum = (TextView) convertView
                    .findViewById(R.id.item_popular_count);
            viewHolder.mBookStar1 = (ImageView) convertView
                    .findViewById(R.id.item_popular_book_imageView1);
            viewHolder.mBookStar2 = (ImageView) convertView
                    .findViewById(R.id.item_popular_book_imageView2);
            viewHolder.mBookStar3 = (ImageView) convertView
                    .findViewById(R.id.item_popular_book_imageView3);
            viewHolder.mBookStar4 = (ImageView) convertView
                    .findViewById(R.id.item_popular_book_imageView4);
            viewHolder.mBookStar5 = (ImageView) convertView
                    .findViewById(R.id.item_popular_book_imageView5);
            viewHolder.mScore = (TextView) convertView
                    .findViewById(R.id.item_popular_share_count);
            viewHolder.mTxtSize = (TextView) convertView.findViewById(R.id.search_result_size);
            viewHolder.mBookStatus = (TextView)convertView.findViewById(R.id.book_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Book book = books.get(position);
        // Row 0 shows the label, so setSize(150) gives 共150条. Every other row hides it, which
        // matters because the view that held row 0 can be recycled further down the list.
        if(position == 0){
            viewHolder.mTxtSize.setVisibility(View.VISIBLE);
            viewHolder.mTxtSize.setText("共"+size+"条");
        }else{
            viewHolder.mTxtSize.setVisibility(View.GONE);
        }

        viewHolder.mBookName.setText(book.getProductName());
        viewHolder.mBookAuthor.setText(book.getAuthor());
        viewHolder.mBookNum.setText((book.getClickCount()));
        viewHolder.mScore.setText(book.getReviewCount());
        String url = book.getPictureUrl();
        // A null or empty url shows default_icon, and a recycled row's pending load is dropped.
        if(!TextUtils.isEmpty(url)){
            mLoad.displayImage(url,viewHolder.mBookPic,mOption);
        }else{
            mLoad.cancelDisplayTask(viewHolder.mBookPic);
            viewHolder.mBookPic.setImageResource(R.drawable.default_icon);
        }
        // The score is compared as a string. The values "0" to "5" set that many leading stars to
        // bg_star_01 and the rest to bg_star_02, so "3" gives stars 1–3 bg_star_01 and stars 4–5
        // bg_star_02. Any other text, such as "4.5", matches no branch, and the stars keep
        // whatever backgrounds the recycled row had.
        String score = book.getScore();
        if(score.equals("1")){
            viewHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
        }else if(score.equals("2")){
            viewHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
        }else if(score.equals("3")){
            viewHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
        }else if(score.equals("4")){
            viewHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
        }else if(score.equals("5")){
            viewHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_01);
            viewHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_01);
        }else if(score.equals("0")){
            viewHolder.mBookStar1.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar2.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar3.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar4.setBackgroundResource(R.drawable.bg_star_02);
            viewHolder.mBookStar5.setBackgroundResource(R.drawable.bg_star_02);
        }
        return convertView;
    }

    /**
     * Holds a row's views once they are found, so that getView only has to fill them on reuse.
     */
    class ViewHolder {
        ImageView mBookPic;// 图片
        TextView mBookName;// 书名
        TextView mBookAuthor;// 作者
        TextView mBookNum;// 点击数
        ImageView mBookStar1;// 评论的星级
        ImageView mBookStar2;
        ImageView mBookStar3;
        ImageView mBookStar4;
        ImageView mBookStar5;
        TextView mScore;// 评论数
        /**
         * Count label, made visible only on row 0.
         */
        TextView mTxtSize;
        TextView mBookStatus;
    }
}
