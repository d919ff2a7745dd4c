/*
 * Shows the current enterprise's contacts as a pinyin-sorted list with a letter side bar that
 * jumps to a section. Rows cached in the local database are shown first. A worker thread then
 * fetches the rows changed since the last request date, saves them and reloads the list from the
 * database. The handler applies that result on the main thread and hands it to the adapter, the
 * shared AdressBookManager and an optional UpdateMsgListener. The search box takes no typing:
 * touching it or the search button opens SearchAdbooActivity instead.
 */
package com.jg.zz.AdressBook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LoadingProgress.ProgressWheel;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.bmwyxx.utils.UIUtils;
import com.jg.zz.AdressBook.adapter.SortAdapter;
import com.jg.zz.AdressBook.handle.PinyinComparator;
import com.jg.zz.AdressBook.handle.SideBar;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookManager;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookServiceImpl;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookServiceInterface;
import com.jg.zz.AdressBook.interface_and_impl.SwitchFragmentControllerIntf;
import com.jg.zz.AdressBook.interface_and_impl.UpdateMsgListener;
import com.jg.zz.AdressBook.model.SystemConfig;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdressBookFragment extends Fragment {
    private LinearLayout mLayout;
    @ViewInject(R.id.fragment_search_btn_search)
    private ImageButton mSearchBtn;
    @ViewInject(R.id.fragment_search_edit_search)
    private EditText mSearchEditText;
    private AdressBookServiceInterface adressBookService;
    private List<UserInfo> userInfos;
    private ListView listView;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private PinyinComparator pinyinComparator;
    /**
     * Built with the no-argument constructor, so it runs on the thread that created the fragment
     * and is where the worker thread's results reach the views. Every message first hides the
     * loading spinner.
     */
    private Handler updateUserInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progress_layout.setVisibility(View.GONE);
            progress_view.stopSpinning();
            switch (msg.what) {
                case UpdateAdapterList:
                    // Today's date becomes the lower bound of the next fetch, so later fetches ask
                    // only for newer changes. If saving fails, the old date stays stored and the
                    // next launch requests the same range again.
                    systemConfig.setLastRequestAdressBookTime(now);
                    try {
                        dbUtils.saveOrUpdate(systemConfig);
                    } catch (DbException e) {
                    }
                    updateAdapterUserInfos();
                    break;
                case UpdateListFail:
                    // A failed fetch shows the toast only when nothing was loaded from the
                    // database; otherwise the cached list stays on screen as it was.
                    if (userInfos == null || userInfos.size() == 0) {
                        UIUtils.showToast(context, "对不起，无法查询到相关信息", 600);
                        updateAdapterUserInfos();
                    }
                    break;
                // Sent by the worker thread when the reload from the database after saving returns
                // null.
                case 5:
                    Toast.makeText(getActivity(), "暂无联系人", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    private Context context;
    private LinearLayout progress_layout;
    private ProgressWheel progress_view;
    private AdressBookManager adressBookManager;
    private DbUtils dbUtils;
    private SystemConfig systemConfig;
    /**
     * Message codes for a successful fetch and a failed one; code 5 is used inline for an empty
     * reload.
     */
    public final static int UpdateAdapterList = 0;
    public final static int UpdateListFail = 1;
    /**
     * Day-precision date in yyyy-MM-dd form, captured when the view is created rather than when
     * the response arrives.
     */
    private String now;
    private UpdateMsgListener updateMsgListener;
    private SwitchFragmentControllerIntf switchFragmentControllerIntf;
    private ImageButton backBut;
    private ImageView address_book_back_img;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (LinearLayout) inflater.inflate(R.layout.adress_book_fragment, null);
        adressBookManager = AdressBookManager.getManager();
        // Fills the @ViewInject fields and binds the @OnClick and @OnTouch methods, so it has to
        // run before mSearchEditText is used below.
        ViewUtils.inject(this, mLayout);
        // 禁止搜索框输入

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        // With TYPE_NULL no soft keyboard opens, so the field only works as a trigger for onTouch,
        // which starts the search screen.
        mSearchEditText.setInputType(InputType.TYPE_NULL);


        pinyinComparator = new PinyinComparator();
        context = getActivity();
        progress_layout = (LinearLayout) mLayout.findViewById(R.id.progress_loading_layout);
        progress_view = (ProgressWheel) mLayout.findViewById(R.id.progress_loading_view);
        if (progress_view.isSpinning) {
            progress_view.stopSpinning();
        }
        progress_view.setSpinSpeed(4);
        progress_view.spin();
        address_book_back_img = (ImageView) mLayout.findViewById(R.id.address_book_back_img);
        // 设置当前时间信息
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Set before initData, because the handler later stores this value as the last request
        // time.
        now = dateFormat.format(new Date());

        address_book_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Runs last because initData needs the progress views, context and now that are set above.
        initData();
        return mLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Order matters here: the cached rows must be in userInfos before initViews builds the
     * adapter, and systemConfig must exist before updateDataFromServer's thread reads its last
     * request time.
     */
    private void initData() {
        dbUtils = DbUtils.create(getActivity());
        userInfos = new ArrayList<UserInfo>();

        // Creates the service singleton for the logged-in user; the getter on the next line
        // returns that instance.
        AdressBookServiceImpl.createAdressBookService(getActivity(), GetUserInfo.getInstance(getActivity()).getUserInfo());
        adressBookService = AdressBookServiceImpl.getAdressBookServiceInstance();
        initDataFromSqlite();
        initSysConfigFromSqlite();
        initViews();
        updateDataFromServer();
    }

    private void initDataFromSqlite() {
        try {
            Selector selector = Selector.from(UserInfo.class);
            // Only rows whose Enterpriseid matches the logged-in user's enterprise are loaded.
            selector.where("Enterpriseid", "=", GetUserInfo.getInstance(context).getEnterpriseid());
            List<UserInfo> userInfoList = dbUtils.findAll(selector);
            if (userInfoList != null) {
                for (UserInfo userInfo : userInfoList) {
                    userInfos.add(userInfo);
                }
                // The spinner is hidden as soon as the query returns a list, even an empty one. On
                // a DbException the list stays empty and the spinner keeps turning until the
                // handler runs.
                progress_layout.setVisibility(View.GONE);
                progress_view.stopSpinning();
            }
        } catch (DbException e) {
        }
    }

    private void initSysConfigFromSqlite() {
        try {
            // The configuration row is keyed by user id. A missing row and a read error both fall
            // back to a fresh default.
            systemConfig = dbUtils.findById(SystemConfig.class, GetUserInfo.getInstance(context).getUId());
            if (systemConfig == null) {
                createSystemConfigFromNull();
            }
        } catch (DbException e) {
            createSystemConfigFromNull();
        }
    }

    private void createSystemConfigFromNull() {
        systemConfig = new SystemConfig();
        // A fixed early date, so the first fetch for a user asks the server for the full range of
        // changes.
        systemConfig.setLastRequestAdressBookTime("2014-01-01");
        systemConfig.setUserId(GetUserInfo.getInstance(context).getUId());
    }

    private void updateDataFromServer() {
        // The network call and database writes run off the main thread; results return only
        // through updateUserInfoHandler, because views may be touched only on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                adressBookService = AdressBookServiceImpl.getAdressBookServiceInstance();
                List<UserInfo> updatedUserInfos = adressBookService.getUpdatedUserInfo(GetUserInfo.getInstance(getActivity()).getUId(), GetUserInfo.getInstance(getActivity()).getSId(),
                        systemConfig.getLastRequestAdressBookTime(), GetUserInfo.getInstance(getActivity()).getEnterpriseid());
                if (updatedUserInfos != null) {
                    for (UserInfo userInfo : updatedUserInfos) {
                        // Each fetched row is stamped with the logged-in user's id before it is
                        // stored.
                        userInfo.setLoginUserId(GetUserInfo.getInstance(context).getUId());
                    }
                    try {
                        dbUtils.saveOrUpdateAll(updatedUserInfos);
                        Selector selector = Selector.from(UserInfo.class);
                        selector.where("Enterpriseid", "=", GetUserInfo.getInstance(context).getEnterpriseid());
                        // The whole enterprise list is re-read after saving rather than merged in
                        // memory, so it holds both cached and fetched rows. userInfos is replaced
                        // by this new list.
                        userInfos = dbUtils.findAll(selector);
                        if (userInfos != null) {
                            Message msg = Message.obtain();
                            msg.what = UpdateAdapterList;
                            updateUserInfoHandler.sendMessage(msg);
                        } else {
                            updateUserInfoHandler.sendEmptyMessage(5);
                        }
                    } catch (DbException e) {
                        Message msg = Message.obtain();
                        msg.what = UpdateListFail;
                        updateUserInfoHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = UpdateListFail;
                    updateUserInfoHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void initViews() {
        listView = (ListView) mLayout.findViewById(R.id.country_lvcountry);
        sideBar = (SideBar) mLayout.findViewById(R.id.sidrbar);
        dialog = (TextView) mLayout.findViewById(R.id.dialog);

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first letter of the touched side-bar entry is mapped to the first list
                // position of that section; -1 means no contact falls under that letter, and the
                // list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        // The same ListView as listView, found again by the same id.
        sortListView = (ListView) mLayout.findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(context, ((UserInfo) adapter.getItem(position)).getUserName(), Toast.LENGTH_SHORT).show();

            }
        });
        // Sorted before it is shared, so the manager and the adapter get the list in pinyin order.
        Collections.sort(userInfos, pinyinComparator);
        if (userInfos != null) adressBookManager.updateAdressBook(userInfos);
        adapter = new SortAdapter(context, userInfos);
        sortListView.setAdapter(adapter);
    }

    private void updateAdapterUserInfos() {
        // The list the worker thread replaced is sorted again, then handed to the manager, the
        // adapter and the listener, if one is set.
        Collections.sort(userInfos, pinyinComparator);
        adressBookManager.updateAdressBook(userInfos);
        adapter.setList(userInfos);
        if (updateMsgListener != null) updateMsgListener.updateList(userInfos);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner animation while the fragment is not in the foreground.
        progress_view.stopSpinning();
    }

    @OnClick(R.id.fragment_search_btn_search)
    public void onClick(View view) {
        Intent intent = new Intent(getActivity(), SearchAdbooActivity.class);
        startActivity(intent);
    }

    @OnTouch(R.id.fragment_search_edit_search)
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP starts the activity, so one tap opens one search screen. Returning false
        // leaves the touch unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Intent intent = new Intent(getActivity(), SearchAdbooActivity.class);
                startActivity(intent);
                break;
        }
        return false;
    }

    /**
     * The listener receives the sorted list after a successful fetch, and after a failed fetch
     * when nothing was cached.
     */
    public void setUpdateMsgListener(UpdateMsgListener updateMsgListener) {
        this.updateMsgListener = updateMsgListener;
    }

}
