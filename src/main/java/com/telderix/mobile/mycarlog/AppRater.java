/*
 * Decides when to ask the user to rate the app and shows the prompt. app_launched counts launches
 * and records the first-launch time in the "MY_PREF" preferences. Once at least 38 launches and 14
 * days have passed, it opens the dialog, then commits. The dialog's buttons write through that
 * same editor: rating or declining sets the stop flag, and "Later" resets both counters so the
 * wait starts over.
 */
package com.telderix.mobile.mycarlog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.util.Constant;

public class AppRater {
    private final static String DONT_SHOW_ANYMORE = "dontshowagain";
    private final static int DAYS_UNTIL_PROMPT = 14;
    private final static int LAUNCHES_UNTIL_PROMPT = 38;
    private final static String LAUNCH_COUNT = "launch_count";
    private final static String FIRST_LAUNCH = "date_firstlaunch";

    public static void app_launched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        // Once the stop flag is set, launches are no longer counted.
        if (prefs.getBoolean(DONT_SHOW_ANYMORE, false)) {
            return ;
        }

        SharedPreferences.Editor editor = prefs.edit();
        //counter
        long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        editor.putLong(LAUNCH_COUNT, launch_count);

        //date first launch
        Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(FIRST_LAUNCH, date_firstLaunch);
        }

        //show rate dialog after launch count
        if (launch_count >= LAUNCHES_UNTIL_PROMPT )
        {
            // 14 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms still fits in an int before being added
            // to the long. For example, on launch 38 or later, the dialog appears only once now ≥
            // first launch + 1,209,600,000.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
            {
                // The dialog gets the editor still holding this launch's uncommitted count; the
                // commit below stores it, and button clicks commit their own changes later.
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    /**
     * A null editor is allowed: the buttons then act and close the dialog without saving anything.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(mContext);
        String appName = mContext.getResources().getString(R.string.app_name);
        dialog.setTitle("Rate " + appName);
        dialog.setContentView(R.layout.dialog_app_rater);

        String message = "if you enjoy using " + appName
                + ", please take a moment to rate it. Thanks for your support!";
        TextView tx = dialog.findViewById(R.id.app_rater_text_header);
        tx.setText(message);

        Button okBtn = dialog.findViewById(R.id.app_rater_btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (editor != null)
                {
                    editor.putBoolean(DONT_SHOW_ANYMORE, true);
                    editor.commit();
                }
                // Opens the store listing for Constant.APP_PACKAGE through the market: scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse("market://details?id=" + Constant.APP_PACKAGE));
                // With no app store to open the link, the dialog just closes.
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
            }
        });

        //"Later" button clicked
        Button laterBtn = dialog.findViewById(R.id.app_rater_btn_later);
        laterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editor != null)
                {
                    // Zeroing both values makes the next app_launched act as a first launch: the
                    // count restarts at 1 and the time is taken fresh, so another 38 launches and
                    // 14 days must pass.
                    editor.putLong(FIRST_LAUNCH, 0L);
                    editor.putLong(LAUNCH_COUNT, 0L);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        //"Never" button clicked
        Button noBtn = dialog.findViewById(R.id.app_rater_btn_never);
        noBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (editor != null)
                {
                    editor.putBoolean(DONT_SHOW_ANYMORE, true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        // Any exception from showing is swallowed. The launch count is still committed afterward,
        // and no prompt appears.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

}
