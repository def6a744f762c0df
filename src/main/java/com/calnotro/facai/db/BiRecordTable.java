package com.calnotro.facai.db;

/**
 * A queued BI record, uploaded by BiClient.upLoad.
 */
public class BiRecordTable {
}
