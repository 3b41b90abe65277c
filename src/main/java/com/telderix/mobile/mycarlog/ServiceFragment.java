package com.telderix.mobile.mycarlog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.adapter.MyServiceRecyclerViewAdapter;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.Services;
import com.telderix.mobile.mycarlog.task.GetDataFromDB;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing the list of service items of the current car.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class ServiceFragment extends Fragment implements AsyncActivity, MainFragment {

    private static final String TAG = ServiceFragment.class.getName();
    private MyServiceRecyclerViewAdapter adapter;
    private TextView emptyView;
    private OnListFragmentInteractionListener mListener;
    private List<Services> itemList = new ArrayList();

    public ServiceFragment() {
    }

    public void add() {
        Intent intent = new Intent(getActivity(), AddServiceActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "Service->on create view");
        // the rows are inflated with the activity as context: the adapter asks it for the
        // PendingIntent of its delete
        View view = inflater.inflate(R.layout.fragment_service_list, container, false);

        Context context = view.getContext();
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.service_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyServiceRecyclerViewAdapter(itemList, mListener);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void loadData() {
        Log.d(TAG, "Service->Load data");
        if (adapter != null) {
            new GetDataFromDB(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{GetDataFromDB.RETRIEVE_SERVICES, "" + MyApplication.getCar().id});
        }
    }

    @Override
    public void setResult(Car car) {
        itemList = car.services;

        if (emptyView != null) {
            emptyView.setVisibility(car.services.size() == 0 ? View.VISIBLE : View.GONE);
        }

        if (adapter != null) {
            adapter.setData(itemList);
        }
    }

    /**
     * Hands DBService's reply to a delete, received by the activity, on to the list
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Services item);
    }
}
