/*
 * Flies a copy of a bitmap from a container toward a target view along a parabola while shrinking
 * it, then removes the copy. AddToCart adds an ImageView to the container. From the distance and
 * the duration in seconds, it derives a horizontal speed, a vertical speed and a gravity. A
 * ValueAnimator whose evaluator turns the fraction into an (x, y) offset runs together with two
 * scale animators in one AnimatorSet.
 */
package com.calnotro.facai.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AddCartAnimation {

    /**
     * time is the flight duration in whole seconds and must be nonzero, because it divides an int;
     * the bitmap width must also be nonzero.
     */
    public static void AddToCart(final Bitmap bitmap, View view, Context context, final RelativeLayout container, final int time) {

        final ImageView ball = new ImageView(context);// 动画的图片
        // The ball is as wide as the container and keeps the bitmap's aspect ratio in int math;
        // e.g. a 600-wide container and a 300x200 bitmap give a height of 600*200/300 = 400.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(container.getWidth(), container.getWidth() * bitmap.getHeight() / bitmap.getWidth());// 动画图片的大小，保持图片宽高比
        ball.setImageBitmap(bitmap);

        // 小球所在父视图的位置
        int[] container_location = new int[2];
        container.getLocationInWindow(container_location);

        // 起始位置（父视图的位置）
        int[] startLoc = new int[2];
        // startLoc is read from the same view as container_location, so startX and startY reduce
        // to minus the padding; the margins below cancel the padding and put the ball at the
        // container's corner.
        container.getLocationInWindow(startLoc);
        // 购物车的位置
        int[] endLoc = new int[2];
        view.getLocationInWindow(endLoc);

        // 起始点：起始位置-父视图起始点-内边距
        float startX = startLoc[0] - container_location[0] - container.getPaddingLeft();
        float startY = startLoc[1] - container_location[1] - container.getPaddingTop();

        // 终点坐标：购物车起始点-父视图起始点+购物车宽度的1/2-父视图宽度的1/2
        int toX = endLoc[0] - container_location[0] + view.getWidth() / 2 - container.getWidth() / 2;
        float toY = endLoc[1] - container_location[1];

        params.leftMargin = (int) startX;
        params.topMargin = (int) startY;
        container.addView(ball, params);

        // Integer division drops the remainder: a toX of 221 over 2 seconds gives 110.
        final float vx = (toX / time);// 水平速度
        // vy and g make the arc end at toY: y at fraction 1 is g*time*time/2 - |vx|*time = vy*time
        // - |vx|*time, and vy*time equals toY + |vx|*time in either branch.
        final float vy = vx > 0f ? (toY + vx * time) / time : (toY - vx * time) / time;// 竖直速度
        final float g = vy / time * 2;

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(time * 1000);
        // The single PointF only gives the animator a value; evaluate ignores its start and end
        // arguments and works from the fraction alone.
        valueAnimator.setObjectValues(new PointF(0, 0));
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                // 非匀速运动，抛物线
                PointF point = new PointF();
                // Both branches subtract |vx|*time*fraction, so the ball rises first: with toX
                // 220, toY 800 and time 1, g is 2040, y at fraction 0.1 is 10.2 - 22 = -11.8, and
                // the ball ends at (220, 800).
                point.x = fraction * vx * time;
                if (vx > 0) {
                    point.y = g * (time * fraction) * (time * fraction) / 2f - vx * fraction * time;
                } else {
                    point.y = g * (time * fraction) * (time * fraction) / 2f + vx * fraction * time;
                }
                return point;
            }
        });
        ObjectAnimator translationX_ScaleX = ObjectAnimator.ofFloat(ball, "scaleX", 0.9f, 0.1f);
        ObjectAnimator translationY_ScaleY = ObjectAnimator.ofFloat(ball, "scaleY", 0.9f, 0.1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(time * 1000);
        // The set's duration and DecelerateInterpolator apply to every child, so the fraction
        // passed to evaluate is decelerated.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(valueAnimator, translationX_ScaleX, translationY_ScaleY);
        animatorSet.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // Translation is added to the margin position, so the point is an offset from the
                // start.
                ball.setTranslationX(point.x);
                ball.setTranslationY(point.y);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the ball leaves the container with the same children it had before the
                // call.
                container.removeView(ball);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

}
