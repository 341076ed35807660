package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.CartItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.PurchaseBudget;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.CartUtil;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The cart: lists the items kept by CartUtil with their products loaded from the server, shows
 * this month's budget, and submits the whole cart as one purchase request.
 */
@EFragment(R.layout.fragment_cart)
public class CartFragment extends Fragment {

    @ViewById(R.id.fragment_cart_budget)
    TextView budgetTV;

    @ViewById(R.id.fragment_cart_recyclerview)
    RecyclerView recyclerView;

    /**
     * The cart as stored; CartUtil keeps only the product ID, so the products are filled in when
     * QueryProductEvent arrives.
     */
    ArrayList<CartItem> items = new ArrayList<CartItem>();

    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        items = CartUtil.getCartItems(getActivity());
        // Rows show quantity and remark at once; names, prices and images follow with the
        // products.
        setupAdapter();
        if (items.size() > 0) {
            queryProducts();
        }
        queryBudget();
    }

    private void queryProducts() {
        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.products.by.id");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.productid", CartUtil.getCartItemProductIdSplitByComma(getActivity()));
        getActivity().startService(intent);
    }

    /**
     * The budget of the current month, e.g. year 2024 and month 5 for May.
     */
    private void queryBudget() {
        Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.purchase.budget");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.budget.year", calendar.get(Calendar.YEAR));
        intent.putExtra("com.nortetix.oa.services.PurchaseService.purchase.budget.month", calendar.get(Calendar.MONTH) + 1);
        getActivity().startService(intent);
    }

    private void setupAdapter() {
        recyclerView.setAdapter(new CartAdapter());
    }

    /**
     * Product IDs, quantities and remarks go out as three parallel comma-separated lists in cart
     * order, e.g. "4,7", "2,1" and "post A,post B".
     */
    @Click(R.id.fragment_cart_submit)
    void submit() {
        if (items.size() == 0) {
            LogUtil.T(getActivity(), getString(R.string.purchase_empty));
            return;
        }

        String productIds = "";
        String amounts = "";
        String remarks = "";
        for (CartItem item : items) {
            productIds += item.getProduct().getProductID() + ",";
            amounts += item.getQuantity() + ",";
            remarks += item.getRemark() + ",";
        }
        // Drops the trailing commas added by the loop.
        productIds = productIds.substring(0, productIds.length() - 1);
        amounts = amounts.substring(0, amounts.length() - 1);
        remarks = remarks.substring(0, remarks.length() - 1);

        ((OABaseActivity) getActivity()).showProgressDialog();
        Intent intent = new Intent(getActivity(), PurchaseService.class);
        intent.setAction("com.nortetix.oa.services.PurchaseService.add.purchase");
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.add.productid", productIds);
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.add.amount", amounts);
        intent.putExtra("com.nortetix.oa.services.PurchaseService.key.add.remark", remarks);
        getActivity().startService(intent);
    }

    public void onEvent(QueryProductEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        for (CartItem item : items) {
            for (Product p : event.products) {
                if (item.getProduct().getProductID() == p.getProductID()) {
                    item.setProduct(p);
                }
            }
        }
        setupAdapter();
    }

    /**
     * Shown the same way as CheckPurchaseFragment; a null budget leaves the text unchanged.
     */
    public void onEvent(QueryBudgetEvent event) {
        if (event.budget != null) {
            budgetTV.setText(String.format(getString(R.string.budget_info),
                    String.valueOf(event.budget.getYear()), String.valueOf(event.budget.getMonth()),
                    String.valueOf(event.budget.getBudget()), String.valueOf(event.budget.getUsedBudget())));
        }
    }

    public void onEvent(AddPurchaseEvent event) {
        OABaseActivity activity = (OABaseActivity) getActivity();
        activity.dismissProgressDialog();
        if (event.opResult.success) {
            CartUtil.clearCart(getActivity());
            items.clear();
            setupAdapter();
        }
        activity.showDialog(getString(R.string.loading_title), event.opResult.getMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    class CartAdapter extends RecyclerView.Adapter<CartAdapter.VH> {

        public CartAdapter() {
            NorteTixApplication.initImageLoader();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_item_cart, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            CartItem item = items.get(position);
            Product p = item.getProduct();
            // Cleared first so that setting the text below does not write into the holder's
            // previous item.
            holder.item = null;
            // Until the products arrive only the product ID is known, so nothing else is shown.
            if (p.getName() != null) {
                ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), holder.iv);
                holder.nameTV.setText(p.getName());
                // Shown as "price/unit".
                holder.unitTV.setText(String.format("%s/%s", p.getPrice(), p.getUnit()));
            }
            holder.quantityET.setText("" + item.getQuantity());
            holder.remarkTV.setText(item.getRemark());
            holder.item = item;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView nameTV;
            TextView unitTV;
            EditText quantityET;
            TextView remarkTV;
            Button removeBtn;

            /**
             * The cart item this holder currently shows.
             */
            CartItem item;

            public VH(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_cart_iv);
                nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_cart_name_tv);
                unitTV = (TextView) itemView.findViewById(R.id.recyclerview_item_cart_unit_tv);
                quantityET = (EditText) itemView.findViewById(R.id.recyclerview_item_cart_quantity_et);
                remarkTV = (TextView) itemView.findViewById(R.id.recyclerview_item_cart_remark_tv);
                removeBtn = (Button) itemView.findViewById(R.id.recyclerview_item_cart_remove_btn);

                quantityET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (item == null) {
                            return;
                        }
                        try {
                            // An empty field or a non-number is ignored and the last valid
                            // quantity is kept.
                            item.setQuantity(Integer.parseInt(s.toString()));
                            CartUtil.updateCartItemQuantity(getActivity(), items);
                        } catch (NumberFormatException e) {

                        }
                    }
                });

                removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartUtil.removeItem(getActivity(), item);
                        items.remove(item);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public static class AddPurchaseEvent {
        OpResult opResult;

        public AddPurchaseEvent(OpResult opResult) {
            this.opResult = opResult;
        }
    }

    public static class QueryProductEvent {
        ArrayList<Product> products;

        public QueryProductEvent(ArrayList<Product> products) {
            this.products = products;
        }
    }

    public static class QueryBudgetEvent {
        PurchaseBudget budget;

        public QueryBudgetEvent(PurchaseBudget budget) {
            this.budget = budget;
        }
    }
}
