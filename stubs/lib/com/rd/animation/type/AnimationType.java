// Stand-in for PageIndicatorView 1.0.3 (not served by any registry here): the selection animation
// kinds the app names (the stand-in moves the selection without animating it).
package com.rd.animation.type;

public enum AnimationType {
    WORM
}
