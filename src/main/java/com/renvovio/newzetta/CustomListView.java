/*
 * Turns a ListView into a list with a pull-down refresh header and an automatic load-more footer.
 * The header is measured once and hidden by a negative top padding equal to its height.
 * dispatchTouchEvent and onMove move refreshState through none, pull, release and refreshing, and
 * refreshViewByState redraws the arrow, spinner and tip to match. onScroll starts a load when the
 * last row shows, and refreshLoadViewByState redraws the footer from loadState. Each operation
 * arms a delayed timeout message on the shared handler, so the owner must end it with
 * notifyRefreshComplete or notifyLoadMore, which cancel that message and reset the state.
 */
package com.renvovio.newzetta;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomListView extends ListView implements AbsListView.OnScrollListener
{

    private String TAG = "CustomListView >>>>";

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view. It receives the delayed refresh and load timeout messages armed in
     * dispatchTouchEvent and onScroll.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The two message codes are 4 and 8, taken from separate numbering ranges, so both
            // timeouts can share this handler without colliding.
            switch (msg.what)
            {
                //刷新超时
                case STATE_REFRESH_TIMEOUT:
                    if (onRefreshListener != null)
                        onRefreshListener.onRefreshTimeout();
                    //恢复refresh View
                    setTopPadding(0);
                    // The header stays fully open showing only the timeout tip, with neither arrow
                    // nor spinner, until the delayed reset below runs.
                    arrow.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                    tvRefreshTip.setText(R.string.tv_tip_refresh_timeout);
                    arrow.clearAnimation();
                    // Posted with headerView as its token so that notifyRefreshComplete can drop
                    // it. After 2000 ms it returns to STATE_NONE, which collapses the header.
                    handler.postAtTime(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshState = STATE_NONE;
                            isRemark = false;
                            refreshViewByState();
                        }
                    }, headerView, SystemClock.uptimeMillis() + 2000);
                    break;
                case LOAD_STATE_TIMEOUT:
                    // Cleared first so the next scroll to the bottom can start another load.
                    // isLoadAll is left untouched, so a list already marked complete stays
                    // complete.
                    isLoading = false;
                    //加载超时
                    if (onLoadMoreListener != null)
                        onLoadMoreListener.onLoadMoreTimeout();
                    loadState = LOAD_STATE_TIMEOUT;
                    refreshLoadViewByState();
                    break;
            }
        }
    };

    /**
     * Touch y recorded on ACTION_DOWN when the list was at its top; every pull distance in onMove
     * is measured from it.
     */
    private int startY;
    /**
     * True while a touch that began at the top is being tracked as a possible pull; it also blocks
     * load-more in onScroll.
     */
    private boolean isRemark = false;
    /**
     * Copied from onScroll; a pull can only start while it is 0, that is, while the header row is
     * the first visible row.
     */
    private int firstVisibleItem;
    private int topPadding;
    private View headerView;
    private ImageView arrow;
    private ProgressBar pbLoading;
    private TextView tvRefreshTip;
    /**
     * Measured once in initView; it sets both the hidden padding and the release threshold.
     */
    private int headerHeight;
    private Context context;
    /**
     * Holds one of STATE_NONE through STATE_REFRESHING; STATE_REFRESH_TIMEOUT is used only as a
     * message code and is never stored here.
     */
    private int refreshState;
    private View footerView;
    private LinearLayout ltLoading;
    private LinearLayout ltNoMore;
    private TextView tvLoadTip;
    /**
     * Set while a load-more request is outstanding; it blocks both a second load and the start of
     * a pull.
     */
    private boolean isLoading;
    /**
     * Set by notifyLoadMore(true); while it is set, onScroll never starts another load.
     */
    private boolean isLoadAll;
    private int lastVisibleItem;
    private int scrollState;
    private int loadState;
    /**
     * Default is 8000 ms; setOnRefreshListener replaces it only with a positive value.
     */
    private int refreshTimeoutMs = 8000;
    private final int STATE_NONE = 0;
    private final int STATE_PULL = 1;
    private final int STATE_RELEASE = 2;
    private final int STATE_REFRESHING = 3;
    private final int STATE_REFRESH_TIMEOUT = 4;

    private int loadMoreTimeoutMs = 8000;
    /**
     * Load states start at 5 so none equals a refresh state. LOAD_STATE_TIMEOUT works out to 8 and
     * also serves as the load timeout message code.
     */
    private final int LOAD_STATE_NONE = 5;
    private final int LOAD_STATE_LOADING = 6;
    private final int LOAD_STATE_NO_MORE = 7;
    private final int LOAD_STATE_TIMEOUT = LOAD_STATE_NO_MORE + 1;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public CustomListView(Context context)
    {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so the header and footer are installed however the view is
     * created.
     */
    public CustomListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView()
    {
        // Both layouts are inflated without a parent, so they carry no layout params and
        // measureView falls back to its defaults.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_header_view_download_activity, null);
        arrow = headerView.findViewById(R.id.iv_arrow);
        pbLoading = headerView.findViewById(R.id.pb_loading);
        tvRefreshTip = headerView.findViewById(R.id.tv_refresh_tip);

        footerView = LayoutInflater.from(context).inflate(R.layout.item_download_activity_list_footer_view, null);
        ltLoading = footerView.findViewById(R.id.lt_loading);
        ltNoMore = footerView.findViewById(R.id.lt_no_more);
        tvLoadTip = footerView.findViewById(R.id.tv_load_tip);

        // The header has not been laid out yet, so it is measured by hand; without this,
        // getMeasuredHeight would return 0 and the header would not hide.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // A negative top padding equal to the height pushes the header content out of sight, for
        // example -60 for a 60 px header.
        topPadding = -headerHeight;
        setTopPadding(topPadding);

        // Added in the constructor, before any adapter can be set on the list.
        addHeaderView(headerView);
        addFooterView(footerView);
        // The list listens to its own scrolling. Calling setOnScrollListener from outside would
        // replace this listener and stop both the firstVisibleItem updates and load-more.
        setOnScrollListener(this);
    }

    /**
     * 测量headerView的大小
     */
    private void measureView(View headerView)
    {
        // Width is requested with an unspecified parent size. Height is requested exactly when the
        // params give a positive height and unspecified otherwise, so the header reports its
        // natural wrap-content height.
        ViewGroup.LayoutParams p = headerView.getLayoutParams();
        if (p == null)
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = getChildMeasureSpec(0, 0, p.width);
        int height;
        int temHeight = p.height;
        if (temHeight > 0)
            height = MeasureSpec.makeMeasureSpec(temHeight, MeasureSpec.EXACTLY);
        else
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(width, height);
    }

    /**
     * Only the top padding changes. It alone controls how much of the header shows: -headerHeight
     * hides it, 0 shows it fully, and positive values appear while over-pulling.
     */
    private void setTopPadding(int topPadding)
    {
        headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerView.invalidate();
    }

    /**
     * Overridden at dispatch level so it sees every event of the gesture even when a row consumes
     * it. Every event still reaches super, so normal scrolling and clicks keep working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // No pull is tracked while a load-more is in flight, and none unless the header
                // row is the first visible row.
                if (!isLoading)
                {
                    if (firstVisibleItem == 0)
                    {
                        isRemark = true;
                        startY = (int) ev.getY();
                    }
                    Log.d(TAG, "onTouchEvent: startY=" + startY + ">>isRemark=" + isRemark);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "dispatchTouchEvent: ACTION_UP isRemark=" + isRemark + ">>refreshState=" + refreshState);
                // A release past the threshold starts a refresh, and a short pull just collapses.
                // In STATE_REFRESHING nothing happens here, so a refresh in progress is never
                // restarted.
                if (refreshState == STATE_RELEASE)
                {
                    refreshState = STATE_REFRESHING;
                    refreshViewByState();
                    // The timeout is armed before onRefresh, so a listener that calls
                    // notifyRefreshComplete synchronously still cancels it.
                    handler.sendEmptyMessageDelayed(STATE_REFRESH_TIMEOUT, refreshTimeoutMs);
                    if (onRefreshListener != null)
                    {
                        onRefreshListener.onRefresh();
                    }
                } else if (refreshState == STATE_PULL)
                {
                    refreshState = STATE_NONE;
                    isRemark = false;
                    refreshViewByState();
                } else if (refreshState == STATE_NONE)
                {
                    isRemark = false;
                    refreshViewByState();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                break;
            // A cancel, for example when a parent takes over the gesture, ends the pull the same
            // way as lifting the finger.
            case MotionEvent.ACTION_CANCEL:
                if (refreshState == STATE_RELEASE)
                {
                    refreshState = STATE_REFRESHING;
                    refreshViewByState();
                    handler.sendEmptyMessageDelayed(STATE_REFRESH_TIMEOUT, refreshTimeoutMs);
                    if (onRefreshListener != null)
                    {
                        onRefreshListener.onRefresh();
                    }
                } else if (refreshState == STATE_PULL)
                {
                    refreshState = STATE_NONE;
                    isRemark = false;
                    refreshViewByState();
                } else if (refreshState == STATE_NONE)
                {
                    isRemark = false;
                    refreshViewByState();
                }
                break;
        }


        return super.dispatchTouchEvent(ev);
    }

    private void onMove(MotionEvent ev)
    {
        if (!isRemark)
            return;
        int temY = (int) ev.getY();
        // space is how far the finger has moved down since ACTION_DOWN, and the header padding
        // follows it: with a 60 px header, a 90 px drag gives padding 30.
        int space = temY - startY;
        topPadding = space - headerHeight;
        switch (refreshState)
        {

            case STATE_NONE:
                // The first move decides the gesture. Moving up drops tracking, so the gesture
                // becomes plain scrolling; moving down enters STATE_PULL, and the padding is
                // applied from the next move.
                if (space > 0)
                {
                    refreshState = STATE_PULL;
                    refreshViewByState();
                } else
                    isRemark = false;
                break;
            case STATE_PULL:
                setTopPadding(topPadding);
                // Release needs more than headerHeight + 50, for example 111 px or more of drag
                // with a 60 px header.
                if (space > headerHeight + 50)
                {
                    refreshState = STATE_RELEASE;
                    refreshViewByState();
                }
                break;

            case STATE_RELEASE:
                setTopPadding(topPadding);
                // A drag of exactly headerHeight + 50 keeps STATE_RELEASE; dragging back to or
                // above the start point abandons the pull entirely.
                if (space < headerHeight + 50 && space > 0)
                {
                    refreshState = STATE_PULL;
                    refreshViewByState();
                } else if (space <= 0)
                {
                    refreshState = STATE_NONE;
                    isRemark = false;
                    refreshViewByState();
                }
                break;
        }
    }

    private void refreshViewByState()
    {
        // A fresh pair of 500 ms fill-after rotations about the arrow's centre is built on each
        // call: 0 to 180 degrees for release, and 180 back to 0 for pull.
        RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setFillAfter(true);

        RotateAnimation anim1 = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(500);
        anim1.setFillAfter(true);

        switch (refreshState)
        {
            // This collapse to -headerHeight is the only way the header hides again; the timeout
            // path reaches it through its delayed reset.
            case STATE_NONE:
                arrow.clearAnimation();
                setTopPadding(-headerHeight);
                break;
            case STATE_PULL:
                arrow.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.GONE);
                tvRefreshTip.setText(R.string.tv_tip_pull_down_refresh);
                arrow.clearAnimation();
                arrow.setAnimation(anim1);
                break;
            case STATE_RELEASE:
                arrow.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.GONE);
                tvRefreshTip.setText(R.string.tv_tip_release_to_refresh);
                arrow.clearAnimation();
                arrow.setAnimation(anim);
                break;
            case STATE_REFRESHING:
                // Padding 0 pins the whole header open while waiting for notifyRefreshComplete or
                // the timeout.
                setTopPadding(0);
                arrow.setVisibility(GONE);
                pbLoading.setVisibility(VISIBLE);
                tvRefreshTip.setText(R.string.tv_loading);
                arrow.clearAnimation();
                break;
        }
    }

    /**
     * Ends a refresh from any state: it cancels the pending timeout and the delayed reset, then
     * returns to STATE_NONE and hides the header. Calling it with no refresh running just hides
     * the header again.
     */
    public void notifyRefreshComplete()
    {
        handler.removeMessages(STATE_REFRESH_TIMEOUT);
        handler.removeCallbacksAndMessages(headerView);     // the timed-out refresh's pending reset
        refreshState = STATE_NONE;
        isRemark = false;
        refreshViewByState();

    }

    /**
     * Reports that a load finished. It cancels the load timeout and shows the no-more tip when
     * isLoadAll is true, or the pull-up tip otherwise. Only then does it clear isLoading so
     * onScroll may load again; passing true stops further loads until it is called with false.
     */
    public void notifyLoadMore(boolean isLoadAll)
    {
        handler.removeMessages(LOAD_STATE_TIMEOUT);
        this.isLoadAll = isLoadAll;
        if (isLoadAll)
            loadState = LOAD_STATE_NO_MORE;
        else
            loadState = LOAD_STATE_NONE;
        refreshLoadViewByState();
        isLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState)
    {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // totalItemCount includes the header and footer rows, so the test passes once the footer
        // comes into view: first 5 with 6 visible out of 11 gives 11 == 11. When every row fits on
        // screen, it holds on each onScroll call.
        this.firstVisibleItem = firstVisibleItem;
        lastVisibleItem = firstVisibleItem + visibleItemCount;

        if (lastVisibleItem == totalItemCount && !isLoading && !isLoadAll && !isRemark)
        {
            if (onLoadMoreListener != null)
            {
                // isLoading and the timeout are set before onLoadMore, so further onScroll calls
                // during the request do nothing, and a synchronous notifyLoadMore still cancels
                // the timeout. Without a listener, nothing is marked as loading.
                isLoading = true;

                loadState = LOAD_STATE_LOADING;
                refreshLoadViewByState();
                handler.sendEmptyMessageDelayed(LOAD_STATE_TIMEOUT, loadMoreTimeoutMs);
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    private void refreshLoadViewByState()
    {
        // The footer swaps between a loading layout and a tip layout; only the tip text tells the
        // idle, no-more and timeout states apart.
        switch (loadState)
        {
            case LOAD_STATE_NONE:
                ltLoading.setVisibility(GONE);
                ltNoMore.setVisibility(VISIBLE);
                tvLoadTip.setText(R.string.tv_tip_pull_up_to_load);
                break;
            case LOAD_STATE_LOADING:
                ltLoading.setVisibility(View.VISIBLE);
                ltNoMore.setVisibility(View.GONE);
                break;
            case LOAD_STATE_NO_MORE:
                ltLoading.setVisibility(GONE);
                ltNoMore.setVisibility(VISIBLE);
                tvLoadTip.setText(R.string.tv_tip_file_no_more);
                break;
            case LOAD_STATE_TIMEOUT:
                ltLoading.setVisibility(GONE);
                ltNoMore.setVisibility(VISIBLE);
                tvLoadTip.setText(R.string.tv_tip_load_time_out);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // A null token removes every pending timeout message and the delayed header reset, so no
        // callback touches the views or listeners after detachment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The listener may be null, since every call site checks it; a timeout of zero or less keeps
     * the current one.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener, int timeoutMs)
    {
        this.onRefreshListener = onRefreshListener;
        if (timeoutMs > 0)
            refreshTimeoutMs = timeoutMs;
    }

    /**
     * Without a load listener, onScroll never starts loading; a non-positive timeout keeps the
     * current one.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener, int timeoutMs)
    {
        this.onLoadMoreListener = onLoadMoreListener;
        if (timeoutMs > 0)
            loadMoreTimeoutMs = timeoutMs;
    }

    /**
     * onRefreshTimeout is called from the handler when no notifyRefreshComplete arrived in time,
     * just before the header shows the timeout tip.
     */
    public interface OnRefreshListener
    {
        void onRefresh();

        void onRefreshTimeout();
    }

    /**
     * onLoadMoreTimeout runs after isLoading is cleared, so the next scroll to the bottom can
     * start a new load.
     */
    public interface OnLoadMoreListener
    {
        void onLoadMore();

        void onLoadMoreTimeout();
    }
}
