package com.telderix.mobile.mycarlog.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.AddExpenseLogActivity;
import com.telderix.mobile.mycarlog.ExpenseFragment;
import com.telderix.mobile.mycarlog.R;
import com.telderix.mobile.mycarlog.domain.ExpenseLog;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.List;

public class MyExpenseRecyclerViewAdapter
        extends RecyclerView.Adapter<MyExpenseRecyclerViewAdapter.ViewHolder> {

    private List<ExpenseLog> mValues;
    private final ExpenseFragment.OnListFragmentInteractionListener mListener;

    public MyExpenseRecyclerViewAdapter(List<ExpenseLog> items, ExpenseFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_expense, parent, false);
        return new ViewHolder(view);
    }

    // *** set list data ***
    public void setData(List<ExpenseLog> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mTrxDate.setText(Utils.dateFormatter.format(holder.mItem.expenseDate));
        holder.mTrxName.setText(holder.mItem.name);
        holder.mTrxAmount.setText(Utils.currencyFormatter.format(holder.mItem.cost));
        holder.mTrxNote.setText(holder.mItem.note);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }

                Intent intent = new Intent(view.getContext(), AddExpenseLogActivity.class);
                intent.putExtra("id", holder.mItem.id);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTrxDate;
        public final TextView mTrxName;
        public final TextView mTrxAmount;
        public final TextView mTrxNote;
        public ExpenseLog mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTrxDate = mView.findViewById(R.id.expense_log_trx_date);
            mTrxName = mView.findViewById(R.id.expense_log_trx_name);
            mTrxAmount = mView.findViewById(R.id.expense_log_trx_amount);
            mTrxNote = mView.findViewById(R.id.expense_log_trx_note);
        }
    }
}
