package com.telderix.mobile.mycarlog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.db.ExpenseLogDB;
import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.domain.ExpenseLog;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.domain.ServiceLog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for the screen tests: they start and drive the screens as a user does
 */
public class TestUtil {

    static ActivityController<MainActivity> mainController;

    /**
     * Background loads (GetDataFromDB) still running; they run on the real thread pool
     */
    private static final AtomicInteger running = new AtomicInteger();

    /**
     * Starts the app's launcher screen and waits for its lists to load
     */
    public static MainActivity startMain() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                running.incrementAndGet();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    /**
     * The user comes back to the main screen, which reloads its lists
     */
    public static MainActivity backToMain() {
        mainController.pause().stop().restart().start().resume();
        idle();
        return mainController.get();
    }

    /**
     * Starts the screen that the given one asked for, as the system does
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /**
     * Waits for the background loads (GetDataFromDB) and then runs what they post to the screen,
     * until nothing is left
     */
    public static void idle() {
        do {
            while (running.get() > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() > 0);
    }

    /**
     * Runs the DBService work that the screen started, as the system would. Under Robolectric a
     * started IntentService does not run by itself, and Activity.createPendingResult gives no
     * PendingIntent: the reply goes to a broadcast PendingIntent instead, and is handed on to the
     * screen's onActivityResult with the request code of its createPendingResult.
     */
    public static void runService(Activity from, int requestCode) {
        Intent request = shadowOf(from).getNextStartedService();
        request.putExtra(DBService.RESULT,
                PendingIntent.getBroadcast(from, requestCode, new Intent("reply"), PendingIntent.FLAG_MUTABLE));
        Robolectric.buildIntentService(DBService.class, request).create().handleIntent();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        shadowOf(from).callOnActivityResult(requestCode, DBService.RESULT_CODE, sent.get(sent.size() - 1));
        idle();
    }

    /**
     * Opens the popup menu of the button and picks an entry
     */
    public static void popup(View button, int position) {
        button.performClick();
        idle();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        list.performItemClick(null, position, position);
        idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    public static boolean menu(Activity activity, int id) {
        boolean handled = activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
        return handled;
    }

    /**
     * Presses a button of the dialog shown last
     */
    public static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    public static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Stores a fill-up of the car in km and lit.
     */
    public static void fillUp(long carId, Date date, double odometer, double fuel, double price, String fillType) {
        FuelLog log = new FuelLog();
        log.id = -1;
        log.carId = carId;
        log.entryDate = date;
        log.odometer = odometer;
        log.fuel = fuel;
        log.price = price;
        log.cost = fuel * price;
        log.fillType = fillType;
        log.distanceUnit = "km";
        log.volumeUnit = "lit.";
        FuelLogDB db = new FuelLogDB(MyApplication.getContext());
        db.open();
        db.createUpdateRecord(log);
        db.close();
    }

    public static void serviceLog(long carId, long serviceId, Date date, double odometer, double cost) {
        ServiceLog log = new ServiceLog();
        log.id = -1;
        log.carId = carId;
        log.serviceId = serviceId;
        log.entryDate = date;
        log.odometer = odometer;
        log.cost = cost;
        ServiceLogDB db = new ServiceLogDB(MyApplication.getContext());
        db.open();
        db.createUpdateRecord(log);
        db.close();
    }

    public static void expense(long carId, long itemId, Date date, double cost) {
        ExpenseLog log = new ExpenseLog();
        log.carId = carId;
        log.expenseId = itemId;
        log.expenseDate = date;
        log.cost = cost;
        log.odometer = 0d;
        ExpenseLogDB db = new ExpenseLogDB(MyApplication.getContext());
        db.open();
        db.createUpdateRecord(log);
        db.close();
    }

    /**
     * The texts shown under the view, in screen order
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
