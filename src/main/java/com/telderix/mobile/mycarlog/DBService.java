/*
 * Runs one database job per intent on the IntentService worker thread. The "type" extra picks the
 * job, and the "key" string array holds the ids to delete or, for copy_service, the source and
 * target. Each helper opens its DB, makes one call and closes it. Errors from the job are logged
 * and swallowed. A reply then goes through the PendingIntent in the "result" extra with
 * RESULT_CODE, even when the job failed or the type matched nothing.
 */
package com.telderix.mobile.mycarlog;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telderix.mobile.mycarlog.db.CarDB;
import com.telderix.mobile.mycarlog.db.ExpenseItemDB;
import com.telderix.mobile.mycarlog.db.ExpenseLogDB;
import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.db.ServicesDB;

/**
 * Deletes records and copies service items in the background
 */
public class DBService extends IntentService {

    private static final String TAG = DBService.class.getName();
    /**
     * String.hashCode is fixed by the language: 68 * 31 + 66 = 2174. Receivers can match replies
     * against this value.
     */
    public static final int RESULT_CODE = "DB".hashCode();
    public static final String PARAM = "type",
                               KEY = "key",
                               RESULT = "result";
    public static final String CAR = "car",
                               FUEL = "fuel",
                               EXPENSES = "expense",
                               EXPENSE_ITEM = "expense_item",
                               SERVICE_LOG = "service_log",
                               SERVICES="services",
                               COPY_SERVICES="copy_service";

    public DBService() {
        // The name given here becomes the name of the worker thread.
        super("thread-name");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Catching Throwable covers missing extras as well as DB errors, so the reply below is
        // still attempted.
        try {
            Bundle b = intent.getExtras();
            String[] key = b.getStringArray(KEY);
            String type = intent.getStringExtra(PARAM);

            // equalsIgnoreCase returns false for a null type, so a missing or unknown type runs
            // nothing.
            if (CAR.equalsIgnoreCase(type)) {
                deleteCars(key);
            } else if (FUEL.equalsIgnoreCase(type)) {
                deleteFuels(key);
            }else if (EXPENSES.equalsIgnoreCase(type)) {
                deleteExpenses(key);
            }else if (SERVICE_LOG.equalsIgnoreCase(type)) {
                deleteServiceLog(key);
            }else if (SERVICES.equalsIgnoreCase(type)) {
                deleteServices(key);
            } else if (EXPENSE_ITEM.equalsIgnoreCase(type)) {
                deleteExpenseItem(key);
            }else if (COPY_SERVICES.equalsIgnoreCase(type)) {
                copyServiceItems(key);
            }
        } catch (Throwable t) {
            Log.e(TAG, "err:" + t.getMessage(), t);
        }

        try {
            Intent replyData = new Intent();
            replyData.putExtra(RESULT,"");
            // The caller must supply this PendingIntent. Only cancellation is caught, so a missing
            // extra makes send throw.
            PendingIntent reply = intent.getParcelableExtra(RESULT);
            reply.send(this, RESULT_CODE, replyData);
        } catch (PendingIntent.CanceledException exc) {
            Log.i(TAG, "reply cancelled", exc);
        }
    }
    private String deleteCars(String[] ids){
        // Only the car and fuel helpers return early on an empty array; the others pass it to
        // deleteAll as is.
        if(ids.length == 0) {
            return null;
        }
        CarDB db = new CarDB(this);
        db.open();
        db.deleteAll(ids);
        db.close();
        return null;
    }
    private String deleteFuels(String[] ids){
        if(ids.length == 0) {
            return null;
        }
        FuelLogDB db = new FuelLogDB(this);
        db.open();
        db.deleteAll(ids);
        db.close();
        return null;
    }
    private String deleteExpenses (String[] ids){
        ExpenseLogDB db = new ExpenseLogDB(this);
        db.open();
        db.deleteAll(ids);
        db.close();
        return null;
    }
    private String deleteServiceLog (String[] ids){
        ServiceLogDB db = new ServiceLogDB(this);
        db.open();
        db.deleteAll(ids);
        db.close();
        return null;
    }
    private String deleteServices (String[] ids){
        ServicesDB db = new ServicesDB(this);
        db.open();
        db.deleteAll(ids);
        db.close();
        return null;
    }

    private String deleteExpenseItem (String[] ids){
        ExpenseItemDB db = new ExpenseItemDB(this);
        db.open();
        db.deleteAll(ids);
        db.close();
        return null;
    }

    /**
     * Needs at least two entries, source first: {"3", "7"} copies from "3" to "7". A shorter array
     * throws, and onHandleIntent logs the error.
     */
    private String copyServiceItems (String[] sourceTarget){
        String source=sourceTarget[0];
        String target=sourceTarget[1];
        Log.d(TAG, "coping from "+source+" to "+target);
        ServicesDB db = new ServicesDB(this);
        db.open();
        db.copyServiceItems(source, target);
        db.close();
        return null;
    }
}
