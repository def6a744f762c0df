/*
 * Lists wallet log entries and can place a header (avatar, name, balances, progress arc) and a tab
 * bar above them. When there are no entries, a footer with a back link fills the list. Header,
 * tabs and footer are inflated fresh on every call, and only log rows reuse convertView through a
 * WalletHolder tag. setItems, setState and setWallet each store their value and call
 * notifyDataSetChanged. The tabs and the tip buttons call back into WalletActivity when that is
 * the context.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calnotro.facai.App;
import com.calnotro.facai.R;
import com.calnotro.facai.activity.CashActivity;
import com.calnotro.facai.activity.WalletActivity;
import com.calnotro.facai.activity.WalletLogDetailActivity;
import com.calnotro.facai.activity.WalletRechargeActivity;
import com.calnotro.facai.bean.WalletLogItem;
import com.calnotro.facai.bean.WalletResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.widget.ColorArcProgressBar;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WalletAdapter extends BaseAdapter {

    private Context context;
    private List<WalletLogItem> items;
    /**
     * Decides whether positions 0 and 1 are the header and the tabs. getCount and getView both use
     * it, so they must agree.
     */
    private boolean showHeader;
    /**
     * Selected tab: 1 is all, 2 is income, 3 is expenditure. It starts at 0, so no tab is checked
     * until setState is called.
     */
    private int state;
    private WalletResp wallet;

    public WalletAdapter(Context context, boolean showHeader) {
        this.context = context;
        this.showHeader = showHeader;
    }

    public void setItems(List<WalletLogItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list still yields rows. With the header it gives 3 (header, tabs, footer), and
        // without it gives 1 (footer only).
        if (items == null || items.size() == 0)
            return showHeader ? 3 : 1;
        // With the header and 5 entries this gives 7, and positions 2 to 6 map to entries 0 to 4.
        return items.size() + (showHeader ? 2 : 0);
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
        View item = null;
        final boolean isEmpty = (items == null || items.size() == 0);
        // with the header shown, rows 0 and 1 are the header and the tab bar
        if (showHeader) {
            if (position == 0) {
                item = View.inflate(context, R.layout.item_wallet_header, null);
                bindHeader(item);
                return item;
            } else if (position == 1) {
                item = View.inflate(context, R.layout.item_wallet_tabs, null);
                bindTabs(item);
                return item;
            } else if (isEmpty) {
                item = View.inflate(context, R.layout.item_wallet_footer, null);
                bindFooter(item);
                return item;
            } else {
                // Subtracts the two leading rows. For example, position 2 maps to entry 0.
                return bindItem(items.get(position - 2), convertView);
            }
        } else {
            if (isEmpty) {
                item = View.inflate(context, R.layout.item_wallet_footer, null);
                bindFooter(item);
                return item;
            } else {
                return bindItem(items.get(position), convertView);
            }
        }
    }

    private View bindItem(final WalletLogItem item, View convertView) {
        WalletHolder holder;
        // Header, tab and footer views carry no tag, so when one arrives as convertView a new log
        // row is inflated instead of reusing it.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_wallet_log, null);
            holder = new WalletHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (WalletHolder) convertView.getTag();
        }

        // Type 0 is a charge and type 1 is cash. Any other value, including 2, gets the back-sale
        // icon.
        if (item.active_type == 0) {
            holder.icon.setImageResource(R.drawable.ic_wallet_charge);
        } else if (item.active_type == 1) {
            holder.icon.setImageResource(R.drawable.ic_wallet_cash);
        } else {
            holder.icon.setImageResource(R.drawable.ic_wallet_backsale);
        }

        final int valueColor = context.getResources().getColor(R.color.orange_400);
        final int iconColor = context.getResources().getColor(R.color.pink_400);
        final int defaultColor = context.getResources().getColor(R.color.grey_600);

        holder.titleView.setText(item.source);
        holder.timeView.setText(item.createTime);
        // Type 2 rows swap the time line for the container of extra entries.
        holder.timeView.setVisibility(item.active_type == 2 ? View.GONE : View.VISIBLE);
        holder.extraContainer.setVisibility(item.active_type == 2 ? View.VISIBLE : View.GONE);
        holder.balanceView.setText("余额：" + FormatUtils.formatDecimal(item.balance));
        // For type 2, the amount slot shows the time in small grey text. Other types show a signed
        // amount: type 0 gets "-" in pink, and any other type gets "+" in orange.
        if (item.active_type == 2) {
            holder.amountView.setText(item.createTime);
            holder.amountView.setTextSize(12);
            holder.amountView.setTextColor(defaultColor);
        } else {
            holder.amountView.setTextSize(16);
            holder.amountView.setTextColor(item.active_type == 0 ? iconColor : valueColor);
            holder.amountView.setText((item.active_type == 0 ? "-" : "+") + FormatUtils.formatDecimal(item.amount));
        }

        // Reused rows still hold the previous entry's extras, so they are cleared before new ones
        // are added.
        holder.extraContainer.removeAllViews();
        if (item.extraItem != null && item.extraItem.size() > 0) {
            for (int index = 0; index < item.extraItem.size(); index++) {
                View extra = View.inflate(context, R.layout.item_wallet_log_extra, null);
                final TextView eTitleView = (TextView) extra.findViewById(R.id.tv_extra_title);
                final TextView eAmountView = (TextView) extra.findViewById(R.id.tv_extra_amount);
                final WalletLogItem eItem = item.extraItem.get(index);
                eTitleView.setText(eItem.source);
                eAmountView.setText(FormatUtils.formatDecimal(eItem.amount));
                // Each extra entry opens the detail screen for its own id, not the parent's.
                extra.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WalletLogDetailActivity.toThis(context, eItem.id, false);
                    }
                });

                holder.extraContainer.addView(extra);
            }
        }

        // The listener is cleared explicitly because a reused row may still carry one from an
        // earlier entry.
        if (item.active_type == 2) {
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WalletLogDetailActivity.toThis(context, item.id, false);
                }
            });
        }

        return convertView;
    }

    private void bindFooter(View view) {
        // Back finishes the activity, so the context must be a BaseActivity.
        view.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).finish();
            }
        });
    }

    private void bindHeader(View view) {
        // user info
        ImageView avatarView = (ImageView) view.findViewById(R.id.view_avatar);
        // The avatar is loaded only when a picture path exists. The path is prefixed with the
        // image host, and the default image serves as both placeholder and error image.
        if (!TextUtils.isEmpty(App.getUserInfo().HeadPicture)) {
            ImageLoader.loadCircleImage(context, avatarView, "http://appimages.shop.example/" + App.getUserInfo().HeadPicture, R.drawable.user_avatar_default, R.drawable.user_avatar_default);
        }
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        if (!TextUtils.isEmpty(App.getUserInfo().UserName)) {
            nameView.setText(App.getUserInfo().UserName);
        }

        // wallet info
        TextView balanceView = (TextView) view.findViewById(R.id.tv_balance);
        TextView couponView = (TextView) view.findViewById(R.id.tv_jf_coupon);
        TextView lockedView = (TextView) view.findViewById(R.id.tv_locked_amount);
        TextView waitingView = (TextView) view.findViewById(R.id.tv_waiting_amount);
        ColorArcProgressBar progressBar = (ColorArcProgressBar) view.findViewById(R.id.ca_progress);
        // Without wallet data, the text views keep their layout defaults and the cash button gets
        // no listener.
        if (wallet != null) {
            balanceView.setText(FormatUtils.formatDecimal(wallet.walletBalance));
            couponView.setText(FormatUtils.formatDecimal(wallet.non_present_amount));
            lockedView.setText(FormatUtils.formatDecimal(wallet.lockInAmount));
            waitingView.setText(FormatUtils.formatDecimal(wallet.unpaidAmount));

            // The maximum is set before the current value, using the total balance as the arc's
            // range and the available balance as its value.
            progressBar.setMaxValues((float) wallet.walletBalance);
            progressBar.setCurrentValues((float) wallet.availableBalance);

            view.findViewById(R.id.tv_cash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the wallet field when tapped, so it uses whatever setWallet last
                    // stored.
                    CashActivity.toThis(context, wallet.availableBalance, wallet.non_present_amount);
                }
            });
        }
        view.findViewById(R.id.tv_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WalletRechargeActivity.class));
            }
        });
        // One listener serves both tip buttons. It does nothing unless the context is a
        // WalletActivity.
        View.OnClickListener tipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof WalletActivity) {
                    ((WalletActivity) context).showHelp();
                }
            }
        };
        view.findViewById(R.id.tv_lock_tip).setOnClickListener(tipListener);
        view.findViewById(R.id.tv_amount_tip).setOnClickListener(tipListener);
    }

    private void bindTabs(View view) {
        RadioButton allButton = (RadioButton) view.findViewById(R.id.rb_all);
        RadioButton inButton = (RadioButton) view.findViewById(R.id.rb_income);
        RadioButton outButton = (RadioButton) view.findViewById(R.id.rb_expenditure);

        allButton.setChecked(state == 1);
        inButton.setChecked(state == 2);
        outButton.setChecked(state == 3);
        // Tab clicks only change state through WalletActivity. Under any other context the tabs
        // show the state but ignore taps.
        if (context instanceof WalletActivity) {
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WalletActivity) context).changeState(1);
                }
            });
            inButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WalletActivity) context).changeState(2);
                }
            });
            outButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WalletActivity) context).changeState(3);
                }
            });
        }
    }

    /**
     * Redraws the list, which rebuilds the tab row with the new selection.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * Redraws the list, which rebinds the header with the new balances.
     */
    public void setWallet(WalletResp wallet) {
        this.wallet = wallet;
        notifyDataSetChanged();
    }

    /**
     * Fields are filled by x.view().inject from the view ids of the log row layout.
     */
    class WalletHolder {
        @ViewInject(R.id.iv_icon)
        private ImageView icon;

        @ViewInject(R.id.tv_title)
        private TextView titleView;

        @ViewInject(R.id.tv_time)
        private TextView timeView;

        @ViewInject(R.id.ll_extra)
        private LinearLayout extraContainer;

        @ViewInject(R.id.tv_balance)
        private TextView balanceView;

        @ViewInject(R.id.tv_amount)
        private TextView amountView;
    }
}
