/*
 * Displays a PDF, named by a URL extra, in a PDFViewerFragment. As that fragment's page listener,
 * the activity rewrites the toolbar title whenever the page changes, using the title that was
 * captured at creation.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.PDFViewerFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PDFViewerActivity extends SingleFragmentActivity
        implements PDFViewerFragment.OnPageChangedListener {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    String originalTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(this, toolbar);
        // The title is captured once, after setupToolbar. Each page update then rebuilds the text
        // from this base, so page numbers do not pile up on the previous text.
        originalTitle = toolbar.getTitle().toString();
    }

    @Override
    protected Fragment GetAppendingFragment() {
        // If the extra is missing, getStringExtra returns null and that null is passed to the
        // fragment.
        final String url = getIntent().getStringExtra("com.nortetix.oa.fragments.PDFViewerFragment.url");
        return PDFViewerFragment.newInstance(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Home closes the activity and reports the event as consumed; every other item is left to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void changePage(int pageNo, int pageCount) {
        // No separator is added before the counter: a base title "Report" on page 3 of 12 becomes
        // "Report3/12".
        toolbar.setTitle(originalTitle + String.format("%s/%s", pageNo, pageCount));
    }
}
