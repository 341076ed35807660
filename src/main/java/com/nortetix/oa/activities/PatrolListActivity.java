/*
 * Manages the patrol screen with its own layout. Two fragments, a user patrol list and an
 * add-patrol form, swap in one container. A circular floating action menu offers two tagged
 * sub-buttons, and a single shared click listener maps each tag to a fragment swap. The toolbar
 * menu can also open PatrolAddActivity as a separate screen. Because the fragment methods close
 * mFABMenu, setupFAB must run before the first appendListFragment call in onCreate.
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
import com.nortetix.oa.fragments.PatrolAddFragment;
import com.nortetix.oa.fragments.UserPatrolListFragment;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PatrolListActivity extends OABaseActivity {
    /**
     * These values are stored as view tags on the sub-buttons and matched in the listener's switch
     * statement, so they must stay distinct.
     */
    private static final int TAG_STAT_PATROL = 1;
    private static final int TAG_ADD_PATROL = 2;

    @ViewById(R.id.app_bar)
    Toolbar toolbar;

    FloatingActionMenu mFABMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupToolbar because the AndroidAnnotations subclass injects
        // the @ViewById toolbar when setContentView runs.
        setContentView(R.layout.activity_patrol_list);

        setupToolbar(this, toolbar);
        setupFAB();

        // The list fragment is added only on a fresh start; after recreation, the FragmentManager
        // restores whatever fragment was shown before, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            appendListFragment();
        }
    }

    private void setupFAB() {
        final ImageView iconFAB = new ImageView(this);
        iconFAB.setImageResource(R.drawable.ic_action_new);

        FloatingActionButton fab = new FloatingActionButton.Builder(this)
                .setContentView(iconFAB)
                .setBackgroundDrawable(R.drawable.selector_button_red)
                .build();

        ImageView iconAdd = new ImageView(this);
        iconAdd.setImageResource(R.drawable.ic_action_new);

        ImageView iconStat = new ImageView(this);
        iconStat.setImageResource(R.drawable.ic_action_stat);

        // One builder is reused for both sub-buttons. Each build() uses the content view set
        // immediately before it, so buttonAdd gets the add icon and buttonStat gets the stat icon.
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        itemBuilder.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sub_button_gray));

        SubActionButton buttonAdd = itemBuilder.setContentView(iconAdd).build();
        SubActionButton buttonStat = itemBuilder.setContentView(iconStat).build();

        // The tags are boxed Integers; the listener turns them back into ints to choose an action.
        buttonAdd.setTag(TAG_ADD_PATROL);
        buttonStat.setTag(TAG_STAT_PATROL);

        buttonAdd.setOnClickListener(listener);
        buttonStat.setOnClickListener(listener);

        // The floating menu is kept in a field because both fragment-swapping methods close it
        // after committing.
        mFABMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(buttonAdd)
                .addSubActionView(buttonStat)
                .attachTo(fab)
                .build();
    }

    /**
     * The listener is a field initializer, so it already exists when setupFAB attaches it during
     * onCreate. With toString followed by Integer.valueOf, a tag of 2 becomes "2" and then 2,
     * which selects the add form.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = Integer.valueOf(v.getTag().toString());

            switch (tag) {
                case TAG_ADD_PATROL:
                    appendAddPatrolFragment();
                    break;
                case TAG_STAT_PATROL:
                    appendListFragment();
                    break;
                default:
                    break;
            }
        }
    };

    void appendAddPatrolFragment() {
        PatrolAddFragment fragment = PatrolAddFragment.newInstance();
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        // The replacement is put on the back stack, so Back returns to the fragment that was shown
        // before the form.
        tx.replace(R.id.activity_patrol_list_container, fragment, "patrol-add-fragment");
        tx.addToBackStack(null);
        tx.commit();
        // The menu is closed with animation so that it does not stay open over the newly shown
        // fragment.
        mFABMenu.close(true);
    }

    /**
     * This also runs from onCreate, where the container is still empty; the first list stays off
     * the back stack, so Back from it leaves the activity.
     */
    void appendListFragment() {
        UserPatrolListFragment fragment = UserPatrolListFragment.newInstance();
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.activity_patrol_list_container, fragment, "patrol-add-fragment");
        if (getFragmentManager().findFragmentById(R.id.activity_patrol_list_container) != null) {
            tx.addToBackStack(null);
        }
        tx.commit();
        // As with the add form, the open floating menu is collapsed once the swap is committed.
        mFABMenu.close(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated from menu_patrol_add, and returning true makes it visible.
        getMenuInflater().inflate(R.menu.menu_patrol_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            // The add action starts PatrolAddActivity_ as a separate screen instead of swapping in
            // the add fragment. The event then still passes to the superclass, whose result is
            // returned.
            if (item.getItemId() == R.id.action_patrol_add) {
                Intent intent = new Intent(this, PatrolAddActivity_.class);
                startActivity(intent);
            }

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
