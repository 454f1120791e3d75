/*
 * Renders each entry of a list of commodity-to-quantity map entries as one row: the name, a "price
 * x quantity unit" line, the line total, and an icon background chosen from the commodity's
 * up-status.
 */
package com.obritix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinedex.diancaibao.R;
import com.obritix.vo.CommodityInfo;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Items are raw Map.Entry values; getView casts each key to CommodityInfo and each value to
 * Double, so other types throw ClassCastException when the row is drawn.
 */
public class MenuListAdapter2 extends ArrayAdapter<Map.Entry> {
	private int layoutResourceId;

	ImageView icon;
	TextView name;
	TextView price;
	TextView miniTotal;
	public MenuListAdapter2(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		layoutResourceId =textViewResourceId;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=((Activity)getContext()).getLayoutInflater();
		
		if(convertView==null){
			convertView =inflater.inflate(layoutResourceId, null);
		}
		icon =(ImageView) convertView.findViewById(R.id.imageView1);
		name =(TextView)convertView.findViewById(R.id.textView1);
		price =(TextView)convertView.findViewById(R.id.textView2);
		miniTotal =(TextView)convertView.findViewById(R.id.textView3);
		
		Map.Entry entry = getItem(position);
		CommodityInfo key=(CommodityInfo) entry.getKey();
		Double  val=(Double) entry.getValue();
		
		name.setText(key.getName());

		// The pattern 0.## prints at most two decimals and drops trailing zeros: price 12.5 and
		// quantity 2.0 give "12.5x2" followed by the unit, and a total of "=25".
		DecimalFormat df = new DecimalFormat( "0.##");
		price.setText(df.format( key.getPrice())+"x"+df.format(val)+key.getUnit());
		miniTotal.setText("="+df.format(key.getPrice()*val)+"元");
		
		// Only the exact string "1" selects the grn background; any other value, null included,
		// gives red.
		if("1".equals(key.getUpStatus())){
			icon.setBackgroundResource(R.drawable.grn);
		}else{
			icon.setBackgroundResource(R.drawable.red);
		}
		
		return convertView;
	}

	
	
	
}
