/*
 * Drives the micro-interaction list screen against TestServer. It logs in, opens the activity with
 * a title extra and waits for a first page of ten rows. One load-more is made to fail by taking
 * the "games" array out of the shared store, and the array is put back in a finally block so later
 * steps and tests see the full data. A second load-more, a refresh and the list's own load-more
 * are then checked by row counts. Last, a row click opens the detail screen, which must show that
 * game's title.
 */
package com.jg.zz.MicroInteraction;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.zz.information.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MicroInterationActivityTest {

    @Test
    public void pagesThroughTheItemsRefreshesLoadsMoreAgainAndOpensOne() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MicroInterationActivity.class)
                .putExtra("TitleTxt", "微互动");
        MicroInterationActivity activity = Robolectric.buildActivity(MicroInterationActivity.class, intent).setup().get();
        XListView list = (XListView) activity.findViewById(R.id.mutual);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int total = TestServer.get().store().array("games").size();

        assertEquals("微互动", ((TextView) activity.findViewById(R.id.fragment_homepage_tvtile)).getText().toString());
        // The first page holds ten rows, so any stored games beyond ten are left for load-more.
        waitFor(() -> rows.getCount() == 10);
        // A page that fails is asked for again by the next load-more.
        com.google.gson.JsonElement games = TestServer.get().store().data().remove("games");
        try {
            activity.onLoadMore();
            waitFor(() -> "对不起，无法加载数据".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The restore sits in finally so that a timed-out waitFor cannot leave the store
            // without its games.
            TestServer.get().store().data().add("games", games);
        }
        activity.onLoadMore();
        // After the failed attempt, one more load-more is expected to bring the list up to every
        // stored game.
        waitFor(() -> rows.getCount() == total);
        activity.onRefresh();
        // A refresh replaces the rows with the first page of ten rather than adding to them.
        waitFor(() -> rows.getCount() == 10);
        // TestServer.loadMore goes through the list's own load-more instead of calling the
        // activity directly.
        TestServer.loadMore(list);
        waitFor(() -> rows.getCount() == total);

        // Positions on the list count its header, so position 2 is expected to open the second
        // stored game, index 1, whose title is checked below.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        MicroInterDetailActivity detail = Robolectric.buildActivity(MicroInterDetailActivity.class, next).setup().get();
        String second = TestServer.get().store().array("games").get(1).getAsJsonObject().get("Title").getAsString();
        assertEquals(second, ((TextView) detail.findViewById(R.id.microinter_detail_title)).getText().toString());
    }
}
