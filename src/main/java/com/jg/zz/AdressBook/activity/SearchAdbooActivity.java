/*
 * Searches the in-memory contact list held by AdressBookManager as the user types. The activity
 * registers as a change listener, so newer lists replace its data while it is open. ZZTextWatcher
 * filters on each text change by checking whether a contact's getSearchCondition() contains the
 * lowercased text. It sends the matches as JSON in a Message to searchResultHandler, which decodes
 * them and refreshes the adapter and the no-result text. A touch or a delete key press resets the
 * watcher's base list to the full list.
 */
package com.jg.zz.AdressBook.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.zz.AdressBook.adapter.SortAdapter;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookChangeListener;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookManager;
import com.jg.zz.util.GsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnKey;
import com.lidroid.xutils.view.annotation.event.OnTouch;

import java.util.ArrayList;
import java.util.List;

public class SearchAdbooActivity extends Activity implements AdressBookChangeListener {
    private SortAdapter adapter;
    private ZZTextWatcher watcher;
    private AdressBookManager adressBookManager;
    private LinearLayout mFragmentLayout;
    @ViewInject(R.id.search_result_listview)
    private ListView mListView;
    @ViewInject(R.id.no_search_result_textview)
    private TextView mNoResultTextView;
    @ViewInject(R.id.fragment_search_edit_search)
    private EditText mSearchEditText;

    private List<UserInfo> totalData;

    /**
     * Decodes the JSON sent by ZZTextWatcher. A null result is replaced by an empty list, so the
     * no-result text shows instead of the adapter getting null.
     */
    private Handler searchResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            List<UserInfo> userInfos = GsonUtils.getListFromGson(result, new TypeToken<List<UserInfo>>() {
            }.getType());
            if (userInfos == null) {
                userInfos = new ArrayList<>();
            }
            adapter.updateListView(userInfos);
            mNoResultTextView.setVisibility(userInfos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Creates the watcher and the adapter; it runs before initData so that setTotalData finds a
     * watcher to pass the list to.
     */
    private void initView() {
        initEditText();
        initListView();
    }

    private void initData() {
        adressBookManager = AdressBookManager.getManager();
        // Registering before reading the list means later updates from the address book fragment
        // also reach this screen, until onDestroy removes it.
        adressBookManager.addAdressBookChangeListener(this);
        setTotalData(adressBookManager.getAdressBooks());
    }

    private void initEditText() {
        watcher = new ZZTextWatcher(searchResultHandler, mSearchEditText);
        mSearchEditText.addTextChangedListener(watcher);
        if (totalData != null) {
            watcher.setData(totalData);
        }
    }

    private void initListView() {
        // The adapter starts empty, so no contacts show until the first text change.
        adapter = new SortAdapter(this, new ArrayList<UserInfo>());
        mListView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_adbook_fragment, null);
        setContentView(mFragmentLayout);
        // Must follow setContentView, because it looks up the @ViewInject fields and binds the
        // @OnClick, @OnTouch and @OnKey methods on the activity's content.
        ViewUtils.inject(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared manager, so this activity is no longer called after it is
        // destroyed.
        adressBookManager.removeAdressBookChangeListener(this);
        super.onDestroy();
    }

    public List<UserInfo> getTotalData() {
        return totalData;
    }

    /**
     * Also resets the watcher's base list, so the next keystroke filters the whole new list.
     */
    public void setTotalData(List<UserInfo> totalData) {
        this.totalData = totalData;
        if (watcher != null) {
            watcher.setData(totalData);
        }
    }

    @OnTouch(R.id.fragment_search_edit_search)
    public boolean onTouch(View v, MotionEvent event) {
        // Seeds the watcher again with the full list on every touch. Returning false lets the
        // EditText still handle the touch itself.
        if (totalData != null) {
            watcher.setData(totalData);
        }
        return false;
    }

    @OnClick(R.id.search_back_img)
    public void onClick(View v) {
    onBackPressed();
    }
    @OnKey(R.id.fragment_search_edit_search)
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On a delete key press the base is reset to the full list, so removing characters widens
        // the results again.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        if (totalData != null) {
                            watcher.setData(totalData);
                        }
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    public void updateAdressBook(List<UserInfo> userInfos) {
        setTotalData(userInfos);
    }

    /**
     * Keeps three lists: the full data, a base that narrows as the user types, and a reused buffer
     * for the current matches.
     */
    private class ZZTextWatcher implements TextWatcher {
        private Handler resultHandler;
        private EditText editText;
        private List<UserInfo> totalDataInWatcher;
        private List<UserInfo> tmpTotalDataInWatcher;
        private List<UserInfo> tmpData;

        private ZZTextWatcher(Handler resultHandler, EditText editText) {
            this.resultHandler = resultHandler;
            this.editText = editText;
            tmpTotalDataInWatcher = new ArrayList<>();
            tmpData = new ArrayList<>();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (totalDataInWatcher != null) {
                // The base narrows only while text is added at its end; any other change (a
                // deletion or a paste over the text, also from a soft keyboard) starts again from
                // the whole list.
                if (before > 0 || start + count < s.length()) {
                    // Example: with contacts matching "zhangsan" and "lisi", typing "z" leaves
                    // only the first in the base. Typing "h" at the end (before 0, start + count
                    // equals the length 2) searches "zh" within that base. A backspace (before 1)
                    // goes back to both contacts.
                    tmpTotalDataInWatcher = new ArrayList<UserInfo>(totalDataInWatcher);
                }
                // The text is read from the EditText and lowercased, so typed capitals match
                // lowercase letters in getSearchCondition().
                String text = editText.getText().toString().toLowerCase();
                tmpData.clear();
                for (UserInfo userInfo : tmpTotalDataInWatcher) {
                    if (userInfo.getSearchCondition().contains(text)) {
                        tmpData.add(userInfo);
                    }
                }
                // When nothing matches, the empty result is sent too, and the handler shows the
                // no-result text.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The matches go through JSON, so the handler works on new objects, not on
                // tmpData, which is cleared on the next change.
                String result = GsonUtils.toJson(tmpData);
                bundle.putString("result", result);
                msg.setData(bundle);
                resultHandler.sendMessage(msg);
                // A copy of the matches becomes the base for the next change; a copy is needed
                // because tmpData itself is reused.
                tmpTotalDataInWatcher = new ArrayList<UserInfo>(tmpData);
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
        }

        public ZZTextWatcher setData(List<UserInfo> data) {
            totalDataInWatcher = data;
            // The base starts as a copy of the full list, so narrowing never changes the list
            // passed in.
            tmpTotalDataInWatcher = new ArrayList<UserInfo>(totalDataInWatcher);
            return this;
        }
    }

    private class ZZOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return false;
        }
    }

}
