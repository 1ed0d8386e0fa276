/*
 * Turns the user's orders into rows with product name, creation time, a state label and a
 * thumbnail fetched through AsyncImageLoader. Orders in state "0" get a pay button that opens
 * ChoosePayWayActivity with a small Production rebuilt from the order, while every row's delete
 * button hands the order id to the BtnDelOrderClick callback. Thumbnails find their row by tagging
 * each ImageView with its URL and, when a load finishes, looking that URL up in the list view, so
 * a recycled row that now carries another URL is left alone.
 */
package com.valdanor.groupon.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdanor.groupon.R;
import com.valdanor.groupon.activity.ChoosePayWayActivity;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.MyOrder;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.ui.RefreshListView;
import com.valdanor.groupon.utils.AsyncImageLoader;

public class MyordersAdapter extends BaseAdapter {
	/**
	 * Null until setOrders is called; getCount then returns 0, so no rows are built.
	 */
	Group<MyOrder> orders;
	Context context;
	RefreshListView orders_lv;
	/**
	 * One loader serves every row of this adapter.
	 */
	AsyncImageLoader asyncImageLoader;
	BtnDelOrderClick delOrderClick;
	public MyordersAdapter(Context context, RefreshListView orders_lv, BtnDelOrderClick delOrderClick) {
		this.context = context;
		this.orders_lv = orders_lv;
		this.delOrderClick=delOrderClick;
		asyncImageLoader = new AsyncImageLoader();
	}

	public void setOrders(Group<MyOrder> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are reused, so each call below sets every field, button and listener again.
		if (view == null) {
			view = View.inflate(context, R.layout.orders_item, null);
		}
		TextView ticket_title = (TextView) view.findViewById(R.id.ticket_title);
		TextView order_buytime = (TextView) view.findViewById(R.id.order_buytime);
		TextView ticket_state = (TextView) view.findViewById(R.id.ticket_state);
		Button toPayBtn = (Button) view.findViewById(R.id.to_pay);
		Button toDelBtn = (Button) view.findViewById(R.id.to_del);

		final MyOrder order = orders.get(position);
		ticket_title.setText(order.getProName());
		order_buytime.setText(order.getCreateTime());
		String state = order.getState();
		ticket_state.setText(getState(state));
		// Only unpaid orders keep the pay button; the else branch hides it on a recycled row that
		// showed it before.
		if ("0".equals(state)) {
			toPayBtn.setVisibility(View.VISIBLE);
			toPayBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						String orderId = order.getId().toString();
						Intent mIntent = new Intent(context, ChoosePayWayActivity.class);
						Bundle mBundle = new Bundle();
						// The Production carries only the name and the unit price parsed from the
						// order's string, e.g. "12.5" becomes 12.5.
						Production pro = new Production();
						pro.setName(order.getProName());
						pro.setCurrentPrice(Double.parseDouble(order.getUnitPrice()));
						mBundle.putSerializable(PRO_KEY, pro);
						mIntent.putExtras(mBundle);
						mIntent.putExtra("orderId", orderId);
						// A quantity of "3" becomes 3L; a number that fails to parse throws, the
						// catch prints it and no screen opens.
						mIntent.putExtra("buyNumber", Long.parseLong(order.getQuantity()));
						mIntent.putExtra("phone", order.getMobile());
						context.startActivity(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			toPayBtn.setVisibility(View.GONE);
		}
		// Set on every call so a recycled row deletes the order it now shows.
		toDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delOrderClick.onclick(order.getId());
			}
		});

		String imageUrl = orders.get(position).getSmallImg();
		if (imageUrl != null || !"".equals(imageUrl)) {
			ImageView imageView = (ImageView) view.findViewById(R.id.smallpic);
			// The tag is set before loading so the callback can find this view by its URL.
			imageView.setTag(imageUrl);
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) orders_lv.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// A null result gets the nopic placeholder until the callback supplies the image; a
			// non-null one is shown at once.
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.nopic);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
		}

		return view;
	}

	/**
	 * Maps a state code to its label; codes not listed, such as "1", and null give 其他.
	 */
	private String getState(String state) {

		if ("0".equals(state)) {
			return "未支付";
		} else if ("4".equals(state)) {
			return "支付成功";
		} else if ("2".equals(state)) {
			return "已过期";
		} else if ("3".equals(state)) {
			return "支付中";

		} else if ("5".equals(state)) {
			return "退款中";

		} else if ("6".equals(state)) {
			return "已退款";

		} else if ("7".equals(state)) {

			return "已部分支付";
		} else if ("8".equals(state)) {

			return "已发货";
		} else if ("9".equals(state)) {

			return "退货中";
		} else if ("10".equals(state)) {

			return "已退货";
		}
		return "其他";
	}

	/**
	 * Same string as TodaysGroupMapActivity.PRO_KEY.
	 */
	public static final String PRO_KEY = "com.valdanor.groupon.models.pro";

	/**
	 * Receives the order id when a row's delete button is clicked.
	 */
	public interface BtnDelOrderClick {
		public void onclick(Long orderid);
	}
}
