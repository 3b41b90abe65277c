/*
 * Shows the fuel statistics of the current car, read from fields already filled in car.fuelStat;
 * this activity only formats them into text. On about half of the launches it also loads an
 * interstitial ad and shows it when the screen closes. onCreate sets up the toolbar, makes the
 * random ad decision and takes the car from MyApplication.getCar(). It then binds every TextView
 * in setupViews before filling them in displayViews. finish is overridden, so the Up button and
 * any other call to finish show a loaded ad before the activity closes.
 */
package com.telderix.mobile.mycarlog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.Random;

public class FuelStatisticActivity extends AppCompatActivity {

    /**
     * Taken once in onCreate. The text is set only then, so later changes to the car appear only
     * when the activity is created again.
     */
    private Car car;
    private TextView vBestConsumption;
    private TextView vWorstConsumption;
    private TextView vAverageConsumption;
    private TextView vTotalMileage;
    private TextView vTotalFuel;
    private TextView vTotalFillUp;
    private TextView vTotalFuelCost;
    private TextView vTotalDays;
    private TextView vAvgCostPerMileage;
    private TextView vAvgFuelPerMileage;
    private TextView vAvgFuelCost;
    private TextView vAvgCostPerFillUp;
    private TextView vAvgFuelPerFillUp;
    private TextView vAvgDistPerAmount;
    private TextView vAvgFuelCostPerDay;
    private TextView vAvgFuelCostPerWeek;
    private TextView vAvgFuelCostPerMonth;
    private TextView vAvgFuelCostPerYear;
    private TextView vAvgDistPerDay;
    private TextView vAvgDistPerWeek;
    private TextView vAvgDistPerMonth;
    private TextView vAvgDistPerYear;

    /**
     * Stays null on launches where the random draw skips ads; finish checks for that.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_statistic);
        setupToolbar(getString(R.string.title_activity_fuel_stat));

        // nextInt(2) returns 0 or 1 with equal chance, so ads are set up and an interstitial
        // requested on roughly half of the launches.
        if (new Random().nextInt(2) == 0) {
            MobileAds.initialize(this, getString(R.string.admob_id));

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            // The ad loads asynchronously. If it has not finished loading when the user leaves,
            // finish skips it.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        car = MyApplication.getCar();
        // displayViews writes into the fields bound by setupViews, so calling it first would hit
        // null references.
        setupViews();
        displayViews();
    }

    void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        // The toolbar was just installed as the action bar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void displayViews() {
        // Each value goes through a shared formatter from Utils. Measured amounts use
        // valueFormatter, while the counts of refills and days use quantityFormatter.
        vBestConsumption.setText(Utils.valueFormatter.format(car.fuelStat.bestFuelConsumption));
        vWorstConsumption.setText(Utils.valueFormatter.format(car.fuelStat.worstFuelConsumption));
        vAverageConsumption.setText(Utils.valueFormatter.format(car.fuelStat.averageFuelConsumption));
        vTotalMileage.setText(Utils.valueFormatter.format(car.fuelStat.totalDistance));
        vTotalFuel.setText(Utils.valueFormatter.format(car.fuelStat.totalFuel));
        vTotalFillUp.setText(Utils.quantityFormatter.format(car.fuelStat.totalRefills));
        vTotalFuelCost.setText(Utils.valueFormatter.format(car.fuelStat.totalSpending));
        vTotalDays.setText(Utils.quantityFormatter.format(car.fuelStat.totalDays));
        vAvgCostPerMileage.setText(Utils.valueFormatter.format(car.fuelStat.averageCostPerDistance));
        vAvgFuelPerMileage.setText(Utils.valueFormatter.format(car.fuelStat.averageFuelPerDistance));
        vAvgFuelCost.setText(Utils.valueFormatter.format(car.fuelStat.averageFuelPrice));
        vAvgCostPerFillUp.setText(Utils.valueFormatter.format(car.fuelStat.averageRefillCost));
        vAvgFuelPerFillUp.setText(Utils.valueFormatter.format(car.fuelStat.averageRefillVolume));
        vAvgDistPerAmount.setText(Utils.valueFormatter.format(car.fuelStat.averageDistancePerCost));
        vAvgFuelCostPerDay.setText(Utils.valueFormatter.format(car.fuelStat.averageCostPerDay));
        vAvgFuelCostPerWeek.setText(Utils.valueFormatter.format(car.fuelStat.averageCostPerWeek));
        vAvgFuelCostPerMonth.setText(Utils.valueFormatter.format(car.fuelStat.averageCostPerMonth));
        vAvgFuelCostPerYear.setText(Utils.valueFormatter.format(car.fuelStat.averageCostPerYear));
        vAvgDistPerDay.setText(Utils.valueFormatter.format(car.fuelStat.averageDistancePerDay));
        vAvgDistPerWeek.setText(Utils.valueFormatter.format(car.fuelStat.averageDistancePerWeek));
        vAvgDistPerMonth.setText(Utils.valueFormatter.format(car.fuelStat.averageDistancePerMonth));
        vAvgDistPerYear.setText(Utils.valueFormatter.format(car.fuelStat.averageDistancePerYear));
    }

    private void setupViews() {
        // Each id must exist in activity_fuel_statistic. Otherwise findViewById returns null and
        // the matching setText in displayViews throws NullPointerException.
        vBestConsumption = findViewById(R.id.fuel_stat_text_best_consumption);
        vWorstConsumption = findViewById(R.id.fuel_stat_text_worst_consumption);
        vAverageConsumption = findViewById(R.id.fuel_stat_text_average_consumption);
        vTotalMileage = findViewById(R.id.fuel_stat_text_total_mileage);
        vTotalFuel = findViewById(R.id.fuel_stat_text_total_fuel);
        vTotalFillUp = findViewById(R.id.fuel_stat_text_total_fill_ups);
        vTotalFuelCost = findViewById(R.id.fuel_stat_text_total_fuel_cost);
        vTotalDays = findViewById(R.id.fuel_stat_text_total_days);
        vAvgCostPerMileage = findViewById(R.id.fuel_stat_text_avg_cost_per_mileage);
        vAvgFuelPerMileage = findViewById(R.id.fuel_stat_text_avg_fuel_per_mileage);
        vAvgFuelCost = findViewById(R.id.fuel_stat_text_avg_fuel_cost);
        vAvgCostPerFillUp = findViewById(R.id.fuel_stat_text_avg_cost_per_fill_up);
        vAvgFuelPerFillUp = findViewById(R.id.fuel_stat_text_avg_fuel_per_fill_up);
        vAvgDistPerAmount = findViewById(R.id.fuel_stat_text_avg_dist_per_amount);
        vAvgFuelCostPerDay = findViewById(R.id.fuel_stat_text_avg_fuel_cost_per_day);
        vAvgFuelCostPerWeek = findViewById(R.id.fuel_stat_text_avg_fuel_cost_per_week);
        vAvgFuelCostPerMonth = findViewById(R.id.fuel_stat_text_avg_fuel_cost_per_month);
        vAvgFuelCostPerYear = findViewById(R.id.fuel_stat_text_avg_fuel_cost_per_year);
        vAvgDistPerDay = findViewById(R.id.fuel_stat_text_avg_dist_per_day);
        vAvgDistPerWeek = findViewById(R.id.fuel_stat_text_avg_dist_per_week);
        vAvgDistPerMonth = findViewById(R.id.fuel_stat_text_avg_dist_per_month);
        vAvgDistPerYear = findViewById(R.id.fuel_stat_text_avg_dist_per_year);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            // This goes through the overridden finish, so leaving through the Up button can also
            // show the ad.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {

        // Shows the ad only when one was requested and has finished loading. The activity finishes
        // in either case.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.finish();
    }

}
