/*
 * Runs a shake-to-win screen. Once the user is logged in, a shake plays a shaking sound, starts a
 * flower animation redrawn every 10 ms by a timer, and asks the server for a result for the chosen
 * channel; two seconds after the reply, the answer is parsed, the animation stops and a result
 * dialog appears. A two-level wheel picker, filled from a channel list request, sets the channel
 * id used by the result and background requests. The flags running, isActive, inCurrentFragment,
 * needReShake and can_show_dialog are shared by the lifecycle callbacks and the shake path:
 * stopShake clears them on pause or hide, and resumeShake sets them again. The user's credit is
 * fetched on view creation and on resume; location is fetched only on view creation.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenbefen.android.core.dialog.MMProgress;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseSimpleFragment;
import com.zenbefen.android.factory.bean.ShakeBean;
import com.zenbefen.android.factory.bean.ShakeChannelBean;
import com.zenbefen.android.factory.bean.ShakeSpecialBean;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.listeners.ShakeListener;
import com.zenbefen.android.factory.listeners.ShakeListener.OnShakeListener;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.modshakestyle4.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.YaoJsonUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.wheel.OnWheelChangedListener;
import com.zenbefen.android.factory.wheel.WheelView;
import com.zenbefen.android.factory.wheel.WheelView2;
import com.zenbefen.android.factory.wheel.secondary.ArrayWheelAdapter;
import com.zenbefen.android.factory.wheel.secondary.WheelView3;
import com.zenbefen.android.library.baidumap.bean.CurrentLocationListener;
import com.zenbefen.android.library.baidumap.util.LocationUtil;
import com.zenbefen.android.util.HGLNet.ErrorResponseListener;
import com.zenbefen.android.util.HGLNet.SuccessResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Registered as the change listener of both WheelView3 pickers in initViews, so the WheelView3
 * overload of onChanged receives their scroll positions.
 */
public class ModShakeStyle4Fragment extends BaseSimpleFragment implements OnWheelChangedListener{
  
	private Animation fadeOutAnimation, bottomInAnimation, bottomOutAnimation;
	private RelativeLayout currentChannelLayout,shake4CenterRl,shake4CenterTipRl,shake4BottomRl;
	private LinearLayout shake4CenterTipJifenRl;
	private ImageView shake4CenterJifenIv,shake4CenterTipIv,shake4BottomTipIv;
	private TextView shake4CenterJifenCount,shake4BottomText;
	private LinearLayout shakeChannelLayout;
	private ModShakeStyle4FlowerView flowerview;
	private ImageView mainImage;
	private RelativeLayout mainLayout;
	private ImageView shakeTip;
	private TextView current_channel_text,mShakeTip,mScoresType,mScores,mBrief1,mOkBtn;
	private ImageView mIcon;
	private WheelView3 channelParent,channelChild;
	private TextView shakeChannelCancelTv,shakeChannelConfirmTv;
	
	/**
	 * Menu id given to actionBar.addMenu in initMyActionBar and matched again in onMenuClick.
	 */
	protected final int MENU_Rule = 2;
	
    private SoundPool soundPool;
	private int soundId_start; // 声音加载完成时播放的声音
	private int soundId_add_score; // 加积分的声音
	private int soundId_shaking; // 正在摇动声音
	private int soundId_show_score; // 摇一摇积分出来时发出的声音
	/**
	 * Hold the ids returned by SoundPool.play so the shaking loop and the score sound can be
	 * stopped later; these are stream ids, not the sample ids above.
	 */
	private int streamId_shaking, streamId_show_score; // the streams that play gave those two, for stop
	private ShakeListener mShakeListener = null;// 摇晃传感器
	
	/**
	 * Set in onChanged and cleared in viewAnimBottomOut each time the picker hides.
	 */
	private boolean isParentScrolled = false; // wheelview是否在滑动
	private boolean isChildScrolled = false; // wheelview是否在滑动
	private boolean isActive = true; // 该页面是否在前台,是否在显示状态（onResume：true,onPause:false,去另外一个menu:false）
	private boolean needReShake = false; // 是否需要摇一摇 (去游戏规则页面:true)
	/**
	 * Updated by setUserVisibleHint and onHiddenChanged; it gates shake handling, resumeShake and
	 * the start sound.
	 */
	private boolean inCurrentFragment = true;
	
	private String currentChannel,currentId;
	private ArrayList<ShakeBean> shakeBeanList = new ArrayList<>();

	/**
	 * False from the moment a shake is accepted until the result dialog is closed, stopGold gets
	 * no bean, or resumeShake runs; onShake ignores shakes while it is false.
	 */
	private boolean running = true;
	private boolean can_show_dialog = true; // 切换其它fragment时为false,dialog不出现
	/**
	 * Pixel height of the shake area: the screen height minus menuHeight, or the full height when
	 * the module is a "more" module.
	 */
	private int height;
	private int menuHeight;
	private int mainColor;

	/**
	 * Every message, whatever it carries, redraws the flower view. The timer thread sends these
	 * messages, so the redraw runs on this handler's thread instead. This handler is created as a
	 * field, so it is bound to the looper of the thread that builds the fragment.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			flowerview.inva();
		}
	};
	/**
	 * Non-null only while the flower animation runs; stopGold and stopShake cancel it and set it
	 * to null.
	 */
	private Timer myTimer;
	private TimerTask mTask;
	
	/**
	 * bccurrentPosition and tvcurrentPosition are the confirmed child and parent indexes. The Temp
	 * fields hold the live wheel positions until confirm copies them.
	 */
	private int bccurrentPosition = 0,tvcurrentPosition = 0;
	private int bccurrentOldPosition = 0;
	private int tvTempPosition = 0;
	private int bcTempPosition = 0;
	private int tvcurrentOldPosition = 0;
	
	/**
	 * A non-null value means a dialog has been built. showShakeResultDialog only builds a new one
	 * when this is null, and dismissDialog clears it.
	 */
	private Dialog mResultDialog;
	/**
	 * Suppresses the location progress dialog on the first request; either location callback
	 * clears it.
	 */
	private boolean isFirstIn = true;

	private Dialog locationDialog;
	/**
	 * Becomes true only after a successful fix that comes with a province name; after that,
	 * onGetLocation does nothing.
	 */
	private boolean location_is_add = false;
	/**
	 * Empty until a location callback runs, so an early shake sends empty coordinate parameters.
	 */
	private String latitude = "", longitude="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		bottomInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
		bottomOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_out);
		fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_fade_out);
		
		// For a "more" module, menuHeight stays 0, so the content padding and the picker margin
		// become 0. Otherwise menuActualHeight is read first; if it is absent, menuHeight is used,
		// and if that is absent too, 50. The result goes through Util.toDip.
		if (!ConfigureUtils.isMoreModule(sign)) {
			menuHeight = Util
					.toDip(ConfigureUtils
							.getMultiNum(ConfigureUtils.config_map,
									"attrs/menuActualHeight",
									ConfigureUtils.getMultiNum(ConfigureUtils.config_map, "attrs/menuHeight", 50)));
			
			height = Variable.HEIGHT - menuHeight;
		}else {
			height = Variable.HEIGHT;
		}
		mainColor = ConfigureUtils.getMultiColor(ConfigureUtils.config_map,
						"attrs/colorScheme", "#ffffff");
	}

	/**
	 * The three trailing spaces pad the rule text from the screen edge. Adding it under MENU_Rule
	 * routes taps to onMenuClick.
	 */
	protected void initMyActionBar() {
		TextView textView = Util.getNewTextView(mContext);
		textView.setText(getString(R.string.shake_actionBar_rule) + "   ");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(ConfigureUtils.getMultiColorByMain(module_data, ConfigureUtils.config_map, "attrs/navBarTitleColor", "attrs/navBarTitleColor", "#ffffff"));
		actionBar.addMenu(MENU_Rule, textView, false);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case MENU_Rule:
			// Setting this makes stopGold skip the result dialog while the rules page is open. The
			// next accepted shake resets it to false.
			needReShake = true;
			Bundle bundle = new Bundle();
			bundle.putString("ABOUT_TYPE", "3");
			bundle.putString("url", ConfigureUtils.getUrl(api_data, "game_rule"));
			Go2Util.goTo(mContext, Go2Util.join(sign, "About", null), "", "",
					bundle);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected View getContentView(LayoutInflater inflater) {
		// Order matters here. initViews must run before initLayoutView and setListener, which use
		// the found views. mShakeListener must exist before setListener attaches to it and before
		// resumeShake starts it. menuHeight comes from onCreate.
		mContentView = inflater.inflate(R.layout.shake4_main_gold, null);
		mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/globalBackground", "#ffffff"));
		mShakeListener = new ShakeListener(getActivity());// 初始化摇晃传感器
		initMyActionBar();
		initViews(mContentView);	
		mContentView.setPadding(0, 0, 0, menuHeight);
		initLayoutView();
		setListener();
		initSound();
		getChannelData();
		onGetLocation();
		resumeShake();
		// Registers for login events; onDestroy removes the registration.
		LoginUtil.getInstance(mContext).register(this);
		return mContentView;
	}
	
	private void initLayoutView() {
		// The same params object, screen width by height, sizes both the layout and its background
		// image.
		RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(Variable.WIDTH, height);
		mainLayout.setLayoutParams(pa);
		mainImage.setLayoutParams(pa);
//		(background)渐变背景
		mainImage.setScaleType(ScaleType.CENTER_CROP);
		
		// SDK_INT above 10 means API 11 or later, where FLAG_HARDWARE_ACCELERATED exists.
		if (Build.VERSION.SDK_INT > 10){//硬件加速
			mActivity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		flowerview.setWH(Variable.WIDTH, height, Variable.DESITY);
//	                      花瓣
		flowerview.loadFlower();
		flowerview.addFlowers();
	}
	
//	 背景
	private void getBg() {
		// The background depends on currentId. An error or an empty list falls back to the bundled
		// shake4_bg drawable.
		String url = ConfigureUtils.getUrl(api_data, "get_lottery_bg")
				+ "&sort_id=" + currentId;
		mDataRequestUtil.request(url, new SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				List<ShakeSpecialBean> list = YaoJsonUtil
						.getShakeSpecialBeanList(t);
				if (list != null && list.size() > 0) {
					setBg(list);
				} else {
					ThemeUtil.setImageResource(mContext, mainImage, R.drawable.shake4_bg);
				}
			}
		}, new ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ThemeUtil.setImageResource(mContext, mainImage, R.drawable.shake4_bg);
			}
		});
	}
	
	protected void setBg(List<ShakeSpecialBean> list) {
		// Only the first entry is used. If it has no background URL, the bundled drawable is
		// shown.
		ShakeSpecialBean bean = list.get(0);
		if (bean != null && bean.getBg() != null && !TextUtils.isEmpty(bean.getBg().getUrl())) {
			ImageLoaderUtil.loadingImg(mContext, bean.getBg().getUrl(), mainImage);
		} else {
			ThemeUtil.setImageResource(mContext, mainImage, R.drawable.shake4_bg);
		}
	}
	
	
	private void setListener() {
		// Goes to login when there is no token; otherwise opens the exchange page.
		shake4BottomRl.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {//未登录
					LoginUtil.getInstance(mContext).goLogin(sign, null);
				} else {//已登录
					Go2Util.goTo(mContext, "", "duihuan", "", null);
				}
			}
		});
		currentChannelLayout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// The channel label toggles the picker based on its current visibility.
				if (shakeChannelLayout.getVisibility() == View.GONE) {
					viewAnimBottomIn();
				} else {
					viewAnimBottomOut();
				}
			}
		});
		shakeChannelCancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		shakeChannelConfirmTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		
		mShakeListener.setOnShakeListener(new OnShakeListener() {
			@Override
			public void onShake() {
				// The host context must implement HomeEvent, or this cast throws. Guard order
				// matters: a visible picker is closed even when the shake is then dropped because
				// running or isActive is false.
				if(((HomeEvent)mContext).isMenuOpen()){
					return;
				}
				if(!inCurrentFragment){
					return;
				}
				if (shakeChannelLayout.getVisibility() == View.VISIBLE) {
					viewAnimBottomOut();
				}
				if (!running) {
					return;
				}
				if (!isActive) {
					return;
				}
				// Logged-out users get a toast first; the login screen opens 2000 ms later so the
				// toast can be read.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					showToast(getString(R.string.shake_login_for_shake),0);
					Util.getHandler(mContext).postDelayed(new Runnable() {
						@Override
						public void run() {
							LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {
								
								@Override
								public void onLoginSuccess(Context context) {
									
								}
							});
						}
					}, 2000);
					
				} else {
					// Restarting the sensor listener and clearing running blocks further shakes
					// until a result arrives. can_show_dialog is reset because stopShake may have
					// cleared it.
					mShakeListener.stop();
					mShakeListener.start();
					needReShake = false;
					running = false;
					can_show_dialog = true;
					// The stream id is kept so showData or the request's error path can stop the
					// shaking sound.
					streamId_shaking = playSound(soundId_shaking);
					startGold();//开始摇一摇
					getShakeResult();
				}
			}

			@Override
			public void onShakeOver() {
			}
		});

	}
	
	

	private void getCredit() {
		// Nothing is requested when logged out. A reply containing "ErrorCode" is ignored.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			return;
		}
		String url = ConfigureUtils
				.getUrl(ConfigureUtils.api_map, "userInfo/m_member_credits")
				+ "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url, new SuccessResponseListener() {

			@Override
			public void successResponse(String t) {
				if (Util.isEmpty(t) || t.contains("ErrorCode")) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(t);
					JSONObject creObj = obj.getJSONObject("credit");
					// 用户积分信息
					if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(creObj, "credit1"))) {
						String intScore = JsonUtil.parseJsonBykey(creObj, "credit1");
						shake4CenterJifenCount.setText(intScore);
						shake4CenterTipJifenRl.setVisibility(View.VISIBLE);
						shake4CenterTipRl.setVisibility(View.GONE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				
			}
		});
	}

	private void getChannelData() {
		String url = ConfigureUtils.getUrl(api_data, "tv_interact_sort");// 获取数据
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				// An empty or unparsable list leaves the wheels unfilled. Errors toast only when
				// the device is offline.
				ArrayList<ShakeBean> list = YaoJsonUtil.getShakeList(t);
				if (list != null && list.size() > 0) {
					setWheelData(list);
				}
			}
		}, new ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(R.string.error_connection, 100);
				}
			}
		});
	}
	
  

	private void getShakeResult() {// 获取摇一摇结果
		// The result request carries the token, the selected channel id and the coordinates read
		// at location time.
		String url = ConfigureUtils.getUrl(api_data, "tv_interact")
				+ "&access_token=" + Variable.SETTING_USER_TOKEN
				+ "&sort_id=" + currentId+"&baidu_longitude="+longitude+"&baidu_latitude="+latitude;
		
		mDataRequestUtil.request(url,10000,  new SuccessResponseListener() {
			
			@Override
			public void successResponse(final String t) {
				// The reply is held for 2000 ms before showData runs, so the animation and the
				// shaking sound keep playing after a fast reply.
				Util.getHandler(mContext).postDelayed(new Runnable() {
					@Override
					public void run() {
						showData(t);
					}
				}, 2000);
			}
		}, new ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				// On failure, the shaking sound stops and a bean carrying the error text is built,
				// so stopGold still shows a dialog and re-enables shaking through its buttons.
				soundPool.stop(streamId_shaking);
				ShakeBean bean = new ShakeBean();
				bean.setUn_start_desc(getString(R.string.error_connection));
				stopGold(bean);
				if (Util.isConnected()) {
					showToast(R.string.error_connection, 100);
				} else {
					showToast(R.string.no_connection, 100);
				}
			}
		});
	}

	private void showData(String data) {
		ShakeBean bean = null;
		
		// ValidateHelper returns a code string. Its doNextAction callback repeats the result
		// request.
		String code = ValidateHelper.getHogeValidData(mContext, data, new ValidateHelper.IValidateListener() {

			@Override
			public void doNextAction() {
				getShakeResult();
			}
		});
		
		soundPool.stop(streamId_shaking);//摇动声音停止
		// On "success", only the first bean is used, and win text and URL are saved to shared
		// preferences. An empty list leaves bean null, so stopGold resets running without a
		// dialog.
		if(TextUtils.equals("success", code)){
			List<ShakeBean> list = YaoJsonUtil.getShakeList(data);
			if (list != null && list.size() > 0) {
				bean = list.get(0);
				String start_flag = bean.getStart_flag();
				if (!TextUtils.isEmpty(bean.getWin_text())) {
					mSharedPreferenceService.put("SHAKE_WIN_TEXT",bean.getWin_text());
				}
				if (!TextUtils.isEmpty(bean.getWin_url())) {
					mSharedPreferenceService.put("SHAKE_WIN_URL", bean.getWin_url());
				}
				// A start flag of "1" or "true" swaps the tip layout for the credit layout.
				if(TextUtils.equals(start_flag, "1") || TextUtils.equals(start_flag, "true")){
					shake4CenterTipJifenRl.setVisibility(View.VISIBLE);
					shake4CenterTipRl.setVisibility(View.GONE);
				}
			}
		}else if(!TextUtils.equals("bind", code)) {
			bean = new ShakeBean();
			if (TextUtils.isEmpty(code)) {
				code = getString(R.string.shake_not_open);
			}
			bean.setUn_start_desc(code);
		}
		stopGold(bean);
	}

	@SuppressLint("HandlerLeak")
	private void showShakeResultDialog(ShakeBean bean) {
		// Returns without sound or dialog when paused or when the activity is finishing.
		if (!isActive || getActivity().isFinishing()) {
			return;
		}
		streamId_show_score = playSound(soundId_show_score);
		if(bean == null){
			bean = new ShakeBean();
			bean.setUn_start_desc(getString(R.string.shake_not_open));
		}
		// When a dialog already exists or can_show_dialog is false, nothing is shown and running
		// stays false until resumeShake.
		if (mResultDialog == null && can_show_dialog) {//切换其它fragment时为false,当前界面不再弹dialog
			mResultDialog = new Dialog(mContext, R.style.shakeResultDialog);
			View view = LayoutInflater.from(mContext).inflate(R.layout.shake4_result_layout,null);
			// The dialog is 80% of the screen width, for example 864 px on a 1080 px screen.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (Variable.WIDTH * 0.8),LayoutParams.WRAP_CONTENT);
			mResultDialog.setContentView(view, params);
			mResultDialog.setCanceledOnTouchOutside(false);
			
			Window window = mResultDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.AnimTopIn);
			
			mShakeTip = (TextView) view.findViewById(R.id.shake_result_tip);
			mBrief1 = (TextView) view.findViewById(R.id.shake_result_brief);
			mScores = (TextView) view.findViewById(R.id.shake_result_score);
			mScoresType = (TextView) view.findViewById(R.id.shake_result_type);
			mOkBtn = (TextView) view.findViewById(R.id.shake_result_button);
			mIcon = (ImageView) view.findViewById(R.id.shake_result_icon);
			
			// Captured as finals so the button listener below can read them after the bean goes
			// out of scope.
			final String startFlag = bean.getStart_flag();
			bean.getScores();
			final String exchange_url = bean.getExchange_url();
			// Only the exact string "true" selects the won layout; every other value shows the
			// not-started text.
			if (TextUtils.equals(startFlag, "true")) {
				mScoresType.setText(bean.getScore_type());
				mScores.setText(bean.getScores());
				mBrief1.setText(bean.getSense_desc());
				mShakeTip.setText(bean.getSense_tip());
				if (!TextUtils.isEmpty(bean.getSense_icon())) {
					// Icon target size for a 1080 px screen: 1080*0.8-20 = 844 by 1080*0.32 = 345
					// after truncation.
					ImageLoaderUtil.loadingImg(mContext,bean.getSense_icon(), mIcon,(int) (Variable.WIDTH * 0.8 - 20),(int) (Variable.WIDTH * 0.32));
				}
				
				if (!TextUtils.isEmpty(bean.getExchange_text())) {
					mOkBtn.setText(bean.getExchange_text());
				}
			} else {// 未摇中
				mBrief1.setText(bean.getUn_start_desc());
				if (!TextUtils.isEmpty(bean.getUn_start_tip())) {
					mShakeTip.setText(bean.getUn_start_tip());
				} else {
					mShakeTip.setVisibility(View.GONE);
				}	
				if (!TextUtils.isEmpty(bean.getUn_start_icon())) {
					ImageLoaderUtil.loadingImg(mContext,bean.getUn_start_icon(), mIcon,(int) (Variable.WIDTH * 0.8 - 20),(int) (Variable.WIDTH * 0.32));
				} 
			}
			
			// Both buttons stop the score sound, dismiss the dialog and set running true so the
			// next shake is accepted. Only this button opens exchange_url, and only for a won
			// result that has one.
			mOkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					soundPool.stop(streamId_show_score);//奖金弹出声音停止
					dismissDialog();
					running = true;
					if (TextUtils.equals(startFlag,"true")
							&& !TextUtils.isEmpty(exchange_url)) {
						Go2Util.goTo(mContext, "", exchange_url, "", null);
					}
				}
			});
			mCloseIcon = (ImageView) view.findViewById(R.id.shake_result_close);
			mCloseIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					soundPool.stop(streamId_show_score);//奖金弹出声音停止
					dismissDialog();
					running = true;
				}
			});
			// The dialog is shown 400 ms after it is built. showDialog checks for null because the
			// dialog may be dismissed during that delay.
			Util.getHandler(mContext).postDelayed(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			}, 400);
		}
	}

	private ImageView mCloseIcon;

    private String[] getChannelParentNames(ArrayList<ShakeBean> list){
    	// Returns null for a null or empty list. setWheelData passes shakeBeanList itself, so the
    	// loop bound matches the array size.
    	String[] parentList = null;
    	if(list!=null && list.size()>0){
        	parentList = new String[list.size()];
        	for (int j = 0; j < shakeBeanList.size(); j++) {
        		ShakeBean bean = shakeBeanList.get(j);
        		parentList[j] = bean.getName();
        	}
    	}
    	return parentList;
	}
    
/**
 * A parent without sub-entries gets a single blank name, so the child wheel still has one row.
 */
private String[] getChannelChildNames(ShakeBean bean){
	String[] childList ;
	if (bean.getSubList() != null&& bean.getSubList().size() > 0) {
	    childList = new String[bean.getSubList().size()];
		for (int i = 0; i < bean.getSubList().size(); i++) {
			childList[i] = bean.getSubList().get(i).getName();
		}
	}else {
		childList = new String[]{" "};
	}
	return childList;
}
    
//wheelview数据
    private void setWheelData(ArrayList<ShakeBean> list) {
		// New entries are appended to shakeBeanList. A single parent hides the parent wheel. When
		// the first parent has children, its first child becomes the current channel and its
		// background is fetched.
		shakeBeanList.addAll(list);
		if (shakeBeanList != null && shakeBeanList.size() > 0) {
			if(shakeBeanList.size() == 1){
				Util.setVisibility(channelParent, View.GONE);
			}else{
				Util.setVisibility(channelParent, View.VISIBLE);
			}
			if (shakeBeanList.get(0).getSubList() != null&& shakeBeanList.get(0).getSubList().size() > 0) {
				currentChannel =  shakeBeanList.get(0).getSubList().get(0).getName();
				if(!TextUtils.isEmpty(currentChannel)){
					current_channel_text.setText(currentChannel);
				}
				// For example, with parents [A,B], where A's children are [a1,a2], the label shows
				// a1, currentId becomes a1's id, and both positions reset to 0.
				currentId = list.get(0).getSubList().get(0).getId();
				getBg();
			}
			tvcurrentPosition = 0;
			bccurrentPosition = 0;
		}
		if (getChannelParentNames(shakeBeanList)!=null && getChannelParentNames(shakeBeanList).length > 0) {
			channelParent.setViewAdapter(new ArrayWheelAdapter<String>(mContext,getChannelParentNames(shakeBeanList)));
		}
		channelParent.setVisibleItems(5);
		channelChild.setVisibleItems(5);
		updateChannelChild();
	}

    /**
     * Precondition: shakeBeanList must hold the parent wheel's current index; setWheelData only
     * calls this after filling the list. The child wheel is refilled and set back to its first
     * row.
     */
    private void updateChannelChild() {
		int pCurrent = channelParent.getCurrentItem();
		channelChild.setViewAdapter(new ArrayWheelAdapter<String>(mContext,getChannelChildNames(shakeBeanList.get(pCurrent))));
		channelChild.setCurrentItem(0);
	}

	/**
	 * Required by the listener interface. Only WheelView3 wheels are registered, so this overload
	 * and the next one stay empty.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
	}
	
	@Override
	public void onChanged(WheelView2 wheel, int oldValue, int newValue) {
		
	}

	// 滑动选择器的时候，数值变化
	@Override
	public void onChanged(WheelView3 wheel, int oldValue, int newValue) {
		if (wheel == channelParent) {
			isParentScrolled = true;
			updateChannelChild();
			tvTempPosition = newValue;
			tvcurrentOldPosition = oldValue;
			
			// Switching parent resets the child to its first entry in updateChannelChild, so the stored
			// child positions are zeroed to match.
			bccurrentPosition = 0;
			bccurrentOldPosition = 0;
			
		} else if (wheel == channelChild) {
			isChildScrolled = true;
			bcTempPosition = newValue;
			bccurrentOldPosition = oldValue;
			tvcurrentOldPosition = tvcurrentPosition;
		}
	}

	/**
	 * Example: parent wheel at 1 and child at 2 selects sublist entry 2 of parent 1, taking its
	 * name and id. A parent with no sub-entries shows its own name and clears currentId.
	 */
	private void confirm() {//设置频道
		if (shakeBeanList != null && shakeBeanList.size() > 0) {
			tvcurrentPosition = tvTempPosition;
			bccurrentPosition = bcTempPosition;
			if (shakeBeanList.get(tvcurrentPosition).getSubList() != null
					&& shakeBeanList.get(tvcurrentPosition).getSubList().size() > 0) {
				ShakeChannelBean bean = shakeBeanList.get(tvcurrentPosition).getSubList().get(bccurrentPosition);
				currentChannel = bean.getName();
				currentId = bean.getId();
				current_channel_text.setText(bean.getName());
			} else {
				current_channel_text.setText(shakeBeanList.get(tvcurrentPosition).getName());
				currentId = "";
			}
		}
		// The background is requested again for the new id even when no channels were loaded.
		getBg(); // 设置频道之后设置背景
		viewAnimBottomOut();
	}

	private void cancel() {// 取消操作
		viewAnimBottomOut();
	}

	// 摇一摇结束
	private void stopGold(ShakeBean bean) {
		flowerview.setVisibility(View.GONE);
		flowerview.startAnimation(fadeOutAnimation);
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		if (bean != null) {
			if (!needReShake) {
				showShakeResultDialog(bean);
			}
		} else {
			running = true;
		}
	}
	
	private void startGold() {
		// stopShake recycles the flower view's coin. The coin is loaded again here so a shake after
		// pause or hide does not draw a recycled bitmap.
		if (flowerview==null || flowerview.isRecycled()) {
			flowerview = (ModShakeStyle4FlowerView) mContentView.findViewById(R.id.flowerview);	
			flowerview.loadFlower();
		}
		
		flowerview.setVisibility(View.VISIBLE);
		flowerview.addFlowers();
		// A new Timer is created on each shake. Delay 0 and period 10 ms send about 100 redraw
		// messages per second to mHandler until it is cancelled.
		myTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				mHandler.sendMessage(msg);
			}
		};
		myTimer.schedule(mTask, 0, 10);
	}

	// 显示主题选择器
	private void viewAnimBottomIn() {
		// Visibility is set before the animation starts so the slide-in is drawn.
		shakeChannelLayout.setVisibility(View.VISIBLE);
		shakeChannelLayout.startAnimation(bottomInAnimation);
	}

	// 隐藏主题选择器
	private void viewAnimBottomOut() {
		// Hiding also resets both scroll flags, whether the picker closes by confirm, cancel or a
		// shake.
		shakeChannelLayout.setVisibility(View.GONE);
		shakeChannelLayout.startAnimation(bottomOutAnimation);
		isParentScrolled = false;
		isChildScrolled = false;
	}

	@SuppressLint("NewApi")
	private void initSound() {
		// The pool allows up to 10 streams on the music stream. Each load returns a sample id that
		// playSound later takes.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundId_start = soundPool.load(mContext, R.raw.shake_sound_1, 1);
		soundId_shaking = soundPool.load(mContext, R.raw.shake_sound_2, 1);
		soundId_show_score = soundPool.load(mContext, R.raw.shake_show_score,1);
		soundId_add_score = soundPool.load(mContext, R.raw.shake_add_score, 1);
		// The listener fires once for each loaded sample; the start sound plays once its own
		// sample is loaded, and only while this fragment is shown.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			//当调用SoundPool.load()方法来加载指定音频，该音频加载完成时就会激发该监听器。
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				if (inCurrentFragment && sampleId == soundId_start) {//在当前fragment时播放加载声音
					playSound(soundId_start);
				}
			}
		});
	}

	/**
	 * Returning true places the content below the action bar.
	 */
	@Override
	protected boolean isBelowActionBar() {
		return true;
	}
	
	// 播放音效
	private int playSound(int soundId) {
		// 第一个参数是所有的声音的ID。
		// 第二个参数是左声道的音量。
		// 第三个参数是右声道的音量。
		// 第四个参数是流的优先级，0 最低。
		// 第五个参数是指是否循环，0 不循环，-1 循环。
		// 第六个参数是放音速率，该值从0.5到2.0，一般为1.0，为正常的频率。
		return soundPool.play(soundId, 1f, 1f, 0, 0, 1.0f);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing clears isActive and can_show_dialog, so a result that arrives later shows no
		// dialog.
		stopShake("life");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bottom label switches between exchange and login text, since the token may change
		// while the fragment is away.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			shake4BottomText.setText(getString(R.string.shake_points_exchange));
		} else {
			shake4BottomText.setText(getString(R.string.shake_login));
		}
		resumeShake();
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Losing visibility here only clears inCurrentFragment, which makes onShake drop shakes.
		// Gaining it resumes the sensor and refreshes credit.
		inCurrentFragment = isVisibleToUser;
		Log.d("zl", "setUserVisibleHint："+isVisibleToUser);
		if (isVisibleToUser) {
			resumeShake();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding fully stops the shake state. Showing again resumes it.
		if (hidden) {
			inCurrentFragment = false;
			stopShake("hide");
		}else{
			inCurrentFragment = true;
			resumeShake();
		}
	}
	
	private void dismissDialog() {
		// Clearing the field lets the next result build a fresh dialog.
		if (mResultDialog != null) {
			mResultDialog.dismiss();
			mResultDialog = null;
		}
	}

	private void showDialog() {
		if (mResultDialog != null) {
			mResultDialog.show();
		}
	}

	private void stopShake(String tag) {
		// Clearing isActive and can_show_dialog stops a pending result from opening a dialog. The
		// flower view is released here, and startGold loads it again.
		isActive = false;
		can_show_dialog = false;
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
		if(flowerview != null){
			flowerview.recly();
		}
		dismissDialog();
	}

	private void resumeShake() {
		// Does nothing while the fragment is not current. Otherwise it refreshes credit and
		// re-enables shaking, even if a shake was in progress.
		if (inCurrentFragment) {//当前fragment是打开状态
			getCredit();
			isActive = true;
			running = true;
			if (mShakeListener != null) {
				mShakeListener.start();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// initSound makes a new pool with each view
		soundPool.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in getContentView.
		LoginUtil.getInstance(mContext).unregister(this);
	}
	
	private void initViews(View view) {
		mainImage = (ImageView) view.findViewById(R.id.main_image); // 背景或渐变色
		mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
		shakeTip = (ImageView) view.findViewById(R.id.shake_tip);
		current_channel_text = (TextView) view.findViewById(R.id.current_channel_text);
		currentChannelLayout = (RelativeLayout) view.findViewById(R.id.current_channel_layout);
		// 中间积分未登录tip
		shake4CenterRl = (RelativeLayout) view.findViewById(R.id.shake4_center_rl);
		//已经登录时
		shake4CenterTipJifenRl = (LinearLayout) view.findViewById(R.id.shake4_center_tip_jifen_rl);
		shake4CenterJifenCount = (TextView) view.findViewById(R.id.shake4_center_jifen_count);
		shake4CenterJifenIv = (ImageView) view.findViewById(R.id.shake4_center_jifen_iv);
		//中间积分tip
		shake4CenterTipRl = (RelativeLayout) view.findViewById(R.id.shake4_center_tip_rl);
		shake4CenterTipIv = (ImageView) view.findViewById(R.id.shake4_center_tip_iv);
		//底下tip
		shake4BottomTipIv = (ImageView) view.findViewById(R.id.shake4_bottom_tip_iv);
		shake4BottomRl = (RelativeLayout) view.findViewById(R.id.shake4_bottom_rl);
		shake4BottomText = (TextView) view.findViewById(R.id.shake4_bottom_text);
		//摇一摇花瓣
		flowerview = (ModShakeStyle4FlowerView) view.findViewById(R.id.flowerview);
		//频道
		shakeChannelLayout = (LinearLayout) view.findViewById(R.id.shake_channel_layout);
		shakeChannelCancelTv = (TextView) view.findViewById(R.id.shake_channel_cancel_tv);
		shakeChannelConfirmTv = (TextView) view.findViewById(R.id.shake_channel_confirm_tv);
		channelParent = (WheelView3) view.findViewById(R.id.channel_parent);
		channelChild = (WheelView3)view.findViewById(R.id.channel_child);
		// The cast requires the picker's parent to be a RelativeLayout, since LayoutParams here is
		// RelativeLayout.LayoutParams.
		LayoutParams p = (LayoutParams) shakeChannelLayout.getLayoutParams();
		// The picker sits above the bottom menu; menuHeight is already in pixels.
		p.bottomMargin = menuHeight;
		shakeChannelLayout.setLayoutParams(p);
		shakeChannelCancelTv = (TextView) view.findViewById(R.id.shake_channel_cancel_tv);
		shakeChannelConfirmTv = (TextView) view.findViewById(R.id.shake_channel_confirm_tv);
		channelParent.addChangingListener(this);
		channelChild.addChangingListener(this);
		shakeChannelCancelTv.setTextColor(mainColor);
		shakeChannelConfirmTv.setTextColor(mainColor);
		
	}
	
	private void onGetLocation() {
		// Skipped once a fix with a province has been stored. When offline, only a toast is shown
		// and no request is made.
		if (!location_is_add) {
			if (!Util.isConnected()) {
				showToast(getResources().getString(R.string.no_connection), 0);
			} else {
				if (!isFirstIn) {
					locationDialog = MMProgress.showProgress(mContext,getString(R.string.shake_get_location),true);
				}
				// Both callbacks copy the shared Variable.LNG and Variable.LAT instead of reading
				// the BDLocation argument. A failure therefore keeps whatever those fields already
				// hold.
				LocationUtil.getLocation(BaseApplication.getInstance(), new CurrentLocationListener() {
					
					@Override
					public void onReceiveLocationFail() {
						isFirstIn = false;
						if (locationDialog != null && locationDialog.isShowing()) {
							locationDialog.dismiss();
						}
						longitude = Variable.LNG;
						latitude = Variable.LAT;
					}
					
					@Override
					public void onReceiveLocationSuccess(BDLocation location) {
						isFirstIn = false;
						if (locationDialog != null && locationDialog.isShowing()) {
							locationDialog.dismiss();
						}
						longitude = Variable.LNG;
						latitude = Variable.LAT;
						// A fix without a province name leaves location_is_add false, so the next
						// view creation requests location again.
						if (!TextUtils.isEmpty(Variable.LOCATION_PROVINCE_NAME)) {
							location_is_add = true;
						}
					}
				});
				
			}	
		}
	}

}
