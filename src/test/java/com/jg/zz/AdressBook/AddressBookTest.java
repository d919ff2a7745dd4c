/*
 * Robolectric tests of the address book against TestServer. They cover the contact list's pinyin
 * order, letter headers and side-bar jump, fetching only changed contacts when the book is
 * reopened, searching by pinyin and by name, recreation and the switch to the search fragment, and
 * the detail screens with their call and SMS intents. Each test logs in first. openAddressBook
 * returns once the loading layout is gone, which the tests take as the list being filled.
 */
package com.jg.zz.AdressBook;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.zz.AdressBook.activity.AddressBookActivity;
import com.jg.zz.AdressBook.activity.AddressBookDetailActivity;
import com.jg.zz.AdressBook.activity.ItemDetialActivity;
import com.jg.zz.AdressBook.activity.SearchAdbooActivity;
import com.jg.zz.AdressBook.adapter.SortAdapter;
import com.jg.zz.AdressBook.handle.SideBar;
import com.jg.zz.AdressBook.interface_and_impl.AdressBookManager;
import com.jg.zz.AdressBook.interface_and_impl.SwitchFragmentControllerIntf.FragmentName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    @Before
    public void setUp() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
    }

    private AddressBookActivity openAddressBook() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class)
                .putExtra("TitleTxt", "通讯录");
        AddressBookActivity activity = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.progress_loading_layout).getVisibility() == View.GONE);
        return activity;
    }

    private static ListView list(AddressBookActivity activity) {
        return (ListView) activity.findViewById(R.id.country_lvcountry);
    }

    /**
     * Reads the TrueName of each adapter item in list order. Items are cast to UserInfo, so this
     * suits only lists without header wrapping.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((UserInfo) list.getAdapter().getItem(i)).getTrueName());
        }
        return names;
    }

    /**
     * Builds the minimal user JSON that the fetch test adds to the store's users array. Only
     * UpdateTime differs between the two contacts that test adds, and it decides whether a reopen
     * picks a contact up.
     */
    private static JsonObject contact(String id, String trueName, String updateTime) {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", id);
        user.addProperty("UserName", "u" + id);
        user.addProperty("TrueName", trueName);
        user.addProperty("Enterpriseid", "1");
        user.addProperty("UpdateTime", updateTime);
        return user;
    }

    @Test
    public void contactsAreSortedByPinyinAndTheSideBarJumpsToALetter() {
        ListView list = list(openAddressBook());
        List<String> names = names(list);

        // Pinyin order: Chen before Huang, Li before Liu, Ouyang before Sun, then Zhang, Zhao and
        // Zhou. The Latin name Lucy falls among the L names after Liu, since i comes before u.
        assertTrue(names.indexOf("陈静") < names.indexOf("黄强"));
        assertTrue(names.indexOf("李娜") < names.indexOf("刘洋"));
        assertTrue(names.indexOf("刘洋") < names.indexOf("Lucy"));
        assertTrue(names.indexOf("欧阳晨") < names.indexOf("孙丽"));
        assertTrue(names.indexOf("张伟") < names.indexOf("赵磊"));
        assertTrue(names.indexOf("赵磊") < names.indexOf("周杰"));
        // Rows exist only after the looper lays the list out. The first row must show its letter
        // header, C for the first contact.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", ((TextView) list.getChildAt(0).findViewById(R.id.catalog)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.catalog).getVisibility());

        SideBar sideBar = (SideBar) list.getRootView().findViewById(R.id.sidrbar);
        // Aims at the middle of side-bar slot 22, which the check below expects to be W, counting
        // from A. With 27 letters on a 540-pixel bar, y is 540 × 22.5 / 27 = 450.
        float y = sideBar.getHeight() * (22.5f / SideBar.LETTERS.length);
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("W", ((TextView) list.getRootView().findViewById(R.id.dialog)).getText().toString());
        // The list must scroll so that the first W contact is the top row.
        assertEquals(names.indexOf("王芳"), list.getFirstVisiblePosition());
    }

    @Test
    public void theListIsCachedAndOnlyChangesSinceTheLastRequestAreFetched() {
        int first = names(list(openAddressBook())).size();
        // The first open loads and caches the full list. Of the two contacts added next, only the
        // one updated today may appear on the reopen, and the count grows by exactly one, so the
        // reopen fetches only changes since the last request.
        TestServer.get().store().array("users").add(contact("2001", "钱多多", LocalDate.now().toString()));
        TestServer.get().store().array("users").add(contact("2002", "冯远", "2014-06-01"));

        List<String> names = names(list(openAddressBook()));

        assertEquals(first + 1, names.size());
        assertTrue(names.contains("钱多多"));
        assertTrue(!names.contains("冯远"));
    }

    @Test
    public void searchNarrowsByPinyinAndByName() {
        AddressBookActivity book = openAddressBook();
        book.findViewById(R.id.fragment_search_btn_search).performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        ActivityController<SearchAdbooActivity> screen = Robolectric.buildActivity(SearchAdbooActivity.class, next).setup();
        SearchAdbooActivity search = screen.get();
        EditText text = (EditText) search.findViewById(R.id.fragment_search_edit_search);
        ListView results = (ListView) search.findViewById(R.id.search_result_listview);
        View none = search.findViewById(R.id.no_search_result_textview);

        // zh must match the contacts whose pinyin starts with zh (Zhang, Zhao, Zhou) but not Li.
        text.setText("zh");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = names(results);
        assertTrue(found.contains("张伟") && found.contains("赵磊") && found.contains("周杰"));
        assertTrue(!found.contains("李娜"));

        text.setText("zhao");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList("赵磊"), names(results));

        // Text cut back or replaced (no delete key) searches all contacts again.
        text.setText("zh");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found, names(results));
        text.setText("xyzw");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, none.getVisibility());
        text.setText("zhao");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, none.getVisibility());

        // A closed search screen takes no more updates of the address book.
        List<UserInfo> all = search.getTotalData();
        screen.pause().stop().destroy();
        AdressBookManager.getManager().updateAdressBook(new ArrayList<>(all));
        assertTrue(search.getTotalData() == all);

        // A new screen built from the same intent must match a Chinese character of a name
        // directly.
        SearchAdbooActivity byName = Robolectric.buildActivity(SearchAdbooActivity.class, next).setup().get();
        ((EditText) byName.findViewById(R.id.fragment_search_edit_search)).setText("芳");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList("王芳"),
                names((ListView) byName.findViewById(R.id.search_result_listview)));
    }

    @Test
    public void aRecreatedAddressBookShowsItsListAndSwitchesToSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class);
        ActivityController<AddressBookActivity> screen = Robolectric.buildActivity(AddressBookActivity.class, intent).setup();
        // recreate tears down and rebuilds the activity, and the rebuilt one must still load and
        // show the contacts.
        AddressBookActivity book = screen.recreate().get();
        waitFor(() -> book.findViewById(R.id.progress_loading_layout).getVisibility() == View.GONE);
        assertTrue(names(list(book)).contains("张伟"));

        book.switchFragment(FragmentName.AdBookFragment, FragmentName.SearchAdBookFragment);
        book.updateList(new ArrayList<>(AdressBookManager.getManager().getAdressBooks()));
        // Applies the fragment commit now, so the fragment in the container can be checked as
        // visible.
        book.getSupportFragmentManager().executePendingTransactions();
        assertTrue(book.getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout).isVisible());
    }

    @Test
    public void aContactRowShowsThePersonAndCallsOrTexts() {
        AddressBookActivity book = openAddressBook();
        ListView list = list(book);
        shadowOf(Looper.getMainLooper()).idle();
        // Read after layout, so child 0 is the view of adapter item 0. Clicking its row must open
        // the detail screen with that contact's fields.
        UserInfo firstContact = (UserInfo) list.getAdapter().getItem(0);
        list.getChildAt(0).findViewById(R.id.sort_item_row).performClick();
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(ItemDetialActivity.class.getName(), next.getComponent().getClassName());

        ItemDetialActivity detail = Robolectric.buildActivity(ItemDetialActivity.class, next).setup().get();
        assertEquals(firstContact.getTrueName(), text(detail, R.id.tv_name));
        assertEquals(firstContact.getJobName(), text(detail, R.id.tv_local));
        assertEquals(firstContact.getDepartmentName(), text(detail, R.id.tv_department));
        assertEquals(firstContact.getEmail(), text(detail, R.id.email));
        assertEquals(firstContact.getWorkPhone(), text(detail, R.id.workphone));

        // The phone button must start a call intent and the message button an SMS intent, both to
        // the contact's phone number.
        detail.findViewById(R.id.imb_tel).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + firstContact.getPhone(), call.getDataString());
        detail.findViewById(R.id.imb_mess).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + firstContact.getPhone(), sms.getDataString());
    }

    @Test
    public void aPersonIsLoadedByIdAndAnUnknownIdIsReported() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressBookDetailActivity.class)
                .putExtra("CustomerId", "1005");
        AddressBookDetailActivity detail = Robolectric.buildActivity(AddressBookDetailActivity.class, intent).setup().get();
        // Contact 1005 is loaded by CustomerId; its name, department and phone must appear once it
        // arrives.
        waitFor(() -> "刘洋".equals(text(detail, R.id.tv_name)));
        assertEquals("销售部", text(detail, R.id.tv_department));
        assertEquals("13800000005", text(detail, R.id.tv_tel));

        // The same intent is reused with an unknown id, and the screen must report the failure
        // with a toast.
        intent.putExtra("CustomerId", "9999");
        Robolectric.buildActivity(AddressBookDetailActivity.class, intent).setup();
        waitFor(() -> "对不起，无法查询相关数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
