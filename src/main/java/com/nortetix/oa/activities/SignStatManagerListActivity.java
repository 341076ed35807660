/*
 * Minimal screen that only inflates activity_sign_stat_manager_list on top of OABaseActivity, with
 * no data loading or saved state.
 */
package com.nortetix.oa.activities;

import android.os.Bundle;

import com.nortetix.oa.R;

public class SignStatManagerListActivity extends OABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_stat_manager_list);
    }
}
