package com.telderix.mobile.mycarlog.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.ExpenseItemActivity;
import com.telderix.mobile.mycarlog.domain.ExpenseItem;

import java.util.List;

public class MyExpenseItemRecyclerViewAdapter
        extends RecyclerView.Adapter<MyExpenseItemRecyclerViewAdapter.ViewHolder> {

    private List<ExpenseItem> mValues;

    public MyExpenseItemRecyclerViewAdapter(List<ExpenseItem> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    // *** set list data ***
    public void setData(List<ExpenseItem> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mName.setText(holder.mItem.name);

        // a tap opens the item dialog filled in, so the item can be renamed
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpenseItemActivity.ExpenseItemDialog dialog = new ExpenseItemActivity.ExpenseItemDialog();
                dialog.setData(holder.mItem);
                dialog.show(((AppCompatActivity) view.getContext()).getSupportFragmentManager(), "expense_item");
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public ExpenseItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = view.findViewById(android.R.id.text1);
        }
    }
}
