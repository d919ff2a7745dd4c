/*
 * Shows a paged feed of shares for the signed-in user and lets the user reply to one of them. Each
 * fetch runs on a new worker thread that captures the page number. It posts its list back as a
 * message to mRefreshShareDataHandler, which replaces the list for a first-page result and appends
 * for a later page, keeping the static pageNum one ahead of the last page shown. A reply is sent
 * the same way through handler, and a successful send reloads the first page. The list asks for
 * more pages through onLoadMore, while onRefresh, certain activity results and a sent reply all
 * restart from page 1, and after each successful load the loaded share ids are published to
 * DataStore under the key "-1".
 */
package com.jg.zz.VocationalFragment;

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
import com.jg.zz.MicroShare.AddShareReplyCallBack;
import com.jg.zz.MicroShare.ShareUpVoteEntity;
import com.jg.zz.information.view.XListView;
import com.jg.zz.util.KeyboardHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：职业圈
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VocationFragment extends Fragment implements XListView.IXListViewListener {

    private  View view;
    /**
     * Message codes: the ReLoad pair answers a later-page request from reLoadData, and the Init
     * pair answers a first-page request from refreshData.
     */
    private  static  final int ReLoadDataSucc=0;
    private  static  final int ReLoadDataFail=1;
    private  static  final int InitDataSucc=2;
    private  static  final int InitDataFail=3;
    /**
     * pageNum is static, so every instance of this fragment shares one page counter. Each full
     * refresh resets it to 1, and it advances on the main thread only after a page loads without
     * error.
     */
    private  static int pageNum=1;
    private  Context mContext;
    private XListView mShareListView;
    private List<Share> shareList;
    private  List<Share> tempShares;
    private List<Share> share ;
    private ImageView backbtn;
    private TextView titleName;
    private ShelfCityService service;
    private  ImageView bigshow;
    private Handler mRefreshShareDataHandler;
    private UserInfo userInfo;
    private VocationalShareNewAdapter newAdapter;
    /**
     * Maps each loaded share id to a ShareUpVoteEntity created with false; setHashValue rebuilds
     * it after every successful load.
     */
    private Hashtable<String,ShareUpVoteEntity> shareHashTable;
    private  LinearLayout submitReplyLayout;
    private EditText submitReplyEdit;
    private  Button submitcomment; //发布回复
    private CircleImageView headView;
    private KeyboardHelper keyboardHelper;
    private  LinearLayout progress_loading,progress_layout;
    private  ProgressWheel progress_view;
    /**
     * Row index parsed from the tag of the last tapped reply button.
     */
    private int currentPosition;
    /**
     * Request code used when the header avatar opens its activity; onActivityResult reloads for
     * this request only when the result code equals RESULT.
     */
    private  int RECORD_COMMENT_SUM=112;
    private int RESULT=1111;
    private  @ViewInject(R.id.main_layout)LinearLayout mainLayout;
    private  LinearLayout top;

    private AddShareReplyCallBack addShareReplyCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_microshare, null);


        mContext=getActivity();
        //在activity中使用注解的方式获取控件
        ViewUtils.inject(mContext, view);

        keyboardHelper = new KeyboardHelper(getActivity());
        userInfo= GetUserInfo.getInstance(mContext).getUserInfo();
        shareList=new LinkedList<Share>();
        share =new LinkedList();
        submitReplyEdit= (EditText) view.findViewById(R.id.comment_content);
        submitReplyLayout= (LinearLayout) view.findViewById(R.id.submit_comment_layout);
        mShareListView= (XListView) view.findViewById(R.id.share_listview);
        mShareListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.topview).setVisibility(View.GONE);
        submitcomment= (Button) view.findViewById(R.id.submit_comment);
        progress_layout= (LinearLayout) view.findViewById(R.id.progress_loading_layout);
        progress_loading= (LinearLayout) view.findViewById(R.id.progress_loading);
        progress_view= (ProgressWheel) view.findViewById(R.id.progress_loading_view);
        // A wheel that is already spinning is stopped first, so the speed is set and spinning
        // starts again from a stopped state.
        if(progress_view.isSpinning){
            progress_view.stopSpinning();
        }

        progress_view.setSpinSpeed(4);
        progress_view.spin();
        top= (LinearLayout) view.findViewById(R.id.topLayout);
        submitcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of whitespace counts as empty, so nothing is sent and only a
                // toast appears.
                if(TextUtils.isEmpty(submitReplyEdit.getText().toString().trim())){
                    Toast.makeText(mContext,"对不起，请输入回复内容",Toast.LENGTH_SHORT).show();
                }else {
                    progress_layout.setVisibility(View.VISIBLE);
                    progress_view.setSpinSpeed(4);
                    progress_view.spin();
                    // The reply bar is hidden before sending; handler shows it again on failure
                    // with the typed text still in place, since the text is cleared only on
                    // success.
                    hideSubmitLayout();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The share id comes from the input's tag, set when a reply button was
                            // tapped; handler treats any result other than the exact string
                            // "success" as a failure.
                            String result=service.sendReply("0",(String) submitReplyEdit.getTag(),submitReplyEdit.getText().toString(),userInfo.getUserId(),userInfo.getSId());
                            Message msg=new Message();
                            msg.obj=result;
                            handler.sendMessage(msg);
                        }
                    }
                    ).start();
                }
            }
        });

        // Touching the top layout closes the reply bar and keyboard; returning false leaves the
        // touch unconsumed.
        top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSubmitLayout();
                return false;
            }
        });
        init();

        mShareListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isBottom=false;


            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loading the next page waits until scrolling stops at the bottom, plus 300 ms.
                // It goes through the list's own load-more, which does nothing while pull-load is
                // off (after the last page) or a load is running.
                if(isBottom&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mShareListView.loadMore();
                        }
                    }, 300);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts include the list's header and footer rows. For example, first visible 5
                // plus 4 visible equals a total of 9, so the list is at the bottom.
                isBottom=(firstVisibleItem+visibleItemCount==totalItemCount);

            }
        });

        return view;

    }
    @Override
    public void onPause() {
        super.onPause();
        // Only the wheel is stopped on pause; the visibility of its layout is left unchanged.
        progress_view.stopSpinning();
    }
    /**
     * initView must run first because it creates newAdapter and headView, which the results of
     * initData's first load use.
     */
    private void init() {
        initView();
        initData();
    }
    /**
     * 功能描述：提交反馈回调
     */

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result= (String) msg.obj;
            progress_layout.setVisibility(View.GONE);
            progress_view.stopSpinning();
            if("success".equals(result)){
                submitReplySucc();
            }else{
                submitReplyLayout.setVisibility(View.VISIBLE);
                submitReplyFail();
            }
        }
    };
    private void submitReplySucc(){
        // A sent reply restarts paging at page 1. The reloaded list arrives later through
        // mRefreshShareDataHandler, so the notify here only redraws the current rows.
        pageNum=1;
        refreshData();
        newAdapter.notifyDataSetChanged();
        Toast.makeText(mContext,"提交评论成功",Toast.LENGTH_SHORT).show();
        submitReplyEdit.getText().clear();
    }
    private  void submitReplyFail(){
        Toast.makeText(mContext,"对不起，评论暂时无法提交，请检查网络状况",Toast.LENGTH_SHORT).show();

    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(){
        View microshareHeadView= null;
            microshareHeadView= LayoutInflater.from(mContext).inflate(R.layout.microshare_headview,null);
            TextView textView= (TextView) microshareHeadView.findViewById(R.id.my_name);

            textView.setText(userInfo.getTrueName());
            headView= (CircleImageView) microshareHeadView.findViewById(R.id.my_imageview);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens VocationMyShareActivity with tag "-1", started from the host activity
                    // with request code RECORD_COMMENT_SUM.
                    Intent intent=new Intent(mContext,VocationMyShareActivity.class);
                    intent.putExtra("tag","-1");
                    ((Activity)mContext).startActivityForResult(intent,RECORD_COMMENT_SUM);
                }
            });

            mShareListView.addHeaderView(microshareHeadView);
        // Pull-load stays off until a first-page result with more than one item turns it on.
        mShareListView.setPullLoadEnable(false);
            mShareListView.setXListViewListener(this);
        newAdapter = new VocationalShareNewAdapter(shareList,mContext,true);
        mShareListView.setAdapter(newAdapter);
        // "-1" is also the key under which setHashValue publishes the up-vote table to DataStore.
        newAdapter.setLabelTag("-1");
        newAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only image-button clicks open the reply bar. Their tag holds the row position as
                // text, and that position picks the share whose id becomes the reply target.
                if (view instanceof ImageButton) {
                    final String tag = String.valueOf(view.getTag());
                    if (!TextUtils.isEmpty(tag)) {
                        currentPosition = Integer.parseInt(tag);
                        String shareId = shareList.get(currentPosition).getId();
                        submitReplyLayout.setVisibility(View.VISIBLE);
                        submitReplyEdit.setTag(shareId);
                        submitReplyEdit.requestFocus();
                        // The keyboard opens 300 ms after the input is made visible and focused.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                keyboardHelper.showKeyboard(submitReplyEdit);
                            }
                        }, 300);
                    }
                }
            }
        });
    }

    private void initData(){
        service = new ShelfCityService();
        shareHashTable=new Hashtable<String,ShareUpVoteEntity>();
        // Runs on the thread that created it and receives every load result, from first-page and
        // later-page requests alike.
        mRefreshShareDataHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A fragment that has left its screen takes no more results.
                if (getActivity() == null) {
                    return;
                }
                // Each request hands over its own list in obj and the page it asked for in arg1.
                tempShares = (List<Share>) msg.obj;
                // Each result ends both the pull-refresh and load-more indicators, whichever
                // request it answers.
                onLoadFinish();
                progress_layout.setVisibility(View.GONE);
                progress_view.stopSpinning();
                switch (msg.what){
                    case ReLoadDataSucc:
                        // A next page asked for before a refresh, or by a load that overlapped
                        // another, is no longer the next one and is dropped.
                        if (msg.arg1 != pageNum) {
                            break;
                        }
                        // For example, a page-2 request made while pageNum is 2 succeeds, pageNum
                        // becomes 3 and the items are appended. If a refresh has reset pageNum to
                        // 1 in the meantime, the same result is skipped.
                        pageNum++;
                        newAdapter.appendShares(tempShares);
                        share.addAll(tempShares);
                        // Rebuilds the table from the adapter's whole list after appending, so it
                        // covers every page loaded so far.
                        setHashValue(newAdapter.getShareList(),shareHashTable);
                        break;

                    case ReLoadDataFail:
                        if (msg.arg1 != pageNum) {
                            break;
                        }
                        // When the current next page fails or comes back empty, paging ends:
                        // pull-load and the footer divider are switched off until a first-page
                        // load brings back more than one item.
                        mShareListView.setPullLoadEnable(false);
                        mShareListView.setFooterDividersEnabled(false);
                        break;

                    case InitDataSucc:
                        // For example, page 1 loading successfully sets pageNum to 2, so the next
                        // load-more asks for page 2.
                        pageNum = msg.arg1 + 1;
                        newAdapter.setmShares(tempShares);
                        share.clear();
                        share.addAll(tempShares);

                        // A first page of exactly one item leaves pull-load in whatever state it
                        // was already in.
                        if(tempShares.size()>1) {
                            mShareListView.setPullLoadEnable(true);
                            mShareListView.setFooterDividersEnabled(true);
                        }
                        setHashValue(tempShares,shareHashTable);
                        // The header avatar is refreshed on every first-page load: the user's
                        // image URL is used when set, otherwise the default icon.
                        UserInfo user = GetUserInfo.getInstance(getActivity()).getUserInfo();
                        if(!TextUtils.isEmpty(user.getUserUrl())){
                            ImageLoader.getInstance().displayImage(user.getUserUrl(),headView);
                        }else{
                            headView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_icon));
                        }
                        break;

                    case InitDataFail:
                        // These messages carry arg1 0 and are not checked against pageNum, so a
                        // failed first-page request always shows its toast.
                        if (tempShares != null) {
                            if (tempShares.size() == 0) {
                                UIUtils.showToast(getActivity(), "暂无更多信息", 1500);
                            } else if (tempShares.size() != 0 && (!TextUtils.isEmpty(tempShares.get(0).getError()))) {
                                UIUtils.showToast(getActivity(), tempShares.get(0).getError(), 1500);
                            }
                        } else {
                            Toast.makeText(mContext,"对不起，无法加载数据",Toast.LENGTH_SHORT).show();
                        }
                            break;
                }
            }
        };
        // The first load starts as soon as the view is built.
        pageNum=1;
        refreshData();
    }

    /**
     * Resets every entry to a new ShareUpVoteEntity(false). Duplicate ids in the list collapse
     * into one entry.
     */
    private void setHashValue(List<Share> tempShares, Hashtable<String, ShareUpVoteEntity> shareHashTable){
        if(shareHashTable!=null)
            shareHashTable.clear();
        // An empty list leaves the table cleared and does not publish it to DataStore.
        if(tempShares.size()>0){

            for(int i=0;i<tempShares.size();i++){
                Share share=tempShares.get(i);
                shareHashTable.put(share.getId(),new ShareUpVoteEntity(false));
            }
            // Both branches store the table under "-1", so any earlier entry for that key is
            // replaced.
            Map<String, Hashtable<String,ShareUpVoteEntity>> hash= DataStore.getInstance().getShareHashTable();
            if(hash.containsKey("-1")){
                hash.remove("-1");
                DataStore.getInstance().addShareHashTable("-1",shareHashTable);
            }else{
                DataStore.getInstance().addShareHashTable("-1",shareHashTable);
            }

        }


    }
    private void refreshData() {
        // The page is captured on the calling thread, so later changes to pageNum do not change
        // which page this request fetches.
        final int page = pageNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread and hands its result and page over in the
                // message, so overlapping requests do not mix. A page counts as good only if it
                // is non-null, non-empty and its first item carries no error text.
                List<Share> tempShares = service.getVocationalShare(GetUserInfo.getInstance(mContext).getUId(),GetUserInfo.getInstance(mContext).getSId(),GetUserInfo.getInstance(mContext).getEnterpriseid(),String.valueOf(page), "0", "6", "1", "5");
                if (tempShares != null &&tempShares.size() != 0 && (TextUtils.isEmpty(tempShares.get(0).getError()))) {
                    mRefreshShareDataHandler.obtainMessage(InitDataSucc, page, 0, tempShares).sendToTarget();
                } else {
                    mRefreshShareDataHandler.obtainMessage(InitDataFail, tempShares).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Fetches the page in pageNum on a worker thread and sends it back with the ReLoad codes.
     * Failures also carry the page in arg1, so the handler can skip failures that no longer match
     * the current page.
     */
    private void reLoadData(){
        final int page = pageNum;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Share> tempShares = service.getVocationalShare(GetUserInfo.getInstance(mContext).getUId(),GetUserInfo.getInstance(mContext).getSId(),GetUserInfo.getInstance(mContext).getEnterpriseid(),String.valueOf(page), "0", "6", "1", "5");
                if (tempShares != null && tempShares.size()!=0 &&(TextUtils.isEmpty(tempShares.get(0).getError()))) {
                    mRefreshShareDataHandler
                            .obtainMessage(ReLoadDataSucc, page, 0, tempShares).sendToTarget();
                } else {
                    mRefreshShareDataHandler
                            .obtainMessage(ReLoadDataFail, page, 0, tempShares).sendToTarget();
                }
            }
        }).start();
    }


    /**
     * The share button acts like the system back key on the host activity.
     */
    @OnClick(R.id.btn_share)
    public  void back(View view){
        getActivity().onBackPressed();
    }




    /**
     * 功能描述：分享列表回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 0 reloads only with RESULT_OK. A result for RECORD_COMMENT_SUM
        // reloads only with result code RESULT and an "isComment" extra set to true.
        if(requestCode==0 ) {
            if(resultCode == Activity.RESULT_OK){
                onRefresh();
            }
        }else if(requestCode==RECORD_COMMENT_SUM&&resultCode==RESULT){
            boolean isComment=data.getExtras().getBoolean("isComment",false);
            if(isComment){
                pageNum=1;
                refreshData();
            }
        }
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh resets paging, and the next-page counter is set again from the
        // first-page result.
        pageNum = 1;
        refreshData();
    }

    @Override
    public void onLoadMore() {
        // Called by the list's load-more, either from pulling up or from the scroll listener's
        // delayed call.
        reLoadData();

    }
    /**
     * Stamps the refresh header with the current local time in year-month-day
     * hours:minutes:seconds form.
     */
    private void onLoadFinish() {
        mShareListView.stopRefresh();
        mShareListView.stopLoadMore();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = df.format(new Date());
        mShareListView.setRefreshTime(format);
    }
    /**
     * Used both before sending a reply and when the top layout is touched; it closes the keyboard
     * along with the bar.
     */
    private  void  hideSubmitLayout(){
        keyboardHelper.hideKeyboard(submitReplyEdit);
        submitReplyLayout.setVisibility(View.GONE);
    }

}
