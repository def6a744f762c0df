// Stand-in for the Aliyun player SDK 5.x (an outside video service, not served by any registry
// here): the player made by AliPlayerFactory.
package com.aliyun.player;

public interface AliPlayer extends IPlayer {
}
