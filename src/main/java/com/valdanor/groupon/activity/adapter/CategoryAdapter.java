/*
 * Turns categories into reusable cate_area_item rows and reports a row click to OnMenubarClick by
 * position. Each row's icon is chosen from the label it displays, not from the Category, so row 0
 * always gets the 全部 icon and any name outside switchImage's fixed set gets no icon or arrow. With
 * flag true, no row shows an icon or arrow.
 */
package com.valdanor.groupon.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdanor.groupon.R;
import com.valdanor.groupon.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	List<Category> categories = new ArrayList<Category>();
	OnMenubarClick click;
	private Context context;

	/**
	 * Set only by the three-argument constructor; otherwise false.
	 */
	boolean flag;
	public CategoryAdapter(Context context, OnMenubarClick click) {
		this.click = click;
		this.context = context;
	}
	public CategoryAdapter(Context context, OnMenubarClick click, boolean flag) {
		this.click = click;
		this.context = context;
		this.flag = flag;
	}

	public void setCategories(List<Category> categories) {
		// Keeps the caller's list itself, not a copy.
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		// A reused row keeps its old icon and arrow, so both branches below set them again.
		if (convertView == null) {
			v = View.inflate(context, R.layout.cate_area_item, null);
		} else {
			v = convertView;
		}
		final TextView tv = (TextView) v.findViewById(R.id.text);
		ImageView iv = (ImageView) v.findViewById(R.id.itemico);
		ImageView ivicon = (ImageView) v.findViewById(R.id.itemarrow);
		if (position == 0) {
			tv.setText("全部");
		} else {
			tv.setText(categories.get(position).getName());
		}
		// For example, a row showing 旅游住宿 gives category_jiudian and a visible arrow, while an
		// unlisted name gives 0, hiding the arrow and clearing the icon.
		int resid = switchImage(tv.getText());
			if (resid != 0&&flag==false) {
				ivicon.setVisibility(View.VISIBLE);
				iv.setBackgroundResource(resid);
			} else {
				ivicon.setVisibility(View.GONE);
				iv.setBackgroundResource(0);
			}
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context,"1231" , Toast.LENGTH_LONG).show();
			}
		});
		// Reports the position, so 0 means the 全部 row.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.onclick(position);
			}
		});
		return v;
	}

	/**
	 * Maps the known category names to icons; any other text returns 0, for which getView hides the
	 * arrow and clears the icon of a reused row.
	 */
	private int switchImage(CharSequence t) {
		if ("全部".equals(t)) {
			return R.drawable.category_quanbu;
		} else if ("餐饮美食".equals(t)) {

			return R.drawable.category_chanyin;
		} else if ("旅游住宿".equals(t)) {

			return R.drawable.category_jiudian;
		} else if ("休闲娱乐".equals(t)) {
			return R.drawable.category_yule;
		} else if ("生活服务".equals(t)) {
			return R.drawable.category_shenghuo;
		} else if ("网上购物".equals(t)) {

			return R.drawable.category_wanggou;
		} else if ("其它".equals(t)) {

			return R.drawable.category_qita;
		}
		return 0;
	}
}
