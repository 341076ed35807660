/*
 * Schedules a one-shot wake-up alarm that fires PatrolAlarmReceiver once the current user's latest
 * patrol round plus that round's interval has passed. onStartCommand asks the server for the
 * latest round. The success callback passes the DTO to setAlarm, which parses the round time and
 * hands a broadcast PendingIntent to AlarmManager.
 */
package com.nortetix.oa.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.dto.PatrolRoundDTO;
import com.nortetix.oa.receivers.PatrolAlarmReceiver;
import com.nortetix.oa.rest.PatrolAPI;
import com.nortetix.oa.utils.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PatrolAlarmService extends Service {

    public static final String ACTION_START_PATROL_ALARM = "com.nortetix.oa.services.PatrolAlarmService.set.alarm";

    PatrolAPI api;

    public PatrolAlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constant.API_URL).build();
        this.api = adapter.create(PatrolAPI.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both conditions must hold: the action must match ignoring case, and a signed-in user
        // with an id above zero must exist. Otherwise no request is made.
        if(intent.getAction().equalsIgnoreCase(ACTION_START_PATROL_ALARM) &&
                NorteTixApplication.getInstance().getUserId() > 0) {
            this.api.latestPatrolRound(NorteTixApplication.getInstance().getUserId(), new Callback<PatrolRoundDTO>() {
                @Override
                public void success(PatrolRoundDTO patrolRoundDTO, Response response) {
                    setAlarm(patrolRoundDTO);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
        return START_NOT_STICKY;
    }

    private void setAlarm(PatrolRoundDTO round) {
        // A zero or negative interval schedules no alarm at all.
        if(round.PatrolInterval > 0) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // LatestTime must match the pattern down to minutes and is read in the device's
                // default time zone. Text that fails to parse lands in the catch, and nothing is
                // scheduled.
                Date patrolDate = format.parse(round.LatestTime);

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                Intent intent = new Intent(this, PatrolAlarmReceiver.class);
                // The fixed request code with FLAG_CANCEL_CURRENT cancels any earlier
                // PendingIntent for this receiver, so only the newest alarm stays pending.
                PendingIntent pi = PendingIntent.getBroadcast(this, 1253, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                // Fire PatrolInterval minutes after the latest round
                Calendar cal = Calendar.getInstance();
                cal.setTime(patrolDate);
                // Calendar carries overflow into hours and days: a round at 23:50 with an interval
                // of 30 gives 00:20 the next day.
                cal.add(Calendar.MINUTE, round.PatrolInterval);
                // RTC_WAKEUP wakes the device at that wall-clock time. A time already in the past
                // makes AlarmManager fire right away.
                am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            } catch (ParseException ex) {

            }
        }
    }
}
