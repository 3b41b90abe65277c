package com.telderix.mobile.mycarlog;

import android.app.Application;
import android.content.Context;

import com.telderix.mobile.mycarlog.db.CarDB;
import com.telderix.mobile.mycarlog.db.MyDB;
import com.telderix.mobile.mycarlog.domain.Car;

import java.util.List;

/**
 * Keeps the application context and the current car, the one stored under "current_car" in the
 * "MY_PREF" preferences.
 */
public class MyApplication extends Application {

    private static Context context;
    private static Car car = new Car();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Opening the database creates it on the first start, and with it the default car and
        // its "current_car" preference.
        MyDB db = new MyDB(context);
        db.open();
        String carId = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("current_car", null);
        db.getDashboardData(carId, null, null, null, null);
        db.close();
    }

    public static Context getContext() {
        return context;
    }

    public static Car getCar() {
        return car;
    }

    public static void setCar(Car car) {
        MyApplication.car = car;
    }

    /**
     * Names of all cars. The cars themselves are left in getCar().myCars, in the same order.
     */
    public static String[] getCarNames() {
        CarDB db = new CarDB(context);
        db.open();
        List<Car> cars = db.getRecords(null).myCars;
        db.close();

        String[] names = new String[cars.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cars.get(i).name;
        }
        return names;
    }
}
