/*
 * Drives the spot module of MainActivity against the stub server: its tag tabs, slider, live
 * blocks, feed ad row, row routing, paging, pull-to-refresh and offline cache. open() launches the
 * app and taps the module's menu entry. list() then waits for a ListViewLayout with enough rows,
 * and the row helpers bind adapter views by hand. Tests change the spot module's configuration
 * with setModule() before open() to switch tags, endpoints or attributes. Some tests point the API
 * host at a server they start and stop themselves.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.xlistview.XListView;
import com.zenbefen.android.factory.views.comp.slider.SliderImageViewBase;
import com.zenbefen.android.factory.views.tab.CompColumnBarBase;
import com.zenbefen.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpotStyle2Test extends AppTest {

    /**
     * Launches the app and picks the spot module in the bottom menu.
     */
    private static MainActivity open() {
        // Every TextView with this exact text is clicked, not only the first. The method returns
        // without waiting and leaves that to list().
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (TextView tab : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if ("活动".contentEquals(tab.getText())) {
                tab.performClick();
            }
        }
        return activity;
    }

    /**
     * The list of the tab page (or of the single list) at index, once it holds count rows.
     */
    private static ListViewLayout list(MainActivity activity, int index, int count) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Polls until the tree holds more than `index` ListViewLayouts and the one at `index` has
        // at least `count` rows. Index 0 is the first tab page or the single list, and a count of
        // 0 waits only for the list to exist.
        waitUntil(() -> findAll(root, ListViewLayout.class).size() > index
                && findAll(root, ListViewLayout.class).get(index).getAdapter().getCount() >= count);
        return findAll(root, ListViewLayout.class).get(index);
    }

    private static void setModule(String key, String name, String value) throws Exception {
        // Each module value is a JSON string, which is parsed, has one field set and is written
        // back. This must run before open() for the module to see the change.
        Map<String, String> module = ConfigureUtils.getModuleData("spot");
        module.put(key, new JSONObject(module.get(key)).put(name, value).toString());
    }

    private static SpotBean row(ListViewLayout list, int position) {
        return (SpotBean) list.getAdapter().getItem(position);
    }

    private static View rowView(ListViewLayout list, int position) {
        // Binds a fresh row view for the position, with no view to reuse.
        return list.getAdapter().getView(position, null, list.getListView());
    }

    private static ListView living(ListViewLayout list) {
        return (ListView) list.findViewById(R.id.list_living);
    }

    /**
     * The texts on screen, laid out first.
     */
    private static List<String> shown(View view) {
        // Without a layout pass the list would not have created its row and header views, and
        // their texts would be missing.
        layout(view);
        return texts(view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent tap(MainActivity activity, View view) {
        view.performClick();
        // Returns null when the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuModuleShowsTagTabsSliderPreviewLiveAndListFromServer() throws Exception {
        MainActivity activity = open();
        ListViewLayout page = list(activity, 0, 20);
        View root = activity.getWindow().getDecorView();
        CompColumnBarBase bar = findAll(root, CompColumnBarBase.class).get(0);
        assertEquals("[演出, 展览, 讲座]", texts(bar).toString());

        SliderImageViewBase slider = findAll(page, SliderImageViewBase.class).get(0);
        // The header slider holds two slides.
        assertEquals(2, findAll(slider, ViewPager.class).get(0).getAdapter().getCount());
        List<String> texts = shown(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("新春音乐季", "3场", "新年音乐会", "话剧《雷雨》", "爵士之夜", "街舞大赛")));
        assertFalse(texts.contains("民乐专场"));
        assertEquals("交响音乐会", row(page, 0).getTitle());

        // a tap on the second title turns the pager to the second tag's lists
        ViewPager pager = (ViewPager) ((ViewGroup) bar.getParent()).getChildAt(1);
        TextView second = findAll(bar, TextView.class).get(1);
        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected title takes the configured colour scheme, or "#03b6a7" when none is set.
        assertEquals(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#03b6a7"), second.getCurrentTextColor());
        ListViewLayout other = list(activity, 1, 2);
        assertEquals("摄影展", row(other, 0).getTitle());
        // The second tag's page holds just two rows.
        assertEquals(2, other.getAdapter().getCount());
    }

    @Test
    public void oneTagGivesASingleFilteredListWithTheFeedAdAndNoneAnUnfilteredOne() throws Exception {
        // With id=2 no tab bar is made and one filtered list is shown, with the ad row in third
        // place.
        setModule("api", "tuwenol_home_sort", "spot/tuwenol_home_sort?id=2");
        final MainActivity activity = open();
        final ListViewLayout single = list(activity, 0, 3);
        assertTrue(findAll(activity.getWindow().getDecorView(), CompColumnBarBase.class).isEmpty());
        assertEquals("摄影展", row(single, 0).getTitle());
        assertEquals("陶艺展", row(single, 1).getTitle());
        // Position 2 is the feed ad row, after the two rows of the filtered list.
        assertTrue(row(single, 2).isCdsp());
        assertTrue(shown(single).contains("1场"));

        // the ad row shows the ad service's picture, and a tap on it opens the ad's link
        View adRow = rowView(single, 2);
        final FrameLayout ad = (FrameLayout) adRow.findViewById(R.id.ad_cdsp_layout);
        // The ad row hides its normal content layout. The ad view is added to the frame
        // asynchronously, so the test waits for a child before tapping it.
        assertEquals(View.GONE, adRow.findViewById(R.id.content_layout).getVisibility());
        waitUntil(() -> ad.getChildCount() > 0);
        assertEquals("http://example.com/ad", tap(activity, ad.getChildAt(0)).getData().toString());

        // no tag: the lists are not filtered, and the ad row does not shift the next page
        setModule("api", "tuwenol_home_sort", "spot/tuwenol_home_sort?id=9");
        MainActivity all = open();
        ListViewLayout unfiltered = list(all, 0, 21);
        // Selecting the second-to-last row and laying out reaches the list's end, which asks for
        // the next page. 28 rows are expected after it.
        unfiltered.getListView().setSelection(unfiltered.getListView().getCount() - 2);
        layout(unfiltered);
        waitUntil(() -> unfiltered.getAdapter().getCount() == 28);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 28; i++) {
            ids.add(row(unfiltered, i).getId());
        }
        // 28 distinct ids over 28 rows means no row of the next page repeats one already shown.
        assertEquals(28, ids.size());
    }

    @Test
    public void anAdRowBoundAgainShowsOneAdAndBackLeavesTheSingleList() throws Exception {
        setModule("api", "tuwenol_home_sort", "spot/tuwenol_home_sort?id=2");
        MainActivity activity = open();
        ListViewLayout single = list(activity, 0, 3);
        View adRow = rowView(single, 2);
        // The same view is bound again as its own convertView, the way a scrolling list would
        // reuse it.
        single.getAdapter().getView(2, adRow, single.getListView());
        FrameLayout ad = (FrameLayout) adRow.findViewById(R.id.ad_cdsp_layout);
        waitUntil(() -> ad.getChildCount() > 0);
        settle();
        // After settling, the rebind must not have added a second ad view.
        assertEquals(1, ad.getChildCount());

        for (TextView back : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            // Clicks each visible text with these words. From the single list, that finishes the
            // activity.
            if (back.isShown() && "返回".contentEquals(back.getText())) {
                back.performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefreshWithNoRowsUnderTheHeaderShowsTheHeaderNotTheEmptyView() throws Exception {
        String host = server.getHost();
        AtomicInteger lists = new AtomicInteger();
        HttpServer noRows = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noRows.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            // Requests with show_tailer=0 get a NO_DATA error. Everything else is forwarded to the
            // shared server by joining its host with the path minus the leading slash.
            byte[] body = uri.contains("show_tailer=0") ? "{\"ErrorCode\":\"NO_DATA\"}".getBytes()
                    : new URL(host + uri.substring(1)).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counts only the no-data requests ending in sid=1, one per list load, after the
            // answer has been sent. The waits below compare against this count.
            lists.addAndGet(uri.contains("show_tailer=0") && uri.endsWith("sid=1") ? 1 : 0);
        });
        noRows.start();
        setModule("api", "top_pic", "spot/top_pic?id=0");
        // Only the live spot list goes through the proxy, so its no-rows answers are the ones the
        // header must survive.
        setModule("api", "live_spot_list", "http://127.0.0.1:" + noRows.getAddress().getPort() + "/spot/live_spot_list?");
        // A count of 0 waits only for the list to exist, since no rows will arrive.
        ListViewLayout page = list(open(), 0, 0);
        // Load 1 is the first load after opening and load 2 is a refresh. After each, the header
        // text must still be shown and the empty view must stay hidden.
        for (int load = 1; load <= 2; load++) {
            if (load == 2) {
                page.onRefresh();
            }
            final int loads = load;
            waitUntil(() -> lists.get() == loads);
            // Lets the views update after the answer before they are checked.
            settle();
            assertTrue(shown(page).contains("3场"));
            assertEquals(View.GONE, page.getEmptyView().getVisibility());
        }
        noRows.stop(0);
    }

    @Test
    public void aFeedAdAnsweringAfterThePageWouldHaveTakesItsPlace() throws Exception {
        setModule("api", "tuwenol_home_sort", "spot/tuwenol_home_sort?id=2");
        // The feed ad endpoint is replaced by late(...), and the ad row must still sit at position
        // 2.
        ConfigureUtils.api_map.put("cdsp_ad", late("spot/cdsp_ad?"));
        assertTrue(row(list(open(), 0, 3), 2).isCdsp());
    }

    @Test
    public void scrollingToTheEndOfATabPageAppendsTheNextPage() throws Exception {
        MainActivity activity = open();
        final ListViewLayout page = list(activity, 0, 20);
        // Selecting near the end and laying out triggers the next page: 20 + 5 = 25 rows. The
        // first row stays unchanged and the 25th is the last row of the next page.
        page.getListView().setSelection(page.getListView().getCount() - 2);
        layout(page);
        waitUntil(() -> page.getAdapter().getCount() == 25);
        assertEquals("交响音乐会", row(page, 0).getTitle());
        assertEquals("演出 25", row(page, 24).getTitle());
    }

    @Test
    public void badgesTellLiveEndedAndReplayRows() throws Exception {
        MainActivity activity = open();
        ListViewLayout page = list(activity, 0, 20);
        // the live-now block: status 1 is live, any other ended
        View live = living(page).getAdapter().getView(0, null, living(page));
        assertEquals("直播中", text(live, R.id.live_lite_item4_spot_statu));
        assertEquals("3600人参与", text(live, R.id.live_lite_item4_spot_person));
        View ended = living(page).getAdapter().getView(1, null, living(page));
        assertEquals("已结束", text(ended, R.id.live_lite_item4_spot_statu));

        // the main list: status 1 is a replay, any other live; a start time of 0 hides the time
        View replay = rowView(page, 0);
        assertEquals("回看", text(replay, R.id.live_lite_item4_spot_statu));
        assertEquals("2.5万人参与", text(replay, R.id.live_lite_item4_spot_person));
        assertEquals(R.drawable.spot2_spottype_video,
                shadowOf(replay.findViewById(R.id.live_lite_item4_spot_tag).getBackground()).getCreatedFromResId());
        View now = rowView(page, 1);
        assertEquals("直播中", text(now, R.id.live_lite_item4_spot_statu));
        assertEquals(View.GONE, now.findViewById(R.id.live_lite_item4_spot_time).getVisibility());
        assertEquals(R.drawable.spot2_spottype,
                shadowOf(now.findViewById(R.id.live_lite_item4_spot_tag).getBackground()).getCreatedFromResId());
    }

    @Test
    public void rowTapsRouteByTypeOutlinkAndSetting() throws Exception {
        MainActivity activity = open();
        ListViewLayout page = list(activity, 0, 20);
        // Row 0 is a live row and opens the interactive live screen with its id and the module
        // sign.
        Intent live = tap(activity, rowView(page, 0));
        assertEquals("com.zenbefen.android.factory.CompLiveInteractiveStyle2Activity", live.getComponent().getClassName());
        assertEquals("201", live.getStringExtra("id"));
        assertEquals("spot", live.getStringExtra("sign"));
        // Row 1 opens the spot detail screen with its own id.
        Intent detail = tap(activity, rowView(page, 1));
        assertEquals("com.zenbefen.android.factory.ModSpotStyle2DetailActivity", detail.getComponent().getClassName());
        assertEquals("202", detail.getStringExtra("id"));
        // Row 5 carries an outlink, which is opened as a view intent with that address.
        assertEquals("http://example.com/spot/206", tap(activity, rowView(page, 5)).getData().toString());
        View liveNow = living(page).getAdapter().getView(0, null, living(page));
        // The first row of the live-now block opens with its own id.
        assertEquals("151", tap(activity, liveNow).getStringExtra("id"));

        // the slides route by their module (to its detail screen), or by their outlink; the preview
        // count opens the previews
        layout(page);
        SliderImageViewBase slider = findAll(page, SliderImageViewBase.class).get(0);
        ViewPager slides = findAll(slider, ViewPager.class).get(0);
        Intent module = tap(activity, slides.getChildAt(0));
        // The first slide's screen is named from the vod module's configured detail class, in
        // Go2Util's screen package.
        assertEquals(Go2Util.SCREEN_PACKAGE + ConfigureUtils.getModuleData("vod").get("detail") + "Activity",
                module.getComponent().getClassName());
        assertEquals("vod", module.getStringExtra("sign"));
        assertEquals("2", module.getStringExtra("id"));
        assertEquals("http://example.com/spot/12", tap(activity, slides.getChildAt(1)).getData().toString());
        // The preview count in the header opens the preview list.
        Intent previews = tap(activity, page.findViewById(R.id.live_list_item4_spot_header_livenum));
        assertEquals("com.zenbefen.android.factory.ModSpotPreviewActivity", previews.getComponent().getClassName());

        // with text and live details merged, every row opens the merged detail
        setModule("attrs", "isTextAndLiveDetail", "1");
        MainActivity merged = open();
        Intent intent = tap(merged, rowView(list(merged, 0, 20), 1));
        assertEquals("com.zenbefen.android.factory.ModSpotStyle2MergerDetailActivity", intent.getComponent().getClassName());
    }

    @Test
    public void pullingDownReloadsTheHeaderAndReplacesTheRows() throws Exception {
        // Uses a server of its own, since the test adds an entry to it.
        ApiServer own = ApiServer.start(0);
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, own.getHost());
        try {
            MainActivity activity = open();
            final ListViewLayout page = list(activity, 0, 20);
            Map<String, String> preview = new HashMap<>();
            preview.put("title", "评书专场");
            preview.put("start_time", "1893456000");
            preview.put("show_tailer", "1");
            preview.put("sid", "1");
            // Adds an extra preview entry to the header's live list, so the reloaded header shows
            // the preview count 4 instead of 3.
            own.add("spot/live_spot_list", preview);

            final List<Integer> counts = new ArrayList<>();
            // Records the row count on each change, to see the rows emptied and then refilled.
            page.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    counts.add(page.getAdapter().getCount());
                }
            });
            // a pull down released past the threshold
            layout(page);
            XListView listView = page.getListView();
            long time = SystemClock.uptimeMillis();
            // Down at y 100, moves every 50 px up to 350, then up: a 250 px pull that the list
            // must take as past its refresh threshold.
            listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
            for (int y = 150; y <= 350; y += 50) {
                listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 350, 0));
            // the header blocks are asked again, and the first page replaces the rows
            waitUntil(() -> shown(page).contains("4场") && counts.contains(0) && counts.get(counts.size() - 1) == 20);
        } finally {
            // Stops the server even when a wait fails.
            own.stop();
        }
    }

    @Test
    public void offlineStartShowsTheCachedTabsAndFirstPage() throws Exception {
        ApiServer goneLater = ApiServer.start(0);
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, goneLater.getHost());
        // The first launch loads from a server that is then stopped. The second launch must show
        // the same tabs and first row from what the first launch stored.
        list(open(), 0, 20);
        goneLater.stop();
        MainActivity offline = open();
        ListViewLayout page = list(offline, 0, 20);
        assertEquals("交响音乐会", row(page, 0).getTitle());
        assertEquals("[演出, 展览, 讲座]", texts(findAll(offline.getWindow().getDecorView(), CompColumnBarBase.class).get(0)).toString());
    }
}
