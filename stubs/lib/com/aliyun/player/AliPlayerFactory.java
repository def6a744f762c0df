// Stand-in for the Aliyun player SDK 5.x (an outside video service, not served by any registry
// here): the player draws nothing and decodes nothing. It takes a source, prepares it on the main
// looper (prepared, then started when auto-play is on), and plays it as a 10 second clip on the
// main looper's clock, reporting each state (prepared, started, paused, completion) to the state
// listener and completion to the completion listener. Cache settings are ignored.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new Player();
    }

    private static class Player implements AliPlayer, Runnable {
        private static final long DURATION_MS = 10000;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnStateChangedListener stateListener;
        private OnPreparedListener preparedListener;
        private OnCompletionListener completionListener;
        private UrlSource source;
        private boolean autoPlay;
        private int state = idle;
        private long position, startedAt;

        @Override
        public void setCacheConfig(CacheConfig config) {
        }

        @Override
        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void setOnStateChangedListener(OnStateChangedListener listener) {
            stateListener = listener;
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            completionListener = listener;
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
        }

        @Override
        public void redraw() {
        }

        @Override
        public void setDataSource(UrlSource source) {
            this.source = source;
        }

        @Override
        public void prepare() {
            if (source == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    position = 0;
                    setState(prepared);
                    if (preparedListener != null) preparedListener.onPrepared();
                    if (autoPlay) start();
                }
            });
        }

        @Override
        public void start() {
            if (state == idle || state == started) return;
            if (position >= DURATION_MS) position = 0;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(this, DURATION_MS - position);
            setState(started);
        }

        @Override
        public void pause() {
            if (state != started) return;
            position += SystemClock.uptimeMillis() - startedAt;
            handler.removeCallbacks(this);
            setState(paused);
        }

        @Override
        public void seekTo(long positionMs) {
            position = Math.max(0, Math.min(positionMs, DURATION_MS));
            if (state == started) {
                handler.removeCallbacks(this);
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(this, DURATION_MS - position);
            }
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            stateListener = null;
            preparedListener = null;
            completionListener = null;
            state = idle;
        }

        /** The clip has played to its end. */
        @Override
        public void run() {
            position = DURATION_MS;
            setState(completion);
            if (completionListener != null) completionListener.onCompletion();
        }

        private void setState(int newState) {
            state = newState;
            if (stateListener != null) stateListener.onStateChanged(newState);
        }
    }
}
