/*
 * Installs touch-driven scale animations on views. The clickScaleAnim overloads shrink a view to
 * 90% around its center while a finger is down. They scale it back on release, or when the finger
 * drifts more than 5 px vertically. The showBreathAnim overloads play a grow-in scale followed by
 * an endless pulse, and hold the view at 90% while it is pressed. Every method replaces the view's
 * touch listener. The click listeners share the static motionEventY and mIsPress across all views
 * they are attached to.
 */
package com.web.old.fly.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.web.old.R;

public class CBreathAnimationUtils {

    /**
     * Holds the Y of the last ACTION_DOWN, which is the origin for measuring drift. It is reset to
     * 0 on release, and after a drift cancels an animation.
     */
    private static float motionEventY;
    /**
     * True from the first DOWN or MOVE until the next UP, so the shrink starts only once per
     * press.
     */
    private static boolean mIsPress = false;

    /**
     * 点击缩放动画
     */
    public static void clickScaleAnim(View v) {
        // 点击效果动画
        final ScaleAnimation animClik = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the view at 0.9 after the 200 ms shrink ends, instead of snapping back
        // to full size.
        animClik.setFillAfter(true);
        animClik.setDuration(200);
        // Cancels whatever animation the view is running when the listener is installed.
        if (v.getAnimation() != null) {
            v.getAnimation().cancel();
        }
        //取消点击效果动画
        final ScaleAnimation animClikBack = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animClikBack.setFillAfter(true);
        animClikBack.setDuration(200);
        // 点击效果
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the view is not both clickable and enabled, the touch is consumed and no
                // animation plays.
                if (!(v.isClickable() && v.isEnabled())) {
                    return true;
                }
                switch (event.getAction()) {
                    // DOWN has no break, so it records the start Y and falls into the MOVE branch.
                    // There the drift is 0, so only the shrink can start.
                    case MotionEvent.ACTION_DOWN:
                        motionEventY = event.getY();
                    case MotionEvent.ACTION_MOVE:
                        // Example: DOWN at y=100 shrinks the view. A MOVE at y=108 differs by 8,
                        // which is more than 5, so the restore plays, and the shrink is not
                        // restarted because mIsPress is already true. Once motionEventY is reset
                        // to 0 here, later moves are measured from 0, so any y above 5 replays the
                        // restore.
                        if (Math.abs(event.getY() - motionEventY) > 5f) {
                            if (v.getAnimation() != null) {
                                v.getAnimation().cancel();
                                motionEventY = 0;
                            }
                            v.startAnimation(animClikBack);
                        }
                        if (!mIsPress) {

                            if (v.getAnimation() != null) {
                                v.getAnimation().cancel();
                            }
                            v.startAnimation(animClik);
                        }
                        mIsPress = true;
                        break;
                    // UP clears both shared fields, so the next press starts a fresh shrink, and
                    // then scales the view back to full size. Actions not listed in the switch are
                    // ignored.
                    case MotionEvent.ACTION_UP:
                        motionEventY = 0;
                        mIsPress = false;
                        if (v.getAnimation() != null) {
                            v.getAnimation().cancel();
                        }
                        v.startAnimation(animClikBack);
                        break;
                }
                // Returning false lets the view's own touch handling, including clicks, still run.
                return false;
            }
        });
    }

    /**
     * 按钮呼吸动画
     *
     * @param view
     */
    public static void showBreathAnim(final View view) {
        //按下时控件取消动画
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down or moving, the current animation is cancelled and the
                // view is held at 90% scale. Any other action restores scale 1 and restarts the
                // animation the view currently holds, if any.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    view.setScaleX(0.9f);
                    view.setScaleY(0.9f);
                    if (view.getAnimation() != null) {
                        view.getAnimation().cancel();
                    }
                } else {
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    if (view.getAnimation() != null) {
                        view.getAnimation().start();
                    }
                }
                return false;
            }
        });
        // The entry animation grows the view from 0 to 1.05 around its center over 300 ms. When it
        // ends, it starts the pulse.
        final ScaleAnimation animation1 = new ScaleAnimation(0, 1.05f, 0, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(300);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pulse scales from 1.0 to 1.05 in 750 ms, then reverses back, repeating
                // forever, so one full breath takes 1.5 s.
                final ScaleAnimation animation2 = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation2.setDuration(750);
                animation2.setRepeatMode(Animation.REVERSE);
                animation2.setRepeatCount(Animation.INFINITE);
                // The pulse is stored with setAnimation first, so the touch listener's
                // getAnimation() finds it to cancel and restart.
                view.setAnimation(animation2);
                view.startAnimation(view.getAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation1);
    }

    /**
     * 按钮呼吸动画
     *
     * @param view
     */
    public static void showBreathAnim(final View view, final float f) {
        //按下时控件取消动画
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    view.setScaleX(0.9f);
                    view.setScaleY(0.9f);
                    if (view.getAnimation() != null) {
                        view.getAnimation().cancel();
                    }
                } else {
                    view.setScaleX(1f);
                    view.setScaleY(1f);
                    if (view.getAnimation() != null) {
                        view.getAnimation().start();
                    }
                }
                return false;
            }
        });
        // Works like showBreathAnim(View), except the peak is f instead of 1.05 and the pivot sits
        // at 20% of the view's width and height instead of its center. For example, f=1.2 grows
        // the view from 0 to 1.2, then pulses between 1.0 and 1.2.
        final ScaleAnimation animation1 = new ScaleAnimation(0, f, 0, f, Animation.RELATIVE_TO_SELF, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.2f);
        animation1.setDuration(300);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final ScaleAnimation animation2 = new ScaleAnimation(1.0f, f, 1.0f, f, Animation.RELATIVE_TO_SELF, 0.2f,
                        Animation.RELATIVE_TO_SELF, 0.2f);
                animation2.setDuration(750);
                animation2.setRepeatMode(Animation.REVERSE);
                animation2.setRepeatCount(Animation.INFINITE);
                view.setAnimation(animation2);
                view.startAnimation(view.getAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation1);
    }

    /**
     * 点击缩放动画
     */
    public static void clickScaleAnim(final View v, final Context context) {

        // 点击效果动画
        final ScaleAnimation animClik = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animClik.setFillAfter(true);
        animClik.setDuration(200);
        if (v.getAnimation() != null) {
            v.getAnimation().cancel();
        }
        //取消点击效果动画
        final ScaleAnimation animClikBack = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animClikBack.setFillAfter(true);
        animClikBack.setDuration(200);

        // A single-element array is used so the anonymous listener can hold a mutable value,
        // because a local captured by an inner class must be effectively final.
        final long[] downTime = {0};
        // 点击效果
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(v.isClickable() && v.isEnabled())) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        motionEventY = event.getY();
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getY() - motionEventY) > 5f) {
                            if (v.getAnimation() != null) {
                                v.getAnimation().cancel();
                                motionEventY = 0;
                            }
                            v.startAnimation(animClikBack);
                        }
                        if (!mIsPress) {

                            if (v.getAnimation() != null) {
                                v.getAnimation().cancel();
                            }
                            v.startAnimation(animClik);
                        }
                        mIsPress = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        motionEventY = 0;
                        mIsPress = false;
                        if (v.getAnimation() != null) {
                            v.getAnimation().cancel();
                        }
                        v.startAnimation(animClikBack);
                        // This starts after animClikBack, so when more than 300 ms have passed
                        // since downTime[0], it replaces that restore animation on the view.
                        if (System.currentTimeMillis() - downTime[0] > 300)
                            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.commonutils_anim_up_and_down));
                        break;
                }
                return false;
            }
        });
    }
}
