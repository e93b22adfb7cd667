/*
 * Shows comments as a vertical stack of bubbles that fade in one by one, fading out older ones so
 * about three stay visible, then fades the whole view out after the last comment. setData resets
 * the state and queues the first step; mHandler then cycles: INIT_VIEW builds the view for
 * currentIndex into mChildList, START_ANIM adds it 50 ms later and advances currentIndex, and that
 * schedules both the fade of the item three back and the next INIT_VIEW. mChildList and
 * currentIndex must stay in step, since the child at currentIndex is always the one just built.
 * hideDanmaku and destory end the cycle.
 */
package com.zenbefen.android.factory.views;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailCommentDanmakuView extends LinearLayout {

    private Context mContext;
    private List list;
    private List<View> mChildList;

    private int maxNum = 3;//目前最多显示 3条弹幕 同时存在


    private int listSize;//传递过来弹幕中评论集合总条数
    private int currentIndex = -1;//当前弹幕队列中从小到大排队序号
    private boolean visibile;//是否显示弹幕

    private final int INIT_VIEW = 11;
    private final int START_ANIM = 22;
    private final int REMOVE_ITEM = 33;
    private final int REMOVE_ALL = 44;
    private final int BETWEEN_TIME = 1500; //加入新的弹幕间隔


    public NewsDetailCommentDanmakuView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }


    public NewsDetailCommentDanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public NewsDetailCommentDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        mChildList = new ArrayList<>();
        currentIndex = 0;
    }


    /**
     * 设置 评论弹幕数据 总共弹幕条数
     *
     * @param list
     * @param totalNum
     */
    public void setData(List list, int totalNum) {
        this.list = list;
        listSize = list.size();
        // With 5 comments and totalNum 3 this gives 3; a one-comment list gives 1, which is raised
        // to 2.
        maxNum = listSize < totalNum ? listSize : totalNum;
        if(maxNum == 1){
            maxNum = 2;
        }
        visibile = true;
        // Drops the queued steps of a round still running, resets currentIndex to 0 and starts a
        // fresh child list, so a second setData replays from the first comment.
        mHandler.removeCallbacksAndMessages(null);
        init();
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // A finished round leaves the view at alpha 0 from REMOVE_ALL, so it is faded back in
        // here.
        animate().alpha(1).setDuration(BETWEEN_TIME);
        mHandler.sendEmptyMessageDelayed(INIT_VIEW, 1000);//默认第一条开始显示时间为1秒
    }

    /**
     * 隐藏弹幕，不再添加弹幕，并移除已显示的弹幕
     */
    public void hideDanmaku() {
        visibile = false;
        if (getChildCount() > 0) {  //删除所有显示的弹幕
            removeAllViews();
        }
    }

    /**
     * 获取弹幕实体View
     */
    private void getItemView() {
        try {
            // After hideDanmaku or destory no START_ANIM is queued here, so the cycle stops.
            if (mChildList == null || !visibile) {
                return;
            }
            // An empty list, or an element that is not a CommentBean, throws here; the exception
            // is swallowed, nothing is added and no further step is queued.
            View view = getItemView(currentIndex);
            // The list holds exactly currentIndex views before this add, so the new view lands at
            // index currentIndex, where START_ANIM reads it.
            mChildList.add(view);
            mHandler.sendEmptyMessageDelayed(START_ANIM,50);//50ms

        }catch (Exception e){

        }

    }

    private View getItemView(int position) {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom gravity with 3 dp bottom and 8 dp left margins, converted by Util.toDip.
        linearParams.gravity = Gravity.BOTTOM;
        linearParams.bottomMargin = Util.toDip(3);
        linearParams.leftMargin = Util.toDip(8);

        CommentBean bean = (CommentBean) list.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.news_danmu_item_layout, null);
        TextView danmu_comment_name = (TextView) view.findViewById(R.id.danmu_comment_name);
        TextView danmu_comment_content = (TextView) view.findViewById(R.id.danmu_comment_content);
        ImageView danmu_comment_avatar = (ImageView) view.findViewById(R.id.danmu_comment_avatar);

        danmu_comment_name.setText(bean.getUserName());
        danmu_comment_content.setText(bean.getContent());
        // A null or empty avatar URL falls back to the default icon; otherwise a 36×36 dp circular
        // image is loaded, passing the same icon resource.
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            ImageLoaderUtil.loadingCircleImage(mContext, bean.getAvatar(), danmu_comment_avatar, Util.toDip(36), Util.toDip(36), Util.toDip(20), R.drawable.comment_user_default_icon);
        } else {
            danmu_comment_avatar.setImageResource(R.drawable.comment_user_default_icon);
        }
        view.setLayoutParams(linearParams);
        return view;
    }

    private void addItemView(View view) {
        addView(view);
        view.animate().alpha(1).setDuration(1000);
        currentIndex++;
        if (currentIndex < listSize) {   //如果累加下一个之后，仍然小于总条目，则显示下一条
            // REMOVE_ITEM fires 20 ms before the next INIT_VIEW. After the third comment is added,
            // currentIndex is 3, so the fade of index 0 starts 1480 ms later.
            mHandler.sendEmptyMessageDelayed(REMOVE_ITEM, BETWEEN_TIME - 20);
            mHandler.sendEmptyMessageDelayed(INIT_VIEW, BETWEEN_TIME);
        } else {                    //当所有条目全部显示完毕，在「1.5 s」之后，则隐藏所有的弹幕内容
            // currentIndex equals listSize here, so no further comment is built.
            mHandler.sendEmptyMessageDelayed(REMOVE_ALL, BETWEEN_TIME);
        }
    }

    /**
     * Created with the no-arg constructor, so it runs on the looper of the thread that built the
     * view.
     */
    Handler mHandler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void handleMessage(android.os.Message msg) {
            // INIT_VIEW skips the check below because getItemView does its own visibility and null
            // checks.
            if (msg.what == INIT_VIEW) {
                getItemView();
                return;
            }
            if (!visibile || mChildList == null || currentIndex > mChildList.size()) {
                return;
            }
            switch (msg.what) {
                case START_ANIM:
                    // The child exists only if getItemView succeeded; otherwise the cycle stops
                    // here.
                    if (currentIndex < mChildList.size()) {
                        View view = mChildList.get(currentIndex);
                        addItemView(view);
                    }
                    break;
                case REMOVE_ITEM:
                    try {
                        // The view three positions back is the oldest of the current three. With
                        // currentIndex 4 that is index 1, since index 0 was handled one step
                        // earlier.
                        if (currentIndex - 3 >= 0) {
                            final View view = mChildList.get(currentIndex - 3);
                            view.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // The view leaves the layout only after its 1 s fade finishes.
                                    removeView(view);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REMOVE_ALL:    //当所有条目全部显示完毕，在「1.5 s」之后，则隐藏所有的弹幕内容
                    // The listener stays on this view's animator, so it also runs after later
                    // fades, such as the fade-in in setData.
                    animate().alpha(0).setDuration(BETWEEN_TIME).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // A setData during or after the fade resets currentIndex to 0, so this
                            // check keeps a new round's comments from being cleared.
                            if (currentIndex >= listSize) {
                                removeAllViews();
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * 退出时调用此方法，清空弹幕并移除所有待处理消息
     */
    public void destory() {
        // Nulling the list first makes any later INIT_VIEW or other step return at its null check.
        mChildList = null;
        removeAllViews();
        mHandler.removeCallbacksAndMessages(null);
    }

}
