// Stand-in for the Aliyun player SDK 5.x (an outside video service, not served by any registry
// here): a video source given by its URL.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
