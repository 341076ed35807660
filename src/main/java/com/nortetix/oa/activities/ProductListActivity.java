/*
 * Shows a product list that can be narrowed by category and search text. On a fresh start it asks
 * PurchaseService for the categories and puts a ProductListFragment in the container. The
 * categories come back as a QueryCategoryEvent on the EventBus while the activity is registered,
 * between onResume and onStop, and they fill the spinner. Every spinner selection and every edit
 * of the search field posts a QueryProductByCategory event with the current category ID and text.
 * The category list survives recreation through the saved state and is not queried again.
 */
package com.nortetix.oa.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.nortetix.oa.R;
import com.nortetix.oa.fragments.ProductListFragment;
import com.nortetix.oa.model.ProductCategory;
import com.nortetix.oa.services.PurchaseService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ProductListActivity extends OABaseActivity {

    @ViewById(R.id.app_bar)
    Toolbar toolbar;
    @ViewById(R.id.activity_product_list_toolbar_category)
    Spinner categorySpinner;
    @ViewById(R.id.activity_product_list_search_text)
    EditText searchKeyET;
    @ViewById(R.id.activity_product_list_container)
    ViewGroup container;

    /**
     * Holds the spinner's categories. After setupCategorySpinner, index 0 is the "all" entry with
     * ID 0, followed by the received or restored categories.
     */
    private ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();

    private static final String KEY_RESTORE_CATEGORY =
            "com.nortetix.oa.fragments.ProductListFragment.category";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        // The @ViewById fields are bound once setContentView runs, so the toolbar can only be used
        // from here on.
        setupToolbar(this, toolbar);


        // On recreation the fragment manager restores the list fragment by itself, so only a fresh
        // start adds one and fetches the categories.
        if (savedInstanceState == null){
            queryCategories();
            appendProductListFragment();

        } else {
            categories = savedInstanceState.
                    getParcelableArrayList(KEY_RESTORE_CATEGORY);
            setupCategorySpinner();
        }

        searchKeyET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, also before the categories arrive.
                queryProductList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void appendProductListFragment(){
        Fragment fragment =  ProductListFragment.newInstance();
        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.activity_product_list_container, fragment, "product-list-fragment");
        tx.addToBackStack(null);
        tx.commit();
    }

    private void queryCategories(){
        // startService returns at once. The spinner is filled only later, when a
        // QueryCategoryEvent reaches onEvent.
        Intent intent = new Intent(this, PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.categories");
        startService(intent);
    }

    private void setupCategorySpinner(){

        // Inserts into the same list the adapter shows, so position 0 is "all" with ID 0. The
        // spinner starts there, and its first selection already posts a query with ID 0.
        categories.add(0, new ProductCategory(0,getString(R.string.all)));
        categorySpinner.setAdapter(new ArrayAdapter<ProductCategory>(this,
                android.R.layout.simple_dropdown_item_1line, categories));
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                queryProductList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void queryProductList(){
        // getSelectedItem is null while the spinner is empty, until the categories are loaded;
        // the query then goes to ID 0, the "all" entry the spinner starts on.
        ProductCategory selected = (ProductCategory)categorySpinner.getSelectedItem();
        int c = selected == null ? 0 : selected.getCategoryID();
        // Example: with the category of ID 3 selected and "pen" typed, this posts
        // QueryProductByCategory(3, "pen"). The filtering is left to whatever subscribes to that
        // event type on the default bus.
        EventBus.getDefault().post(new ProductListFragment.
                QueryProductByCategory(c, searchKeyET.getText().toString()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Example: the list [all, A, B] is stored as [A, B] and comes back as [all, A, B]. An
        // empty list, saved before any categories arrived, is stored as is and restores to just
        // [all].
        super.onSaveInstanceState(outState);
        // Saved without the "all" entry, which setupCategorySpinner inserts again on restore.
        outState.putParcelableArrayList(KEY_RESTORE_CATEGORY, categories.isEmpty() ? categories
                : new ArrayList<ProductCategory>(categories.subList(1, categories.size())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEvent(QueryCategoryEvent event){
        // Takes over the event's list object itself, so the "all" insert in setupCategorySpinner
        // also changes the list the event carries.
        categories = event.productCategories;
        setupCategorySpinner();
    }

    /**
     * Carries the category list from its sender to onEvent. EventBus finds that handler by its
     * onEvent name and its parameter type.
     */
    public static class QueryCategoryEvent {

        ArrayList<ProductCategory> productCategories;

        public QueryCategoryEvent(ArrayList<ProductCategory> productCategories){
            this.productCategories = productCategories;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run again without an intervening onStop
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onResume, so no events reach onEvent while the activity
        // is stopped.
        EventBus.getDefault().unregister(this);
    }
}
