/*
 * Binds a list of FuelLog entries to rows of the fragment_fuel layout, one row per entry. setData
 * swaps the list and redraws every row. onBindViewHolder formats the date, cost, price, fuel and
 * odometer. It shows the MPG only when it is positive, tints it green when it reaches the car's
 * average consumption, and picks one of three fill-type indicators. The context used for that
 * colour is captured by the ViewHolder constructor, so it is set before any bind. Tapping a row
 * notifies the listener, if one is set, then opens AddFuelLogActivity with the entry's id.
 */
package com.telderix.mobile.mycarlog.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.AddFuelLogActivity;
import com.telderix.mobile.mycarlog.FuelFragment;
import com.telderix.mobile.mycarlog.MyApplication;
import com.telderix.mobile.mycarlog.R;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.util.MyFormatter;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.List;

public class MyFuelRecyclerViewAdapter
        extends RecyclerView.Adapter<MyFuelRecyclerViewAdapter.ViewHolder> {

    /**
     * Replaced wholesale by setData; getItemCount reads its size, so it must not be null.
     */
    private List<FuelLog> mValues;
    private final FuelFragment.OnFuelListFragmentListner mListener;
    /**
     * Written by each ViewHolder constructor and read in onBindViewHolder to look up the highlight
     * colour.
     */
    private Context mContext;

    public MyFuelRecyclerViewAdapter(List<FuelLog> items, FuelFragment.OnFuelListFragmentListner listner) {
        mValues = items;
        mListener = listner;

    }

    @Override
    public MyFuelRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_fuel, parent, false);
        return new ViewHolder(view);
    }

    // *** set list data ***
    public void setData(List<FuelLog> values) {
        mValues = values;
        // The whole list is redrawn because the new list is not compared item by item with the old
        // one.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Read once per bind from the current car, so a change of unit shows on the next bind.
        String mpgUnit = MyApplication.getCar().mpgUnit;

        holder.mItem = mValues.get(position);

        holder.mTrxDate.setText(Utils.dateFormatter.format(holder.mItem.entryDate));
        holder.mTrxAmount.setText(Utils.currencyFormatter.format(holder.mItem.cost));
        holder.mTrxPrice.setText(Utils.currencyFormatter.format(holder.mItem.price));
        holder.mTrxFuel.setText(Utils.volumeFormatter.format(holder.mItem.fuel));
        holder.mTrxOdometer.setText(formatOdometer(holder.mItem));

        // Holders are recycled, so both MPG fields and the highlight are cleared first; otherwise a
        // row would keep the previous row's value or colour.
        holder.mTrxMeasureUnit.setText("");
        holder.mTrxMPG.setText("");
        holder.mTrxMPG.setBackgroundResource(0);
        if(holder.mItem.userMpg > 0) {
            holder.mTrxMeasureUnit.setText(mpgUnit);
            holder.mTrxMPG.setText(MyFormatter.mpgFormatter.format(holder.mItem.userMpg));

            // E.g. with an average of 30, an entry of 32 turns green, while 28 keeps the empty
            // background set above.
            if(holder.mItem.userMpg >= MyApplication.getCar().fuelStat.averageFuelConsumption) {
                holder.mTrxMPG.setBackgroundColor(mContext.getResources().getColor(android.R.color.holo_green_light));
            }
        }
        // "F" shows the full indicator and "P" the partial one; anything else, including null,
        // shows missed. Calling equalsIgnoreCase on the literal keeps a null fillType from
        // throwing.
        if("F".equalsIgnoreCase(holder.mItem.fillType)) {
            holder.mFull.setVisibility(View.VISIBLE);
            holder.mPartial.setVisibility(View.GONE);
            holder.mMissed.setVisibility(View.GONE);
        }
        else if("P".equalsIgnoreCase(holder.mItem.fillType)) {
            holder.mFull.setVisibility(View.GONE);
            holder.mPartial.setVisibility(View.VISIBLE);
            holder.mMissed.setVisibility(View.GONE);
        }
        else {
            holder.mFull.setVisibility(View.GONE);
            holder.mPartial.setVisibility(View.GONE);
            holder.mMissed.setVisibility(View.VISIBLE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }

                // The editor opens whether or not a listener is set, and the entry id goes in the
                // "id" extra.
                Intent intent = new Intent(view.getContext(), AddFuelLogActivity.class);
                intent.putExtra("id", holder.mItem.id);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * E.g. a distance of 350 with odometer 12000 gives the formatted 350, then " @", then the
     * formatted 12000 followed directly by the unit; with no distance only the odometer part is
     * returned.
     */
    private String formatOdometer(FuelLog fuelLog) {
        // in case distance traveled since the last fuel log is known, show it before the odometer reading.
        if(fuelLog.distantTravel > 0) {
            return Utils.distanceFormatter.format(fuelLog.distantTravel) + " @" + Utils.distanceFormatter.format(fuelLog.odometer) + fuelLog.distanceUnit;
        }

        // The unit is appended with no space between it and the number.
        return Utils.distanceFormatter.format(fuelLog.odometer) + fuelLog.distanceUnit;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Non-static so that its constructor can set the adapter's mContext.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mTrxDate;
        public final TextView mTrxAmount;
        public final TextView mTrxFuel;
        public final TextView mTrxPrice;
        public final TextView mTrxOdometer;
        public final TextView mTrxMeasureUnit;
        public final TextView mTrxMPG;
        public final View mFull;
        public final View mPartial;
        public final View mMissed;
        public FuelLog mItem;

        public ViewHolder(View view) {
            super(view);

            // Each new holder overwrites the shared context with its own view's context.
            mContext = view.getContext();
            mView = view;
            mTrxDate = mView.findViewById(R.id.fuel_log_trx_date);
            mTrxAmount = mView.findViewById(R.id.fuel_log_trx_amount);
            mTrxFuel = mView.findViewById(R.id.fuel_log_trx_fuel);
            mTrxPrice = mView.findViewById(R.id.fuel_log_trx_price);
            mTrxOdometer = mView.findViewById(R.id.fuel_log_trx_odometer);
            mTrxMeasureUnit = mView.findViewById(R.id.fuel_log_trx_measure_unit);
            mTrxMPG = mView.findViewById(R.id.fuel_log_trx_mpg);
            mFull = mView.findViewById(R.id.fuel_log_indicator_full);
            mPartial = mView.findViewById(R.id.fuel_log_indicator_partial);
            mMissed = mView.findViewById(R.id.fuel_log_indicator_missed);
        }

    }
}
