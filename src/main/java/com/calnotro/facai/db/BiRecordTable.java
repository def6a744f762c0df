package com.calnotro.facai.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A queued BI record, uploaded by BiClient.upLoad: type says which of BiSkuViewTable, BiSkuAddTable,
 * BiSkuBuyTable the JSON in content holds.
 */
@Table(name = "bi_record")
public class BiRecordTable {
    public static final int TYPE_VIEW = 1, TYPE_ADD = 2, TYPE_BUY = 3;

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "type")
    public int type;
    @Column(name = "content")
    public String content;
}
