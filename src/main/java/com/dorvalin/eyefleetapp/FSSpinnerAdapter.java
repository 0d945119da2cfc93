/*
 * Shows a list of FSSpinnerData as spinner rows, using the same custom_spinner layout for the
 * closed spinner and its drop-down. getCustomView inflates a row only when none is recycled,
 * caches its two TextViews and ImageView in a ViewHolder tag, and fills them from the entry at
 * that index.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FSSpinnerAdapter extends ArrayAdapter<FSSpinnerData> {

	final Activity context;
	/**
	 * The same list passed to super; getCustomView reads entries from it by index.
	 */
	ArrayList<FSSpinnerData> data;
	String img;

	public FSSpinnerAdapter(Activity ctx, ArrayList<FSSpinnerData> objects, String _img) {
		super(ctx, R.layout.custom_spinner, objects);
		context = ctx;
		data = objects;
		img = _img;
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getCustomView(position, cnvtView, prnt);
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		return getCustomView(index, convertView, parent);
	}

	// This funtion called for each row ( Called data.size() times )
	public View getCustomView(int index, View convertView, ViewGroup parent) {
		View layout = convertView;
		FSSpinnerData ent = this.data.get(index);

		// Inflation happens only for a new row; a recycled row already carries its ViewHolder tag.
		if (layout == null) {

			layout = context.getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);

			ViewHolder holder = new ViewHolder();
			//Finds the view from the layout
			holder.main  = layout.findViewById(R.id.text_main_seen);
			holder.sub   = layout.findViewById(R.id.sub_text_seen);
			holder.image = layout.findViewById(R.id.left_pic);

			layout.setTag(holder);
		}

		ViewHolder holder = (ViewHolder)layout.getTag();

		holder.main.setText( ent.main );
		holder.sub.setText( ent.sub );
		// Every row shows the fixed R.drawable.car image, whatever the entry holds.
		holder.image.setImageResource(R.drawable.car);

		return(layout);
	}

	static class ViewHolder {
		//Items of each row
		TextView main;
		TextView sub;
		ImageView image;
	}
}
