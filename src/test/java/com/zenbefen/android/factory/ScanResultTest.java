/*
 * Checks how the scan-result screen acts on each kind of scanned text. scan builds the activity
 * from an intent carrying the text and its barcode format, as the scanner hands it over. opened
 * covers links: the screen must finish at once, and the intent it started is returned. For other
 * content the screen stays open, shows labelled lines and offers buttons. click presses a view and
 * returns the intent it started, read back from the activity's shadow. The product-search case
 * registers a browser activity so that Robolectric's activity check lets the start go through.
 */
package com.zenbefen.android.factory;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.compscan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanResultTest extends AppTest {

    /**
     * The result page as the scanner opens it: the scanned text (and its format) in the intent.
     */
    private static WXCaptureResultActivity scan(String text, String format) {
        // The format extra decides how the text is read, e.g. EAN_13 makes a run of digits a
        // product code while QR_CODE keeps it as text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXCaptureResultActivity.class)
                .putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", format);
        return Robolectric.buildActivity(WXCaptureResultActivity.class, intent).setup().get();
    }

    private static Intent opened(String text) {
        WXCaptureResultActivity activity = scan(text, "QR_CODE");
        // A link is handed on during setup, so the result screen must already be finishing when
        // setup returns.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> shown(WXCaptureResultActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static Intent click(WXCaptureResultActivity activity, View view) {
        view.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each click sees only
        // what it started, or null when it started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aUrlOpensByItsOutlinkKeyModuleLinkOrInTheBrowser() {
        // For an outlink page the part after the hash is a route: module sign, screen name and
        // query id become the component and its extras.
        Intent outlink = opened("http://m.zenbefen.com/factory_outlink#news/NewsDetail?id=5");
        assertEquals("com.zenbefen.android.factory.NewsDetailActivity", outlink.getComponent().getClassName());
        assertEquals("5", outlink.getStringExtra("id"));
        assertEquals("news", outlink.getStringExtra("sign"));

        // The module page form puts the parameters after '&' instead of a query string, and the
        // empty cssid does not get in the way of the route.
        Intent module = opened("http://m.zenbefen.com/factory_zqh#road/ModNewRoadStyle1UserList&id=7&cssid=");
        assertEquals("com.zenbefen.android.factory.ModNewRoadStyle1UserListActivity", module.getComponent().getClassName());
        assertEquals("road", module.getStringExtra("sign"));
        assertEquals("7", module.getStringExtra("id"));

        // Even without a scheme the host is recognised, and the screen name x under the gov sign
        // opens that module's list activity.
        Intent list = opened("m.zenbefen.com/factory_zqh#gov/x&id=3&cssid=2");
        assertEquals("com.zenbefen.android.factory.ModGovEnterpriseStyle1ListActivity", list.getComponent().getClassName());
        assertEquals("3", list.getStringExtra("id"));

        // A URL from any other host goes to a plain VIEW intent with the whole string, fragment
        // included.
        Intent browser = opened("https://example.com/page#top");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page#top", browser.getDataString());
    }

    @Test
    public void wifiShowsItsFields() {
        // The WIFI text splits into SSID, encryption type and password, each shown as its own
        // labelled line.
        WXCaptureResultActivity activity = scan("WIFI:S:Home;T:WPA;P:secret;;", "QR_CODE");
        assertTrue(shown(activity).contains("SSID：Home"));
        assertTrue(shown(activity).contains("密码：secret"));
        assertTrue(shown(activity).contains("加密类型：WPA"));
        // The connect button stays hidden here.
        assertFalse(activity.findViewById(R.id.wifi_connect_btn).isShown());
    }

    @Test
    public void aProductCodeSearchesTheWebAndTheProductInTheBrowser() {
        WXCaptureResultActivity activity = scan("6901234567892", "EAN_13");
        assertTrue(shown(activity).contains("条形码：6901234567892"));
        Intent web = click(activity, activity.findViewById(R.id.search_in_web_btn));
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("6901234567892", web.getStringExtra(SearchManager.QUERY));

        // the app holds no web screen of its own: the browser takes the product search
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        Intent product = click(activity, activity.findViewById(R.id.search_product_btn));
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        // The product link is built from the scanned code as its query, followed by a fixed source
        // parameter.
        assertEquals("http://www.google.com/m/products?q=6901234567892&source=zxing", product.getDataString());
    }

    @Test
    public void plainTextSharesBySmsAndMail() {
        WXCaptureResultActivity activity = scan("明天九点开会", "QR_CODE");
        assertTrue(shown(activity).contains("明天九点开会"));
        // For plain text the same two buttons share the text instead: the web button opens an SMS
        // with no number and the text as body.
        Intent sms = click(activity, activity.findViewById(R.id.search_in_web_btn));
        assertEquals("smsto:", sms.getDataString());
        assertEquals("明天九点开会", sms.getStringExtra("sms_body"));
        // The product button opens a mailto: with no address and the text as the mail body.
        Intent mail = click(activity, activity.findViewById(R.id.search_product_btn));
        assertEquals("mailto:", mail.getDataString());
        assertEquals("明天九点开会", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aContactCardListsItsFieldsAndAddsToContacts() {
        // The MECARD fields N, TEL, EMAIL and NOTE become labelled lines, and the double semicolon
        // ends the card.
        WXCaptureResultActivity activity = scan("MECARD:N:张三;TEL:13800000000;EMAIL:z@x.com;NOTE:老同学;;", "QR_CODE");
        assertTrue(shown(activity).containsAll(java.util.Arrays.asList(
                "姓名：张三", "电话：13800000000", "邮箱：z@x.com", "备注：老同学")));
        Intent add = click(activity, activity.findViewById(R.id.addressbook_addcontacts_btn));
        // The insert intent carries the name, phone and email, and the note is only shown.
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("张三", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("z@x.com", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        // a link item acts on its value; a plain one does nothing
        for (TextView item : findAll(activity.findViewById(R.id.addressbook_linearlayout), TextView.class)) {
            // Lines are told apart by their label prefix: the phone line starts a tel: URI, and
            // the name line starts nothing, so click returns null.
            if (item.getText().toString().startsWith("电话")) {
                assertEquals("tel:13800000000", click(activity, item).getDataString());
            } else if (item.getText().toString().startsWith("姓名")) {
                assertNull(click(activity, item));
            }
        }
    }
}
