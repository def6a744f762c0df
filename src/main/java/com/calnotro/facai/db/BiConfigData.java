package com.calnotro.facai.db;

/**
 * Reply of BIConfigParams, kept by BiClient.
 */
public class BiConfigData {
}
