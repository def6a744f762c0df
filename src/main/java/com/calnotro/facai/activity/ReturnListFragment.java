/*
 * Lists the return orders of one status, chosen by the type argument, in a pull-to-refresh list
 * filled by ReturnListParams requests. When built with needLoadReturnCar, each successful load is
 * followed by a return-cart request, whose items are summed into a synthetic Submit row placed at
 * the top. ReturnAdapter sets each row's status colour and action buttons from myStatus and sends
 * taps to the edit, detail or wallet screens. cancel asks for confirmation, posts the cancellation
 * and reloads the list, and fresh lets the hosting activity force a reload.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.bean.ReturnListItem;
import com.calnotro.facai.bean.ReturnListResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCancelParams;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.http.ReturnListParams;
import com.calnotro.facai.http.ReturnReapplyParams;
import com.calnotro.facai.utils.JsonUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_return_main)
public class ReturnListFragment extends BaseFragment {
    @ViewInject(R.id.ptr_return)
    private PtrClassicFrameLayout ptr_return;
    @ViewInject(R.id.lv_return)
    private ListView lv_return;
    @ViewInject(R.id.ll_noreturn)
    private LinearLayout ll_noreturn;


    /**
     * Submit is assigned only to the cart row built in loadReturnCar; the other codes are sent as
     * type in the list request and compared with myStatus when a row is drawn.
     */
    public static final int Submit = -1; // 已提交
    public static final int Audited1 = 0; // 已审核
    public static final int Audited2 = 1; // 已审核
    public static final int ManagerAgree = 2; // 经理已审核

    public static final int Completed = 10; // 完成
    public static final int Canceled = 11; // 取消
    public static final int Agree = 12; // 同意
    public static final int Refuse = 13; // 拒绝
    public static final int Unaudited = 14; // 待审核

    private ArrayList<ReturnListItem> datas;
    private ReturnAdapter adapter;

    //要加载的退货单状态
    private int type;

    /**
     * When true, every successful load also fetches the return cart and prepends its summary row;
     * the activity sets it for the pending-review and to-do pages.
     */
    private boolean needLoadReturnCar=false;//是否需要加载购物车中的待申请退货单

    public static ReturnListFragment newInstance(int type) {
        return newInstance(type,false);
    }
    /**
     * Type and flag go into the arguments bundle, so a fragment recreated by the framework reads
     * the same values in onViewCreated.
     */
    public static ReturnListFragment newInstance(int type,boolean needLoadReturnCar) {
        ReturnListFragment fragment = new ReturnListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("needLoadReturnCar",needLoadReturnCar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The values are read from the arguments, so the fragment must be built through
        // newInstance; one built any other way has no arguments to read.
        type = getArguments().getInt("type");
        needLoadReturnCar=getArguments().getBoolean("needLoadReturnCar");
        datas = new ArrayList<>();
        adapter = new ReturnAdapter();
        // ll_noreturn appears whenever the adapter reports zero rows.
        lv_return.setEmptyView(ll_noreturn);
        lv_return.setAdapter(adapter);
        ptr_return.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }
        });
        // Only pull-down refresh is used, and each pull reloads the whole list with needClear set.
        ptr_return.setLoadMoreEnable(false);
        loadData(true);
    }

    @Override
    public void fresh() {
        loadData(true);
    }

    /**
     * needClear decides whether the old rows are dropped before the new ones are added, and it is
     * also passed on to EmptyCallback. Rows change only when the response is correct, so a failed
     * request keeps the current list.
     */
    private void loadData(final boolean needClear) {
        showWait();
        ReturnListParams params = new ReturnListParams(type);
        x.http().get(params, new EmptyCallback(needClear) {
            @Override
            public void onSuccess(String result) {
                ReturnListResp resp = JsonUtils.fromJson(result, ReturnListResp.class);
                if (resp.isCorrect()) {
                    if (needClear) {
                        datas.clear();
                    }
                    if (resp.item != null) {
                        datas.addAll(resp.item);
                    }
                    adapter.notifyDataSetChanged();
                    // The cart is requested only after the list has been filled, so the
                    // datas.add(0, ...) in loadReturnCar puts its row before the freshly loaded
                    // orders.
                    if(needLoadReturnCar){
                        loadReturnCar();//购物车中的待申请退货单
                    }
                }
            }

            @Override
            public void onFinished() {
                // Ends the pull-to-refresh animation whether the request succeeded or failed.
                hideWait();
                ptr_return.refreshComplete();
            }
        });
    }
    /**
     * Adds at most one row per call, and only when the cart has items. The row's rid is empty,
     * which makes the row click in ReturnAdapter open the edit screen instead of the detail
     * screen.
     */
    private void loadReturnCar(){
        ReturnCarParams params=new ReturnCarParams();
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                java.lang.reflect.Type type = new TypeToken<DataResp<ArrayList<ReturnEditItem>>>(){}.getType();
                DataResp<ArrayList<ReturnEditItem>> resp = JsonUtils.fromJson(result,type);
                if(resp.isCorrect()){
                    if(resp.data!=null&&resp.data.size()>0){
                        // The row total is the sum of unit price times return quantity; items of
                        // 12.5 × 2 and 3 × 4 give 25 + 12 = 37.
                        double total=0;
                        for(ReturnEditItem item:resp.data){
                            total+=item.unitPrice*item.returnAmount;
                        }
                        ReturnListItem item=new ReturnListItem();
                        item.myStatus=Submit;
                        item.totalAmount=total;
                        item.rid="";
                        datas.add(0,item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    class ReturnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows come straight from datas, so every change to it must be followed by
            // notifyDataSetChanged, as loadData and loadReturnCar do.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Recycled rows carry their ViewHolder in the tag; new rows are inflated and their
            // fields bound by x.view().inject.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(ctx, R.layout.item_return_main, null);
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final ReturnListItem item = datas.get(position);
            holder.tv_return.setText("单号：" + item.rid);
            if (!TextUtils.isEmpty(item.createTime)) {
                holder.tv_creattime.setText("创建日期：" + item.createTime);
            } else {
                // A recycled row must have its old date overwritten, so rows without a creation
                // time still get a text set.
                holder.tv_creattime.setText(" ");
            }
            holder.tv_return_money.setText("¥" + FormatUtils.formatDecimal(item.totalAmount));
            holder.tv_return_buttom.setText("取消");
            // Every row's cancel button gets a listener for that row's rid, but the status switch
            // below decides whether it is visible: only ManagerAgree, Unaudited, Agree and Refuse
            // rows show it.
            holder.tv_return_buttom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(item.rid);
                }
            });
            // The label is reset to visible because the default case hides it and the recycled row
            // may come from such a row; for the same reason each case sets all three action views.
            holder.tv_return_status.setVisibility(View.VISIBLE);
            switch (item.myStatus) {
                // The cart row: its single action opens the edit screen with the empty rid.
                case Submit:
                    holder.tv_return_status.setBackgroundResource(R.drawable.status_green);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.VISIBLE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    holder.tv_return_center.setText("提交退货单");
                    holder.tv_return_center.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReturnEditActivity.toThis(ctx, item.rid);
                        }
                    });
                    break;
                // Both audited codes are drawn the same way, with no actions.
                case Audited1:
                case Audited2:
                    holder.tv_return_status.setBackgroundResource(R.drawable.status_purple);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    break;
                case ManagerAgree:
                case Unaudited:
                    holder.tv_return_status.setBackgroundResource(R.drawable.status_red);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.VISIBLE);
                    break;
                case Completed:
                    holder.tv_return_status.setBackgroundResource(R.drawable.status_blue);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.VISIBLE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    holder.tv_return_center.setText("查看钱包结算");
                    holder.tv_return_center.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ctx.startActivity(new Intent(ctx, WalletActivity.class));
                        }
                    });
                    break;
                case Canceled:
                    holder.tv_return_status.setBackgroundResource(R.drawable.status_yellow);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    break;
                // Agreed returns offer a top action that opens the detail screen, plus the cancel
                // button.
                case Agree:
                    holder.tv_return_status.setBackgroundResource(R.drawable.status_cyan);
                    holder.tv_return_top.setVisibility(View.VISIBLE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.VISIBLE);
                    holder.tv_return_top.setText("录入物流");
                    holder.tv_return_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReturnDetailActivity.toThis(ctx, item.rid);
                        }
                    });
                    break;
                // Refused returns can be edited again or canceled; for this status the row click
                // also opens the edit screen.
                case Refuse:
                    holder.tv_return_status.setBackgroundResource(R.drawable.status_grey);
                    holder.tv_return_top.setVisibility(View.VISIBLE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.VISIBLE);
                    holder.tv_return_top.setText("修改退货单");
                    holder.tv_return_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReturnEditActivity.toThis(ctx, item.rid);
                        }
                    });
                    break;
                // Unknown status codes hide the status label and all actions.
                default:
                    holder.tv_return_status.setVisibility(View.GONE);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without an id, such as the cart row, and refused returns open the edit
                    // screen; every other row opens the detail screen.
                    if (TextUtils.isEmpty(item.rid)||item.myStatus==Refuse) {
                        ReturnEditActivity.toThis(ctx, item.rid);
                    } else {
                        ReturnDetailActivity.toThis(ctx, item.rid);
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            @ViewInject(R.id.tv_return)
            private TextView tv_return;
            @ViewInject(R.id.tv_return_status)
            private TextView tv_return_status;
            @ViewInject(R.id.tv_return_money)
            private TextView tv_return_money;
            @ViewInject(R.id.tv_return_top)
            private TextView tv_return_top;
            @ViewInject(R.id.tv_return_center)
            private TextView tv_return_center;
            @ViewInject(R.id.tv_return_buttom)
            private TextView tv_return_buttom;
            @ViewInject(R.id.tv_creattime)
            private TextView tv_creattime;


        }
    }

    /**
     * The cancel request is sent only after the user confirms. On a correct response the list is
     * reloaded from scratch, which also brings back the cart row when needLoadReturnCar is set.
     */
    private void cancel(final String rid) {
        CustomDialog.Builder cb = new CustomDialog.Builder(ctx);
        cb.setMessage("确认取消此退货单？").setTitle("温馨提示").setPositive(0xff000000, R.drawable.pop_button).setNegative(0xffffffff, R.drawable.dialog_button_left_seletor).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cb.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showWait();
                ReturnCancelParams params=new ReturnCancelParams(rid);
                x.http().post(params, new EmptyCallback(true) {
                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp= JsonUtils.fromJson(result,CommonResp.class);
                        if(resp.isCorrect()){
                            ToastUtils.showToast("取消成功");
                            loadData(true);
                        }
                    }

                    @Override
                    public void onFinished() {
                        hideWait();
                    }
                });
            }
        }).create().show();
    }
    //申请退货重新申请
    private void reapply(String rid){
        // Posts a reapplication for rid and, like cancel, reloads the whole list when the response
        // is correct; onFinished closes the wait indicator either way.
        showWait();
        ReturnReapplyParams params=new ReturnReapplyParams(rid);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp= JsonUtils.fromJson(result,CommonResp.class);
                if(resp.isCorrect()){
                    ToastUtils.showToast("再次申请成功");
                    loadData(true);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }
}
