package com.telderix.mobile.mycarlog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.telderix.mobile.mycarlog.domain.OdometerRecord;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Base activity used for entering and editing records
 */

public abstract class AddBaseActivity extends AppCompatActivity {

    private static final String TAG = AddBaseActivity.class.getName() ;

    public static final String _ID = "id";
    Long _id = null;

    /**
     * Static so the static DatePickerFragment can read and set it. It outlives any one activity,
     * so a screen must set it before showing it.
     */
    static GregorianCalendar selectedTime = new GregorianCalendar() ;

    InterstitialAd mInterstitialAd ;

    /**
     * With a 1 in 2 chance the interstitial is created and loaded; otherwise mInterstitialAd stays
     * null and finish() shows nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1/2 chance for InterstitialAd
        if (new Random().nextInt(2) == 0) {
            MobileAds.initialize(this, getString(R.string.admob_id));

            // create Interstitial Ad and load
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Must run after setContentView, since it looks up my_toolbar in the current layout. The close
     * icon is tinted white.
     */
    void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        toolbar.setTitle(title);
        // setSupportActionBar must come before getSupportActionBar, which returns the bar set
        // here.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns false when validation fails, which keeps the screen open; the subclasses' checks
     * show their own message.
     */
    private boolean addRecord() {
        if (isValidInputData()) {
            insertToDB();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A null or negative _id means a new record, so there is nothing to delete.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        // disable delete action if the id is not available/ adding a new record
        if (_id == null || _id < 0) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Save and delete fall through to super after handling; only home returns true directly.
        // The slide after save runs only when the record was stored.
        if (id == R.id.action_save) {
            if (addRecord()) {
                finish();
                if (Utils.isAnimated())
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
        else if (id == R.id.action_delete) {
            promptDeleteRecord();
        }
        else if(id == android.R.id.home){
            finish();
            //exit current activity
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prompt for confirmation when deleting a record
     */
    void promptDeleteRecord() {
        AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
        abuilder.setTitle(getResources().getString(R.string.action_delete));
        abuilder.setMessage(getResources().getString(R.string.confirm_delete));

        // Delete and finish only on confirmation; the negative button just closes the dialog.
        abuilder.setPositiveButton(getResources().getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteCurrentRecord() ;
                        dialog.dismiss();
                        finish();
                    }
                });
        abuilder.setNegativeButton(getResources().getString(R.string.confirm_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = abuilder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Utils.isAnimated()) {
            // New records leave with a vertical slide, edited ones with the same horizontal slide
            // used after save.
            if (_id == null || _id < 0)
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            else
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    void showErrorMessage(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Display the information of the record
     */
    abstract void displayViews() ;

    /**
     * Setup the views and components in the activity
     */
    abstract void setupViews() ;

    /**
     * Insert the information the record to local database
     */
    abstract void insertToDB() ;

    /**
     * validate the user input data
     * @return true if the data is valid
     */
    abstract boolean isValidInputData() ;

    /**
     * Delete the current record from database
     */
    abstract void deleteCurrentRecord() ;

    /**
     * Validate the odometer reading according to entry date and odometer of
     * other records of the car
     * @param entryDate the date entered
     * @param odometer the odometer entered
     * @param type type of the transaction
     * @return an error message, or null if the odometer is valid
     */
    String validateOdometer(Date entryDate, double odometer, String type) {
        // The first other record dated before entryDate decides. lowerOdometer is the odometer of
        // the record just before it in the loop (0 if none), and prevDate is that record's date.
        // Example: a later record at 1200 and an earlier one at 1000. Then 1100 gives null, 1300
        // gives "less than 1200.0", and 900 gives "between 1200.0 and 1000.0".
        Date prevDate = null;
        // A limit of 0 counts as no limit, so a later record with odometer 0 imposes none.
        double lowerOdometer = 0 ;

        // check if there is an existing odometer log (other than current log)
        // within same date range to predict higher or lower limit
        for (OdometerRecord odoRec : MyApplication.getCar().odometerData) {

            // exclude current record
            if (_id != null && _id.longValue() == odoRec.id && type.equals(odoRec.type))
                continue;

            if (entryDate.after(odoRec.entryDate)) {

                if (odometer > odoRec.odometer) {
                    // higher odometer than previous
                    if ((lowerOdometer == 0) || (lowerOdometer > 0 && odometer < lowerOdometer))
                        return null ;

                    // there is an issue, re-check odometer based on date
                    if (prevDate != null && entryDate.compareTo(prevDate) == 0)
                        return null ;    // if date tie, then allow
                    // Reached when odometer is at or above lowerOdometer and the dates differ. A
                    // same-date tie was already let through above.
                    return "Odometer must be less than " + lowerOdometer ;
                }
                else {
                    // lower odometer than newly entered
                    if (lowerOdometer > 0)
                        return "Odometer must be between " + lowerOdometer + " and " + odoRec.odometer ;
                    else
                        return "Odometer must be greater than " +  odoRec.odometer;
                }
            }
            // Records not dated before entryDate, same date included, become the current upper
            // limit.
            lowerOdometer = odoRec.odometer;
            prevDate = odoRec.entryDate;
        }

        // No earlier record exists, so only the upper limit applies, without the same-date
        // allowance.
        if (lowerOdometer > 0 && odometer > lowerOdometer)
            return "Odometer must be less than " + lowerOdometer ;
        return null ;
    }

    /**
     * Return the odometer of the first other record dated before the entry date
     */
    public double getReferenceOdometer(Date entryDate, String type) {

        // Same exclusion as validateOdometer: a record is skipped only when both id and type
        // match, so type must be non-null then. Returns 0 when no other record is dated before
        // entryDate.
        for (OdometerRecord odoRec : MyApplication.getCar().odometerData) {
            // exclude current record
            if (_id != null && _id.longValue() == odoRec.id && type.equals(odoRec.type))
                continue;

            if (entryDate.after(odoRec.entryDate)) {
                return odoRec.odometer;
            }
        }
        return 0;
    }

    @Override
    public void finish() {
        // The ad shows only if it was created and has finished loading; finishing is never held
        // back for it.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.finish();
    }
}
