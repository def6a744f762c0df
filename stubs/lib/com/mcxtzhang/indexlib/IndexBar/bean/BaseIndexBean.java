// Stand-in for SuspensionIndexBar V1.0.0 (not served by any registry here): an item with an index
// tag (the letter it is filed under).
package com.mcxtzhang.indexlib.IndexBar.bean;

import com.mcxtzhang.indexlib.suspension.ISuspensionInterface;

import java.io.Serializable;

public abstract class BaseIndexBean implements ISuspensionInterface, Serializable {
    public abstract String getBaseIndexTag();
}
