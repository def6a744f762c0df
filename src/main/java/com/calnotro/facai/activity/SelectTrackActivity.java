/*
 * Lets the user choose a delivery type for the goods and address received from
 * SelectAddressActivity, then sends them with the chosen TrackItem to SubmitOrderActivity.
 * loadData asks the server for the types allowed for the address SysNo and the goods' SKU ids; the
 * types fill TrackAdapter's grid, while the express list kd and the freight list hy feed two
 * TrackSelectDialog pickers. jfItem holds the chosen type, and kdItem and hyItem hold the company
 * picked for the KD and PTHY types; setCheck and checkChange keep the freight text, tips and
 * payment radio buttons in step with that choice. The code of the confirmed type is saved under
 * JF_TAG and reselected on the next load unless it is KD or PTHY. initView must run before
 * loadData, since loadData reads address and goods.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.bean.TrackResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTrackTypeParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.TrackSelectDialog;
import com.calnotro.facai.widget.TrackSelectDialog.TrackSelectListener;
import com.squareup.otto.Subscribe;

import event.CartRefreshEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_selecttrack)
public class SelectTrackActivity extends BaseActivity
{
    /**
     * SharedPrefs key that stores the code of the last confirmed delivery type.
     */
    public static final String JF_TAG = "SelectTrackActivity_jf";
    /**
     * KD and PTHY are the two type codes that need a concrete company chosen through a dialog.
     */
    public static final String KUAIDI_CODE = "KD";
    public static final String HUOYUN_CODE = "PTHY";
    @ViewInject(R.id.cb_jfdian)
    private RadioButton cb_jfdian;
    @ViewInject(R.id.cb_jfdao)
    private RadioButton cb_jfdao;
    @ViewInject(R.id.ll_jfpayway)
    private RadioGroup ll_jfpayway;
    @ViewInject(R.id.ll_trackselect)
    private LinearLayout ll_trackselect;
    @ViewInject(R.id.ll_tracktip)
    private LinearLayout ll_tracktip;
    @ViewInject(R.id.gv_jftrack)
    private GridView gv_jftrack;
    private TrackAdapter adapter_jf;
    private ArrayList<CartItem> goods;
    private AddressItem address;
    private boolean daoPay=false;
    @ViewInject(R.id.tv_tracktip)
    private TextView tv_tracktip;
    @ViewInject(R.id.tv_freight)
    private TextView tv_freight;
    @ViewInject(R.id.tv_last)
    private TextView tv_last;
    @ViewInject(R.id.tv_selectedtrack)
    private TextView tv_selectedtrack;
    /**
     * Null until loadData succeeds; every reader checks for null and for emptiness.
     */
    private ArrayList<TrackItem> kd;
    private TrackSelectDialog kdDialog;
    private TrackItem kdItem;
    private TrackItem hyItem;
    private ArrayList<TrackItem> hy;
    private TrackSelectDialog hyDialog;
    private TrackItem jfItem;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }
    
    public ArrayList<Long> getGoodsId()
    {
        ArrayList<Long> goodsid = new ArrayList<Long>();
        for(CartItem item:goods)
        {
            // Each SkuId must parse as a long, or NumberFormatException is thrown before the
            // request is built.
            goodsid.add(Long.parseLong(item.SkuId));
        }
        return goodsid;
    }

    private void initView()
    {
        setHeadTitle("选择物流方式");
        setRightText("找货",R.drawable.findgoods_icon);
        goods = (ArrayList<CartItem>)getIntent().getSerializableExtra("goods");
        address = (AddressItem)getIntent().getSerializableExtra("address");
        adapter_jf = new TrackAdapter();
        gv_jftrack.setAdapter(adapter_jf);
        // Both payment choices start hidden until checkChange shows the one that applies.
        cb_jfdian.setVisibility(View.GONE);
        cb_jfdao.setVisibility(View.GONE);
    }

    @Subscribe
    public void commitComplete(CartRefreshEvent event)
    {
        finish();
    }
    
    @Event(R.id.iv_headback)
    private void back2address(View view)
    {
        finish();
    }
    
    @Event(R.id.comfirm)
    private void comfirm(View view)
    {
        Intent intent = new Intent(ctx, SubmitOrderActivity.class);
        intent.putExtra("goods", goods);
        intent.putExtra("address", address);
        // A type is required only when the server returned some; with an empty grid the order goes
        // ahead without a "track" extra.
        if(adapter_jf.canCheck()&&jfItem==null)
        {
            ToastUtils.showToast("请选择物流方式");
            return;
        }
        if(jfItem!=null)
        {
            // Saved even for KD or PTHY, but autoCheck ignores those two codes, so they are never
            // reselected.
            SharedPrefs.putValue(JF_TAG, jfItem.code);
            // Express and freight choices carry the concrete company picked in the dialog
            if(KUAIDI_CODE.equals(jfItem.code)&&kdItem!=null)
            {
                intent.putExtra("track", kdItem);
                // The receiver-pay flag comes from cb_jfdao, so receiver-pay is true exactly when
                // that radio button is checked.
                kdItem.isReceiverPay = cb_jfdao.isChecked();
            }
            else if(HUOYUN_CODE.equals(jfItem.code)&&hyItem!=null)
            {
                intent.putExtra("track", hyItem);
                hyItem.isReceiverPay = cb_jfdao.isChecked();
            }
            else 
            {
                intent.putExtra("track", jfItem);
                jfItem.isReceiverPay = cb_jfdao.isChecked();
            }
        }
        startActivity(intent);
    }
    
    @Event(R.id.ll_trackselect)
    private void trackselect(View view)
    {
        if(jfItem!=null)
        {
            // kd and hy are assigned in the same callback that creates the dialogs, so a non-empty
            // list means its dialog exists.
            if(KUAIDI_CODE.equals(jfItem.code)&&kd!=null&&kd.size()>0)
            {
                kdDialog.show(getSupportFragmentManager(),"kd");
            }
            else if(HUOYUN_CODE.equals(jfItem.code)&&hy!=null&&hy.size()>0)
            {
                hyDialog.show(getSupportFragmentManager(),"hy");
            }
        }
    }
    
    private void loadData()
    {
        showWait();
        // address must be present in the intent, since its SysNo is read here without a check.
        GetTrackTypeParams params = new GetTrackTypeParams(address.SysNo, getGoodsId());
        x.http().get(params, new EmptyCallback(true)
        {
            @Override
            public void onFinished()
            {
                hideWait();
            }

            @Override
            public void onSuccess(String string)
            {
                TrackResp resp = JsonUtils.fromJson(string, TrackResp.class);
                if(resp.isCorrect())
                {
                    if(resp.datas!=null&&resp.datas.size()>0)
                    {
                        // With an even number of types the payment group is placed below the grid;
                        // for example 4 types add the BELOW rule, while 3 leave the layout from
                        // XML.
                        if(resp.datas.size()%2==0)
                        {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ll_jfpayway.getLayoutParams();
                            params.addRule(RelativeLayout.BELOW,R.id.gv_jftrack);
                        }
                        // setDatas can call setCheck before kd and hy are set below, which is fine
                        // only because autoCheck never reselects KD or PTHY.
                        adapter_jf.setDatas(resp.datas);
                        kd = resp.ExressCompanyList;
                        hy = resp.LogisticsCompanyList;
                        kdDialog = new TrackSelectDialog();
                        kdDialog.setData(kd);
                        kdDialog.setSelectListener(new TrackSelectListener()
                        {
                            
                            @Override
                            public void onTrackSelected(TrackItem item)
                            {
                                kdItem=item;
                                checkChange(item);
                                tv_selectedtrack.setText(item.toString());
                                setFreight(item.exp_fee);
                                kdDialog.dismiss();
                            }
                        });
                        hyDialog = new TrackSelectDialog();
                        hyDialog.setData(hy);
                        hyDialog.setSelectListener(new TrackSelectListener()
                        {
                            
                            @Override
                            public void onTrackSelected(TrackItem item)
                            {
                                hyItem = item;
                                checkChange(item);
                                tv_selectedtrack.setText(item.toString());
                                setFreight(item.exp_fee);
                                hyDialog.dismiss();
                            }
                        });
                        // Shown only when the server reports a previous company; otherwise tv_last
                        // keeps its layout visibility.
                        if(!TextUtils.isEmpty(resp.LastTrackingCompany))
                        {
                            tv_last.setVisibility(View.VISIBLE);
                            tv_last.setText("您上次选择的是"+resp.LastTrackingCompany);
                        }
                    }
                }
            }
        });
    }
    
    private void setCheck(TrackItem item)
    {
        // Freight is set from the type first, then replaced by the company's fee in the KD or PTHY
        // branches below.
        jfItem = item;
        setFreight(jfItem.exp_fee);
        adapter_jf.notifyDataSetChanged();
        // Type 0 hides both the payment choice and the delivery tip.
        ll_jfpayway.setVisibility(item.type==0?View.GONE:View.VISIBLE);
        ll_tracktip.setVisibility(item.type==0?View.GONE:View.VISIBLE);
        ll_trackselect.setVisibility(KUAIDI_CODE.equals(item.code)||HUOYUN_CODE.equals(item.code)?View.VISIBLE:View.GONE);
        // For ordinary types the payment buttons follow the type itself; for KD and PTHY they
        // follow the chosen company.
        if(!(KUAIDI_CODE.equals(item.code)||HUOYUN_CODE.equals(item.code)))
        {
            checkChange(jfItem);
        }
        if(KUAIDI_CODE.equals(item.code)&&kd!=null&&kd.size()>0)
        {
            // The first company is the default, and an earlier dialog choice is kept when the user
            // switches back to this type.
            if(kdItem==null)
            {
                kdItem = kd.get(0);
            }
            tv_selectedtrack.setText(kdItem.toString());
            setFreight(kdItem.exp_fee);
            checkChange(kdItem);
        }
        if(HUOYUN_CODE.equals(item.code)&&hy!=null&&hy.size()>0)
        {
            if(hyItem==null)
            {
                hyItem = hy.get(0);
            }
            tv_selectedtrack.setText(hyItem.toString());
            setFreight(hyItem.exp_fee);
            checkChange(hyItem);
        }
    }

    private void setFreight(double exp_fee)
    {
        // Fees under 1 hide the line; for example 0.5 hides it, while 12.5 shows "预计运费约为12.50元".
        if(exp_fee>=1)
        {
            tv_freight.setVisibility(View.VISIBLE);
            tv_freight.setText(String.format("预计运费约为%.2f元", exp_fee));
        }
        else 
        {
            tv_freight.setVisibility(View.GONE);
        }
    }

    // Shows the payment options allowed by the item's delivery mode
    private void checkChange(TrackItem item)
    {
        // Mode 1 forces and locks cb_jfdian and hides cb_jfdao; mode 0 does the reverse; any other
        // mode lets the type decide: type 1 shows cb_jfdian checked, type 2 shows cb_jfdao
        // checked, and any other type hides both.
        if(item.mode==1)
        {
            tv_tracktip.setText(getString(R.string.jfselfdeliverytip));
            cb_jfdian.setVisibility(View.VISIBLE);
            cb_jfdian.setChecked(true);
            cb_jfdian.setEnabled(false);
            cb_jfdao.setChecked(false);
            cb_jfdao.setVisibility(View.GONE);
        }
        else 
        {
            if(item.mode==0)
            {
                tv_tracktip.setText(getString(R.string.jfselffetchtip));
                cb_jfdian.setVisibility(View.GONE);
                cb_jfdian.setChecked(false);
                cb_jfdao.setChecked(true);
                cb_jfdao.setEnabled(false);
                cb_jfdao.setVisibility(View.VISIBLE);
            }
            else 
            {
                cb_jfdian.setChecked(item.type==1);
                cb_jfdian.setEnabled(item.type!=1);
                cb_jfdian.setVisibility(item.type==1?View.VISIBLE:View.GONE);
                cb_jfdao.setChecked(item.type==2);
                cb_jfdao.setVisibility(item.type==2?View.VISIBLE:View.GONE);
            }
        }
    }
    
    class TrackAdapter extends BaseAdapter
    {
        /**
         * Holds the delivery types from the latest response, or null before it arrives.
         */
        private ArrayList<TrackItem> datas;
        public void setDatas(ArrayList<TrackItem> datas)
        {
            this.datas = datas;
            // Preselects before notifying so the grid's first draw already shows the restored
            // choice.
            autoCheck();
            notifyDataSetChanged();
        }
        
        // Reselects the last used track type unless it was express or freight
        public void autoCheck()
        {
            String jfSelected = (String)SharedPrefs.getValue(JF_TAG, "");
            if (!TextUtils.isEmpty(jfSelected)&&!KUAIDI_CODE.equals(jfSelected)&&!HUOYUN_CODE.equals(jfSelected))
            {
                // Does not stop at the first match, so with duplicate codes the last selectable
                // one wins.
                for (TrackItem item : datas)
                {
                    if (jfSelected.equals(item.code))
                    {
                        if (item.canCheck())
                        {
                            setCheck(item);
                        }
                    }
                }
            }
        }
        
        public boolean canCheck()
        {
            // True once the server has returned at least one type; comfirm uses it to decide
            // whether a choice is required.
            return datas!=null&&datas.size()>0;
        }
        
        @Override
        public int getCount()
        {
            return datas==null?0:datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call, so convertView is never reused and no holder is
            // needed.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_selecttrack, null);
            CheckBox cb_track = (CheckBox) convertView.findViewById(R.id.cb_track);
            ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            final ImageView iv_tuijian = (ImageView) convertView.findViewById(R.id.iv_icon);
            final TrackItem item = (TrackItem) getItem(position);
            cb_track.setText(item.company.trim());
            // The checkbox and the check icon both follow jfItem through TrackItem.equals.
            cb_track.setChecked(item.equals(jfItem));
            iv_check.setVisibility(item.equals(jfItem)? View.VISIBLE : View.INVISIBLE);
            iv_tuijian.setVisibility(item.isRecommend()? View.VISIBLE : View.INVISIBLE);
            cb_track.setEnabled(item.canCheck());
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Types that cannot be checked ignore taps, matching the disabled checkbox.
                    if(!item.canCheck())
                    {
                        return;
                    }
                    setCheck(item);
                }
            });
            return convertView;
        }
    }

    @Override
    public void onRightClick(View view)
    {
        // Opens MainActivity through its toThis helper with the argument 2, leaving this flow.
        MainActivity.toThis(ctx, 2);
    }
}
