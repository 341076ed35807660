package com.nortetix.oa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetix.oa.R;
import com.nortetix.oa.utils.LogUtil;

/**
 * Fired by the alarm PatrolAlarmService sets for the end of the patrol interval: tells the user
 * the next patrol round is due.
 */
public class PatrolAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs on the main thread and must return quickly. The intent's contents are never
        // read.
        LogUtil.T(context, context.getString(R.string.patrol_round_due));
    }
}
