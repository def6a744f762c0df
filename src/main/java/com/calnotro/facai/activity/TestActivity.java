/*
 * A hand-driven developer screen. It fakes a login from a typed user number, opens other screens,
 * starts the floating debug service, picks a contact and toasts its name and first phone number,
 * and fires shopping-cart and goods-detail HTTP requests through xUtils. Each request callback
 * writes the request parameters into tv_up and the raw response into tv_down. The copy and share
 * buttons read those two views back, so the panes hold whichever request finished last. Input is
 * parsed from the EditTexts at click time, and most handlers answer a parse failure with a toast
 * and send nothing.
 */
package com.calnotro.facai.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetGoodDetailParams;
import com.calnotro.facai.http.GetShopCarParams;
import com.calnotro.facai.utils.ClipboardUtils;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_t)
public class TestActivity extends BaseActivity {
    @ViewInject(R.id.et_price)
    private EditText et_price;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_user)
    private EditText et_user;
    @ViewInject(R.id.et_fid)
    private EditText et_fid;
    @ViewInject(R.id.et_id)
    private EditText et_id;
    @ViewInject(R.id.et_qt)
    private EditText et_qt;
    @ViewInject(R.id.et_goodid)
    private EditText et_goodid;
    @ViewInject(R.id.et_addid)
    private EditText et_addid;
    @ViewInject(R.id.et_addid2)
    private EditText et_addid2;
    @ViewInject(R.id.et_track)
    private EditText et_track;
    @ViewInject(R.id.et_carskus)
    private EditText et_carskus;

    /**
     * tv_up shows the parameters of the last finished request and tv_down its raw response body;
     * tv_trade supplies the trade id used by topay.
     */
    @ViewInject(R.id.tv_up)
    private TextView tv_up;
    @ViewInject(R.id.tv_down)
    private TextView tv_down;
    @ViewInject(R.id.tv_trade)
    private TextView tv_trade;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;

    /**
     * 登陆
     */
    @Event(R.id.bt_login)
    private void login(View view) {
        // Only SysNo is set on the new UserModel. App.setUser runs only after the number parses,
        // so a non-numeric or empty field returns silently without changing the user or opening
        // MainActivity.
        UserModel user = new UserModel();
        try {
            user.SysNo = Integer.parseInt(et_user.getText().toString());
            App.setUser(user);
        } catch (Exception e) {
            return;
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 注册
     */
    @Event(R.id.bt_reg)
    private void reg(View view) {
        String s_phone = et_phone.getText().toString();
        String s_code = et_code.getText().toString();
        // The handler returns quietly when both phone and code are filled in, and toasts a hint
        // when either is empty; no request is sent in either case.
        if (!TextUtils.isEmpty(s_phone) && !TextUtils.isEmpty(s_code)) {
            return;
        }
        ToastUtils.showToast("检查输入是否正确");
    }

    /**
     * 搜索
     */
    @Event(R.id.bt_search)
    private void toSearch(View view) {
        Intent intent = new Intent(ctx, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * 秒杀
     */
    @Event(R.id.bt_seckill)
    private void toSeckill(View view) {
        Intent intent = new Intent(ctx, SeckillListActivity.class);
        ctx.startActivity(intent);
    }

    @Event(R.id.bt_imgdir)
    private void toImgdir(View view) {
    }


    /**
     * 测试服务
     */
    @Event(R.id.bt_testservice)
    private void toTestService(View view) {
        // Starting the service again while it runs does not add a second window, because a started
        // service gets onCreate only once per instance.
        Intent intent = new Intent(ctx, TestService.class);
        ctx.startService(intent);
    }

    /**
     * 获取联系人
     */
    @Event(R.id.bt_to_contacts)
    private void toContacts(View view) {
        // Request code 1 is matched in onActivityResult, where the picked contact arrives as a
        // contact URI in the result data.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
    }

    /**
     * Returns {display name, first phone number} for a contact URI, or null if the contact query
     * gives no cursor. The name comes from the first row of the contact query. The number comes
     * from a second query on the Phone table filtered by that contact's _ID, and is the empty
     * string when the contact has no phone rows. Both cursors are closed before returning.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contect = new String[2];
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) return null;
        cursor.moveToFirst();
        // 获取联系人姓名
        contect[0] = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        // 获取联系人电话号码
        String phoneNumber = "";
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        Cursor phone = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                null, null);
        if (phone != null && phone.getCount() > 0) {
            phone.moveToFirst();
            contect[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        } else {
            contect[1] = phoneNumber;
        }
        if (phone != null) phone.close();
        cursor.close();
        return contect;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (resultCode not RESULT_OK) is ignored. The toast reads "name-number",
        // with nothing after the dash when the contact has no phone.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uriContact = data.getData();
            String number[] = getPhoneContacts(uriContact);
            if (number != null) ToastUtils.showToast(number[0] + "-" + number[1]);

        }
    }

    /**
     * 下单
     */
    @Event(R.id.bt_topay)
    private void topay(View view) {
        String id = tv_trade.getText().toString();
        try {
            // The price field acts as a gate: a non-numeric or empty price toasts and skips the
            // payment screen, while the trade id itself comes from the tv_trade text.
            double price = Double.parseDouble(et_price.getText().toString());
            PayActivity.toPay(ctx, id);
        } catch (Exception e) {
            ToastUtils.showToast("检查输入是否正确");
        }
    }

    /**
     * 购物车添加
     */
    @Event(R.id.bt_addcart)
    private void addCart(View view) {
        int fid = 0;
        int videoid = 0;
        int qt = 0;
        try {
            // All three fields must parse as integers before anything is sent. The cart item is
            // then built from the raw fid and id text plus the parsed quantity.
            fid = Integer.parseInt(et_fid.getText().toString());
            videoid = Integer.parseInt(et_id.getText().toString());
            qt = Integer.parseInt(et_qt.getText().toString());
        } catch (Exception e) {
            ToastUtils.showToast("检查输入是否正确");
            return;
        }
        ArrayList<AddShopCarParams.AddShopCar> addShopCars = new ArrayList<>();
        addShopCars.add(new AddShopCarParams.AddShopCar(et_fid.getText().toString(), et_id.getText().toString(), qt));
        AddShopCarParams params = new AddShopCarParams(addShopCars);
        // The callback writes params.toString() into the upper pane and the raw response into the
        // lower one, so they can be copied or shared afterwards.
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                tv_up.setText(params.toString());
                tv_down.setText(result);
                CommonResp respData = JsonUtils.fromJson(result, CommonResp.class);
                respData.isCorrect();
            }
        });
    }

    /**
     * 购物车列表
     */
    @Event(R.id.bt_getcart)
    private void getCart(View view) {
        // Nothing from this screen goes into the request; every parameter comes from
        // GetShopCarParams itself.
        GetShopCarParams params = new GetShopCarParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                tv_up.setText(params.toString());
                tv_down.setText(result);
                CommonResp respData = JsonUtils.fromJson(result, CommonResp.class);
                respData.isCorrect();
            }
        });
    }

    /**
     * 商品详情
     */
    @Event(R.id.bt_getgood)
    private void getGood(View view) {
        int sysno;
        try {
            sysno = Integer.parseInt(et_goodid.getText().toString());
        } catch (Exception e) {
            ToastUtils.showToast("检查输入是否正确");
            return;
        }
        GetGoodDetailParams params = new GetGoodDetailParams(sysno);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                tv_up.setText(params.toString());
                tv_down.setText(result);
                CommonResp respData = JsonUtils.fromJson(result, CommonResp.class);
                // The detail screen opens only when the response parses into a CommonResp whose
                // isCorrect() is true; otherwise only the raw texts are shown.
                if (respData.isCorrect()) {
                    GoodDetailActivity.toGoodDetail(ctx, sysno);
                }
            }
        });
    }

    /**
     * 配送方式
     */
    @Event(R.id.bt_gettrack)
    private void getTrack(View view) {
        int addid = 0;
        try {
            addid = Integer.parseInt(et_addid.getText().toString());
        } catch (Exception e) {
            ToastUtils.showToast("检查输入是否正确");
            return;
        }

    }

    /**
     * 交易提交
     */
    @Event(R.id.bt_submitorder)
    private void submit(View view) {
        int addid = 0;
        String track = "";
        ArrayList<Integer> carid = new ArrayList<>();
        try {
            addid = Integer.parseInt(et_addid2.getText().toString());
            track = et_track.getText().toString();
            carid.add(Integer.parseInt(et_carskus.getText().toString()));
        } catch (Exception e) {
            ToastUtils.showToast("检查输入是否正确");
            return;
        }
    }

    /**
     * 复制
     */
    @Event(R.id.up_copy)
    private void getUpCopy(View view) {
        // Copies the upper pane, which holds the parameters of the last finished request.
        ClipboardUtils.copyText(this, tv_up.getText().toString());
    }

    @Event(R.id.up_share)
    private void getUpShare(View view) {
        shareString(tv_up.getText().toString());
    }

    @Event(R.id.down_copy)
    private void getDownCopy(View view) {
        ClipboardUtils.copyText(this, tv_down.getText().toString());
    }

    @Event(R.id.down_share)
    private void getDownShare(View view) {
        shareString(tv_down.getText().toString());
    }

    private void shareString(String s) {
        // Empty text returns without starting anything. FLAG_ACTIVITY_NEW_TASK is set on the
        // chooser intent returned by createChooser, not on the inner ACTION_SEND intent.
        if (TextUtils.isEmpty(s)) return;
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_TEXT, s);
        share_intent = Intent.createChooser(share_intent, "分享");
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(share_intent);
    }
}
