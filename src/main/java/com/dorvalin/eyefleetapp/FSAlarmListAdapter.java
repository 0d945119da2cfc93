/*
 * Binds an Alarm array to rows of a sticky-header list, grouping rows under a header built from
 * the first character of each alarm's name. getCustomView inflates list_alarm only for a new row
 * and caches its TextViews in a ViewHolder tag, and getHeaderView does the same with a
 * HeaderViewHolder. getHeaderId returns that first character's code, so positions whose names
 * share an initial get the same header id.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvalin.eyefleetapp.util.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FSAlarmListAdapter extends ArrayAdapter<Alarm> implements StickyListHeadersAdapter {

	final LayoutInflater inflater;
	Alarm[] data;

	public FSAlarmListAdapter(Activity ctx, Alarm[] objects) {
		super(ctx, R.layout.list_alarm, objects);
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
		Alarm ent = this.data[index];

		// A null convertView means a new row is inflated; otherwise the recycled row's tag already
		// holds its ViewHolder.
		if (layout == null) {

			layout = inflater.inflate(R.layout.list_alarm, parent, false);

			ViewHolder holder = new ViewHolder();
			//Finds the view from the layout
			holder.name    = layout.findViewById(R.id.tvName);
			holder.gpsDate = layout.findViewById(R.id.tvGpsdate);
			holder.detail  = layout.findViewById(R.id.tvDetail);

			layout.setTag(holder);
		}

		ViewHolder holder = (ViewHolder)layout.getTag();

		holder.name.setText( ent.name );
		holder.gpsDate.setText( ent.gpsdate );
		// Utils.txtAlarm builds the text from the event and detail, and Html.fromHtml turns its
		// markup into styled text.
		holder.detail.setText(Html.fromHtml(Utils.txtAlarm(ent.event, ent.detail)));

		return(layout);
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Alarm getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an alarm when the array changes.
		return position;
	}

	@Override
	public View getHeaderView(int index, View convertView, ViewGroup parent) {

		View layout = convertView;
		Alarm ent = data[index];

		if (layout == null) {

			HeaderViewHolder holder = new HeaderViewHolder();
			layout = inflater.inflate(R.layout.list_current_position_header, parent, false);
			//Finds the view from the layout
			holder.name = layout.findViewById(R.id.tvName);

			layout.setTag(holder);
		}

		HeaderViewHolder holder = (HeaderViewHolder)layout.getTag();

		// The header shows the name's first character, so every name must have at least one
		// character.
		holder.name.setText(ent.name.subSequence(0, 1));

		return(layout);
	}

	@Override
	public long getHeaderId(int position) {
		// E.g. a name starting with 'B' gives header id 66, shared by every alarm whose name
		// starts with 'B'.
		return data[position].name.subSequence(0, 1).charAt(0);
	}

	/**
	 * Caches row views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		//Items of each row: TextViews
		TextView name;
		TextView gpsDate;
		TextView detail;
	}

	static class HeaderViewHolder {
		TextView name;
	}
}
