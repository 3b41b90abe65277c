/*
 * Shows the current car's fuel log entries as a list or grid and reloads them from the database
 * each time the fragment resumes. onAttach binds the host as the item listener, and onCreateView
 * builds the adapter with it. loadData starts a GetDataFromDB query for the car from
 * MyApplication.getCar(), but only once the adapter exists, and passes this fragment as the
 * receiver. setResult takes the returned Car, swaps the adapter's data and toggles the empty-state
 * label. add opens the screen for adding a fuel entry.
 */
package com.telderix.mobile.mycarlog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.adapter.MyFuelRecyclerViewAdapter;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.task.GetDataFromDB;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFuelListFragmentListner}
 * interface.
 */
public class FuelFragment extends Fragment implements AsyncActivity, MainFragment {

    private static final String TAG = FuelFragment.class.getName();
    private static final String ARG_COLUMN_COUNT = "column-count";
    private MyFuelRecyclerViewAdapter adapter;
    /**
     * Read from the arguments in onCreate; stays 1 when the fragment was created without
     * arguments.
     */
    private int mColumnCount = 1;
    private Car car;
    private TextView emptyView;
    private OnFuelListFragmentListner mListener;
    /**
     * Starts empty so the adapter always has a list before the first query returns.
     */
    private List<FuelLog> itemList = new ArrayList();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FuelFragment() {
    }

    /**
     * Keeps the column count in the argument bundle, so it survives recreation of the fragment
     * through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static FuelFragment newInstance(int columnCount) {
        FuelFragment fragment = new FuelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    public void add() {
        Intent intent = new Intent(getActivity(), AddFuelLogActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "Fuel->on create view");

        View view = inflater.inflate(R.layout.fragment_fuel_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.fuel_list);
        // A count of 1 or less gives a single vertical list; for example 2 gives a two-column
        // grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // mListener is already set because onAttach runs before onCreateView.
        adapter = new MyFuelRecyclerViewAdapter(itemList, mListener);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void loadData() {
        Log.d(TAG, "Fuel->Load data");
        // A call made before onCreateView is skipped. onResume always comes after onCreateView, so
        // the load started there goes through.
        if (adapter != null) {
            // The car id is sent as text, for example id 4 becomes "4", and the task runs on the
            // shared thread pool.
            new GetDataFromDB(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{GetDataFromDB.RETRIEVE_FUEL_LOG, "" + MyApplication.getCar().id});
        }
    }

    @Override
    public void setResult(Car car) {
        // car.fuelLog must be non-null, since size() is called on it here and in the empty check.
        Log.d(TAG, "Fuel->result=" + car.fuelLog.size() + " adapter is null = " + (adapter == null));
        this.car = car;
        itemList = car.fuelLog;

        // emptyView is null until the view exists, and the label is shown only when the list has
        // zero entries.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            if (car.fuelLog.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // adapter is null before onCreateView; in that case itemList is updated and the adapter
        // picks it up when it is created.
        if (adapter != null) {
            adapter.setData(itemList);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "Fuel->on resume->load data");
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the add screen.
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host lacks the listener, so the fragment cannot be attached to such an
        // activity.
        if (context instanceof OnFuelListFragmentListner) {
            mListener = (OnFuelListFragmentListner) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the detached host activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFuelListFragmentListner {
        void onListFragmentInteraction(FuelLog item);
    }


}
