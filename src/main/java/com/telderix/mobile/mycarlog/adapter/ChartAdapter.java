package com.telderix.mobile.mycarlog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.domain.ChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a chart's table, label above value
 */
public class ChartAdapter extends ArrayAdapter<ChartData> {

    public ChartAdapter(Context context, ArrayList<ChartData> data) {
        super(context, android.R.layout.simple_list_item_2, data);
    }

    // *** set list data ***
    public void setData(List<ChartData> values) {
        clear();
        addAll(values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ChartData item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.label);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.value);
        return view;
    }
}
