/*
 * Adapts a group of productions to list rows. getView inflates production_item, or reuses a row
 * whose ItemViewCache holder sits in its tag. It then fills name, struck-through original price,
 * current price, discount, sales count and trading area. Images load through AsyncImageLoader: a
 * cached drawable is set directly, otherwise a placeholder. The loader's callback later looks up
 * the ImageView by its URL tag in the list view. The group can be swapped through setPros, and
 * getCount, getItem and getView read that field.
 */
package com.valdanor.groupon.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdanor.groupon.R;
import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.Production;
import com.valdanor.groupon.ui.RefreshListView;
import com.valdanor.groupon.utils.AsyncImageLoader;
import com.valdanor.groupon.utils.ItemViewCache;

/**
 * 
 * Class:ProductionsAdapter
 * 
 * Description: 加载今日团购
 */
public class ProductionsAdapter extends ArrayAdapter {
	public static final String TAG = "TodaysGroupActivity";
	public static final boolean DEBUG = false;
	public static final String PRO_KEY = "com.valdanor.groupon.models.pro";

	private Group<Production> pros;
	/**
	 * Searched by tag in the image callback, so a drawable lands only on a row still showing its
	 * URL.
	 */
	private RefreshListView listView;
	private AsyncImageLoader asyncImageLoader;

	LayoutInflater inflater;

	public Group<Production> getPros() {
		return pros;
	}

	/**
	 * Replaces only this field; getPosition and getItemId are delegated to ArrayAdapter, which
	 * keeps the group passed to the constructor.
	 */
	public void setPros(Group<Production> pros) {
		this.pros = pros;
	}

	public ProductionsAdapter(Context context, Group<Production> pros,RefreshListView listView) {
		// Resource id 0 is passed because getView inflates its own layout instead of using
		// ArrayAdapter's default binding.
		super(context, 0, pros);

		this.pros = pros;
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null group reports zero rows instead of failing.
		return pros == null ? 0 : pros.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public Production getItem(int position) {
		return pros.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getPosition(java.lang.Object)
	 */
	@Override
	public int getPosition(Object item) {
		return super.getPosition(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		ItemViewCache viewCache;
		// A new row gets a holder stored in its tag; a recycled row reuses it, so findViewById
		// runs only once per inflated row.
		if (rowView == null) {

			rowView = inflater.inflate(R.layout.production_item, null);

			viewCache = new ItemViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ItemViewCache) rowView.getTag();
		}

		final String imageUrl = pros.get(position).getSmallImg();
		if (imageUrl != null || !"".equals(imageUrl)) {
			ImageView imageView = viewCache.getImageView();
			// The URL tag is how the callback finds this view. A row reused for another product
			// gets a new tag, so a late drawable for the old URL is dropped.
			imageView.setTag(imageUrl);

			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}

					});
			// Shows the placeholder until the callback delivers the drawable, so a recycled row
			// does not keep the previous product's image.
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.nopic);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
		}

		TextView titleTv = viewCache.getTitleTextView();
		TextView originalPriceTv = viewCache.getOriginalPriceTextView();
		TextView currentPriceTv = viewCache.getCurrentPriceTextView();
		TextView discountTv = viewCache.getDiscountTextView();
		TextView boughtTv = viewCache.getBoughtTextView();
		TextView proAreaTv = viewCache.getProdAreaTextView();

		titleTv.setText(getItem(position).getName());
		// Example: an original price of 99 becomes "￥99", with a strike-through span over all
		// three characters.
		originalPriceTv.setText(getDeleteLine("￥" + getItem(position).getOriginalPrice().toString()));
		currentPriceTv.setText("￥" + getItem(position).getCurrentPrice().toString());
		discountTv.setText(getItem(position).getDiscount());
		boughtTv.setText(getItem(position).getSaleQuantity().toString());
		proAreaTv.setText(getItem(position).getTradingArea());

		return rowView;
	}

	private SpannableString getDeleteLine(String string) {
		SpannableString spannableString = new SpannableString(string);
		StrikethroughSpan span = new StrikethroughSpan();
		// The span runs from 0 to the string's length, so the whole text, currency sign included,
		// is crossed out.
		spannableString.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
}
