/*
 * A ViewPager that turns its own pages. startAutoScroll posts scrollTask on a main-looper Handler,
 * and each run turns one page with scrollOnce and then posts itself again after interval. The loop
 * ends when stopAutoScroll clears isAutoScroll and removes the pending post. A touch pauses the
 * loop: ACTION_DOWN while it runs stops it and sets stoppedByTouch, and the matching UP or CANCEL
 * restarts it. Detaching from the window removes the post but keeps isAutoScroll, so reattaching
 * resumes the loop. The speed of each page turn comes from a Scroller put into the ViewPager by
 * reflection, which scales every duration by scrollDurationFactor.
 */
package catalog.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that turns its pages by itself every interval, forwards (RIGHT) or backwards (LEFT),
 * wrapping round at the ends when cycling; touching it pauses the turning. Its height can follow
 * the image aspect ratio held in its tag ({height, width}).
 */
public class MyCustomAutoScroll extends ViewPager {

    /**
     * Values for setDirection; scrollOnce moves backwards only for LEFT and forwards for any other
     * value.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Milliseconds between page turns, and also the first delay of startAutoScroll(), which casts
     * it to int.
     */
    private long interval = 1500;
    private int direction = RIGHT;
    private boolean isCycle = true;
    /**
     * Whether the wrap from one end to the other is animated; ordinary one-page steps are always
     * animated.
     */
    private boolean isBorderAnimation = true;
    private boolean isAutoScroll = false;
    /**
     * Set only when a touch paused a running loop. A release then restarts only a loop that the
     * touch stopped, and never one that code stopped.
     */
    private boolean stoppedByTouch = false;
    /**
     * Multiplier that DurationScroller applies to every page-turn duration; for example, 2.0 makes
     * a 250 ms turn last 500 ms.
     */
    private double scrollDurationFactor = 1.0;
    private DurationScroller scroller;
    /**
     * Bound to the main looper so that scrollTask, which calls setCurrentItem, runs on the UI
     * thread from whichever thread the loop is started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // A run that was already queued when stopAutoScroll cleared the flag ends here,
            // without turning a page or posting again.
            if (!isAutoScroll) {
                return;
            }
            scrollOnce();
            // Posting again after the turn keeps a single pending run; the next turn follows this
            // one after interval ms.
            handler.postDelayed(this, interval);
        }
    };

    public MyCustomAutoScroll(Context context) {
        super(context);
        setViewPagerScroller();
    }

    public MyCustomAutoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    /**
     * Replaces ViewPager's private scroller field with a DurationScroller that keeps the pager's
     * own interpolator, read from its static field. If either field lookup fails, the exception is
     * printed and the pager keeps its stock scroller, so scrollDurationFactor then has no effect.
     */
    private void setViewPagerScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    /**
     * Any queued run is removed before posting, so repeated starts leave only one loop. The first
     * turn comes after delayTimeInMills and later turns after interval.
     */
    public void startAutoScroll(int delayTimeInMills) {
        isAutoScroll = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    /**
     * Turns one page in the set direction; nothing happens with a null adapter or fewer than two
     * pages. Going past either end wraps only when isCycle is set; otherwise the page stays. For
     * example, with 5 pages going RIGHT from item 4, next is 5 == count, so the pager jumps to
     * item 0.
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count;
        if (adapter == null || (count = adapter.getCount()) <= 1) {
            return;
        }
        int current = getCurrentItem();
        int next = direction == LEFT ? current - 1 : current + 1;
        if (next < 0) {
            if (isCycle) {
                setCurrentItem(count - 1, isBorderAnimation);
            }
        } else if (next == count) {
            if (isCycle) {
                setCurrentItem(0, isBorderAnimation);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With the masked action, extra fingers report ACTION_POINTER_DOWN/UP. Only the first
        // finger down pauses the loop, and only the last finger up or a cancel resumes it.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            stoppedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
            stoppedByTouch = false;
            // Resumes with the default delay of one interval.
            startAutoScroll();
        }
        // The event always goes on to the pager, so manual swiping still works while the loop is
        // paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending post is removed; isAutoScroll stays set so that onAttachedToWindow can
        // resume the loop.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a loop that was running when the view left the window, starting again with a
        // full interval delay.
        if (isAutoScroll) {
            startAutoScroll();
        }
    }

    /**
     * The field is read each time a run posts itself again, so a new interval applies from the
     * next post.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    /**
     * Takes effect on the next page turn, because DurationScroller reads the factor in every
     * startScroll.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollDurationFactor = scrollFactor;
    }

    /** A height that is not fixed follows the {height, width} tag at the measured width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Object tag = getTag();
        // Applies only when the parent leaves the height open and the tag is an Integer[] with
        // both entries set and a positive width. For example, tag {9, 16} and a measured width of
        // 1080 px give an exact height of 1080 * 9 / 16 = 607 px, using integer division.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && tag instanceof Integer[]) {
            Integer[] heightWidth = (Integer[]) tag;
            if (heightWidth[0] != null && heightWidth[1] != null && heightWidth[1] > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * heightWidth[0] / heightWidth[1], MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Full screen width; height from the {height, width} tag. */
    public void setImageDimensiionsWithAspectRatio() {
        Object tag = getTag();
        if (!(tag instanceof Integer[])) {
            return;
        }
        Integer[] heightWidth = (Integer[]) tag;
        int width = getResources().getDisplayMetrics().widthPixels;
        // A width entry of 0 or less falls back to WRAP_CONTENT instead of dividing. For example,
        // {1, 2} on a display 720 px wide gives 360 px.
        int height = heightWidth[1] > 0 ? width * heightWidth[0] / heightWidth[1] : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view without params yet gets new ones. Otherwise the existing params, with any fields
        // specific to the parent, are changed in place.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /** Page turns that last scrollDurationFactor times the usual time. */
    private class DurationScroller extends Scroller {
        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Every scroll gets a scaled duration, including ViewPager's own swipes and animated
            // setCurrentItem calls; the product is cut to an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
        }
    }
}
