/*
 * Exercises the shake module of MainActivity under Robolectric. Before each test the device is
 * given a fixed last GPS fix. open() then sets the user token, launches the app, registers an
 * accelerometer, opens the module from the bottom menu and waits for the default channel label.
 * Tests then feed two accelerometer readings, drag the channel wheels or tap views. They check the
 * result dialog, toasts, started screens, played sounds, pixel colours and the draw requests
 * recorded by the shared stub `server`. Tests that need fresh image addresses, or a server they
 * can stop, call ownServer() first and stop it at the end.
 */
package com.zenbefen.android.factory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.modshakestyle4.R;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.wheel.secondary.WheelView3;
import com.zenbefen.android.util.SharedPreferenceService;
import com.zenbefen.stub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make drawables really render into bitmaps, which colour() needs in order to read
 * a pixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeTest extends AppTest {
    /**
     * Sensor timestamp in nanoseconds, moved on by 100 ms for each reading. Being static, it keeps
     * rising from test to test, so a later reading never carries an earlier time than one already
     * delivered.
     */
    private static long time = 1000000000L;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void deviceAtAPlace() {
        // The longitude 120.17 and latitude 30.25 set here are what the signed-in test expects
        // back as baidu_longitude and baidu_latitude in the draw request.
        Context app = RuntimeEnvironment.getApplication();
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLongitude(120.17);
        place.setLatitude(30.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
    }

    /**
     * Points the app at a server of its own, so that its image addresses are new to Glide: a load
     * that an earlier test left running would never answer after the looper reset.
     */
    private static ApiServer ownServer() {
        ApiServer own = ApiServer.start(0);
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, own.getHost());
        return own;
    }

    /**
     * Launches the app and opens the shake module from the bottom menu.
     */
    private void open(String token) throws Exception {
        // Set before the activity is built. An empty string is the signed-out case, where a shake
        // shows a toast instead of sending a draw.
        Variable.SETTING_USER_TOKEN = token;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The accelerometer is added before the module opens on the next line, so shake() finds it
        // through getDefaultSensor and its events reach the module's listeners.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        find(menu(), "摇一摇").performClick();
        // Waiting for the default channel's label means the module is on screen before a test
        // shakes or picks.
        waitUntil(() -> "综合频道".equals(text(R.id.current_channel_text)));
    }

    private ViewGroup menu() {
        // The menu is taken as the second child of the content root's first child, so this depends
        // on MainActivity's view tree. The dense-screen test compares against its height.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    private static TextView find(View root, String text) {
        // Returns the first match in findAll's order. A prefix match lets a label with more text
        // after the sought words still match, and no match fails the test with the sought text as
        // the message.
        for (TextView view : findAll(root, TextView.class)) {
            if (view.getText().toString().startsWith(text)) {
                return view;
            }
        }
        throw new AssertionError(text);
    }

    private SensorManager sensors() {
        return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    private SoundPool sounds() {
        // soundPool is a private field of the fragment tagged "shake". It is read by reflection so
        // the shadow can report which raw resources were loaded and played.
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("shake"), "soundPool");
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String started() {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next start. Null means nothing was started since the last read, which the miss-dialog
        // test asserts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void shake() {
        Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Two readings 100 ms apart, with x going from 0 to 40 and gravity 9.8 on z. The tests
        // count on the module to treat this sudden swing on x as one shake.
        for (float x : new float[]{0, 40}) {
            time += 100000000L;
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{x, 0, 9.8f}).setTimestamp(time).build());
        }
    }

    private static Dialog result(Dialog last) throws Exception {
        // Polls while idling the looper until a dialog other than `last` is the latest and is
        // showing. Passing the dialog of an earlier shake keeps a second shake from returning that
        // old dialog; null suits the first shake.
        waitIdling(() -> ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int draws() throws Exception {
        JSONArray draws = (JSONArray) server.data("shake/draws");
        // The stub returns no array until a draw has been recorded, and that case counts as zero
        // draws.
        return draws == null ? 0 : draws.length();
    }

    /**
     * Turns a wheel by whole rows, dragging it up.
     */
    private static void turn(WheelView3 wheel, int rows) {
        // Starts at mid-height and takes a row as a fifth of the wheel's height. On a 500 px
        // wheel, rows 1 drags from 250 to 150 and rows -1 drags from 250 to 350, so negative
        // counts turn the other way.
        float y = wheel.getHeight() / 2f, to = y - rows * wheel.getHeight() / 5f;
        // All three events share time 0 and x 10, so the drag is purely vertical.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /**
     * Opens the channel picker, turns both wheels and confirms. Each pick starts from the wheel
     * positions the previous one left, so pick(-1, 1) after pick(1, 0) moves the parent back to
     * where it began.
     */
    private void pick(int parentRows, int childRows) {
        view(R.id.current_channel_layout).performClick();
        // Without a layout pass the wheels in the opened picker would have zero height, and turn()
        // would drag no distance.
        layout(activity.getWindow().getDecorView());
        turn(view(R.id.channel_parent), parentRows);
        turn(view(R.id.channel_child), childRows);
        view(R.id.shake_channel_confirm_tv).performClick();
    }

    private static int colour(ImageView image) {
        // The drawable is stretched over a 4 by 4 bitmap and the centre pixel (2, 2) is read. This
        // suits solid-colour pictures, and the ARGB int it returns compares directly with
        // Color.rgb.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.getDrawable().setBounds(0, 0, 4, 4);
        image.getDrawable().draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }

    @Test
    public void signedInShakePlaysDropsCoinsAndDrawsWithTokenChannelAndPlace() throws Exception {
        open("tok-1");
        shake();
        // The second shake sound plays and the flower view shows at once, before the result dialog
        // appears.
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.shake_sound_2));
        assertTrue(view(R.id.flowerview).isShown());

        Dialog dialog = result(null);
        // Draws accumulate on the shared server, so the last entry is the request this shake just
        // sent.
        JSONObject draw = ((JSONArray) server.data("shake/draws")).getJSONObject(draws() - 1);
        assertEquals("tok-1", draw.getString("access_token"));
        // The signed-in request carries the token, the sort id the test expects for the default
        // channel, and the fixed place.
        assertEquals("11", draw.getString("sort_id"));
        assertEquals("120.17", draw.getString("baidu_longitude"));
        assertEquals("30.25", draw.getString("baidu_latitude"));
        String brief = text(dialog, R.id.shake_result_brief);
        // The stub decides the outcome and records it as start_flag, so both branches are
        // accepted. A win brief starts with the channel's gift wording; a miss has the fixed retry
        // text.
        assertTrue(brief, "true".equals(draw.getString("start_flag")) ? brief.startsWith("综合频道送您") : brief.equals("这次没有摇中，再摇一次吧"));
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.shake_show_score));
        assertFalse(view(R.id.flowerview).isShown());
    }

    @Test
    public void shakeWithoutSignInAsksToSignInAndTheSignInTakesEffectOnReturn() throws Exception {
        open("");
        int before = draws();
        shake();
        assertEquals("登录后才能摇一摇", ShadowToast.getTextOfLatestToast());
        // The login screen is started after a delay on the main looper, so two seconds are run off
        // before reading it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.LoginActivity", login.getComponent().getClassName());
        assertEquals("shake", login.getStringExtra("sign"));
        // The count is unchanged because the signed-out shake sends no draw request.
        assertEquals(before, draws());
        assertEquals("登录查看积分", text(R.id.shake4_bottom_text));
        view(R.id.shake4_bottom_rl).performClick();
        assertEquals("com.zenbefen.android.factory.LoginActivity", started());

        SharedPreferenceService.getInstance(activity).put(LoginUtil.TOKEN, "tok-2");
        // Storing the token in preferences and then pausing and resuming is enough for the module
        // to read it into Variable.SETTING_USER_TOKEN. The bottom bar then switches from the
        // sign-in prompt to the exchange entry.
        controller.pause().resume();
        assertEquals("tok-2", Variable.SETTING_USER_TOKEN);
        assertEquals("积分兑换", text(R.id.shake4_bottom_text));
    }

    @Test
    public void pointsShowAndTheExchangeBarOpensTheExchange() throws Exception {
        open("tok-3");
        // The stub gives this token 120 points, and the label shows them only after the answer
        // arrives, hence the wait.
        waitUntil(() -> "120".equals(text(R.id.shake4_center_jifen_count)));
        assertTrue(view(R.id.shake4_center_tip_jifen_rl).isShown());
        assertFalse(view(R.id.shake4_center_tip_rl).isShown());
        view(R.id.shake4_bottom_rl).performClick();
        assertEquals("com.zenbefen.android.factory.duihuanActivity", started());
    }

    @Test
    public void thePointsIconStillDrawsAfterTheCoinRainStopsOnPause() throws Exception {
        open("tok-6");
        controller.pause().resume();
        // Pausing stops the coin rain, and the icon's centre pixel must still be the solid colour
        // 0xffc107 afterwards.
        assertEquals(Color.rgb(0xff, 0xc1, 0x07), colour(view(R.id.shake4_center_jifen_iv)));
    }

    @Test
    public void aWinShowsScoreTextIconAndExchangeAndANoWinItsText() throws Exception {
        // Uses a server of its own, so the result icon's address is new to Glide and its load
        // answers within this test.
        ApiServer own = ownServer();
        open("tok-4");
        // One row up on the parent wheel, with the child wheel untouched, lands on the channel
        // checked next.
        pick(1, 0);
        assertEquals("交通广播", text(R.id.current_channel_text));
        shake();
        final Dialog win = result(null);
        assertEquals("开车听广播，积分送不停", text(win, R.id.shake_result_tip));
        assertEquals("20", text(win, R.id.shake_result_score));
        assertEquals("积分", text(win, R.id.shake_result_type));
        assertEquals("交通广播送您20积分", text(win, R.id.shake_result_brief));
        // The icon comes from a network load, so its pixel is polled while idling until it shows
        // the expected colour.
        waitIdling(() -> colour((ImageView) win.findViewById(R.id.shake_result_icon)) == Color.rgb(0xe0, 0x8a, 0x2b));
        assertEquals("去兑换", text(win, R.id.shake_result_button));
        win.findViewById(R.id.shake_result_button).performClick();
        assertFalse(win.isShowing());
        assertEquals("com.zenbefen.android.factory.duihuanActivity", started());

        // Moves the parent back one row and the child on one, starting from where the previous
        // pick left them.
        pick(-1, 1);
        assertEquals("新闻频道", text(R.id.current_channel_text));
        shake();
        Dialog miss = result(win);
        assertEquals("很遗憾", text(miss, R.id.shake_result_tip));
        assertEquals("这次没有摇中，再摇一次吧", text(miss, R.id.shake_result_brief));
        // A miss shows no score.
        assertEquals("", text(miss, R.id.shake_result_score));
        assertEquals("知道了", text(miss, R.id.shake_result_button));
        miss.findViewById(R.id.shake_result_close).performClick();
        assertFalse(miss.isShowing());
        // The close button starts nothing, unlike the exchange button above.
        assertNull(started());
        own.stop();
    }

    @Test
    public void aWinAddsItsPointsToThePointsReadNext() throws Exception {
        ApiServer own = ownServer();
        open("tok-3");
        // Starts from 120 points. The win on the channel picked below is worth 20, so the total
        // read after resuming is 120 + 20 = 140.
        waitUntil(() -> "120".equals(text(R.id.shake4_center_jifen_count)));
        pick(1, 0);
        shake();
        result(null).findViewById(R.id.shake_result_close).performClick();
        // Resuming makes the module read the points again.
        controller.pause().resume();
        waitUntil(() -> "140".equals(text(R.id.shake4_center_jifen_count)));
        own.stop();
    }

    @Test
    public void aShakeWhileTheServerIsDownShowsTheConnectionErrorAndShakingGoesOn() throws Exception {
        ApiServer gone = ownServer();
        open("tok-5");
        // The server is stopped only after the module has loaded, so it is the draw request that
        // fails.
        gone.stop();
        shake();
        Dialog error = result(null);
        assertEquals("网络连接失败，请稍后再试", text(error, R.id.shake_result_brief));
        error.findViewById(R.id.shake_result_close).performClick();

        // Switches back to the shared server. Passing the error dialog to result() makes it wait
        // for a new dialog, showing that a failed draw does not stop later shakes.
        ConfigureUtils.config_map.put(ConfigureUtils.API_HOST, server.getHost());
        shake();
        result(error);
    }

    @Test
    public void aChannelChangeSetsTheChannelAndItsBackground() throws Exception {
        ApiServer own = ownServer();
        open("");
        final ImageView background = view(R.id.main_image);
        // Signed out on the default channel, the background settles to 0x1565c0. Each pick must
        // change it to its channel's colour.
        waitIdling(() -> colour(background) == Color.rgb(0x15, 0x65, 0xc0));
        pick(1, 1);
        // Confirming the pick hides the picker.
        assertFalse(view(R.id.shake_channel_layout).isShown());
        assertEquals("音乐广播", text(R.id.current_channel_text));
        waitIdling(() -> colour(background) == Color.rgb(0xb7, 0x1c, 0x1c));
        pick(0, -1);
        assertEquals("交通广播", text(R.id.current_channel_text));
        waitIdling(() -> colour(background) == Color.rgb(0x2e, 0x7d, 0x32));
        own.stop();
    }

    @Test
    public void theRuleMenuOpensTheRulesPage() throws Exception {
        open("");
        find(activity.getWindow().getDecorView(), "规则").performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.AboutActivity", about.getComponent().getClassName());
        // The rules page opens as type "3", at the API host's game rule path with a trailing "?".
        assertEquals("3", about.getStringExtra("ABOUT_TYPE"));
        assertEquals(server.getHost() + "shake/game_rule?", about.getStringExtra("url"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theChannelPickerSitsRightAboveTheMenuOnADenseScreen() throws Exception {
        open("");
        // On an xxhdpi screen the picker's bottom margin must equal the bottom menu's height, so
        // the picker sits just above the menu.
        assertEquals(menu().getLayoutParams().height,
                ((RelativeLayout.LayoutParams) view(R.id.shake_channel_layout).getLayoutParams()).bottomMargin);
    }

    @Test
    public void theStartSoundPlaysOnceWhenTheSoundsHaveLoaded() throws Exception {
        open("");
        // Reporting all four sounds as loaded must play the start sound once, not once per load.
        for (int raw : new int[]{R.raw.shake_sound_1, R.raw.shake_sound_2, R.raw.shake_show_score, R.raw.shake_add_score}) {
            shadowOf(sounds()).notifyResourceLoaded(raw, true);
        }
        assertEquals(1, shadowOf(sounds()).getResourcePlaybacks(R.raw.shake_sound_1).size());
    }
}
