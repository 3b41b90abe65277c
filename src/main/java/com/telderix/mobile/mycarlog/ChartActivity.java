/*
 * Shows charts of the current car's logs. A spinner picks the chart type, and getDataType maps
 * each position to a load kind run in the background by GetDataFromDB. setResult then stores the
 * returned Car in MyApplication, builds the chart for the selected position through MyChartFactory
 * and shows it along with a list of its data. loadCompleted and setRefreshState keep the refresh
 * menu item visible while a load runs, and onCreateOptionsMenu reapplies that state if the menu
 * appears after a load has started. On roughly half of the times the screen is created, an
 * interstitial ad is loaded and then shown on finish.
 */
package com.telderix.mobile.mycarlog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.telderix.mobile.mycarlog.adapter.ChartAdapter;
import com.telderix.mobile.mycarlog.chart.MyChart;
import com.telderix.mobile.mycarlog.chart.MyChartFactory;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ChartData;
import com.telderix.mobile.mycarlog.task.GetDataFromDB;

import java.util.ArrayList;
import java.util.Random;

import org.achartengine.GraphicalView;

public class ChartActivity extends AppCompatActivity implements AsyncActivity {
    private static final String TAG = ChartActivity.class.getName();
    private Spinner mChartType;
    private LinearLayout chartLayout;
    private ListView listView;
    /**
     * Null until onCreateOptionsMenu runs; setRefreshState skips the menu while it is null.
     */
    Menu mMenu=null;
    /**
     * True when no load is in flight.
     */
    boolean loadCompleted=true;
    private ChartAdapter adapter;
    private String[] carList;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        carList = MyApplication.getCarNames();

        setupToolbar(getString(R.string.title_activity_chart));

        // nextInt(2) yields 0 or 1, so each onCreate has a 1 in 2 chance of loading an ad.
        boolean isSponsored=new Random().nextInt(2) == 0;
        if(isSponsored){
            MobileAds.initialize(this, getString(R.string.admob_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        mChartType = findViewById(R.id.chart_spinner_chart_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.chart_types,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mChartType.setAdapter(adapter);

        // Loads only when the current car's fuelLog is non-null; otherwise a selection changes
        // nothing. The listener uses chartLayout and the list adapter, which are assigned below,
        // so they must stay assigned within onCreate.
        mChartType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(MyApplication.getCar().fuelLog!=null) {
                    chartLayout.removeAllViews();
                    loadData(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        chartLayout = findViewById(R.id.chart_linear_layout);
        ArrayList<ChartData> data = new ArrayList<>();
        // this.adapter is the field for the data list; the local adapter above feeds the spinner.
        this.adapter = new ChartAdapter(this, data);
        listView = findViewById(R.id.chart_listview);
        listView.setAdapter(this.adapter);
    }

    void setupToolbar(String title){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadData(int control) {
        loadCompleted=false;
        setRefreshState(true);
        String chartType=getDataType(control);

        // The car id is passed as a string, and the result arrives later in setResult.
        new GetDataFromDB(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, chartType, "" + MyApplication.getCar().id);
    }

    /**Callback from GetDataFromDB*/
    @Override
    public void setResult(Car result) {
        loadCompleted=true;
        setRefreshState(false);
        Log.d(TAG, "result="+result.fuelLog.size());
        MyApplication.setCar(result);
        // The chart is chosen from the spinner's current position, not the one that started the
        // load. Positions 0–4 all come from the same fuel load.
        MyChart chart = MyChartFactory.getChart(mChartType.getSelectedItemPosition());
        GraphicalView chartView = chart.genChart(this, "");
        // An empty data set hides the list, leaving only the chart.
        if(chart.getData().size()==0){
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter.setData(chart.getData());
        }
        // A load started before this one may have added its chart already; only the latest stays.
        chartLayout.removeAllViews();
        chartLayout.addView(chartView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu=menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chart, menu);
        if(!loadCompleted){
            setRefreshState(true);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sets loadCompleted to the opposite of refreshing; for example, true marks a load as running
     * and shows the refresh item.
     */
    void setRefreshState(boolean refreshing){
        loadCompleted=true;
        if(refreshing){
            loadCompleted=false;
        }
        if(mMenu!=null){
            MenuItem item = mMenu.findItem(R.id.action_refresh);
            if(item!=null) {
                if (refreshing) {
                    item.setVisible(true);
                } else {
                    // Any action view on the item is cleared before it is hidden.
                    item.setActionView(null);
                    item.setVisible(false);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Both the up arrow and other exits go through here, so a loaded ad shows before the
        // screen closes.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.finish();
    }

    /**
     * Spinner positions 0–4 map to the fuel log load, 5 to the service log, 6 to the expense log,
     * and any other to all of them. Positions 0–4 share one load and differ only in the chart built
     * from it.
     */
    public String getDataType(int control){
        String chartType="";
        switch (control){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                chartType=GetDataFromDB.RETRIEVE_FUEL_LOG;
                break;
            case 5:
                chartType=GetDataFromDB.RETRIEVE_SERVICE_LOG;
                break;
            case 6:
                chartType=GetDataFromDB.RETRIEVE_EXPENSE_LOG;
                break;
            default:
                chartType=GetDataFromDB.RETRIEVE_ALL;
        }
        return chartType;
    }

}
