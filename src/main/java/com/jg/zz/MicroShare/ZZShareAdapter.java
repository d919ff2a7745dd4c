/*
 * Backs a list view with Share records and builds a fresh MicroSimpleShareCell for each row,
 * handing every cell the reply callback given at construction. setmShares replaces the list and
 * addShares appends to it, and both call notifyDataSetChanged so the view asks getCount and
 * getView again.
 */
package com.jg.zz.MicroShare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jg.bmwyxx.model.Share;

import java.util.ArrayList;
import java.util.List;

public class ZZShareAdapter extends BaseAdapter {

    private List<Share> mShares;
    private Context mContext;
    private AddShareReplyCallBack mAddShareReplyCallBack;

    public ZZShareAdapter(Context context, AddShareReplyCallBack mAddShareReplyCallBack) {
        super();
        this.mContext = context;
        this.mAddShareReplyCallBack = mAddShareReplyCallBack;
    }

    /**
     * Keeps the caller's list reference without copying it, so a later addShares appends into that
     * same list.
     */
    public void setmShares(List<Share> mShares) {
        this.mShares = mShares;
        notifyDataSetChanged();
    }

    public void addShares(List<Share> mShares) {
        // Before any list is set, the incoming list is copied, so the caller's list is never
        // appended to here.
        if (this.mShares == null)
            this.mShares = new ArrayList<Share>(mShares);
        else
            this.mShares.addAll(mShares);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list set, the count is zero and the view requests no rows.
        return mShares == null ? 0 : mShares.size();
    }

    @Override
    public Object getItem(int position) {
        return mShares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids move when rows are inserted before a row.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; a new cell is built for every row
        ShareCell cell = new MicroSimpleShareCell(mContext, null, mShares.get(position), mAddShareReplyCallBack);
        return cell;
    }
}
