/*
 * Renders dishes as list rows, with the name in textView1 and the price and unit in textView2.
 * getView reuses the row the list hands back and inflates the constructor's layout only when none
 * is given.
 */
package com.obritix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinedex.diancaibao.R;
import com.obritix.vo.CommodityInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 菜单列表：菜名和每单位价格
 */
public class MenuAdapter extends ArrayAdapter<CommodityInfo> {
	private int layoutResourceId;

	public MenuAdapter(Context context, int textViewResourceId,
			List<CommodityInfo> objects) {
		super(context, textViewResourceId, objects);
		layoutResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The constructor's context must be an Activity, because the inflater is taken from it
			// through a cast.
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(
					layoutResourceId, null);
		}
		// The "0.##" pattern drops a zero fraction and rounds to two decimals, so price 28.0 with
		// unit 份 shows as "28元/份".
		CommodityInfo commodity = getItem(position);
		((TextView) convertView.findViewById(R.id.textView1)).setText(commodity
				.getName());
		((TextView) convertView.findViewById(R.id.textView2)).setText(new DecimalFormat(
				"0.##").format(commodity.getPrice()) + "元/" + commodity.getUnit());
		return convertView;
	}
}
