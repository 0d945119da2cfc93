/*
 * Fetches a per-status count summary from the server and draws it as a pie chart inside a ListView
 * of chart items. onCreateView inflates the list and calls refresh, and while the fragment is
 * started it is registered on the default EventBus, so Integer refresh events call refresh again.
 * refresh runs at most one HttpTask at a time, guarded by mHttpTask, which is cleared when the
 * task finishes or is cancelled. The task parses the reply into bufferData on a worker thread, and
 * onPostExecute builds the pie from bufferData and sets a fresh adapter on listView.
 */
package com.dorvalin.eyefleetapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvalin.eyefleetapp.fsconstant.FSColor;
import com.dorvalin.eyefleetapp.util.InternetUtils;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard screen showing a list of charts. Counts are fetched from the server when the view is
 * created and on event Conf.EVENT_REFRESH while the fragment is started.
 */
public class DashboardFragment extends Fragment {

	/**
	 * Six fixed RGB colours, indexed 0 to 5; generateDataPie takes its slice colours from FSColor,
	 * not from this array.
	 */
	public static final int[] STATUS_COLOR = new int[] {
		Color.rgb(     255, 247, 140   ),
		Color.rgb(     192, 255, 140   ),
		Color.rgb(     218, 188, 255   ),
		Color.rgb(     255, 140, 157   ),
		Color.rgb(     192, 197, 206   ),
		Color.rgb(     140, 234, 255   )
	};

	/**
	 * Assigned in onCreateView before the first refresh, so onPostExecute can set an adapter on
	 * it; each successful refresh replaces the adapter.
	 */
	ListView listView;

	/**
	 * Non-null while a request is running; refresh uses it to refuse a second concurrent task, and
	 * onPostExecute and onCancelled reset it to null.
	 */
	private HttpTask mHttpTask = null;
	private Gson gson = new Gson();
	/**
	 * Written by doInBackground on a worker thread and read by generateDataPie on the main thread;
	 * it is only replaced on a successful parse, so a failed request keeps the previous counts.
	 */
	private Dashboard bufferData;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment DashboardFragment.
	 */
	public static DashboardFragment newInstance(String param1, String param2) {
		// Both strings go into the arguments Bundle, so they survive the fragment being recreated;
		// onCreate reads them back.
		DashboardFragment fragment = new DashboardFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public DashboardFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the no-arg constructor is used directly, and both params then
		// stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the container adds the returned view itself.
		View root = inflater.inflate(R.layout.activity_list_view_multi_chart, container, false);

		listView = root.findViewById(R.id.listView1);

		// Runs each time the view is created, including when the fragment comes back from the back
		// stack.
		refresh();

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Builds two 12-point line sets of random values; (int)(Math.random() * 65) gives 0 to 64, so
	 * the first set ranges from 40 to 104.
	 */
	private LineData generateDataLine(int cnt) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();

		for (int i = 0; i < 12; i++) {
			e1.add(new Entry((int) (Math.random() * 65) + 40, i));
		}

		LineDataSet d1 = new LineDataSet(e1, "New DataSet " + cnt + ", (1)");
		d1.setLineWidth(3f);
		d1.setCircleSize(5f);
		d1.setHighLightColor(Color.rgb(244, 117, 117));

		ArrayList<Entry> e2 = new ArrayList<Entry>();

		for (int i = 0; i < 12; i++) {
			// The second set is the first shifted down by 30, e.g. 70 becomes 40, so it ranges
			// from 10 to 74.
			e2.add(new Entry(e1.get(i).getVal() - 30, i));
		}

		LineDataSet d2 = new LineDataSet(e2, "New DataSet " + cnt + ", (2)");
		d2.setLineWidth(3f);
		d2.setCircleSize(5f);
		d2.setHighLightColor(Color.rgb(244, 117, 117));

		d2.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		d2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		sets.add(d2);

		// The twelve month labels from getMonths line up with the 12 entries in each set.
		LineData cd = new LineData(getMonths(), sets);
		return cd;
	}

	private BarData generateDataBar(int cnt) {

		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

		for (int i = 0; i < 12; i++) {
			// Random bar heights from 30 to 99, one per month.
			entries.add(new BarEntry((int) (Math.random() * 70) + 30, i));
		}

		BarDataSet d = new BarDataSet(entries, "New DataSet " + cnt);
		d.setBarSpacePercent(20f);
		d.setColors(ColorTemplate.VORDIPLOM_COLORS);
		d.setHighLightAlpha(255);

		BarData cd = new BarData(getMonths(), d);
		return cd;
	}

	/**
	 * builds pie data from the dashboard counts, one slice per non-zero status
	 */
	private PieData generateDataPie(int cnt1) {

		ArrayList<Entry> entries = new ArrayList<Entry>();
		ArrayList<String> label = new ArrayList<String>();
		ArrayList<Integer> color = new ArrayList<Integer>();

		// index counts only the slices actually added, so x-indices stay contiguous and entries,
		// label and color stay aligned by position; e.g. countNorm 5, countPark 2 and every other
		// count 0 gives entries (5,0) and (2,1) with colours green then red. bufferData must be
		// non-null, which holds because this runs only after a result of "ok".
		int index = 0;
		if (bufferData.countIdle > 0) {
			entries.add(new Entry(bufferData.countIdle, index++));
			label.add("เบา(" + bufferData.countIdle + ")");
			color.add(FSColor.yellow);
		}
		if (bufferData.countNorm > 0) {
			entries.add(new Entry(bufferData.countNorm, index++));
			label.add("วิ่ง(" + bufferData.countNorm + ")");
			color.add(FSColor.green);
		}
		if (bufferData.countOver > 0) {
			entries.add(new Entry(bufferData.countOver, index++));
			label.add("เร็ว(" + bufferData.countOver + ")");
			color.add(FSColor.violet);
		}
		if (bufferData.countPark > 0) {
			entries.add(new Entry(bufferData.countPark, index++));
			label.add("ดับ(" + bufferData.countPark + ")");
			color.add(FSColor.red);
		}
		if (bufferData.countLoss > 0) {
			entries.add(new Entry(bufferData.countLoss, index++));
			label.add("หาย(" + bufferData.countLoss + ")");
			color.add(FSColor.gray);
		}
		if (bufferData.countGps > 0) {
			entries.add(new Entry(bufferData.countGps, index++));
			label.add("เสา(" + bufferData.countGps + ")");
			color.add(FSColor.blue);
		}
		
		// An empty label gives the data set no legend name; if every count is 0 the set has no
		// entries.
		PieDataSet d = new PieDataSet(entries, "");
		d.setSliceSpace(5f);
		d.setColors(color);
		
		// The per-slice labels serve as the pie's x values, in the same order as the entries.
		PieData cd = new PieData(label, d);
		return cd;
	}

	private ArrayList<String> getQuarters() {

		ArrayList<String> q = new ArrayList<String>();
		q.add("เดินเบา");
		q.add("เดินทาง");
		q.add("เร็วเกิน");
		q.add("ดับเครื่อง");
		q.add("หาย");
		q.add("เสา");

		return q;
	}

	/**
	 * Twelve month labels used as the x axis by generateDataLine and generateDataBar.
	 */
	private ArrayList<String> getMonths() {

		ArrayList<String> m = new ArrayList<String>();
		m.add("Jan");
		m.add("Feb");
		m.add("Mar");
		m.add("Apr");
		m.add("May");
		m.add("Jun");
		m.add("Jul");
		m.add("Aug");
		m.add("Sep");
		m.add("Okt");
		m.add("Nov");
		m.add("Dec");

		return m;
	}

	/**
	 * EventBus posts Integer events here, and only Conf.EVENT_REFRESH triggers a refresh. Events
	 * posted while the fragment is stopped are not received.
	 */
	public void onEvent(Integer event) {
		// The Integer is unboxed for the switch, and any value other than Conf.EVENT_REFRESH is
		// ignored.
		switch (event) {

			case Conf.EVENT_REFRESH:
				Conf.log("refresh on DashboardFragment");
				refresh();
				break;

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so events reach this fragment only between onStart and
		// onStop.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void refresh() {
		// A request is already in flight, so this call is only logged and its result comes from
		// the running task.
		if (mHttpTask != null) {
			Conf.log("mHttpTask not null, stop create new task");
		}
		else {
			// With no network an alert is shown and no task is created, so mHttpTask stays null
			// and a later refresh can try again.
			if (!InternetUtils.getInstance().isNetworkConnected()) {

				Conf.alert(getActivity(), "ผิดพลาด", "ไม่มีการเชื่อมต่ออินเตอร์เน็ต").show();
			}
			else {
				// An AsyncTask can only be executed once, so every refresh needs a new instance.
				mHttpTask = new HttpTask();
				mHttpTask.execute();
			}
		}
	}

	public class HttpTask extends AsyncTask<String, Integer, String> {
		/**
		 * Shown in onPreExecute and dismissed at the end of onPostExecute.
		 */
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = Util.showLoading(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays null when there is no usable data, becomes "44" for a validation error, and
			// "ok" once bufferData is set.
			String result = null;

			try {
				// A synchronous call, which is allowed here because doInBackground runs off the
				// main thread.
				Response response = App.newCall("/dashboard.htm").execute();
				Data data = Conf.buildData(response);

				// The "44" marker carries Data.VALIDATE_EX back to the main thread; other errors
				// and NOTFOUND_CAR leave result null.
				if (data.error && data.code == Data.VALIDATE_EX) {
					result = "44";
				}
				else if (data.error) {

				}
				else if (data.code == Data.NOTFOUND_CAR) {

				}
				else {
					bufferData = gson.fromJson(data.json, Dashboard.class);
					result = "ok";
				}
			} catch (IOException | JsonSyntaxException e) {
				Conf.log("", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so a refresh can start again whatever the outcome.
			mHttpTask = null;

			// On null the previous chart, if any, stays on screen.
			if (result == null) {

			}
			else if ("44".equals(result)) {
				Conf.log("validate fail");
			}
			else if (getActivity() != null) {

				ArrayList<ChartItem> list = new ArrayList<ChartItem>();
				// Drawn only while the fragment is attached: a screen left while loading drops the
				// answer.
				list.add(new PieChartItem(generateDataPie(1), getActivity().getApplicationContext()));

				// Uses the application context rather than the Activity for the adapter and chart
				// item.
				ChartDataAdapter cda = new ChartDataAdapter(getActivity().getApplicationContext(), list);
				listView.setAdapter(cda);
			}


			// Reached on every outcome, so the dialog is dismissed after null, "44" and success
			// alike.
			Util.dismiss(pd);
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute for a cancelled task; clearing the guard lets refresh
			// start again.
			mHttpTask = null;
		}
	}

	/**
	 * Hands view creation to each ChartItem, which builds or reuses its own row for its chart
	 * type.
	 */
	private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

		public ChartDataAdapter(Context context, List<ChartItem> objects) {
			// Resource id 0 is passed because getView is overridden, so ArrayAdapter's default
			// layout is never inflated.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//noinspection ConstantConditions
			return getItem(position).getView(position, convertView, getContext());
		}

		/**
		 * ListView hands a convertView back only to an item with the same type, so a pie row is
		 * never reused for another chart kind.
		 */
		@Override
		public int getItemViewType(int position) {
			// return the views type
			return getItem(position).getItemType();
		}

		@Override
		public int getViewTypeCount() {
			// ListView needs every value returned by getItemViewType to lie in 0 to this count
			// minus 1.
			return 3; // we have 3 different item-types
		}
	}
}
