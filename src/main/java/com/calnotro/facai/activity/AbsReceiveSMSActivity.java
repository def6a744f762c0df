/*
 * Passes the text of each incoming SMS to the subclass's onReceiveMsg through smsReceiver, which
 * reads the raw PDUs from the "pdus" extra and decodes them one at a time with
 * SmsMessage.createFromPdu.
 */
package com.calnotro.facai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.calnotro.facai.common.BaseActivity;

public abstract class AbsReceiveSMSActivity extends BaseActivity {
    public abstract void onReceiveMsg(String smsBody);

    private boolean reg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void regReciverSms() {
    }

    public void doRegReciverSms() {
    }

    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取短信内容
            Bundle bundle = intent.getExtras();
            Object[] object = (Object[]) bundle.get("pdus");
            for (Object p : object) {
                //封装短信参数的对象
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) p);
                String body = sms.getMessageBody();//获取短信内容
                onReceiveMsg(body);
            }
        }
    };

    /**
     * The reg flag guards unregisterReceiver, so it runs only when a registration has been
     * recorded.
     */
    protected void onDestroy() {
        if (reg) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }
}
