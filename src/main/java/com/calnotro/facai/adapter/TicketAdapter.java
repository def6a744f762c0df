/*
 * Lists coupons as fixed-ratio cards and binds each card to one of three states: already claimed,
 * none left, or claimable. The adapter works either inside a GetTicketDialog or directly in an
 * activity. When a dialog is given, it receives the claim and close actions; otherwise the context
 * is cast to GetTicketActivity or BaseActivity. Claiming is delegated to userGetTicket on that
 * owner. Tapping the usage-range text opens TicketDetailDialog for the coupon's SysNo.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotro.facai.R;
import com.calnotro.facai.activity.GetTicketActivity;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.ScreenUtils;
import com.calnotro.facai.widget.GetTicketDialog;
import com.calnotro.facai.widget.TicketDetailDialog;

import java.util.List;

public class TicketAdapter extends BaseAdapter {
	private Context context;
	private List<TicketAllDataItem> tickets;
	/**
	 * Screen width minus 10dp on each side. Cards take this width and a height of itemWidth * 214
	 * / 701.
	 */
	private int itemWidth;
	/**
	 * Null when the adapter is built with the Context constructor, which makes the click handlers
	 * fall back to casting context.
	 */
	private GetTicketDialog dialog;

	/**
	 * The context must be a GetTicketActivity for claims and a BaseActivity for the use action,
	 * because the click handlers cast it.
	 */
	public TicketAdapter(Context context, List<TicketAllDataItem> tickets) {
		this.context = context;
		this.tickets = tickets;
		itemWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(10) * 2;
	}

	public TicketAdapter(GetTicketDialog dialog, List<TicketAllDataItem> tickets) {
		this.dialog = dialog;
		this.context = dialog.getContext();
		this.tickets = tickets;
		itemWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(10) * 2;
	}

	@Override
	public int getCount() {
		return tickets == null ? 0 : tickets.size();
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
		TicketViewHolder holder = null;
		if (convertView == null) {
			holder = new TicketViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.ticket_item, null, false);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ticket_container);
			// Integer arithmetic; for example, an itemWidth of 1020 gives 1020 * 214 / 701 = 311px
			// of height.
			holder.container.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth * 214 / 701));
			holder.priceText = (TextView) convertView.findViewById(R.id.ticket_price_text);
			holder.couponTypeText = (TextView) convertView.findViewById(R.id.ticket_coupon_type_text);
			holder.couponInfoText = (TextView) convertView.findViewById(R.id.ticket_coupon_info_text);
			holder.rangeText = (TextView) convertView.findViewById(R.id.ticket_range_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.ticket_time_text);
			holder.extraText = (TextView) convertView.findViewById(R.id.ticket_extra_text);
			holder.actionText = (TextView) convertView.findViewById(R.id.ticket_action_text);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.ticket_state_icon);
			holder.badgeIcon = (ImageView) convertView.findViewById(R.id.ticket_badge_icon);

			convertView.setTag(holder);
		} else {
			holder = (TicketViewHolder) convertView.getTag();
		}

		final TicketAllDataItem ticket = tickets.get(position);
		// Price must parse as a number. Non-negative values are shown rounded to the nearest whole
		// number, so "12.5" shows 13 and "12.4" shows 12.
		double price = Double.parseDouble(ticket.Price);
		holder.priceText.setText("" + (int) (price + 0.5));
		holder.couponTypeText.setText(ticket.CouponType.Value);
		holder.couponInfoText.setText(ticket.CouponInfo);
		// A null or empty range clears the text instead of showing the label alone.
		holder.rangeText.setText(TextUtils.isEmpty(ticket.RangeOfUse) ? "" : "使用范围:" + ticket.RangeOfUse);
		holder.timeText.setText("领取时间:" + (ticket.TimeFrame == null ? "" : ticket.TimeFrame));
		// Each branch sets the background, badge, state icon, action text, text color and click
		// listener, so a recycled card keeps nothing from its previous ticket.
		if (ticket.IsPickUp) {
			// 用户已经领取
			holder.container.setBackgroundResource(R.drawable.home_banner_item_bg);
			holder.badgeIcon.setImageResource(R.drawable.ticket_completion);
			holder.actionText.setText("立即使用");
			holder.actionText.setTextColor(context.getResources().getColor(R.color.white));
			holder.stateIcon.setImageResource(R.drawable.already_pick_up);
			holder.actionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The use action hides the dialog when there is one; otherwise it finishes the
					// hosting activity.
					if (dialog != null) {
						dialog.hide();
					} else {
						((BaseActivity) context).finish();
					}
				}
			});
		} else if (ticket.SurplusNb == 0) {
			holder.container.setBackgroundResource(R.drawable.ticket_completion_bg);
			holder.badgeIcon.setImageResource(R.drawable.ticket_completion2);
			// The sold-out state removes the click listener, so the recycled action text does
			// nothing when tapped.
			holder.actionText.setOnClickListener(null);
			holder.stateIcon.setImageResource(R.drawable.already_pick_up);
			holder.actionText.setText("下次再来");
			holder.actionText.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.container.setBackgroundResource(R.drawable.home_banner_item_bg);
			// Claimable cards clear any badge left over from a recycled claimed or sold-out card.
			holder.badgeIcon.setImageBitmap(null);
			holder.stateIcon.setImageResource(R.drawable.can_pick_up);
			holder.actionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.userGetTicket(ticket);
					} else {
						((GetTicketActivity) context).userGetTicket(ticket);
					}
				}
			});
			holder.actionText.setText("立即领取");
			holder.actionText.setTextColor(context.getResources().getColor(R.color.theme_orange));
		}

		holder.rangeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TicketDetailDialog.newInstance(context, ticket.SysNo);

			}
		});
		return convertView;
	}

	/**
	 * Views are looked up once per inflated card in getView and kept in this holder as the row's
	 * tag.
	 */
	class TicketViewHolder {
		LinearLayout container;
		TextView priceText;
		TextView couponTypeText;
		TextView couponInfoText;
		TextView rangeText;
		TextView timeText;
		TextView extraText;
		TextView actionText;
		ImageView stateIcon;
		ImageView badgeIcon;
	}

}
