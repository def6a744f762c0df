// Stand-in for the Aliyun player SDK 5.x (an outside video service, not served by any registry
// here): the cache settings (the stand-in player keeps no cache).
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public int mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
