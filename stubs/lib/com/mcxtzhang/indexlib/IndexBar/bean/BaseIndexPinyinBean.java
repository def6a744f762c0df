// Stand-in for SuspensionIndexBar V1.0.0 (not served by any registry here): an index item whose tag
// comes from the pinyin of its target text.
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    public abstract String getBaseIndexPinyin();

    public abstract boolean isNeedToPinyin();

    public abstract String getTarget();
}
