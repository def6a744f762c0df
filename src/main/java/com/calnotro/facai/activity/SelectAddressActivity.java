/*
 * Lets the user pick a shipping address for the cart goods received in the "goods" extra, then
 * passes the goods and the chosen address on to SelectTrackActivity. The address list comes from
 * the server into datas and is drawn by AddressAdapter, while checkedItem holds the selection that
 * autoCheck, row clicks and deletion all read and change. Only the first load preselects an
 * address; onRestart reloads without preselecting, so addresses added or edited in
 * AddAddressActivity appear without overriding the user's choice. Confirming stores the chosen
 * SysNo in SharedPrefs for the next visit, and a CartRefreshEvent closes the screen.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.DeleteAddressParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetAddressParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.SharedPrefs;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;
import com.squareup.otto.Subscribe;

import event.CartRefreshEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_selectaddress)
public class SelectAddressActivity extends BaseActivity
{
    /**
     * Also used as the SharedPrefs key that holds the SysNo of the last confirmed address.
     */
    public static final String TAG = "SelectAddressActivity";
    @ViewInject(R.id.lv_address)
    private ListView lv_address;
    /**
     * Null until the first successful load; the adapter counts null as an empty list.
     */
    private ArrayList<AddressItem> datas;
    @ViewInject(R.id.ll_address_none)
    private LinearLayout ll_address_none;
    private AddressAdapter adapter;
    private ArrayList<CartItem> goods;
    /**
     * Rows are matched to this by AddressItem.equals, so after a reload replaces datas, whether
     * the mark stays depends on how that equals compares.
     */
    private AddressItem checkedItem;
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Passing false skips autoCheck, so the current selection, or its absence after a delete,
        // is kept.
        loadData(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHeadTitle("确认收货地址");
        setRightText("+新增");
        // Only carried through to the next screen; this activity never reads the cart items.
        goods = (ArrayList<CartItem>)getIntent().getSerializableExtra("goods");
        adapter = new AddressAdapter();
        lv_address.setAdapter(adapter);
        // The placeholder layout shows whenever getCount is 0, which covers both the unloaded and
        // the empty list.
        lv_address.setEmptyView(ll_address_none);
        loadData(true);
    }

    // Prefer the last confirmed address, otherwise fall back to the enabled default one
    private void autoCheck()
    {
        // The default of 0 means no address has been confirmed yet; comfirm stores an int, so the
        // Integer cast matches.
        int lastSelected = (Integer)SharedPrefs.getValue(TAG, 0);
        // Example: saved SysNo 12 and address 12 disabled (not yet reviewed), with default address
        // 7 enabled: the first loop finds nothing, and the second picks 7.
        if(lastSelected >0&&checkedItem == null)
        {
            for(AddressItem item:datas)
            {
                if(item.SysNo == lastSelected&&item.enable())
                {
                    checkedItem=item;
                    // Returns at once so the default-address loop below cannot replace the
                    // remembered choice.
                    return;
                }
            }
        }
        if(checkedItem == null)
        {
            for(AddressItem item:datas)
            {
                if(item.IsDefault&&item.enable())
                {
                    checkedItem=item;
                    break;
                }
            }
        }
    }

    private void loadData(boolean isfirst)
    {
        // Paired with hideWait in onFinished, which runs after both success and failure.
        showWait();
        GetAddressParams params = new GetAddressParams();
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
                // Posts the request and the raw response on App.eventBus before parsing.
                App.eventBus.post(new TestService.HttpReqInfo(params.toString(), string));
                DataResp<ArrayList<AddressItem>> result = JsonUtils.fromJson(string,
                        new TypeToken<DataResp<ArrayList<AddressItem>>>()
                        {
                        }.getType());
                if (result.isCorrect())
                {
                    // Any returned list, even an empty one, replaces datas; a failed response leaves
                    // the previous list on screen.
                    if (result.data != null)
                    {
                        datas = result.data;
                        // Only the first load preselects; later reloads from onRestart or deletion
                        // keep whatever the user has, even null.
                        if(isfirst)
                        {
                            autoCheck();
                        }
                        // Redraws the rows so the check mark and highlight follow checkedItem.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Event(R.id.iv_headback)
    private void back2Cart(View view)
    {
        finish();
    }
    
    @Subscribe
    public void commitComplete(CartRefreshEvent event)
    {
        // Closes this screen once a CartRefreshEvent is posted on the bus.
        finish();
    }
    
    @Event(R.id.comfirm)
    private void comfirm(View view)
    {
        if(checkedItem == null)
        {
            ToastUtils.showToast("请选择收货地址");
            return;
        }
        // Remembered so autoCheck can preselect this address on the next visit.
        SharedPrefs.putValue(TAG, checkedItem.SysNo);
        Intent intent = new Intent(ctx, SelectTrackActivity.class);
        intent.putExtra("goods", goods);
        intent.putExtra("address", checkedItem);
        startActivity(intent);
    }
    
    @Event(R.id.ll_add)
    private void toAddaddress(View view)
    {
        startActivity(new Intent(ctx, AddAddressActivity.class));
    }
    
    public void deleteAddress(final int sysno)
    {
        DeleteAddressParams params = new DeleteAddressParams(sysno, true);
        showWait();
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
                CommonResp resp = JsonUtils.fromJson(string, CommonResp.class);
                if(resp.isCorrect())
                {
                    ToastUtils.showToast("删除成功");
                    // Clears the selection when the deleted address was the chosen one, so comfirm
                    // cannot forward an address that no longer exists; the reload below does not
                    // pick a new one.
                    if(checkedItem!=null&&checkedItem.SysNo==sysno)
                    {
                        checkedItem = null;
                    }
                    loadData(false);
                }
            }
        });
    }
    
    class AddressAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Null-safe because the list can be drawn before the first response arrives.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_address, null, false);
                holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.phone = (TextView)convertView.findViewById(R.id.phone);
                holder.address = (TextView)convertView.findViewById(R.id.address);
                holder.tv_default = (TextView)convertView.findViewById(R.id.tv_default);
                holder.tv_delete =  (TextView)convertView.findViewById(R.id.tv_delete);
                holder.tv_edit = (TextView)convertView.findViewById(R.id.tv_edit);
                holder.iv_addcheck= (ImageView)convertView.findViewById(R.id.iv_addcheck);
                holder.ll_add=  (LinearLayout)convertView.findViewById(R.id.ll_add);
                convertView.setTag(holder);
            }
            else 
            {
                holder = (ViewHolder)convertView.getTag();
            }
            // Rows read datas directly by position rather than through getItem, which returns
            // null.
            final AddressItem item = datas.get(position);
            // A default address that is also checked gets the black label; every other case gets
            // the red one.
            holder.tv_default.setBackgroundResource(item.IsDefault?(item.equals(checkedItem)?R.drawable.bg_defaultblackaddr:R.drawable.bg_defaultredaddr):R.drawable.bg_defaultredaddr);
            if(item.enable())
            {
                holder.tv_edit.setVisibility(View.GONE);
                holder.tv_default.setText(item.IsDefault?"默认":"可用");
                // An enabled non-default address hides its "可用" label once checked, while a
                // default keeps its "默认" label.
                holder.tv_default.setVisibility(!item.IsDefault&&item.equals(checkedItem)?View.INVISIBLE:View.VISIBLE);
                holder.ll_add.setBackgroundResource(item.equals(checkedItem)?R.drawable.item_address_backgorund_check:R.drawable.item_address_backgorund_normal);
            }
            else 
            {
                // Unreviewed addresses can only be edited, not selected
                holder.tv_edit.setVisibility(View.VISIBLE);
                holder.tv_default.setText("未审核");
                holder.tv_default.setVisibility(View.VISIBLE);
                holder.ll_add.setBackgroundResource(R.drawable.item_address_backgorund_disableed);
            }
            // The check mark shows on the selected row alone, disabled or not.
            holder.iv_addcheck.setVisibility(item.equals(checkedItem)?View.VISIBLE:View.INVISIBLE);
            holder.name.setText(item.ReceiverName);
            holder.phone.setText(item.ReceiverMobile);
            holder.address.setText(item.PCDDescription+item.Address);
            // Listeners are set again on every bind because a recycled row would otherwise still
            // act on the item it showed before.
            convertView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!item.enable())
                    {
                        return;
                    }
                    // Redrawing every row clears the mark on the previously chosen one.
                    checkedItem = item;
                    AddressAdapter.this.notifyDataSetChanged();
                }
            });
            holder.tv_edit.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AddAddressActivity.toThis(ctx, item);
                }
            });
            holder.tv_delete.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The delete request is sent only from the positive button, after the dialog
                    // is dismissed.
                    new CustomDialog.Builder(ctx).setTitle("确认删除收货地址？").setMessage("删除后不可恢复，请谨慎操作").setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            deleteAddress(item.SysNo);
                        }
                        
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).setPositive(Color.BLACK, R.drawable.bg_cancel).setNegative(Color.WHITE, R.drawable.bg_confirm)
                            .create().show();
                }
            });
            return convertView;
        }
        
        /**
         * Caches the child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder
        {
            TextView name;
            TextView phone;
            TextView address;
            TextView tv_default;
            TextView tv_delete;
            TextView tv_edit;
            ImageView iv_addcheck;
            LinearLayout ll_add;
        }
    }

    @Override
    public void onRightClick(View view)
    {
        // Opens the same add screen as the ll_add button; the new address appears through
        // onRestart.
        startActivity(new Intent(ctx,AddAddressActivity.class));
    }
}
