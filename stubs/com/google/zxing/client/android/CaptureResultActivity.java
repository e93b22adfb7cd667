/*
 * Reads the scanned text and format from the launching intent (QR_CODE when no format is given),
 * parses them with zxing core's ResultParser and calls the hook for the parsed type only after
 * initCaptureResultViews has found the header views. Wi-Fi, product and contact results copy their
 * fields into mBundle under fixed keys, keeping only a contact's first URL; a URI result hands its
 * hook the container itself, not an inflated view. The SMS, mail, dial, map, Wi-Fi settings and
 * new contact actions all go through launchIntent, and a new contact takes at most one name and
 * address and three numbers and e-mails.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.zenbefen.android.factory.compscan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the zxing fork's scan result screen (no registry serves the fork). The scanner hands
 * over the scanned text and its barcode format in the intent, under zxing's Intents.Scan keys. The
 * text is parsed with zxing core's result parsers into oriData (the text) and mBundle (the parsed
 * fields); the view of its type is put under the page's header and the subclass's hook for that
 * type fills it. Types without a view of their own show as text.
 */
public abstract class CaptureResultActivity extends Activity {
    public static final String RESULT = "SCAN_RESULT";
    public static final String RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    protected TextView ewm_title;
    protected View header_layout;
    protected View ewm_back;
    protected String oriData;
    protected Bundle mBundle = new Bundle();
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected ArrayList<String> addressbookList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.ewm_capture_result2);
        initCaptureResultViews();
        oriData = getIntent().getStringExtra(RESULT);
        String format = getIntent().getStringExtra(RESULT_FORMAT);
        ParsedResult result = ResultParser.parseResult(new Result(oriData, null, null,
                format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format)));
        ViewGroup container = (ViewGroup) findViewById(R.id.ewm_result_container);
        switch (result.getType()) {
            case URI:
                setUrlLayoutDate(container);
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) result;
                mBundle.putString("ssid", wifi.getSsid());
                mBundle.putString("networkEncryption", wifi.getNetworkEncryption());
                mBundle.putString("password", wifi.getPassword());
                setWifiLayoutDate(show(container, R.layout.ewm_capture_result_wifi));
                break;
            case PRODUCT:
                mBundle.putString("NormalizedProductID", ((ProductParsedResult) result).getNormalizedProductID());
                setProductLayoutDate(show(container, R.layout.ewm_capture_result_text));
                break;
            case ADDRESSBOOK:
                AddressBookParsedResult card = (AddressBookParsedResult) result;
                mBundle.putStringArray("names", card.getNames());
                mBundle.putString("pronunciation", card.getPronunciation());
                mBundle.putStringArray("phoneNumbers", card.getPhoneNumbers());
                mBundle.putStringArray("emails", card.getEmails());
                mBundle.putString("note", card.getNote());
                mBundle.putStringArray("addresses", card.getAddresses());
                mBundle.putString("org", card.getOrg());
                mBundle.putString("birthday", card.getBirthday());
                mBundle.putString("title", card.getTitle());
                mBundle.putString("url", card.getURLs() == null ? null : card.getURLs()[0]);
                setAddressBookLayoutDate(show(container, R.layout.ewm_capture_result_addressbook));
                break;
            default:
                setTextLayoutDate(show(container, R.layout.ewm_capture_result_text));
        }
    }

    private View show(ViewGroup container, int layout) {
        View view = mInflater.inflate(layout, container, false);
        container.addView(view);
        return view;
    }

    protected void initCaptureResultViews() {
        header_layout = findViewById(R.id.header_layout);
        ewm_title = (TextView) findViewById(R.id.ewm_title);
        ewm_back = findViewById(R.id.ewm_back);
    }

    protected abstract void setUrlLayoutDate(View view);

    protected abstract void setWifiLayoutDate(View view);

    protected abstract void setProductLayoutDate(View view);

    protected abstract void setTextLayoutDate(View view);

    protected abstract void setAddressBookLayoutDate(View view);

    protected abstract void webSearch(String query);

    protected abstract void openProductSearch(String upc);

    protected abstract void openWebUrlAction(String url);

    protected abstract void setBackgroundRes(int which, int size, String s, TextView textView);

    /**
     * Starts the intent; when no app takes it, ActivityNotFoundException reaches the caller.
     */
    protected void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }

    /**
     * Opens the Wi-Fi settings, where the user joins the network.
     */
    protected void wifiConnect(String ssid, String networkEncryption, String password) {
        launchIntent(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    protected void sendMsg(String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        launchIntent(intent);
    }

    protected void sendEmail(String address, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        launchIntent(intent);
    }

    /**
     * Adds an item "label：value" (HTML) for the value, or for each of the values; a link is
     * underlined.
     */
    protected void setDataToList(String value, String[] values, List<String> list, String label, boolean link) {
        for (String one : values != null ? values : new String[]{value}) {
            if (!TextUtils.isEmpty(one)) {
                String text = "<font color=#808080>" + TextUtils.htmlEncode(one) + "</font>";
                list.add(label + "：" + (link ? "<u>" + text + "</u>" : text));
            }
        }
    }

    protected TextView createAddressItem(int index, int size, String item) {
        TextView view = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
        view.setText(Html.fromHtml(item));
        setBackgroundRes(index, size, item, view);
        return view;
    }

    /**
     * A tapped link item: an e-mail address writes a mail, a number dials, a web address opens,
     * anything else is looked up on the map.
     */
    protected void onItemClickAction(String item) {
        if (!item.contains("<u>")) {
            return;
        }
        String text = Html.fromHtml(item).toString();
        String value = text.substring(text.indexOf('：') + 1);
        if (Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            sendEmail(value, "");
        } else if (Patterns.PHONE.matcher(value).matches()) {
            launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
        } else if (Patterns.WEB_URL.matcher(value).matches()) {
            openWebUrlAction(value);
        } else {
            launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(value))));
        }
    }

    /**
     * Opens the system's new contact screen filled with the card's fields.
     */
    protected void addContact(String[] names, String[] phoneNumbers, String[] emails, String note,
                              String[] addresses, String org, String title) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        put(intent, names, ContactsContract.Intents.Insert.NAME);
        put(intent, phoneNumbers, ContactsContract.Intents.Insert.PHONE,
                ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE);
        put(intent, emails, ContactsContract.Intents.Insert.EMAIL,
                ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL);
        put(intent, addresses, ContactsContract.Intents.Insert.POSTAL);
        put(intent, new String[]{note}, ContactsContract.Intents.Insert.NOTES);
        put(intent, new String[]{org}, ContactsContract.Intents.Insert.COMPANY);
        put(intent, new String[]{title}, ContactsContract.Intents.Insert.JOB_TITLE);
        launchIntent(intent);
    }

    private static void put(Intent intent, String[] values, String... keys) {
        for (int i = 0; values != null && i < values.length && i < keys.length; i++) {
            if (values[i] != null) {
                intent.putExtra(keys[i], values[i]);
            }
        }
    }
}
