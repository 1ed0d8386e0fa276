/*
 * Turns a list of areas into cate_area_item rows and reports a row click to the OnMenubarClick
 * callback by position. Row 0 is always labelled 全部 whatever its area's name, and the arrow icon
 * is shown for areas with a nonzero id unless flag is true.
 */
package com.valdanor.groupon.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdanor.groupon.R;
import com.valdanor.groupon.models.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {
	List<Area> areas = new ArrayList<Area>();
	private Context context;

	OnMenubarClick click;
/**
 * True keeps the arrow hidden on every row; the two-argument constructor leaves it false.
 */
boolean flag;
	public AreaAdapter(Context context, OnMenubarClick click) {
		this.context = context;
		this.click = click;
	}

	public AreaAdapter(Context context, OnMenubarClick click, boolean flag) {
		this.context = context;
		this.click = click;
		this.flag = flag;
	}

	public void setAreas(List<Area> areas) {
		// Keeps the caller's list itself, not a copy.
		this.areas = areas;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Area area = areas.get(position);
		View v = View.inflate(context, R.layout.cate_area_item, null);
		TextView tv = (TextView) v.findViewById(R.id.text);
		ImageView ivicon = (ImageView) v.findViewById(R.id.itemarrow);
		if (position == 0) {
			tv.setText("全部");
		} else {
			tv.setText(area.getName());
		}
		if (area.getId() != 0&&flag==false) {
			ivicon.setVisibility(View.VISIBLE);
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the position, not the Area, so 0 stands for the 全部 row.
				click.onclick(position);
			}
		});
		return v;
	}

}
