package com.calnotro.facai.bean;

import java.io.Serializable;

public class AccountItem implements Serializable {
    public int account_id;
    public String account, account_name;
    public int type;// 1支付宝, 2微信

    public boolean isAli() {
        return type == 1;
    }

    /**
     * Same account when account_id matches; used to mark the chosen row.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountItem))
            return false;
        return account_id == ((AccountItem) o).account_id;
    }
}
