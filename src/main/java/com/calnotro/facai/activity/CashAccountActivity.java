/*
 * Lets the user pick one cash-out account from the server's list and returns the choice to the
 * rest of the app through the event bus when the screen finishes. checkedItem starts from the
 * intent extra given to start(); a tapped row replaces it, and otherwise it falls back to the
 * first account loaded. When the first load finds no accounts, the screen opens the add-account
 * screen. Each return to this screen reloads the list without that redirect.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.bean.AccountItem;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AccountListParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.JsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Desc  账户管理
 */
@ContentView(R.layout.activity_cash_account)
public class CashAccountActivity extends BaseActivity {

    private AccountAdapter adapter;
    @ViewInject(R.id.bt_confirm)
    private Button bt_confirm;
    @ViewInject(R.id.lv_account)
    private ListView lv_account;
   
    
    private ArrayList<AccountItem> datas;
    /**
     * Current selection, shared by the adapter's checkboxes, loadData's default and finish().
     */
    private AccountItem checkedItem;
  
    class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder vh = null;
            if(convertView == null) {
            	vh = new ViewHolder();
                convertView = View.inflate(ctx, R.layout.item_account_list, null);
                x.view().inject(vh, convertView);
                convertView.setTag(vh);
            } else {
            	vh = (ViewHolder) convertView.getTag();
            }
            
            final AccountItem item = datas.get(position);

            vh.iv_way.setImageResource(item.isAli() ? R.drawable.alipay : R.drawable.wx);
            vh.tv_account.setText(item.account);
            vh.tv_name.setText(item.account_name);
            // A row shows as checked when its item equals the selection, so a selection passed in
            // through the intent can match a row from the newly loaded list.
            vh.cb_open.setChecked(item.equals(checkedItem));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Changes only the selection, then redraws every visible row so that a single
                	// checkbox stays ticked.
                	checkedItem = item;
                	notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.iv_way)
            private ImageView iv_way;
            @ViewInject(R.id.tv_account)
            private TextView tv_account;
            @ViewInject(R.id.tv_name)
            private TextView tv_name;
            @ViewInject(R.id.cb_open)
            private CheckBox cb_open;
        }
    }

    @Event(R.id.bt_confirm)
    private void tocomfirm(View v) {
        // Confirming only closes the screen; the overridden finish() sends the selection.
        finish();
    }

    /**
     * The passed account becomes the starting selection, read back from the "checkedItem" extra in
     * onCreate.
     */
    public static void start(Context context, AccountItem check) {
        Intent intent = new Intent(context, CashAccountActivity.class);
        intent.putExtra("checkedItem", check);
        context.startActivity(intent);
    }

	/**
	 * Shows the wait indicator until the request ends. When check is true and the list is empty,
	 * it opens the add-account screen through onRightClick.
	 */
	private void loadData(final boolean check) {
		AccountListParams params = new AccountListParams();
		showWait();
		x.http().get(params, new EmptyCallback(true) {
			public void onFinished() {
            	hideWait();
            };
            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<AccountItem>> resp = JsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<AccountItem>>>() {}.getType());
                if (resp.isCorrect()) {
                	// An empty or missing list leaves datas and the adapter as they are, so
                	// accounts already on screen stay visible.
                	if(resp.data == null || resp.data.size() == 0){
                		if(check){
                			onRightClick(null);
                		}
                	}else{
	                	datas = resp.data;
	                	// The first account is chosen only when nothing is selected yet, so an
	                	// existing choice survives a reload.
	                	if(checkedItem == null) {
	                		checkedItem = datas.get(0);
	                	}
	                	adapter.notifyDataSetChanged();
                	}
                }
            }
        });
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("账户管理");
        setRightImage(R.drawable.add);
        checkedItem = (AccountItem)getIntent().getSerializableExtra("checkedItem");

        adapter = new AccountAdapter();
        lv_account.setAdapter(adapter);
        
        // Only this first load may redirect to adding an account.
        loadData(true);
    }
    
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads after a return from another screen, such as adding an account, with check false
		// so an empty list does not open the add screen again.
		loadData(false);
	}

	@Override
    public void onRightClick(View v) {
        startActivity(new Intent(ctx, CashAddAccountActivity.class));
    }
	
    @Override
    public void finish() {
        if(checkedItem != null) {
            // Runs on every exit, including the back button. Listeners receive the selection as
            // the posted event whenever one exists.
            App.eventBus.post(checkedItem);
        }
        super.finish();
    }
        
}
