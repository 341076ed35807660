/*
 * Lists products in a RecyclerView and opens ProductDetailActivity for a tapped row. A
 * QueryProductByCategory event starts PurchaseService with the category and the key. The
 * QueryProductEvent that follows replaces products and sets a new adapter. The list is saved to
 * and restored from the instance state, so a recreated fragment shows it again without a new
 * query. Both events are received only while the fragment is registered with EventBus, from
 * onResume until onStop.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.ProductDetailActivity_;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_product_list)
public class ProductListFragment extends Fragment {
    private static final String KEY_RESTORE_PRODUCT = "com.nortetix.oa.fragments.ProductListFragment.product";

    public static ProductListFragment newInstance() {
        ProductListFragment fragment = new ProductListFragment_();
        // The arguments bundle is set but stays empty.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // On first creation nothing is listed until a QueryProductEvent arrives.
        if (savedInstanceState != null) {
            products = savedInstanceState.getParcelableArrayList(KEY_RESTORE_PRODUCT);
            setupProductListAdapter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_RESTORE_PRODUCT, products);
    }

    private void setupProductListAdapter() {
        // A new adapter is set each time. Because the adapter reads the fragment's products field
        // directly, setting it is what redraws the list.
        recyclerView.setAdapter(new ProductListAdapter());
    }

    public void onEvent(QueryProductEvent event) {
        products = event.products;
        setupProductListAdapter();
    }

    /**
     * Forwards the category and the search key to PurchaseService; the products come back later as
     * a QueryProductEvent.
     */
    public void onEvent(QueryProductByCategory event) {
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.products");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.category", event.category);
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.category.key", event.key);
        getActivity().startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events reach this fragment only while it is registered; onResume can run again without
        // onStop in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An inner, non-static class, so it reads the enclosing fragment's products and recyclerView.
     */
    class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_product_list, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            Product p = products.get(position);
            ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), holder.iv);
            holder.nameTV.setText(p.getName());
            holder.specTV.setText(p.getSpec());
            holder.unitTV.setText(String.format("%s/%s", p.getPrice(), p.getUnit()));
            holder.postTV.setText(p.getForPost());
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            public VH(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up on each click, so a recycled row opens the
                        // product it currently shows.
                        int pos = recyclerView.getChildLayoutPosition(itemView);
                        gotoDetail(pos);
                    }
                });
                iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_product_list_iv);
                nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_product_list_name_tv);
                specTV = (TextView) itemView.findViewById(R.id.recyclerview_item_product_list_spec_tv);
                unitTV = (TextView) itemView.findViewById(R.id.recyclerview_item_product_list_unit_tv);
                postTV = (TextView) itemView.findViewById(R.id.recyclerview_item_product_list_post_tv);
            }

            ImageView iv;
            TextView nameTV;
            TextView specTV;
            TextView unitTV;
            TextView postTV;
        }

        public ProductListAdapter() {
            // The image loader is set up before any row binds its image.
            NorteTixApplication.initImageLoader();
        }

        void gotoDetail(int pos) {
            Intent intent = new Intent(getActivity(), ProductDetailActivity_.class);
            // The whole Product is sent in the intent under the detail activity's key.
            intent.putExtra("com.nortetix.oa.activities.ProductDetailActivity.product", products.get(pos));
            startActivity(intent);
        }
    }

    public static class QueryProductEvent {
        ArrayList<Product> products;

        public QueryProductEvent(ArrayList<Product> products) {
            this.products = products;
        }
    }

    public static class QueryProductByCategory {
        int category = 0;
        String key = "";

        public QueryProductByCategory(int category, String key) {
            this.category = category;
            this.key = key;
        }
    }

    @ViewById(R.id.fragment_product_list_recyclerview)
    RecyclerView recyclerView;

    /**
     * Starts empty, so getItemCount works before any result. It is replaced by each
     * QueryProductEvent and by the restored state.
     */
    private ArrayList<Product> products = new ArrayList<Product>();
}
