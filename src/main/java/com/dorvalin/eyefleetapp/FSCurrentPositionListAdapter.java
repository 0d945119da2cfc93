/*
 * Binds an array of Live vehicle positions to rows of a sticky-header list, with headers grouped
 * by the first character of each vehicle name. getCustomView inflates list_current_position only
 * for a new row, caches its nine TextViews in a ViewHolder tag and fills them from the entry,
 * choosing the name's background from the status code. getHeaderView and getHeaderId use the same
 * first-character rule, so positions with the same initial share an id.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FSCurrentPositionListAdapter extends ArrayAdapter<Live> implements StickyListHeadersAdapter {

	final LayoutInflater inflater;
	Live[] data;

	public FSCurrentPositionListAdapter(Activity ctx, Live[] objects) {
		super(ctx, R.layout.list_current_position, objects);
		// Keeps the same array passed to super; getCount and getItem read it directly.
		data = objects;

		inflater = ctx.getLayoutInflater();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		return getCustomView(index, convertView, parent);
	}

	// This funtion called for each row ( Called data.size() times )
	public View getCustomView(int index, View convertView, ViewGroup parent) {
		View layout = convertView;
		Live ent = this.data[index];

		// A null convertView means a new row is inflated; otherwise the recycled row's tag holds
		// its ViewHolder.
		if (layout == null) {

			layout = inflater.inflate(R.layout.list_current_position, parent, false);

			ViewHolder holder = new ViewHolder();
			//Finds the view from the layout
			holder.name    = layout.findViewById(R.id.tvName);
			holder.gpsDate = layout.findViewById(R.id.tvGpsdate);
			holder.speed   = layout.findViewById(R.id.tvSpeed);
			holder.latlng  = layout.findViewById(R.id.tvLatLng);
			holder.station = layout.findViewById(R.id.tvStation);
			holder.poi     = layout.findViewById(R.id.tvPoi);
			holder.tambon  = layout.findViewById(R.id.tvTambon);
			holder.amphur  = layout.findViewById(R.id.tvAmphur);
			holder.province= layout.findViewById(R.id.tvProvince);

			layout.setTag(holder);
		}

		ViewHolder holder = (ViewHolder)layout.getTag();

		holder.name.setText( ent.name );
		// Statuses 1, 2, 3, 4 and 6 each get their own tag drawable, and any other value, such as
		// 0 or 5, falls through to tag_live7.
		if(ent.status == 1) holder.name.setBackgroundResource(R.drawable.tag_live1);
		else if(ent.status == 2) holder.name.setBackgroundResource(R.drawable.tag_live2);
		else if(ent.status == 3) holder.name.setBackgroundResource(R.drawable.tag_live3);
		else if(ent.status == 4) holder.name.setBackgroundResource(R.drawable.tag_live4);
		else if(ent.status == 6) holder.name.setBackgroundResource(R.drawable.tag_live6);
			else holder.name.setBackgroundResource(R.drawable.tag_live7);
		holder.gpsDate.setText( ent.gpsdate );
		// The integer speed is shown with a unit suffix appended.
		holder.speed.setText( ent.speed+" กม/ชม" );
		// Uses Java's default double formatting, e.g. 13.75 and 100.5 show as "13.75°, 100.5°".
		holder.latlng.setText( ent.lat+"°, "+ent.lng+"°" );
		// This view always gets the fixed text "station", not a field of the entry.
		holder.station.setText("station");
		holder.poi.setText( ent.poi );
		holder.tambon.setText( ent.tambon);
		holder.amphur.setText( ent.amphur);
		holder.province.setText( ent.province);

		return(layout);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Live getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when the array changes.
		return position;
	}

	@Override
	public View getHeaderView(int index, View convertView, ViewGroup parent) {

		View layout = convertView;
		Live ent = data[index];

		if (layout == null) {

			HeaderViewHolder holder = new HeaderViewHolder();
			layout = inflater.inflate(R.layout.list_current_position_header, parent, false);
			//Finds the view from the layout
			holder.name = layout.findViewById(R.id.tvName);

			layout.setTag(holder);
		}

		HeaderViewHolder holder = (HeaderViewHolder)layout.getTag();

		// Shows the first character of the name, so each name must be non-empty.
		holder.name.setText(ent.name.subSequence(0, 1));

		return(layout);
	}

	@Override
	public long getHeaderId(int position) {
		// E.g. a name starting with 'A' gives header id 65, so all vehicles with that initial
		// share one header.
		return data[position].name.subSequence(0, 1).charAt(0);
	}

	/**
	 * Cached row views, so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		//Items of each row: TextViews
		TextView name;
		TextView gpsDate;
		TextView speed;
		TextView latlng;
		TextView station;
		TextView poi;
		TextView tambon;
		TextView amphur;
		TextView province;
	}

	static class HeaderViewHolder {
		TextView name;
	}
}
