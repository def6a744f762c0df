/*
 * A debug overlay service that adds a draggable floating window over other apps. The window
 * refreshes the JVM memory figures once a second and shows the latest HTTP request and response
 * that any code posts through sendInfo on App.eventBus. The window, its views, the bus
 * registration and the once-a-second loop are set up in onCreate and torn down in onDestroy, which
 * the close icon triggers through stopSelf. The share icon sends the shown request/response text
 * out through a chooser. Dragging the memory text moves the whole window by rewriting wmParams.
 */
package com.calnotro.facai.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.squareup.otto.Subscribe;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;

public class TestService extends Service {
    private static final String TAG = "TestService";

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service only runs when started, as TestActivity does with
        // startService.
        return null;
    }

    Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        // createFloatView must run before the bus registration and the first message, because
        // setHttp writes to info and updateMemInfo writes to mem, and both views come from the
        // inflated window.
        createFloatView();
        // onDestroy unregisters from the bus, so register here to receive HttpReqInfo events
        App.eventBus.register(this);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        App.eventBus.unregister(this);
        // Dropping all pending messages ends the self-rescheduling memory loop started in
        // onCreate.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Removes the overlay added in createFloatView; the null check covers a window that was
        // never created.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled. Each run refreshes the memory text and queues the
            // next message 1000 ms later, so the single message sent in onCreate becomes a steady
            // one-second loop.
            if (msg.what == 0) {
                updateMemInfo();
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;// 悬浮窗口
    TextView info, mem;

    /**
     * 添加悬浮窗口
     */
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        // TYPE_PHONE makes this a free-floating window above other apps rather than part of an
        // activity, which is what lets a Service add it.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // LEFT|TOP gravity makes wmParams.x and y offsets from the screen's top-left corner, which
        // updateViewPosition relies on when it sets them from raw touch coordinates.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        wmParams.x = 0;
        wmParams.y = 0;
        // 设置悬浮窗口长宽数据
        wmParams.width = DensityUtil.getScreenWidth() * 2 / 3;
        // On a 1080×1920 screen the window is 1080*2/3 = 720 px wide and 1920*2/5 = 768 px high,
        // with integer division dropping any remainder.
        wmParams.height = DensityUtil.getScreenHeight() * 2 / 5;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // 获取浮动窗口视图所在布局
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.f_info, null, false);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(DensityUtil.dip2px(3.5f));
        // #99000000 is black at alpha 0x99, about 60% opaque, drawn as a rectangle with 3.5 dp
        // rounded corners behind the layout.
        gd.setColor(Color.parseColor("#99000000"));
        mFloatLayout.setBackgroundDrawable(gd);

        // 添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);
        info = (TextView) mFloatLayout.findViewById(R.id.tv_msg);
        mem = (TextView) mFloatLayout.findViewById(R.id.tv_mem);

        View bt_share = mFloatLayout.findViewById(R.id.iv_share);
        bt_share.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event is consumed, but the share intent fires only on ACTION_UP, so
                // one tap opens one chooser.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_TEXT, info.getText().toString());
                // FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from a Service
                // context, which has no activity task of its own.
                share_intent = Intent.createChooser(share_intent, "分享");
                share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(share_intent);
                return true;
            }
        });
        View bt_close = mFloatLayout.findViewById(R.id.iv_close);
        bt_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event, including the first ACTION_DOWN, stops the service, and
                // onDestroy then removes the window.
                stopSelf();
                return true;
            }
        });
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 设置监听浮动窗口的触摸移动
        mem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                x = event.getRawX();
                // The raw y is shifted up by the status bar height, looked up from the system
                // "status_bar_height" dimen; when that resource is not found the shift stays 0.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                int height = 0;
                if (resourceId > 0) {
                    height = getResources().getDimensionPixelSize(resourceId);
                }
                y = event.getRawY() - height;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:  //按下事件，对应已触屏事件的ACTION_DOWN
                        // 获取相对View的坐标，即以此View左上角为原点
                        mTouchX = event.getX();
                        mTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewPosition();
                        break;
                }
                return true;
            }

            // These fields live in the anonymous listener, so the drag state carries over between
            // the events of one gesture.
            float mTouchX, mTouchY, x, y;

            // Example: rawX 300, rawY 500, status bar 60, touch at (20, 30) inside mem,
            // mem.getTop() 100. This gives x = 300 - 20 = 280 and y = (500 - 60 - 30) - 100 = 310.
            // Subtracting getTop() allows for mem sitting below the top edge of the window.
            private void updateViewPosition() {
                // 更新浮动窗口位置参数
                wmParams.x = (int) (x - mTouchX);
                wmParams.y = (int) (y - mTouchY) - mem.getTop();
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);  //刷新显示
            }
        });
    }

    public static void sendInfo(RequestParams params, String resp) {
        // Events reach the overlay only while a TestService is registered on App.eventBus, that is,
        // between its onCreate and onDestroy.
        App.eventBus.post(new HttpReqInfo(params.toString(), resp));
    }

    /**
     * Same as the RequestParams form, but takes a ready-made request string; each call posts a new
     * HttpReqInfo.
     */
    public static void sendInfo(String req, String resp) {
        App.eventBus.post(new HttpReqInfo(req, resp));
    }

    /**
     * The figures describe this process's Runtime: maxMemory is the heap ceiling, totalMemory the
     * heap currently reserved, and freeMemory the unused part of that reserve. Formatter turns
     * each byte count into a readable size.
     */
    private void updateMemInfo() {
        String s1 = "最大内存" + Formatter.formatFileSize(ctx, Runtime.getRuntime().maxMemory());
        String s2 = "\n分配内存" + Formatter.formatFileSize(ctx, Runtime.getRuntime().totalMemory());
        String s3 = "\n剩余内存" + Formatter.formatFileSize(ctx, Runtime.getRuntime().freeMemory());
        mem.setText(s1 + s2 + s3);
    }

    /**
     * Event carried on App.eventBus from sendInfo to setHttp; req and resp are plain strings, and
     * either may be null.
     */
    public static class HttpReqInfo {
        public String req;
        public String resp;

        public HttpReqInfo() {
        }

        public HttpReqInfo(String req, String resp) {
            this.req = req;
            this.resp = resp;
        }
    }

    @Subscribe
    public void setHttp(HttpReqInfo c) {
        // Otto calls this for each HttpReqInfo posted while the service is registered. A null or
        // empty field shows as blank after its label, and each event replaces the previous text
        // rather than appending to it.
        StringBuilder ret = new StringBuilder();
        ret.append("请求:").append(TextUtils.isEmpty(c.req) ? "" : c.req)
                .append("\n响应:").append(TextUtils.isEmpty(c.resp) ? "" : c.resp);
        info.setText(ret.toString());
    }
}
