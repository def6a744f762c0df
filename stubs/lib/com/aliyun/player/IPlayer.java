// Stand-in for the Aliyun player SDK 5.x (an outside video service, not served by any registry
// here): the player interface, its play states and listeners.
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public interface IPlayer {
    int idle = 0;
    int prepared = 1;
    int started = 2;
    int paused = 3;
    int completion = 4;

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    void setCacheConfig(CacheConfig config);

    void setAutoPlay(boolean autoPlay);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    void setDataSource(UrlSource source);

    void prepare();

    void start();

    void pause();

    void seekTo(long positionMs);

    void release();
}
