/*
 * Checks small utilities against their observable results: audio time text, welcome ad parsing
 * into preferences and Variable, the click filter of OnClickEffectiveListener, the share settings,
 * Go2Util routing and ValidateHelper's answer checks. Each test calls the utility directly and
 * reads back strings, stored values or the started intent.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.view.View;

import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.util.AppJsonUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.TimeUtil;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.utils.ShareCommonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.SharedPreferenceService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmallFilesTest extends AppTest {

    @Test
    public void audioTimeIsMinutesAndSeconds() {
        // The input is in milliseconds. 125000 is 125 s, or 2 min 5 s, giving two-digit fields.
        // 6000000 is 6000 s, or 100 minutes, so minutes are not capped at two digits. Non-numeric
        // input gives zeros and empty input gives an empty string.
        assertEquals("02'05''", TimeUtil.formatAudioTime("125000"));
        assertEquals("100'00''", TimeUtil.formatAudioTime("6000000"));
        assertEquals("00'00''", TimeUtil.formatAudioTime("abc"));
        assertEquals("", TimeUtil.formatAudioTime(""));
    }

    @Test
    public void welcomeAdIsParsedAndKeptThenClearedWhenGone() throws Exception {
        // A one-element array lets the lambda count. The callback runs once per parse, hence 2 at
        // the end.
        final int[] next = {0};
        // The image address joins host, dir, filepath and filename. The pull-down ad has only host
        // and filename, and those two are joined alone.
        AppJsonUtil.parseWelcomeAd("{\"launch\":{\"material\":{\"host\":\"http://img/\",\"dir\":\"a/\",\"filepath\":\"b/\",\"filename\":\"c.jpg\"},"
                + "\"param\":{\"time\":\"5\",\"is_over\":\"1\"},\"forceShowAdImage\":\"1\",\"link\":\"http://ad\"},"
                + "\"pull_down_adv\":{\"material\":{\"host\":\"http://img/\",\"filename\":\"pull.jpg\"}}}", () -> next[0]++);
        SharedPreferenceService prefs = SharedPreferenceService.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("http://img/a/b/c.jpg", prefs.get("AD_IMG", null));
        assertEquals("5", prefs.get("AD_TIME", null));
        assertEquals("1", Variable.forceShowAdImage);
        assertEquals("http://img/pull.jpg", Variable.PULL_DOWN_AD);
        assertEquals("http://ad", new JSONObject(prefs.get("AD_BEAN", "")).getString("ad_outlink"));

        // An answer without a launch entry clears the stored image to an empty string and removes
        // the stored ad bean, so the null default comes back.
        AppJsonUtil.parseWelcomeAd("{}", () -> next[0]++);
        assertEquals("", prefs.get("AD_IMG", null));
        assertEquals(null, prefs.get("AD_BEAN", null));
        assertEquals(2, next[0]);
    }

    @Test
    public void repeatedTapsWithinHalfASecondCountOnce() {
        final int[] clicks = {0};
        View.OnClickListener listener = new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                clicks[0]++;
            }
        };
        // Two calls in a row with no time between them; only the first reaches onClickEffective.
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void startHandsTheShareSettingsOn() {
        // The share settings are already filled when the app starts; this test makes no call to
        // fill them.
        assertEquals("掌上新闻", ShareCommonUtil.shareConfig.getString("APP_NAME"));
    }

    @Test
    public void routesPreferTheOutlinkAndNameTheScreen() {
        // The activity is built but not set up, and an activity object is enough to start other
        // screens from.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // With an empty outlink the route wins. The class part plus "Activity" names the screen,
        // and the id parameter becomes an extra.
        Go2Util.goTo(activity, Go2Util.join("vod", "ModVodStyle14Detail", Collections.singletonMap("id", "7")), "", null, null);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ModVodStyle14DetailActivity", screen.getComponent().getClassName());
        assertEquals("7", screen.getStringExtra("id"));

        Go2Util.goTo(activity, Go2Util.join("vod", "ModVodStyle14Detail", null), "http://example.org/a", null, null);
        // A non-empty outlink takes precedence over the route and is opened as a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // a module without a class opens its detail screen, or else the module itself
        Go2Util.goTo(activity, null, Go2Util.join("news", "", Collections.singletonMap("id", "3")), null, null);
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        // With no class and no parameters, the app's main screen is started, carrying the module's
        // sign.
        Go2Util.goTo(activity, null, Go2Util.join("road", "", null), null, null);
        Intent module = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), module.getComponent().getClassName());
        assertEquals("road", module.getStringExtra("sign"));
    }

    @Test
    public void errorAnswersAreNotValid() {
        // An array counts as valid, and so does an object whose ErrorCode is the number 0. A text
        // ErrorCode, non-JSON text and empty input are not valid. The last line reads ErrorText
        // out of an error answer.
        assertTrue(ValidateHelper.isValidData(null, "[]"));
        assertTrue(ValidateHelper.isValidData(null, "{\"ErrorCode\":0,\"id\":\"1\"}"));
        assertFalse(ValidateHelper.isValidData(null, "{\"ErrorCode\":\"NO_LOGIN\",\"ErrorText\":\"x\"}"));
        assertFalse(ValidateHelper.isValidData(null, "<html>"));
        assertFalse(ValidateHelper.isValidData(null, ""));
        assertEquals("x", ValidateHelper.getHogeValidData(null, "{\"ErrorText\":\"x\"}"));
    }
}
