// Stand-in for SuspensionIndexBar V1.0.0 (not served by any registry here): an item of a list with
// suspended group titles.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
