/*
 * Lists Services rows, each with a coloured letter badge that grades how near the next service is
 * by date and by odometer. Beside the badge are the last service date, the days until or past the
 * next service, and the distance left or exceeded. onBindViewHolder raises a level stored in the
 * item's alertIndicator through assignAlertLevel, and setSignalColor paints the badge from it. A
 * row tap stores the service as the car's current service and opens ServiceLogActivity, while the
 * edit button opens a popup to edit or delete. Deleting keeps the id and position in static
 * fields, asks for confirmation, and sends the request to DBService with a PendingIntent aimed at
 * MainActivity. onActivityResult, called with the matching codes, then removes the row.
 */
package com.telderix.mobile.mycarlog.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telderix.mobile.mycarlog.AddServiceActivity;
import com.telderix.mobile.mycarlog.DBService;
import com.telderix.mobile.mycarlog.MainActivity;
import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.R;
import com.telderix.mobile.mycarlog.ServiceFragment;
import com.telderix.mobile.mycarlog.ServiceLogActivity;
import com.telderix.mobile.mycarlog.domain.Services;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Services} and makes a call to the
 * specified {@link ServiceFragment.OnListFragmentInteractionListener}.
 */
public class MyServiceRecyclerViewAdapter extends RecyclerView.Adapter<MyServiceRecyclerViewAdapter.ViewHolder> {

	/**
	 * Log tag for the delete request.
	 */
	private static final String TAG = MyServiceRecyclerViewAdapter.class.getName();

	private List<Services> mValues;
	private final ServiceFragment.OnListFragmentInteractionListener mListener;

	/**
	 * Taken again at each bind, so day counts are measured from the time of binding.
	 */
	private static DateTime now = new DateTime(); // set current datetime

	/**
	 * Static, so shared by every instance of this adapter; it is -1 until a remove is chosen and
	 * is read by onActivityResult to drop that row.
	 */
	private static int deleteRecPosition = -1;
	/**
	 * Id of the service awaiting deletion, sent to DBService as a one-element string array.
	 */
	private static Long serviceID;
	/**
	 * Filled in onCreateViewHolder from resources and used by getDaysDifferent as the prefix of
	 * the day text, so binding relies on a holder having been created first.
	 */
	private String DUEIN;
	private String OVERDUE;
	private String LAST;

	/**
	 * Set by each ViewHolder constructor. It is used for resources, the popup and the dialog, and
	 * is cast to MainActivity in deleteCurrentRecord.
	 */
	private Context mContext;

	private static final String COLOR_GREY = "#AAB3AB";
	private static final String COLOR_BLUE = "#0099cc";
	private static final String COLOR_GREEN = "#ff99cc00";
	private static final String COLOR_AMBER = "#e3a21a";
	private static final String COLOR_RED = "#D34836";
	/**
	 * Ordered so that each ALERT_* value below is the index of its colour.
	 */
	private static final String[] ALERT_COLORS = {COLOR_GREY, COLOR_BLUE, COLOR_GREEN, COLOR_AMBER, COLOR_RED};
	/**
	 * Levels grow with urgency. assignAlertLevel only raises them, except for red, which it sets
	 * directly.
	 */
	private static final int ALERT_GREY = 0;
	private static final int ALERT_BLUE = 1;
	private static final int ALERT_GREEN = 2;
	private static final int ALERT_AMBER = 3;
	private static final int ALERT_RED = 4;

	/**
	 * Passed to createPendingResult and checked again in onActivityResult to recognise the delete
	 * reply.
	 */
	private static final int REQUEST_CODE = 68;

	public MyServiceRecyclerViewAdapter(List<Services> items, ServiceFragment.OnListFragmentInteractionListener listener) {
		mValues = items;
		mListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DUEIN = parent.getContext().getString(R.string.due_in);
		LAST = parent.getContext().getString(R.string.last_service);
		OVERDUE = parent.getContext().getString(R.string.overdude_by);

		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.fragment_service, parent, false);

		return new ViewHolder(view);
	}


	// *** set list data ***
	public void setData(List<Services> values) {
		mValues = values;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// For each service item in the list, compare the next service date
		// and the next service odometer reading against today and the current odometer
		holder.mItem = mValues.get(position);
		now = new DateTime();

		// Reset to grey because holders are recycled, and the odometer check below reads this
		// background to decide whether it may change the level.
		holder.signal.setBackgroundColor(Color.parseColor(COLOR_GREY)); // default color

		// The badge letter is the first character of the name, uppercased, so the name must be
		// non-null and non-empty or substring throws.
		holder.signal.setText((holder.mItem.name).substring(0,1).toUpperCase(Locale.getDefault()));
		holder.service.setText(holder.mItem.name);

		holder.nextServiceDateInfo.setText("");
		holder.nextServiceKMInfo.setText("");
		// With no last service only a message is shown; both next-service texts stay empty and the
		// badge stays grey.
		if(holder.mItem.lastServiceDate == null) {
			holder.lastServiceInfo.setText(mContext.getResources().getString(R.string.no_service_data_available));
		} else {
			holder.lastServiceInfo.setText(Utils.dateFormatter.format(holder.mItem.lastServiceDate));

			if(holder.mItem.nextServiceDate != null) {
				holder.nextServiceDateInfo.setVisibility(View.VISIBLE);

				DateTime nextServiceDate = new DateTime(holder.mItem.nextServiceDate);
				// Both ends are cut to the start of the day so the time of day does not change the
				// count; e.g. late tonight against early morning two days later gives 2.
				int days = Days.daysBetween(now.withTimeAtStartOfDay(), nextServiceDate.withTimeAtStartOfDay()).getDays();
				Period period = new Period(now.withTimeAtStartOfDay(), nextServiceDate.withTimeAtStartOfDay());

				// The level lives on the item and is only raised, so a higher level from an
				// earlier bind of the same item stays.
				assignAlertLevel(days, holder.mItem);
				setSignalColor(holder.mItem, holder.signal);

				// A zero count shows the due-today text instead of a period.
				if (days != 0) {
					holder.nextServiceDateInfo.setText(getDaysDifferent(days, period));
				} else {
					holder.nextServiceDateInfo.setText(mContext.getResources().getString(R.string.service_due_today));
				}
			} else {
				holder.nextServiceDateInfo.setVisibility(View.GONE);
			}

			// check odometer interval if defined
			if(holder.mItem.nextOdometer > 0) {
				// Positive means past due; e.g. odometer 10500 against next 10000 gives 500, shown
				// as exceeded, while 9800 gives -200, shown as 200 left.
				double variance = MyApplication.getCar().odometer - holder.mItem.nextOdometer;

				// only apply the odometer result when the signal is still blue or grey
				ColorDrawable viewColor = (ColorDrawable) holder.signal.getBackground();

				// The distance still left is passed in place of days, so 20 left gives amber,
				// exactly 0 gives green, and any overrun gives red; this applies only if the date
				// check left the badge blue or grey.
				if(viewColor.getColor() == Color.parseColor(COLOR_BLUE) || viewColor.getColor() == Color.parseColor(COLOR_GREY)) {
					assignAlertLevel((int) (-1 * variance), holder.mItem);
				}

				if(variance < 0) {
					double absValue = Math.abs(variance);

					holder.nextServiceKMInfo.setText(
							mContext.getResources().getString(R.string.service_another) +
									" " + Utils.distanceFormatter.format(absValue) +
									MyApplication.getCar().distanceUnit);
				} else {
					holder.nextServiceKMInfo.setText(
							mContext.getResources().getString(R.string.service_exceeded) +
									" " + Utils.distanceFormatter.format(variance) +
									MyApplication.getCar().distanceUnit);
				}
			}

			// Repaints after the odometer check may have raised the level; runs for every row with
			// a last service date.
			setSignalColor(holder.mItem, holder.signal);
		}

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mListener) {
					// Notify the active callbacks interface (the activity, if the
					// fragment is attached to one) that an item has been selected.
					mListener.onListFragmentInteraction(holder.mItem);
				}

				// move to log by default
				MyApplication.getCar().currService = holder.mItem;
				// Service id and name travel as extras.
				Intent intent = new Intent(view.getContext(), ServiceLogActivity.class);
				intent.putExtra("service_id", holder.mItem.id);
				intent.putExtra("service_name", holder.mItem.name);
				view.getContext().startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	/**
	 * Non-static so it can set mContext and read mValues.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView signal;
		public final TextView service;
		public final TextView lastServiceInfo;
		public final TextView nextServiceDateInfo;
		public final TextView nextServiceKMInfo;
		public final ImageButton editButton;

		public Services mItem;

		public ViewHolder(View view) {
			super(view);
			mContext = view.getContext();

			mView = view;
			signal = mView.findViewById(R.id.service_text_signal);
			service = mView.findViewById(R.id.service_text_service);
			lastServiceInfo = mView.findViewById(R.id.service_text_last_service_info);
			nextServiceDateInfo = mView.findViewById(R.id.service_text_next_service_date_info);
			nextServiceKMInfo = mView.findViewById(R.id.service_text_next_service_km_info);

			editButton = mView.findViewById(R.id.service_imageButton_edit);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position is captured when the button is tapped and used later when a menu
					// item is picked.
					final int currPosition = getAdapterPosition();

					PopupMenu popupMenu = new PopupMenu(mContext, v);
					MenuInflater inflater = popupMenu.getMenuInflater();
					inflater.inflate(R.menu.service_popmenu, popupMenu.getMenu());
					popupMenu.show();

					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Services selType = mValues.get(currPosition);

							switch (item.getItemId()) {
								case R.id.service_edit:
									Intent intent = new Intent(mContext, com.telderix.mobile.mycarlog.AddServiceActivity.class);
									intent.putExtra("id", selType.id);
									mContext.startActivity(intent);
									break;
								case R.id.service_remove:
									// Kept in static fields because the dialog and the result
									// callback run after this listener returns.
									serviceID = selType.id;
									deleteRecPosition = currPosition;
									promptDeleteRecord();
									break;
							}
							// Every menu item is reported as handled.
							return true;
						}
					});
				}
			});
		}

	}

	private static void setSignalColor(Services item, TextView textView) {
		// Values outside 0 to 4 leave the background unchanged.
		switch(item.alertIndicator) {
			case ALERT_GREY:
				textView.setBackgroundColor(Color.parseColor(COLOR_GREY));
				break;
			case ALERT_BLUE:
				textView.setBackgroundColor(Color.parseColor(COLOR_BLUE));
				break;
			case ALERT_GREEN:
				textView.setBackgroundColor(Color.parseColor(COLOR_GREEN));
				break;
			case ALERT_AMBER:
				textView.setBackgroundColor(Color.parseColor(COLOR_AMBER));
				break;
			case ALERT_RED:
				textView.setBackgroundColor(Color.parseColor(COLOR_RED));
				break;
		}
	}

	// grey is not assigned from here because it is indicator for no previous indicator is assigned
	private static void assignAlertLevel(int days, Services item) {
		// The value may be a day count or, from the odometer check, a distance. Zero raises to
		// green, negative sets red, 1 to 30 raises to amber and above 30 raises to blue. E.g. an
		// item already amber with 45 stays amber.
		if(days == 0) {
			if (ALERT_GREEN > item.alertIndicator) {
				item.alertIndicator = ALERT_GREEN;
			}
		}
		else if(days < 0) {
			item.alertIndicator = ALERT_RED;
		}
		else if(days <= 30) {
			if(ALERT_AMBER > item.alertIndicator) {
				item.alertIndicator = ALERT_AMBER;
			}
		}
		// good news - there's more than 30 days that service is still safe
		else {
			if(ALERT_BLUE > item.alertIndicator) {
				item.alertIndicator = ALERT_BLUE;
			}
		}
	}

	// prefixes the period text with "due in" or "overdue by" depending on the sign of days
	private String getDaysDifferent(int days, Period p) {
		// An empty period text is returned without a prefix.
		String result = Utils.getDaysDifference(p);

		if(!result.isEmpty()) {
			// Positive days read as due in, negative as overdue by; zero is handled by the caller.
			result = ((days > 0) ? DUEIN : OVERDUE) + " " + result;
		}

		return result;
	}

	private void promptDeleteRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.delete));
		builder.setMessage(mContext.getResources().getString(R.string.service_confirm_delete));
		builder.setPositiveButton(mContext.getResources().getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The delete request is sent before the dialog is dismissed.
				deleteCurrentRecord();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(mContext.getResources().getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	void deleteCurrentRecord() {
		// Requires mContext to be a MainActivity; the reply arrives in that activity's
		// onActivityResult with REQUEST_CODE.
		PendingIntent pendingResult = ((MainActivity)mContext).createPendingResult(REQUEST_CODE, new Intent(), 0);

		Log.d(TAG, "deleting service id =" + serviceID);
		Bundle dataBundle = new Bundle();
		// The id goes under "key" as a string, and "type" is set to "services" below.
		dataBundle.putStringArray("key", new String[]{"" + serviceID});

		Intent intent = new Intent(mContext, DBService.class);
		intent.putExtra("type", "services");
		intent.putExtra("result", pendingResult);
		intent.putExtras(dataBundle);
		mContext.startService(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if ((requestCode == REQUEST_CODE) && (resultCode == DBService.RESULT_CODE)){
			data.getStringExtra("result");

			// Removes the row at the position stored when remove was chosen, so that index must
			// still match the list when the reply arrives.
			mValues.remove(deleteRecPosition);
			// Every row is redrawn after the removal.
			notifyDataSetChanged();

			Toast.makeText(mContext, mContext.getResources().getString(R.string.record_deleted), Toast.LENGTH_LONG).show();
		}

	}
}
