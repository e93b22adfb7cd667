/*
 * Launches the main screen under Robolectric and checks the VOD column list that it fills from the
 * API server. The list and adapter helpers take the first RecyclerView under the decor view. Every
 * test begins with launch, which waits for the first rows. The tests then cover the first page,
 * loading the next page when scrolled to the end, starting offline from the stored first page,
 * tile spacing in a row scrolled into view, and a row header that expands a sub-column grid whose
 * tile opens the detail screen.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbefen.android.factory.adapter.ModStyle14Adapter;
import com.zenbefen.android.factory.modvodstyle14.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Takes the first RecyclerView found under the decor view, so any RecyclerView that comes
     * earlier in the view tree would be taken for the VOD list instead.
     */
    private static RecyclerView list(MainActivity activity) {
        return findAll(activity.getWindow().getDecorView(), RecyclerView.class).get(0);
    }

    private static ModStyle14Adapter adapter(MainActivity activity) {
        return (ModStyle14Adapter) list(activity).getAdapter();
    }

    private static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() drives the activity to resumed, and the rows arrive later from the server, so
        // callers only get the activity back once at least one row is counted.
        waitUntil(() -> adapter(activity).getAdapterItemCount() > 0);
        return activity;
    }

    @Test
    public void launcherShowsMenuAndVodListFromServer() throws Exception {
        MainActivity activity = launch();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("视频"));
        // 20 rows make up the server's first full page; the paging test below counts on this
        // number.
        assertEquals(20, adapter(activity).getAdapterItemCount());
        layout(list(activity));
        View firstRow = list(activity).getLayoutManager().findViewByPosition(0);
        assertTrue(firstRow.findViewById(R.id.vod14_item_name).getLayoutParams().width > 0);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageThenStops() throws Exception {
        final MainActivity activity = launch();
        // Position 20 lies past the 20 loaded rows, which is the footer; laying it out asks for
        // the next page, which brings 5 more rows (20 + 5 = 25).
        list(activity).scrollToPosition(20);
        layout(list(activity));
        waitUntil(() -> adapter(activity).getAdapterItemCount() == 25);

        // the short page ended the list: the footer that tells of a next page is gone
        list(activity).scrollToPosition(25);
        layout(list(activity));
        // Position 25 is the footer that follows the 25 rows; it is laid out but not shown, and
        // the count stays at 25, so no third page is asked for.
        assertFalse(list(activity).getLayoutManager().findViewByPosition(25).isShown());
        assertEquals(25, adapter(activity).getAdapterItemCount());
    }

    @Test
    public void firstPageIsCachedForAnOfflineStart() throws Exception {
        // A second server is started and the API host is pointed at it, so that stopping it after
        // the first launch leaves the app with no host to answer.
        ApiServer goneLater = ApiServer.start(0);
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, goneLater.getHost());
        launch();
        goneLater.stop();
        final MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second launch can only reach 20 rows from what the first launch stored.
        waitUntil(() -> adapter(offline).getAdapterItemCount() == 20);
    }

    @Test
    public void aRowScrolledIntoViewSpacesItsTilesOnce() throws Exception {
        MainActivity activity = launch();
        layout(list(activity));
        // Ten scrolls of 100 px each move the list down by 1000 px, so the first child is a row
        // that was scrolled into view rather than one from the first layout.
        for (int i = 0; i < 10; i++) {
            list(activity).scrollBy(0, 100);
        }
        layout(list(activity));
        View row = list(activity).getChildAt(0);
        final RecyclerView grid = (RecyclerView) row.findViewById(R.id.item_recycler);
        row.findViewById(R.id.vod14_layout).performClick();
        // The header click expands this row's grid; this row has 2 tiles, while the first row has
        // 3.
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        layout(grid);
        // The first tile starts 15 dip from the left; a tile spaced twice would sit further to the
        // right.
        assertEquals(Util.toDip(15), grid.getChildAt(0).getLeft());
    }

    @Test
    public void headerTapExpandsTheSubColumnGridAndATileOpensTheDetail() throws Exception {
        MainActivity activity = launch();
        layout(list(activity));
        final View row = list(activity).getLayoutManager().findViewByPosition(0);
        final RecyclerView grid = (RecyclerView) row.findViewById(R.id.item_recycler);
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        // The grid has its 3 tiles loaded but stays collapsed until the header is clicked.
        assertFalse(grid.isShown());

        row.findViewById(R.id.vod14_layout).performClick();
        assertTrue(grid.isShown());
        layout(grid);
        // The tile at position 1 opens the detail screen for column 1002 with sign "vod".
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ModVodStyle14DetailActivity", next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("column_id"));
        assertEquals("vod", next.getStringExtra("sign"));
    }
}
