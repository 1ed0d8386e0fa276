/*
 * Caches the child views of one list-item view so that each findViewById lookup normally runs once
 * per row. Each getter checks its field and, on the first call, looks the view up by resource id
 * in baseView and casts it. Later calls return the stored reference. If a lookup returns null, the
 * field stays null and the lookup is retried on the next call. If an id refers to a view of
 * another type, the cast throws ClassCastException.
 */
package com.valdanor.groupon.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdanor.groupon.R;

public class ItemViewCache {
	private TextView discountTv;
	private TextView title;
	private TextView currentPrice;
	private TextView originalPrice;
	private TextView prodArea;
	private TextView bought;
	private ImageView smallpic;
	private TextView addressTv;
	private TextView deadlineTv;
	private ImageView gameView;

	private LinearLayout detailslayout;
	private LinearLayout addressLayout;
	private LinearLayout detailLayout;
	private LinearLayout proNameLayout;
	/**
	 * Root view that every lookup searches; it is set once at construction, so the cache is tied
	 * to that one row view.
	 */
	private View baseView;

	/**
	 * Nothing is looked up here; each child is found lazily on the first call to its getter.
	 */
	public ItemViewCache(View baseView) {
		this.baseView = baseView;
	}
	public LinearLayout getProNameLayout() {
		if (proNameLayout == null) {
			proNameLayout = (LinearLayout) baseView
					.findViewById(R.id.pro_name_layout);
		}
		return proNameLayout;
	}
	public LinearLayout getAddressLayout() {
		if (addressLayout == null) {
			addressLayout = (LinearLayout) baseView
					.findViewById(R.id.deal_address_layout);
		}
		return addressLayout;
	}

	public TextView getAddressTextView() {
		if (addressTv == null) {
			addressTv = (TextView) baseView.findViewById(R.id.deal_address);
		}
		return addressTv;
	}

	public TextView getBoughtTextView() {
		if (bought == null) {
			bought = (TextView) baseView.findViewById(R.id.bought);
		}
		return bought;
	}

	public TextView getDeadLineTextView() {
		if (deadlineTv == null) {
			deadlineTv = (TextView) baseView.findViewById(R.id.deadline);
		}
		return deadlineTv;
	}

	/**
	 * Distinct from getDetailsLayout: this one maps R.id.details_pressed into the detailLayout
	 * field.
	 */
	public LinearLayout getDetailLayout() {
		if (detailLayout == null) {
			detailLayout = (LinearLayout) baseView
					.findViewById(R.id.details_pressed);
		}
		return detailLayout;
	}

	public LinearLayout getDetailsLayout() {
		if (detailslayout == null) {
			detailslayout = (LinearLayout) baseView
					.findViewById(R.id.details_layout);
		}
		return detailslayout;
	}

	public TextView getDiscountTextView() {
		if (discountTv == null) {
			discountTv = (TextView) baseView.findViewById(R.id.discount);
		}
		return discountTv;
	}

	public ImageView getGameView() {
		if (gameView == null) {
			gameView = (ImageView) baseView.findViewById(R.id.game);
		}
		return gameView;
	}

	public ImageView getImageView() {
		if (smallpic == null) {
			smallpic = (ImageView) baseView.findViewById(R.id.smallpic);
		}
		return smallpic;
	}

	/**
	 * The title maps to R.id.pro_name, not to a title id.
	 */
	public TextView getTitleTextView() {
		if (title == null) {
			title = (TextView) baseView.findViewById(R.id.pro_name);
		}
		return title;
	}

	public TextView getCurrentPriceTextView() {
		if (currentPrice == null) {
			currentPrice = (TextView) baseView.findViewById(R.id.current_price);
		}
		return currentPrice;
	}

	public TextView getOriginalPriceTextView() {
		if (originalPrice == null) {
			originalPrice = (TextView) baseView
					.findViewById(R.id.original_price);
		}
		return originalPrice;
	}

	public TextView getProdAreaTextView() {
		if (prodArea == null) {
			prodArea = (TextView) baseView.findViewById(R.id.prod_area);
		}
		return prodArea;
	}
}
