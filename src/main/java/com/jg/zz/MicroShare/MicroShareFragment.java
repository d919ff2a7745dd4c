/*
 * Shows a paged feed of shares in a pull-to-refresh list, with a header for the signed-in user and
 * a bottom box for replying to a share. Each fetch runs on a worker thread through the service and
 * posts its list and page number to mRefreshShareDataHandler. That handler updates the adapter,
 * the static pageNum and the up-vote table that is kept in DataStore under key "0". The reply
 * button on a row opens the reply box and stores that share's id as the edit text's tag. Sending a
 * reply posts its result to a second handler, and a success reloads page 1.
 */
package com.jg.zz.MicroShare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.Roundedimageview.CircleImageView;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.DataStore;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.EnterpriseControl.EnterpriseModelTab;
import com.jg.zz.information.view.XListView;
import com.jg.zz.util.KeyboardHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements the list's listener, so a pull-down calls onRefresh and the list's load-more calls
 * onLoadMore.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MicroShareFragment extends Fragment implements XListView.IXListViewListener {


    /**
     * Request code for the my-shares screen; onActivityResult compares it and then reads the
     * isComment extra.
     */
    private int RECORD_COMMENT_SUM = 11;
    /**
     * Result code that the my-shares screen must return before its isComment extra is read.
     */
    private int RESULT = 1111;


    private View view;
    /**
     * Static, so it is shared by every instance of this fragment. The handler moves it past each
     * page it shows, so after a refresh the next load-more asks for page 2.
     */
    private static int pageNum = 1;
    /**
     * refreshData sends the InitData codes and reLoadData sends the ReLoadData codes; both are
     * read by mRefreshShareDataHandler.
     */
    private static final int ReLoadDataSucc = 0, ReLoadDataFail = 1, InitDataSucc = 2, InitDataFail = 3;
    /**
     * Maps each shown share id to its up-vote entry; setHashValue rebuilds it and registers it in
     * DataStore.
     */
    private Hashtable<String, ShareUpVoteEntity> shareHashTable;
    private Handler mRefreshShareDataHandler;
    /**
     * Handed to the adapter when it is built; the reply click looks up the share id in it by row
     * position.
     */
    private List<Share> shareList;
    private KeyboardHelper keyboardHelper;
    /**
     * Cleared and refilled on every shown first page, and appended to on every shown later page.
     */
    private List<Share> share;
    private Context mContext;
    private ImageView shareImg;
    private TextView titleName;
    private LinearLayout top;
    private LinearLayout progress_layout, progress_loading;
    private XListView mShareListView;
    private ZZShareNewAdapter newAdapter;
    /**
     * Holds the list from the last message the refresh handler received, which may be null on
     * failure.
     */
    private List<Share> tempShares;
    private final static String ShowTopView = "showTopView";
    private boolean showTopView = true;
    private CircleImageView headView;
    private UserInfo userInfo;
    private ShelfCityService service;
    private ProgressWheel progress_view;
    private EditText submitReplyEdit;
    private Button submitcomment;
    private LinearLayout submitReplyLayout;//评论布局
    private int currentPosition;//记录当前位置
    /**
     * 页面布局
     */
    @ViewInject(R.id.main_layout)
    private LinearLayout mainLayout;

    /**
     * Read from the arguments in onCreate; the entry with code M003 supplies the title text.
     */
    private List<EnterpriseModelTab> enterpriseModelTabs;

    /**
     * newInstance always sets arguments, which onCreateView relies on. The list's runtime class
     * must implement Serializable, or the cast throws ClassCastException.
     */
    public static MicroShareFragment newInstance(boolean showTopView, List<EnterpriseModelTab> enterpriseModelTabs){
        MicroShareFragment microShareFragment = new MicroShareFragment();
        Bundle args = new Bundle();
        // Read in onCreateView: true keeps the top bar and hides only its back button, false hides
        // the whole top bar.
        args.putBoolean(ShowTopView,showTopView);
        // With a null list the key is left out, so onCreate reads null and the title keeps its
        // layout text.
        if(enterpriseModelTabs != null){
            args.putSerializable("enterpriseModelTabs", (Serializable)enterpriseModelTabs);
        }
        microShareFragment.setArguments(args);
        return microShareFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            enterpriseModelTabs = (List<EnterpriseModelTab>) getArguments().getSerializable("enterpriseModelTabs");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_microshare, null);
        mContext = getActivity();
        ViewUtils.inject(mContext, view);
        keyboardHelper = new KeyboardHelper(getActivity());
        userInfo = GetUserInfo.getInstance(mContext).getUserInfo();
        shareList = new LinkedList<>();
        share = new LinkedList<>();
        submitReplyEdit = (EditText) view.findViewById(R.id.comment_content);
        submitReplyLayout = (LinearLayout) view.findViewById(R.id.submit_comment_layout);
        mShareListView = (XListView) view.findViewById(R.id.share_listview);
        mShareListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        progress_layout = (LinearLayout) view.findViewById(R.id.progress_loading_layout);
        progress_loading = (LinearLayout) view.findViewById(R.id.progress_loading);
        progress_view = (ProgressWheel) view.findViewById(R.id.progress_loading_view);
        // A wheel that is already spinning is stopped first, so it restarts with the new speed.
        if(progress_view.isSpinning){
            progress_view.stopSpinning();
        }
        progress_view.setSpinSpeed(4);
        progress_view.spin();
        shareImg = (ImageView) view.findViewById(R.id.new_microshare);
        titleName = (TextView) view.findViewById(R.id.titlename);

        if(enterpriseModelTabs != null && enterpriseModelTabs.size() > 0){
            // Every tab is checked, so if several have code M003, the last one sets the title.
            for(int i=0; i<enterpriseModelTabs.size(); i++){
                EnterpriseModelTab enterpriseModelTab = enterpriseModelTabs.get(i);
                if(enterpriseModelTab.getCode().equals("M003")){
                    titleName.setText(enterpriseModelTab.getName());
                }
            }
        }

        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 brings the result back to onActivityResult, which refreshes the
                // feed on RESULT_OK.
                Intent intent = new Intent(mContext, ShareCommentActivity.class);
                intent.putExtra("productId", "0");
                intent.putExtra("titleName", titleName.getText().toString().trim());
                startActivityForResult(intent, 0);
            }

        });
        submitcomment = (Button) view.findViewById(R.id.submit_comment);
        // 提交评论
        submitcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text only shows a toast, and nothing is sent.
                if (TextUtils.isEmpty(submitReplyEdit.getText().toString().trim())) {
                    Toast.makeText(mContext, getResources().getString(R.string.share_comment_is_null), Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner is shown and the reply box hidden before the worker starts; the
                    // reply handler hides the spinner and shows the box again on failure.
                    progress_layout.setVisibility(View.VISIBLE);
                    progress_view.setSpinSpeed(4);
                    progress_view.spin();
                    hiddenTheSubmitLayout();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The edit text's tag holds the id of the share whose reply button was
                            // pressed; service is created in initData, which has already run.
                            String result = service.sendReply("0",
                                    (String) submitReplyEdit.getTag(), submitReplyEdit.getText()
                                            .toString(), userInfo.getUserId(), userInfo
                                            .getSId());
                            // The reply handler treats only the exact string "success" as success.
                            Message msg = new Message();
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }

            }
        });

        //是否显示顶部导航条
        if (getArguments().getBoolean(ShowTopView)) {
            // Inside the if, the top bar stays and only its back button is hidden; the else branch
            // hides the whole top bar instead.
            ImageView backbtn = (ImageView) view.findViewById(R.id.back_btn);
            backbtn.setVisibility(View.GONE);
        } else {
            RelativeLayout topView = (RelativeLayout) view.findViewById(R.id.topview);
            topView.setVisibility(View.GONE);
        }

        top = (LinearLayout) view.findViewById(R.id.topLayout);
        // Touching the top area closes the reply box and keyboard. Returning false does not
        // consume the touch, so the touch is still handled as usual.
        top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hiddenTheSubmitLayout();
                return false;
            }
        });
        // Runs before the scroll listener is set, so the header and adapter are already in place
        // when scrolling starts.
        init();
        mShareListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            /**
             * 标记是否滚到了底部
             */
            private boolean isBottom = false;

            /**
             * 滚动状态改变调用此方法
             */
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling stops with the last row visible, after a
                // 300 ms delay. It goes through the list's own load-more, which does nothing while
                // load-more is off or a page is still loading.
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mShareListView.loadMore();
                        }
                    }, 300);
                }
            }

            /**
             * 滚动时调用此方法
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header row. Example: first 5, visible 4, total 9
                // gives 5 + 4 = 9, so the last row is showing.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
            }

        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the wheel when the screen pauses; the next result also stops it.
        progress_view.stopSpinning();
    }

    private void init() {
        // initView must come first: the handlers that initData sets up use newAdapter and
        // headView, which initView creates.
        initView();
        initData();
    }

    /**
     * 提交评论成功
     */
    private void submitReplySucc() {
        // Reloads from page 1. notifyDataSetChanged runs at once, but the new page only arrives
        // later through InitDataSucc.
        pageNum = 1;
        refreshData();
        newAdapter.notifyDataSetChanged();
        Toast.makeText(mContext, "提交评论成功", Toast.LENGTH_SHORT).show();
        // The text is cleared only on success; on failure it stays for another try.
        submitReplyEdit.getText().clear();
    }

    /**
     * 评论提交失败
     */
    private void submitReplyFail() {
        Toast.makeText(mContext, "对不起，评论暂时无法提交，请检查网络状况", Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化控件
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        View microshareHeadView = LayoutInflater.from(mContext).inflate(
                R.layout.microshare_headview, null);
        TextView textView = (TextView) microshareHeadView.findViewById(R.id.my_name);
        // Uses the user info read in onCreateView; the picture is set later, when the first page
        // arrives.
        textView.setText(userInfo.getTrueName());

        headView = (CircleImageView) microshareHeadView.findViewById(R.id.my_imageview);
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MicroShareMyShareActivity.class);
                intent.putExtra("titleName", titleName.getText().toString().trim());
                intent.putExtra("tag", "0");
                ((Activity) mContext).startActivityForResult(intent, RECORD_COMMENT_SUM);

            }

        });
        mShareListView.addHeaderView(microshareHeadView);
        // Load-more stays off until a first page with more than one share arrives.
        mShareListView.setPullLoadEnable(false);
        mShareListView.setXListViewListener(this);
        newAdapter = new ZZShareNewAdapter(shareList, mContext, true);
        mShareListView.setAdapter(newAdapter);
        newAdapter.setLabelTag("0");
        newAdapter.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // Only ImageButton clicks are handled, and the button's tag is its row position.
                // Example: tag "3" opens the box for shareList.get(3) and stores that share's id
                // as the edit text's tag.
                if (view instanceof ImageButton) {
                    String tag = String.valueOf(view.getTag());
                    if (TextUtils.isEmpty(tag)) return;
                    currentPosition = Integer.parseInt(tag);
                    String shareId = shareList.get(currentPosition).getId();
                    submitReplyLayout.setVisibility(View.VISIBLE);
                    submitReplyEdit.setTag(shareId);
                    submitReplyEdit.requestFocus();
                    // The keyboard opens 300 ms later, after the box is visible and the edit text
                    // has focus.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboardHelper.showKeyboard(submitReplyEdit);
                        }
                    }, 300);
                }

            }
        });


    }

    /**
     * 初始化获取数据
     */
    private void initData() {
        // The reply button's worker uses this service, so initData must run before any reply is
        // sent.
        service = new ShelfCityService();
        shareHashTable = new Hashtable<String, ShareUpVoteEntity>();
        // Created on the main thread, so these cases run on the UI thread. Each message carries
        // its worker's list, and a shown page its number in arg1.
        mRefreshShareDataHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Every message, success or failure, ends the refresh or load-more animation and
                // hides the progress layout.
                tempShares = (List<Share>) msg.obj;
                onLoadFinish();
                progress_layout.setVisibility(View.GONE);
                progress_view.stopSpinning();
                switch (msg.what) {
                    case ReLoadDataSucc:
                        // A page asked for before a refresh came back, or during one, is no
                        // longer the next one and is dropped.
                        if (msg.arg1 != pageNum) {
                            break;
                        }
                        // Example: arg1 = 2 with pageNum = 2 appends the page and sets pageNum to
                        // 3.
                        pageNum = msg.arg1 + 1;
                        newAdapter.appendShares(tempShares);
                        share.addAll(tempShares);
                        // Rebuilt from the adapter's whole list, so every shown share is set back
                        // to not voted.
                        setHashValue(newAdapter.getShareList(), shareHashTable);
                        break;
                    case ReLoadDataFail:
                        // A failed or empty later page turns load-more off and leaves pageNum as
                        // it was. Only a refresh whose page has more than one share turns
                        // load-more back on.
                        mShareListView.setPullLoadEnable(false);
                        mShareListView.setFooterDividersEnabled(false);
                        break;
                    case InitDataSucc:
                        // Example: page 1 arrives and pageNum becomes 2, which the next load-more
                        // asks for.
                        pageNum = msg.arg1 + 1;
                        newAdapter.setmShares(tempShares);
                        share.clear();
                        share.addAll(tempShares);
                        // A first page with only one share leaves load-more as it was.
                        if (tempShares.size() > 1) {
                            mShareListView.setPullLoadEnable(true);
                            mShareListView.setFooterDividersEnabled(true);
                        }

                        // Built only from the new first page, since the adapter's list was just
                        // replaced by it.
                        setHashValue(tempShares, shareHashTable);
                        // mContext, not getActivity(): the page may come back after the screen was left.
                        UserInfo userinfo = GetUserInfo.getInstance(mContext).getUserInfo();
                        if (!TextUtils.isEmpty(userinfo.getUserUrl())) {
                            ImageLoader.getInstance().displayImage(userinfo.getUserUrl(), headView);
                        } else {
                            headView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_icon));
                        }
                        break;
                    case InitDataFail:
                        // A null list shows a generic failure toast. An empty list shows a
                        // no-more-data toast. A list whose first item has an error shows that
                        // error.
                        if (tempShares != null) {
                            if (tempShares.size() == 0) {
                                UIUtils.showToast(mContext, "暂无更多信息", 1500);
                            } else if (tempShares.size() != 0 && !TextUtils.isEmpty(tempShares.get(0).getError())) {
                                UIUtils.showToast(mContext, tempShares.get(0).getError(), 1500);
                            }
                        } else {
                            Toast.makeText(mContext, "对不起，无法加载数据", Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            }

        };
        // Starts the first fetch at page 1; later fetches use whatever the handler has set.
        pageNum = 1;
        refreshData();

    }

    /**
     * 为每条分享记录点赞状态，并存入DataStore
     */
    private void setHashValue(List<Share> tempShares,
                              Hashtable<String, ShareUpVoteEntity> shareHashTable) {
        // The table is always cleared. With an empty list it stays empty, and DataStore is not
        // called.
        if (shareHashTable != null) {
            shareHashTable.clear();
        }
        if (tempShares.size() > 0) {
            for (int i = 0; i < tempShares.size(); i++) {
                Share share = tempShares.get(i);
                // Every share gets a new not-voted entry; a repeated id keeps only one entry.
                shareHashTable.put(share.getId(), new ShareUpVoteEntity(false));
            }

            Map<String, Hashtable<String, ShareUpVoteEntity>> hash = DataStore
                    .getInstance().getShareHashTable();
            // Both branches end with this table stored under "0", replacing any earlier entry.
            if (hash.containsKey("0")) {
                hash.remove("0");
                DataStore.getInstance().addShareHashTable("0", shareHashTable);
            } else {
                DataStore.getInstance().addShareHashTable("0", shareHashTable);
            }

        }
    }

    /***
     * 刷新数据
     */
    private void refreshData() {
        // The page is read on the UI thread before the worker starts. Later changes to pageNum do
        // not change this request, and the handler gets the page back in arg1.
        final int page = pageNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread. A null or empty result, or a first item carrying an
                // error, counts as failure, and pageNum is then left unchanged. The list and its
                // page go with the message, so a load-more running meanwhile keeps its own.
                List<Share> shares = service.getNewProductShare(GetUserInfo.getInstance(mContext).getUId(),
                        GetUserInfo.getInstance(mContext).getSId(),
                        GetUserInfo.getInstance(mContext).getEnterpriseid(),
                        String.valueOf(page), "0", "6", "1", "5");
                if (shares == null || shares.size() == 0 || !TextUtils.isEmpty(shares.get(0).getError())) {
                    // A failure message carries no page number, so arg1 is 0.
                    mRefreshShareDataHandler.obtainMessage(InitDataFail, shares).sendToTarget();
                } else {
                    mRefreshShareDataHandler.obtainMessage(InitDataSucc, page, 0, shares).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * 加载更多数据
     */
    private void reLoadData() {
        // Asks for the page after the last one shown. Example: after page 3 is shown, pageNum is
        // 4.
        final int page = pageNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Share> shares = service.getNewProductShare(
                        GetUserInfo.getInstance(mContext).getUId(),
                        GetUserInfo.getInstance(mContext).getSId(), GetUserInfo
                                .getInstance(mContext).getEnterpriseid(),
                        String.valueOf(page), "0", "6", "1", "5"
                );
                if (shares == null || shares.size() == 0 || !TextUtils.isEmpty(shares.get(0).getError())) {
                    // Reported as ReLoadDataFail, which turns load-more off.
                    mRefreshShareDataHandler.obtainMessage(ReLoadDataFail, shares).sendToTarget();
                } else {
                    mRefreshShareDataHandler.obtainMessage(ReLoadDataSucc, page, 0, shares).sendToTarget();
                }
            }
        }).start();
    }

    @OnClick(R.id.back_btn)
    public void back(View view){
        // Hands the back press to the host activity.
        getActivity().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 comes from the new-share button; RESULT_OK reloads from page 1 through
        // onRefresh.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }else if (requestCode == RECORD_COMMENT_SUM) {
            if (resultCode == RESULT) {
                boolean isComment = data.getExtras().getBoolean("isComment",
                        false);
                // Only a true isComment reloads page 1; any other result leaves the list as it is.
                if (isComment) {
                    pageNum = 1;
                    refreshData();
                }
            }
        }

    }

    @Override
    public void onRefresh() {
        // A pull-down always restarts at page 1.
        pageNum = 1;
        refreshData();
    }

    @Override
    public void onLoadMore() {
        // Uses the current pageNum, which the last shown page has already moved past.
        reLoadData();
    }

    private void onLoadFinish() {
        // Both indicators are stopped, since any message may end either kind of load.
        mShareListView.stopRefresh();
        mShareListView.stopLoadMore();
        // Stamps the list with the device's current time; this runs on every result, including
        // failures.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = df.format(new Date());
        mShareListView.setRefreshTime(format);
    }

    /**
     * 隐藏底部提交布局
     */
    private void hiddenTheSubmitLayout() {
        // Hides the keyboard and the box; the edit text keeps its text and its share-id tag.
        keyboardHelper.hideKeyboard(submitReplyEdit);
        submitReplyLayout.setVisibility(View.GONE);
    }

    /**
     * Created when the fragment is built, and receives the result of each reply send.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            progress_layout.setVisibility(View.GONE);
            progress_view.stopSpinning();
            // Any other result, including null, shows the reply box again with its text kept.
            if ("success".equals(result)) {
                submitReplySucc();
            } else {
                submitReplyLayout.setVisibility(View.VISIBLE);
                submitReplyFail();
            }
        }
    };


}
