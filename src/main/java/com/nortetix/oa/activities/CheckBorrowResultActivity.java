/*
 * Shows the result fragment for one ExpenseCheckingStep. newIntent writes the step under the same
 * key that GetAppendingFragment reads back, so the fragment receives the step the caller passed
 * in.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.CheckBorrowResultFragment;
import com.nortetix.oa.model.ExpenseCheckingStep;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CheckBorrowResultActivity extends SingleFragmentActivity
 {
	@ViewById(R.id.app_bar)
	Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupToolbar(this, toolbar);
	}

	@Override
	protected Fragment GetAppendingFragment()
	{
		return CheckBorrowResultFragment.newInstance((ExpenseCheckingStep) getIntent().getParcelableExtra("com.nortetix.oa.fragments.CheckBorrowResultFragment.Step"));
	}
	
	/**
	 * Targets CheckBorrowResultActivity_, the subclass AndroidAnnotations generates. Starting the
	 * plain class would skip its view injection and leave toolbar null.
	 */
	public static Intent newIntent(Context c, ExpenseCheckingStep s)
	{
		Intent intent = new Intent(c, CheckBorrowResultActivity_.class);
		intent.putExtra("com.nortetix.oa.fragments.CheckBorrowResultFragment.Step", s);
		return intent;
	}
}
