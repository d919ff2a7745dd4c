/*
 * Shows the running enterprise's book categories in an expandable list and opens CategoryActivity
 * for the one the user picks. onCreate builds an EnterPriseManager, then the handler and the
 * views, and only then starts getAllBooks, whose thread needs manager, service and mHandler. That
 * thread asks ShelfCityService.getCategory for the categories and posts message 0. The handler
 * then either installs a DatailsGoodExpandableListAdapter over mCategories or shows the failure
 * panel with a retry button. A group with subcategories expands in place, while a group without
 * them, or any child, opens CategoryActivity with that entry's id and name.
 */
package com.jg.bmwyxx.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.adapter.DatailsGoodExpandableListAdapter;
import com.jg.bmwyxx.adapter.DetailGoodDataAdapter;
import com.jg.bmwyxx.model.Category;
import com.jg.bmwyxx.model.SubCategories;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.zz.EnterpriseControl.EnterPriseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示图书分类页面
 */

@SuppressWarnings("ALL")
public class DetailGoodActivity extends Activity {

    private ExpandableListView expandableListView;

    private DetailGoodDataAdapter mDataAdapter;

    private ShelfCityService service;
    /**
     * Filled by the loader thread and read by the handler and both click listeners; it stays null
     * until the first fetch returns.
     */
    private List<Category> mCategories;
    /**
     * Starts as an empty list handed to mDataAdapter and is later reassigned by GroupClickListener
     * to the subcategories of the last group clicked.
     */
    private List<SubCategories> mSubCategories;
    private Handler mHandler;
    private LinearLayout progress_layout;
    private ProgressWheel progress_view;
    private EnterPriseManager manager;
    /**
     * Created only when a non-empty category list arrives, so it is null before that.
     */
    private DatailsGoodExpandableListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_good);

        manager = new EnterPriseManager(DetailGoodActivity.this);
        initHandler();
        initView();
        getAllBooks();

    }

    private void getAllBooks() {

        new Thread() {
            public void run() {
                // The request body is a JSON object holding only the runtime enterprise id under
                // "enterpriseid", sent together with the "enterpriseinfo" argument.
                String enterpriseId = manager.getAppRuntimeEnterpriseModel().getEnterpriseId();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("enterpriseid", enterpriseId);

                    String enterpriseJson = jsonObject.toString();

                    mCategories = service.getCategory("enterpriseinfo",enterpriseJson);

                    if (mCategories != null) {
                        Log.e("mCategories", "" + String.valueOf(mCategories));
                    } else {
                        Log.e("mCategories", "========================");
                    }

                    // Message 0 is sent whether or not the fetch returned a list, and the handler
                    // tells the null and empty cases apart.
                    mHandler.sendEmptyMessage(0);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A null list means the request gave nothing back and an empty list means
                    // there are no categories; each shows its own text in the failure panel and
                    // arms the retry button.
                    case 0:
                        // 加载图书分类
                        if (mCategories != null) {

                            if (mCategories.size() > 0) {

                                adapter = new DatailsGoodExpandableListAdapter(DetailGoodActivity.this, mCategories);
                                expandableListView.setAdapter(adapter);
                                progress_layout.setVisibility(View.GONE);
                                progress_view.stopSpinning();

                            } else {

                                progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                                progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
                                ((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("暂时没有相关分类");
                                msgGetFailListener();
                            }
                        } else {
                            progress_layout.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                            progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.VISIBLE);
                            ((TextView) progress_layout.findViewById(R.id.msg_get_fail_reason)).setText("相关分类暂时无法获得");
                            msgGetFailListener();
                        }
                        break;

                }
            }

            ;
        };
    }

    /**
     * A retry click swaps the failure panel back for the spinner and runs getAllBooks again, which
     * posts a fresh message 0.
     */
    private void msgGetFailListener() {
        progress_layout.findViewById(R.id.msg_get_fail_afresh_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_layout.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                progress_layout.findViewById(R.id.msg_get_fail_lin).setVisibility(View.GONE);
                getAllBooks();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        progress_view.stopSpinning();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView() {
        expandableListView = (ExpandableListView) findViewById(R.id.activity_book_detailgood_listview);
        // setOverScrollMode exists from API level 9, which matches the GINGERBREAD target on this
        // method.
        expandableListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
        progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);
        mSubCategories = new ArrayList<>();

        // Any spin already running is stopped first, so the wheel restarts at speed 4.
        if (progress_view.isSpinning) {
            progress_view.stopSpinning();
        }
        progress_view.setSpinSpeed(4);
        progress_view.spin();

        mDataAdapter = new DetailGoodDataAdapter(this);
        mDataAdapter.setData(mSubCategories);

        // service is created here, before getAllBooks starts the thread that uses it.
        service = new ShelfCityService();
        expandableListView.setOnGroupClickListener(new GroupClickListener());
        expandableListView.setOnChildClickListener(new ChildClickListener());

    }

    class GroupClickListener implements ExpandableListView.OnGroupClickListener {

        /**
         * Returning false leaves the click to the list, so a group with subcategories simply
         * expands; a group without them is marked selected and opens CategoryActivity with its id
         * and name. With no categories loaded, the click does nothing extra.
         */
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

            if (mCategories != null && mCategories.size() > 0) {
                mSubCategories = mCategories.get(groupPosition).getSubCategories();
                if (mSubCategories != null && mSubCategories.size() > 0) {
                    return false;
                }
                adapter.setSelectedGroup(view,groupPosition);
                startActivity(new Intent(DetailGoodActivity.this, CategoryActivity.class)
                        .putExtra("id", mCategories.get(groupPosition).getID())
                        .putExtra("name", mCategories.get(groupPosition).getName()));

            }
            return false;
        }
    }

    class ChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition,
                                    long id) {
            // Opens CategoryActivity for the tapped subcategory, looked up by group and child
            // position in mCategories; returning false leaves the click to the list's own
            // handling.
            startActivity(new Intent(DetailGoodActivity.this, CategoryActivity.class)
                    .putExtra("id", mCategories.get(groupPosition).getSubCategories().get(childPosition).getID())
                    .putExtra("name", mCategories.get(groupPosition).getSubCategories().get(childPosition).getName()));
            return false;
        }
    }

    /**
     * 点击返回的动作
     *
     * @param v
     */
    public void terminateOnClick(View v) {
        // Takes a View so it has the shape of a click handler, and behaves exactly like pressing
        // the back key.
        onBackPressed();
    }

}
