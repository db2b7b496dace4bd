/*
 * Feeds a ListView from an array of menu labels, reusing row views through a ViewHolder stored in
 * each row's tag. Row 0 shows the profile icon and row 1 the history-clock icon. Every later row
 * hides its icon and gives the title view fill-parent layout params with zero margins.
 */
package com.quatalor.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalor.core.R;

public class FMenuListviewAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private String[] menuItems = null;
	private LayoutInflater inflater = null;
	
	public FMenuListviewAdapter(Context context, String[] items) {
		
		mContext = context;
		
		// A null array is ignored, leaving the field as it was.
		if(items != null) {
			menuItems = items;
		}
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public Object getItem(int position) {
		return menuItems[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the label's hash, so rows with equal labels share an id.
		return menuItems[position].hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		ViewHolder viewHolder;

		// Inflates and looks up views only for a fresh row; recycled rows get their holder back
		// from the tag.
		if (v == null) {
			v = inflater.inflate(R.layout.f_row_menu, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.txtTitle = v.findViewById(R.id.txtField);
			viewHolder.imgIcon = v.findViewById(R.id.f_img_icon);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		String menuItem = menuItems[position];

		viewHolder.txtTitle.setTextSize(14.0f);
		viewHolder.txtTitle.setText(menuItem);

		// The icon is hidden first so that a recycled row does not keep the icon from row 0 or 1.
		viewHolder.imgIcon.setVisibility(View.GONE);
		
		if (position == 0) {
			viewHolder.imgIcon.setImageResource(R.drawable.f_menu_profileicon);
			viewHolder.imgIcon.setVisibility(View.VISIBLE);
		}
		else if(position == 1){
			viewHolder.imgIcon.setImageResource(R.drawable.f_menu_historyclock);
			viewHolder.imgIcon.setVisibility(View.VISIBLE);
		}
		else{
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 0, 0, 0);

			viewHolder.txtTitle.setLayoutParams(lp);
		}

		return v;
	}

	class ViewHolder {
		TextView txtTitle;
		ImageView imgIcon;
	}
	
	/**
	 * Replaces the labels without notifying the list, so the caller has to refresh it.
	 */
	public void setElementData(String[] items) {
		if(items != null) {
			menuItems = items;
		}
	}
}
