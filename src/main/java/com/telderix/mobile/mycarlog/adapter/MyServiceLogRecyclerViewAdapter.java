package com.telderix.mobile.mycarlog.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.AddServiceLogActivity;
import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.R;
import com.telderix.mobile.mycarlog.domain.ServiceLog;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.List;

public class MyServiceLogRecyclerViewAdapter extends RecyclerView.Adapter<MyServiceLogRecyclerViewAdapter.ViewHolder> {

	private List<ServiceLog> mDataset;


	// Provide a suitable constructor (depends on the kind of dataset)
	public MyServiceLogRecyclerViewAdapter(List<ServiceLog> dataset) {
		mDataset = dataset;
	}

	// *** set list data ***
	public void setData(List<ServiceLog> values) {
		mDataset = values;
		notifyDataSetChanged();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
										 int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_service_log, parent, false);
		return new ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		holder.mItem = mDataset.get(position);
		holder.serviceDate.setText(Utils.dateFormatter.format(holder.mItem.entryDate));
		holder.cost.setText(Utils.currencyFormatter.format(holder.mItem.cost));

		// Both remarks are cleared because the holder may still show text from a previously bound
		// log.
		holder.remark.setText("");
		holder.remark2.setText("");
		// A non-empty timeAgo takes priority. Otherwise a non-empty afterNdistance shows the
		// period and distance on two lines. If neither is set, both remarks stay blank.
		if(holder.mItem.timeAgo != null && !holder.mItem.timeAgo.isEmpty()) {
			holder.remark.setText(holder.mItem.timeAgo);
		} else if(holder.mItem.afterNdistance != null && !holder.mItem.afterNdistance.isEmpty()) {
			holder.remark.setText("After " + holder.mItem.afterNperiod);
			holder.remark2.setText("and " + holder.mItem.afterNdistance + MyApplication.getCar().distanceUnit);
		}

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The editor receives the log id and its service name under the "id" and
				// "service_name" extras.
				Intent intent = new Intent(view.getContext(), AddServiceLogActivity.class);
				intent.putExtra("id", holder.mItem.id);
				intent.putExtra("service_name", holder.mItem.serviceName);
				view.getContext().startActivity(intent);
			}
		});

	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	/**
	 * position must lie within the current list; List.get throws otherwise.
	 */
	public ServiceLog getItem(int position) {
		return mDataset.get(position);
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public View mView;
		public TextView serviceDate;
		public TextView cost;
		public TextView remark;
		public TextView remark2;
		public ServiceLog mItem;

		public ViewHolder(View v) {
			super(v);
			mView = v;
			serviceDate = v.findViewById(R.id.service_log_item_date);
			cost = v.findViewById(R.id.service_log_item_cost);
			remark = v.findViewById(R.id.service_log_item_remark);
			remark2 = v.findViewById(R.id.service_log_item_remark_2);
		}
	}
}
