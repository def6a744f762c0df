package com.calnotro.facai.bean;

import java.io.Serializable;

/**
 * Applicant details with bank, phone, business, address and household fields.
 */
public class P2PBasicInfo implements Serializable {
    public String bank_card_id, bank_phone_no, busn_name, cust_tel, reside_addr, reside_area, reside_city, reside_province;
    /**
     * These are kept as int codes.
     */
    public int children_number, marry_state, resident_type, open_bank_name;
}
