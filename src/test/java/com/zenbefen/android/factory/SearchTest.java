/*
 * Exercises the search module reached from the launcher's bottom menu. Typing a keyword and
 * sending the IME search action replaces the history list with a ListViewLayout of results, loaded
 * 20 at a time. Helpers look up the history ListView by id, which is null while results show, and
 * the first ListViewLayout in the window. rows gives the laid-out result rows that hold a title.
 * Keywords persist across launcher instances, so a fresh openSearch lists earlier searches newest
 * first. The last test points the API host at a closed port to force a load failure.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.SearchResult2Adapter;
import com.zenbefen.android.factory.modsearchstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /**
     * The launcher with the search module chosen from the bottom menu, on its history page.
     */
    private static MainActivity openSearch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab is found by its label, and every TextView with that label is clicked.
        for (TextView tab : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if ("搜索".equals(tab.getText().toString())) {
                tab.performClick();
            }
        }
        // The history list exists only once the search module is showing, so a non-null lookup
        // means the switch has finished.
        waitUntil(() -> history(activity) != null);
        return activity;
    }

    private static ListView history(MainActivity activity) {
        // findViewById returns null once results have replaced the history, which the first test
        // relies on.
        return (ListView) activity.findViewById(R.id.search2_history_list);
    }

    private static List<String> historyWords(MainActivity activity) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < history(activity).getCount(); i++) {
            // The history adapter's items are the keyword strings themselves.
            words.add((String) history(activity).getItemAtPosition(i));
        }
        return words;
    }

    private static void search(MainActivity activity, String word) {
        EditText box = (EditText) activity.findViewById(R.id.search_edittext);
        box.setText(word);
        // Setting the text alone does not search, and the editor action with IME_ACTION_SEARCH
        // submits it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListViewLayout results(MainActivity activity) {
        List<ListViewLayout> found = findAll(activity.getWindow().getDecorView(), ListViewLayout.class);
        // Returns null instead of throwing while no results view is inflated, so the wait
        // conditions can check it repeatedly.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void waitForResults(final MainActivity activity, final int count) throws Exception {
        // The layout must exist and the adapter count must match exactly, e.g. 20 for the first
        // page of a long result or 23 after the second.
        waitUntil(() -> results(activity) != null && results(activity).getAdapter().getCount() == count);
    }

    /**
     * The result rows on screen, in order.
     */
    private static List<View> rows(MainActivity activity) {
        ListView list = results(activity).getListView();
        // Child views exist only after layout, and only children with a title view count, so
        // headers and the load-more footer are left out.
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.search_result_title_tv) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.search_result_title_tv)).getText().toString();
    }

    @Test
    public void searchFromTheMenuListsTheMatchesWithTheKeywordHighlighted() throws Exception {
        MainActivity activity = openSearch();
        search(activity, "地铁");
        waitForResults(activity, 3);
        assertNull(history(activity));
        List<View> rows = rows(activity);
        assertEquals(Arrays.asList("地铁5号线今日开通运营", "视频：地铁施工现场直击", "夜间地铁加开班次"),
                Arrays.asList(title(rows.get(0)), title(rows.get(1)), title(rows.get(2))));

        // The video title has the keyword after a prefix, and exactly one colour span must cover
        // just the keyword, with the colour value given here.
        Spanned title = (Spanned) ((TextView) rows.get(1).findViewById(R.id.search_result_title_tv)).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("地铁", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
        assertEquals(0xfff44336, marks[0].getForegroundColor());

        // the module's list style sizes the picture: 0.3 of the screen, height = width / 1.5
        View picture = rows.get(0).findViewById(R.id.search_result_image);
        // With a screen width of 1080, for example, the picture is 324 wide and 216 high, since
        // the int cast drops any fraction.
        int width = (int) (Variable.WIDTH * 0.3f);
        assertEquals(width, picture.getLayoutParams().width);
        assertEquals((int) (width / 1.5f), picture.getLayoutParams().height);
        assertTrue(picture.isShown());
        // The third result has no picture, so its image view is hidden.
        assertFalse(rows.get(2).findViewById(R.id.search_result_image).isShown());
        // only the video shows the video badge
        assertTrue(rows.get(1).findViewById(R.id.search_vido_iv).isShown());
        assertFalse(rows.get(0).findViewById(R.id.search_vido_iv).isShown());
    }

    @Test
    public void aKeywordOfAnyCaseMatchesAndLongResultsArePaged() throws Exception {
        MainActivity activity = openSearch();
        // The lowercase keyword finds a title written in uppercase, so matching ignores case.
        search(activity, "5g");
        waitForResults(activity, 1);
        assertEquals("5G网络覆盖全市", title(rows(activity).get(0)));

        search(activity, "快讯");
        waitForResults(activity, 20);
        ListView list = results(activity).getListView();
        // The header count is added so that position 19 in the data, the 20th row, is selected,
        // which reaches the end and requests page two. A total of 23 means the second page held 3.
        list.setSelection(list.getHeaderViewsCount() + 19);
        layout(list);
        waitForResults(activity, 23);
        // the short page ended the list
        layout(list);
        assertFalse(texts(list).contains("加载更多"));
    }

    @Test
    public void historyKeepsTheKeywordsATapSearchesAgainAndClearForgetsThem() throws Exception {
        MainActivity activity = openSearch();
        search(activity, "快讯");
        waitForResults(activity, 20);
        search(activity, "地铁");
        waitForResults(activity, 3);

        // kept on the device: a new start lists them, newest first
        final MainActivity again = openSearch();
        assertEquals(Arrays.asList("地铁", "快讯"), historyWords(again));
        // getView builds the second history row, and performItemClick at position 1 taps it the
        // way the list would, which searches that keyword again.
        View second = history(again).getAdapter().getView(1, null, history(again));
        history(again).performItemClick(second, 1, 1);
        waitForResults(again, 20);
        assertEquals("快讯", ((EditText) again.findViewById(R.id.search_edittext)).getText().toString());

        // clearing the keyword goes back to the history, where the keyword searched again is first
        again.findViewById(R.id.search_clear).performClick();
        waitUntil(() -> history(again) != null);
        // Searching a kept keyword again moves it to the front, which reverses the earlier order.
        assertEquals(Arrays.asList("快讯", "地铁"), historyWords(again));
        again.findViewById(R.id.search2_history_clear).performClick();
        // Clearing empties the adapter at once, and the empty view shows after layout. A fresh
        // launcher's empty history shows the stored keywords were removed as well.
        assertEquals(0, history(again).getCount());
        layout(history(again));
        assertTrue(again.findViewById(R.id.search2_history_empty).isShown());
        assertEquals(0, historyWords(openSearch()).size());
    }

    @Test
    public void aResultTapOpensItsModulesDetailOrItsLink() throws Exception {
        MainActivity activity = openSearch();
        search(activity, "地铁");
        waitForResults(activity, 3);
        rows(activity).get(0).performClick();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.NewsDetailStyle5Activity", news.getComponent().getClassName());
        assertEquals("news", news.getStringExtra("sign"));
        assertEquals("1", news.getStringExtra("id"));
        // The news route passes its own id and content_fromid as extras to the style-5 detail
        // screen.
        assertEquals("5001", news.getStringExtra("content_fromid"));

        rows(activity).get(1).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        // A video result opens a different detail activity, under the vod sign.
        assertEquals("com.zenbefen.android.factory.VideoDetailStyle5Activity", video.getComponent().getClassName());
        assertEquals("vod", video.getStringExtra("sign"));
        assertEquals("2", video.getStringExtra("id"));

        // the item's own link beats the route
        search(activity, "专题");
        waitForResults(activity, 1);
        rows(activity).get(0).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/topic/5", link.getDataString());
    }

    @Test
    public void withoutResultsATapGoesBackToTheHistoryAndAFailureIsShown() throws Exception {
        final MainActivity activity = openSearch();
        search(activity, "没有这个词");
        // With no matches the layout shows its empty view, and a tap on it returns to the history,
        // where the keyword is still stored.
        waitUntil(() -> results(activity) != null && results(activity).getEmptyView().isShown());
        results(activity).getEmptyView().performClick();
        waitUntil(() -> history(activity) != null);
        assertEquals(Arrays.asList("没有这个词"), historyWords(activity));

        // A host from a server that was started and stopped again has nothing listening, so the
        // next request fails and the retry text appears in the results.
        ApiServer gone = ApiServer.start(0);
        gone.stop();
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, gone.getHost());
        search(activity, "地铁");
        waitUntil(() -> results(activity) != null && texts(results(activity)).contains("加载失败，点击重试"));
    }
}
