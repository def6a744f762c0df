/*
 * Feeds a ListView of loans. Row 0 shows the credit balance, row 1 a home-page banner or picture,
 * and each later row one P2PItem; when there are no items, row 2 shows an empty-list layout
 * instead. setItemsAndBalance and setHomeMod store the data and call notifyDataSetChanged, after
 * which getView sends each position to createBalanceView, createHomeView or the item-row builder.
 * Item rows map loan_status to a label, a colour and action buttons. Their click handlers open
 * contract, repayment, prepayment or detail activities for that loan, or the message popup.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.P2PContractActivity;
import com.calnotro.facai.activity.P2PDetailActivity;
import com.calnotro.facai.activity.P2PDianRongContractActivity;
import com.calnotro.facai.activity.P2PPrepaymentActivity;
import com.calnotro.facai.activity.P2PRepaymentActivity;
import com.calnotro.facai.bean.HomeMod;
import com.calnotro.facai.bean.HomePic;
import com.calnotro.facai.bean.P2PItem;
import com.calnotro.facai.bean.P2PListRespData;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.PopupUtils;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.ColorArcProgressBar;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class P2PListAdapter extends BaseAdapter {
	/**
	 * Status button backgrounds: yellow for pending states, green for loaned or repaid, red for
	 * overdue or awaiting repayment, and gray for denied or failed signing.
	 */
	private final int colorYellow = Color.parseColor("#ffc500");
	private final int colorGray = Color.parseColor("#dedede");
	private final int colorGreen = Color.parseColor("#7dd449");
	private final int colorRed = Color.parseColor("#ff6f7e");

	private Context context;
	private HomeMod homeMod;
	/**
	 * Full screen width, read once at construction; it is both the banner width and the base of
	 * the banner height in getView.
	 */
	private int itemWidth;
	private ArrayList<P2PItem> items;
	/**
	 * Set only together with items; while it is null, row 0 is an empty View.
	 */
	private P2PListRespData.Blance balance;

	public P2PListAdapter(Context context) {
		this.context = context;
		itemWidth = ScreenUtils.getScreenWidth();
	}

	/**
	 * Builds row 1 from mod.item. A missing or empty list gives a blank View, a single picture
	 * gives a clickable ImageView, and two or more give a BannerLayout; both of the last two are
	 * sized itemWidth by height.
	 */
	private View createHomeView(HomeMod mod, int height) {
		if (mod == null || mod.item == null || mod.item.size() <= 0) {
			return new View(context);
		}

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, height);

		if (mod.item.size() == 1) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(params);
			ImageLoader.loadUrlImage(context, imageView, mod.item.get(0).link_image);

			imageView.setOnClickListener(new HomeAdapter.PicClickListener(context, mod.item.get(0)));

			return imageView;
		}

		BannerLayout bannerLayout = new BannerLayout(context);
		bannerLayout.setLayoutParams(params);
		bannerLayout.setViewUrls(HomeAdapter.picUrls(mod));

		bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The reported banner position is used directly as an index into mod.item, and
				// PicClickListener is invoked by hand with null as the view.
				HomePic pic = mod.item.get(position);
				HomeAdapter.PicClickListener listener = new HomeAdapter.PicClickListener(context, pic);
				listener.onClick(null);
			}
		});
		return bannerLayout;
	}

	/**
	 * Called only when balance is non-null. Amounts are formatted to two decimals, so total_bal
	 * 5000 gives 授信额度:¥5000.00元. The arc takes total_bal as its maximum and available_bal, not
	 * spending_bal, as its current value.
	 */
	private View createBalanceView() {
		View view = View.inflate(context, R.layout.p2p_list_item_top, null);

		TextView textView = (TextView) view.findViewById(R.id.item_p2p_xinedu);
		textView.setText(PopupUtils.sizeSpan(String.format("授信额度:¥%.2f元", balance.total_bal), 10, 3));

		TextView usedXinedu = (TextView) view.findViewById(R.id.item_p2p_used_xinedu);
		usedXinedu.setText(PopupUtils.sizeSpan(String.format("已用额度:¥%.2f元", balance.spending_bal), 10, 3));

		ColorArcProgressBar progressBar = (ColorArcProgressBar) view.findViewById(R.id.item_p2p_progress);
		progressBar.setMaxValues((float) balance.total_bal);
		progressBar.setCurrentValues((float) balance.available_bal);

		ImageView refreshAnim = (ImageView) view.findViewById(R.id.item_p2p_refresh);
		// The cast requires item_p2p_refresh to hold an animation-list drawable; the animation
		// starts as soon as the row is built.
		AnimationDrawable anim = (AnimationDrawable) refreshAnim.getDrawable();
		anim.start();

		return view;
	}

	/**
	 * Shows the message popup at the bottom of the screen; every item's status button opens it.
	 */
	private void showPopup() {
		View view = View.inflate(context, R.layout.popup_p2p_message, null);
		PopupWindow popupWindow = PopupUtils.createPopup(context, view, null);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void setHomeMod(HomeMod mod) {
		homeMod = mod;
		notifyDataSetChanged();
	}

	public void setItemsAndBalance(ArrayList<P2PItem> items, P2PListRespData.Blance balance) {
		this.items = items;
		this.balance = balance;
		notifyDataSetChanged();
	}

	/**
	 * Two header rows come before the items, so N items give N + 2 rows, with item k at position k
	 * + 2. With no items the count is fixed at 3, so that position 2 can show the no_p2p
	 * placeholder.
	 */
	@Override
	public int getCount() {
		if (items != null && items.size() > 0) {
			return items.size() + 2;
		}
		return 3;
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
		if (position == 0) {
			if (balance == null) {
				return new View(context);
			}
			return createBalanceView();
		} else if (position == 1) {
			if (homeMod == null) {
				return new View(context);
			}
			// Banner height keeps a 750:138 ratio to the width; on a 1080-pixel screen, 1080 * 138
			// / 750 = 198 after integer division.
			return createHomeView(homeMod, itemWidth * 138 / 750);
		} else if (position == 2) {
			if (items == null || items.size() == 0) {
				return View.inflate(context, R.layout.no_p2p, null);
			}
		}

		// Only positions 2 and above with a non-empty list reach this point. The holder's fields
		// are bound from p2p_list_item_content through the xUtils annotations.
		final P2PViewHolder holder = new P2PViewHolder();
		View view = View.inflate(context, R.layout.p2p_list_item_content, null);
		x.view().inject(holder, view);

		// Final so that every click listener below captures this row's own item.
		final P2PItem item = items.get(position - 2);

		holder.serialNoText.setText(" 单号：" + item.out_list_code);

		int statusIcon = item.isXiMu() ? R.drawable.ic_yellow_xi : R.drawable.ic_yellow;
		holder.statusIcon.setImageResource(statusIcon);

		holder.interestText.setText(PopupUtils.sizeSpan(String.format("%.2f", item.inte), 14, 2));
		holder.periodText.setText(PopupUtils.sizeSpan(item.loan_period, 14, (item.isXiMu() ? 1 : 2)));
		holder.loanDateText.setText("贷款日：" + (TextUtils.isEmpty(item.action_date) ? "———" : item.action_date));
		holder.dueDateText.setText("到期日：" + (TextUtils.isEmpty(item.end_date) ? "———" : item.end_date));
		holder.applyAmountText.setText(PopupUtils.sizeSpan(String.format("%.2f", item.apply_bal), 14, 2));

		// A status not listed here leaves the button with the layout's default text and
		// background.
		if ("WAIT_LOAN_CONFIRM".equals(item.loan_status)) {
			holder.statusButton.setText("待放款");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
		} else if ("WAIT_COLLECTION_CONFIRM".equals(item.loan_status)) {
			holder.statusButton.setText("待确认\n收款");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
		} else if ("ALREADY_LOAN".equals(item.loan_status)) {
			holder.statusButton.setText("已放款");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorGreen));
		} else if ("ALREADY_PAYMENT".equals(item.loan_status)) {
			holder.statusButton.setText("已还款");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorGreen));
		} else if ("ALREADY_OVERDUE".equals(item.loan_status)) {
			holder.statusButton.setText("已逾期");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorRed));
		} else if ("WAIT_REPAYMENT".equals(item.loan_status)) {
			holder.statusButton.setText("待还款");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorRed));
		} else if ("WAIT_CUST_CONT_SIGN".equals(item.loan_status)) {
			holder.statusButton.setText("待签\n合同");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
		} else if ("CUST_SIGN".equals(item.loan_status)) {
			holder.statusButton.setText("已签\n合同");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorYellow));
		} else if ("DENIED".equals(item.loan_status)) {
			holder.statusButton.setText("资金方\n拒绝");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorGray));
		} else if ("CUST_SIGN_FAIL".equals(item.loan_status)) {
			holder.statusButton.setText("合同签\n署失败");
			holder.statusButton.setBackgroundDrawable(PopupUtils.colorBackground(colorGray));
		}
		// The popup opens whatever the status.
		holder.statusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});

		// Unsigned or failed contracts get a signing button, whose label tells a first attempt
		// from a retry.
		if ("WAIT_CUST_CONT_SIGN".equals(item.loan_status) || "CUST_SIGN_FAIL".equals(item.loan_status)) {
			holder.repayButton.setText("签署合同");
			if ("CUST_SIGN_FAIL".equals(item.loan_status)) {
				holder.repayButton.setText("重新签署合同");
			}
			holder.repayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean xi = item.isXiMu();
					String url = item.url;

					// Non-XiMu loans, and XiMu loans without a url, go to
					// P2PDianRongContractActivity; only a XiMu loan with a url opens
					// P2PContractActivity with it. Amounts are joined as plain text, so apply_bal
					// 1000.0 arrives as 1000.0元, not as two-decimal text.
					if (!xi || TextUtils.isEmpty(url)) {
						P2PDianRongContractActivity.toThis(context, item.load_no, item.loan_period,
								item.apply_bal + "元", item.inte + "元", item.out_list_code);
						return;
					}

					P2PContractActivity.toThis(context, item.load_no, "签署合同", item.url, item.loan_period,
							item.apply_bal + "元", item.inte + "元", item.out_list_code, item.isXiMu());
				}
			});
		} else if ("ALREADY_LOAN".equals(item.loan_status) || "ALREADY_OVERDUE".equals(item.loan_status)
				|| "WAIT_REPAYMENT".equals(item.loan_status)) {
			// Loaned, overdue and awaiting-repayment loans share one repayment screen, which
			// receives only the XiMu flag and not the loan number.
			holder.repayButton.setText("我要还款");
			holder.repayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					P2PRepaymentActivity.toThis(context, item.isXiMu());
				}
			});
		} else {
			// Every other status shows an empty button with no click action.
			holder.repayButton.setText("");
			holder.repayButton.setOnClickListener(null);
		}

		// Prepayment is offered only to XiMu loans that are loaned or awaiting repayment; overdue
		// ones get repay but not prepay.
		if (item.isXiMu()
				&& ("WAIT_REPAYMENT".equals(item.loan_status) || "ALREADY_LOAN".equals(item.loan_status))) {
			holder.prepayButton.setText("提前还款");
			holder.prepayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the principal, and the principal plus interest, as two-decimal
					// strings; apply_bal 1000 and inte 12.5 give 1000.00 and 1012.50.
					P2PPrepaymentActivity.start(context, item.xm_list_code, String.format("%.2f", item.apply_bal),
							String.format("%.2f", item.apply_bal + item.inte));
				}
			});
		} else {
			holder.prepayButton.setText("");
			holder.prepayButton.setOnClickListener(null);
		}

		// Tapping the row outside the buttons opens the loan detail by load_no.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				P2PDetailActivity.toThis(context, item.load_no, item.isXiMu());
			}
		});

		return view;
	}

	/**
	 * x.view().inject fills these fields from the annotated ids, so each id must exist in
	 * p2p_list_item_content.
	 */
	private static class P2PViewHolder {
		@ViewInject(R.id.p2p_item_serial_no)
		private TextView serialNoText;

		@ViewInject(R.id.p2p_item_status_icon)
		private ImageView statusIcon;

		@ViewInject(R.id.p2p_item_status_button)
		private TextView statusButton;

		@ViewInject(R.id.p2p_item_interest_text)
		private TextView interestText;

		@ViewInject(R.id.p2p_item_period_text)
		private TextView periodText;

		@ViewInject(R.id.p2p_item_apply_date_text)
		private TextView loanDateText;

		@ViewInject(R.id.p2p_item_due_date_text)
		private TextView dueDateText;

		@ViewInject(R.id.p2p_item_amount_text)
		private TextView applyAmountText;

		@ViewInject(R.id.p2p_item_do_repay)
		private TextView repayButton;

		@ViewInject(R.id.p2p_item_prepay)
		private TextView prepayButton;

	}
}
