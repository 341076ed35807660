/*
 * Hosts the tour screens in one container: a fresh start shows the list fragment, and the floating
 * action menu built in setupFAB lets the user replace it with the add form or the statistics
 * fragment. Each sub-button carries an integer tag, and the shared click listener reads that tag
 * to pick which fragment to swap in. Those two swaps go on the back stack so Back returns to the
 * earlier fragment. The toolbar's home item finishes the activity, and its add item opens a
 * separate add activity.
 */
package com.nortetix.oa.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.TourAddFragment;
import com.nortetix.oa.fragments.TourListFragment;
import com.nortetix.oa.fragments.TourStatFragment;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Activity hosting the tour fragments in one container; a floating action menu with two
 * sub-buttons swaps in the add form or everyone's tours of a day.
 */
@EActivity
public class TourListActivity extends OABaseActivity {

    /**
     * Integer tags stored on the sub-buttons with setTag in setupFAB and matched again in the
     * click listener's switch.
     */
    private static final int TAG_STAT_TOUR = 1;
    private static final int TAG_ADD_TOUR = 2;
    private static final int TAG_MY_TOUR = 3;

    /**
     * AndroidAnnotations fills this in once the content view is set, which is why setupToolbar is
     * only called after setContentView.
     */
    @ViewById(R.id.app_bar)
    Toolbar toolbar;
    /**
     * Built in setupFAB; each append method closes it after swapping fragments, so it must exist
     * before any of them runs.
     */
    FloatingActionMenu mFABMenu;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view given this listener must carry a tag: the boxed Integer set in setupFAB
            // is turned into a string and parsed back. A tag that matches no case does nothing.
            int tag = Integer.valueOf(v.getTag().toString());
            switch (tag) {
                case TAG_STAT_TOUR:
                    appendTourStatFragment();
                    break;
                case TAG_ADD_TOUR:
                    appendAddTourFragment();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_list);

        setupToolbar(this, toolbar);
        // Must run before appendTourListFragment, because that method calls close on mFABMenu.
        setupFAB();

        // On recreation the fragment manager restores the fragment that was showing, so adding the
        // list again would replace that restored state.
        if (savedInstanceState == null) {
            appendTourListFragment();
        }
    }

    private void appendTourListFragment() {
        TourListFragment fragment = TourListFragment.newInstance();
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.activity_tour_list_container, fragment, "tour-list-fragment");
        // The initial list stays off the back stack, so Back from the first screen leaves it.
        tx.commit();

        mFABMenu.close(true);
    }

    private void appendTourStatFragment() {
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.activity_tour_list_container, TourStatFragment.newInstance(), "tour-stat-fragment");
        // Back pops this transaction and brings back the fragment it replaced.
        tx.addToBackStack(null);
        tx.commit();

        mFABMenu.close(true);
    }

    private void appendAddTourFragment() {
        TourAddFragment fragment = TourAddFragment.newInstance();
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.activity_tour_list_container, fragment, "tour-list-fragment");
        tx.addToBackStack(null);
        tx.commit();

        mFABMenu.close(true);
    }

    private void setupFAB() {
        ImageView iconFAB = new ImageView(this);
        iconFAB.setImageResource(R.drawable.ic_action_new);
        // Main button that opens the circular menu; only its two sub-buttons have click listeners
        // here.
        FloatingActionButton fab = new FloatingActionButton.Builder(this)
                .setContentView(iconFAB)
                .setBackgroundDrawable(R.drawable.selector_button_red)
                .build();
        ImageView iconAdd = new ImageView(this);
        iconAdd.setImageResource(R.drawable.ic_action_new);
        ImageView iconStat = new ImageView(this);
        iconStat.setImageResource(R.drawable.ic_action_stat);
        // One builder is reused: the gray background is set once, and each build uses whichever
        // content view was set just before it.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sub_button_gray));
        SubActionButton buttonAdd = itemBuilder.setContentView(iconAdd).build();
        SubActionButton buttonStat = itemBuilder.setContentView(iconStat).build();

        buttonStat.setTag(TAG_STAT_TOUR);
        buttonAdd.setTag(TAG_ADD_TOUR);

        buttonAdd.setOnClickListener(listener);
        buttonStat.setOnClickListener(listener);

        // The sub-buttons are added in this order, add first and statistics second.
        mFABMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(buttonAdd)
                .addSubActionView(buttonStat)
                .attachTo(fab)
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tour_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. The add item starts the generated TourAddActivity_ and then
        // still returns the superclass result, as every other item does.
        boolean result;

        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            if (item.getItemId() == R.id.action_tour_add) {
                Intent intent = new Intent(this, TourAddActivity_.class);
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
