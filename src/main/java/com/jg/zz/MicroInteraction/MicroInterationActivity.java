/*
 * Shows a paged list of MicroInterationModel items with pull-to-refresh and load-more, and opens a
 * detail screen when an item is clicked. Each load runs the service call on a new thread and posts
 * the result to a Handler. The Handler updates the list and stops the spinner and the refresh or
 * load-more state. Pages are appended to allmodels, the list the adapter was given, so a refresh
 * must clear it before the new first page is added.
 */
package com.jg.zz.MicroInteraction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.information.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicroInterationActivity extends Activity implements
		XListView.IXListViewListener {
	private ImageView backBut;
	private XListView mListView;
	private ProgressWheel progress_view;
	private LinearLayout progress_layout;
	private MicroInterationServiceIntf microInterationService;
	private List<MicroInterationModel> showmodels;// 每页显示的集合
	private List<MicroInterationModel> allmodels;// 总的集合
	private MicroInterAdapter micAdapter;
	private UserInfo userInfo;
	private int pageindex = 0;// 当前页码
	private int pagesize = 10;// 每页显示的数目
	private boolean isRefresh = false;
	private boolean isFirst = true;

	/**
	 * Created on the main thread with no looper given, so its messages run on the UI thread, where
	 * the views can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			onLoad();
			progress_layout.setVisibility(View.GONE);
			progress_view.stopSpinning();
			switch (msg.what) {
			case 1:
				// A refresh after the first load empties the shared list, so the new page 0
				// replaces the old rows instead of being added after them.
				if (!isFirst && isRefresh)
					allmodels.clear();
				isFirst = false;
				// A page with fewer than 6 items turns off load-more; for example, a page of 4
				// hides it and a page of 10 leaves it on.
				if (showmodels.size() < 6) {
					mListView.setPullLoadEnable(false);
				}
				micAdapter.updateList(showmodels);
				micAdapter.notifyDataSetChanged();

				break;
			case 2:
				// A failed load-more's page is asked for again by the next one.
				if (!isRefresh)
					pageindex--;
				Toast.makeText(MicroInterationActivity.this, "对不起，无法加载数据", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microinterationactivity);
		progress_layout = (LinearLayout) findViewById(R.id.progress_loading_layout);
		progress_view = (ProgressWheel) findViewById(R.id.progress_loading_view);

		// Stops any spin that is still running before setting the speed and starting it again for
		// the first load.
		if (progress_view.isSpinning) {
			progress_view.stopSpinning();
		}
		progress_view.setSpinSpeed(4);
		progress_view.spin();
		userInfo = GetUserInfo.getInstance(this).getUserInfo();
		backBut = (ImageView) findViewById(R.id.back);
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		String titleTxt = getIntent().getStringExtra("TitleTxt");
		if (!TextUtils.isEmpty(titleTxt)) {
			TextView v = (TextView) findViewById(R.id.fragment_homepage_tvtile);
			v.setText(titleTxt);
		}
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		progress_view.stopSpinning();
	}

	private void initView() {
		microInterationService = MicroInterationServiceImpl
				.getMicroInteraService();
		showmodels = new ArrayList<MicroInterationModel>();
		allmodels = new ArrayList<MicroInterationModel>();
		// The request starts before the list view and adapter exist; this works because the reply
		// is handled later through the Handler on the UI thread, after onCreate returns.
		getMicrointerationMessageFromService(pageindex);

		mListView = (XListView) findViewById(R.id.mutual);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MicroInterationActivity.this,
						MicroInterDetailActivity.class);
				Bundle bundle = new Bundle();
				// 列表首项为下拉刷新头，位置需减一
				bundle.putSerializable("MicroInterationModel",
						allmodels.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		initAdapter();
	}

	private void getMicrointerationMessageFromService(final int pageindex) {
		// Page and size are copied into finals, so the thread uses the values from the time of the
		// call.
		final int page = pageindex;
		final int pagesizeshow = pagesize;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MicroInterationModel> microInterationModelspage = microInterationService
						.getMicroInterationList(userInfo.getEnterpriseid(),
								userInfo.getUserId(), String.valueOf(page),
								String.valueOf(pagesizeshow),userInfo.getSId());
				// A null reply sends message 2, which shows a toast. A list reply sends message 1.
				// The adapter adds each page to allmodels, which backs the item clicks.
				if (null != microInterationModelspage) {
					showmodels = microInterationModelspage;
					Message message = Message.obtain(handler, 1, showmodels);
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void initAdapter() {

		// The adapter gets allmodels itself, so its updateList appends into allmodels and item
		// clicks read the same rows.
		micAdapter = new MicroInterAdapter(this, allmodels);
		mListView.setAdapter(micAdapter);
	}

	private void onLoad() {
		// Ends both the refresh and the load-more indicator, since either one may have started the
		// request, and stamps the current time as the last refresh.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String format = df.format(new Date());
		mListView.setRefreshTime(format);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		// A refresh always restarts at page 0 and turns load-more back on, in case a short page
		// turned it off.
		pageindex = 0;
		mListView.setPullLoadEnable(true);
		getMicrointerationMessageFromService(pageindex);

	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// The page index moves forward before the request; a failed request moves it back.
		pageindex++;
		getMicrointerationMessageFromService(pageindex);
		// Redraws with the current rows right away; the new page appears only when the Handler's
		// message 1 arrives.
		micAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed(); // 关闭Activity
		}
		return super.onKeyDown(keyCode, event);
	}
}
