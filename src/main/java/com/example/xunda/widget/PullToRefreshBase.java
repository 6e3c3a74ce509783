/*
 * Stacks a hint text, a scrollable child and a second hint vertically, and turns a drag that
 * begins where the child can scroll no further into a refresh or load-more callback.
 * onInterceptTouchEvent takes the gesture once the drag direction, the mode and the subclass's end
 * checks agree. onTouchEvent then shows a release hint once the drag passes pullDistance. If the
 * drag is released past that point, it shows a loading hint and calls the listener. Touches are
 * ignored until onRefreshComplete clears the refreshing flag and hides both hints.
 */
package com.example.xunda.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xunda.R;

/**
 * 下拉刷新、上拉加载的容器：在顶部继续下拉或在底部继续上拉超过一段距离后松手，即回调监听；
 * 加载完后调用 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private final TextView tv_header;
    private final TextView tv_footer;
    private final int touchSlop;
    /**
     * Serves as both the height of each hint and the drag length needed to trigger: 48dp, for
     * example 144px at density 3.
     */
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    // 当前拖动方向：1 下拉，-1 上拉，0 未拖动
    private int pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (48 * getResources().getDisplayMetrics().density);
        tv_header = createHint(context);
        // createRefreshableView runs inside this constructor, before the subclass's own field
        // initialisers, so it must not rely on subclass fields.
        refreshableView = createRefreshableView(context);
        tv_footer = createHint(context);
        addView(tv_header, new LayoutParams(LayoutParams.MATCH_PARENT, pullDistance));
        // Height 0 with weight 1 gives the child whatever height the hints leave; a hint that is
        // GONE takes none.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(tv_footer, new LayoutParams(LayoutParams.MATCH_PARENT, pullDistance));
    }

    private TextView createHint(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(GONE);
        return tv;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        tv_header.setVisibility(GONE);
        tv_footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A drag counts only beyond the touch slop, in a direction the mode allows, and
                // only when the child sits at that end. With a 24px slop, dy 30 at the top of a
                // list in mode BOTH sets pulling to 1.
                if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                    pulling = 1;
                } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                    pulling = -1;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the child and routes it to
        // onTouchEvent.
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    // When no child took the gesture, interception never ran its direction test
                    // for these moves, so the test is run here instead.
                    onInterceptTouchEvent(ev);
                }
                TextView hint = pulling > 0 ? tv_header : pulling < 0 ? tv_footer : null;
                if (hint != null) {
                    hint.setText(R.string.pull_release);
                    hint.setVisibility(Math.abs(dy) > pullDistance ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // pulling * dy is the drag length in the chosen direction: pulling -1 with dy -200
                // gives 200, which is past a 144px pullDistance. Pulling 0 gives 0, and a cancel
                // never triggers.
                boolean pulled = ev.getAction() == MotionEvent.ACTION_UP && pulling * dy > pullDistance;
                int direction = pulling;
                pulling = 0;
                // Clears the release hint and the refreshing flag before deciding; on a trigger,
                // the matching hint comes back with the loading text.
                onRefreshComplete();
                if (pulled && listener != null) {
                    refreshing = true;
                    TextView tv = direction > 0 ? tv_header : tv_footer;
                    tv.setText(R.string.pull_loading);
                    tv.setVisibility(VISIBLE);
                    if (direction > 0) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
