/*
 * Lists the stocks of the user whose id NorteTixApplication holds, and leads from them to in-stock
 * and out-stock screens. onActivityCreated prepares the list, asks PurchaseService for all stocks
 * and wires the checkbox, whose changes repeat the query. Each answer arrives as a QueryStockEvent
 * while the fragment is registered, from onStart until onStop, and replaces the adapter. The
 * menu's in-stock action opens a QR scanner, and its comma-separated result supplies a package id
 * for POInStockActivity. Tapping a row opens POOutStockDetailActivity for that row's stock id.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.nortetix.oa.activities.POInStockActivity;
import com.nortetix.oa.activities.POOutStockDetailActivity;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.model.Stock;
import com.nortetix.oa.services.PurchaseService;
import com.nortetix.oa.utils.Constant;
import com.nortetix.oa.utils.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_postock)
public class POStockFragment extends Fragment {
    public static POStockFragment newInstance() {
        // Returns the subclass generated for @EFragment, which injects stockRV and cbAll.
        return new POStockFragment_();
    }

    @ViewById(R.id.fragment_stock_list_recyclerview)
    RecyclerView stockRV;
    @ViewById(R.id.fragment_stock_list_all_stock)
    CheckBox cbAll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called for this fragment and the scan
        // action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stockRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        stockRV.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));
        // The first query passes isAll as true; the listener attached next sends every later
        // query.
        queryStocks(true);
        initCbAll();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_postock, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_in_stock) {
            // Starts the scanner on behalf of this fragment, so its result is delivered to
            // onActivityResult below.
            IntentIntegrator.forFragment(this).initiateScan();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Returns null for results that did not come from the scanner, and those go to the
        // superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode,
                data);
        if (scanResult != null) {
            // handle scan result
            if (scanResult.getContents() == null) {
                Toast.makeText(getActivity(), getString(R.string.scan_cancel), Toast.LENGTH_LONG).show();
            } else {
                // Splits on commas and drops the spaces around them: "A , 12 ,B" gives ["A", "12",
                // "B"]. String.split also drops trailing empty fields, so "A,12," gives two items
                // and is rejected below.
                List<String> content = Arrays.asList(scanResult.getContents().split("\\s*,\\s*"));
                if (content.size() != 3) { //wrong format;
                    ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_qr_code));
                } else {
                    // A second field that is not an integer is a wrong format too.
                    try {
                        // The second field is the package id, 12 in the example above.
                        int packageId = Integer.valueOf(content.get(1).trim());
                        startActivity(POInStockActivity.newIntent(getActivity(), packageId));
                    } catch (NumberFormatException e) {
                        ((OABaseActivity) getActivity()).showDialog(getString(R.string.loading_title), getString(R.string.invalid_qr_code));
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The progress dialog opens after the service is started, and onEvent hides it whether or not
     * the answer carries stocks.
     */
    private void queryStocks(boolean isAll) {
        getActivity().startService(PurchaseService.intentForQueryStocks(getActivity(),
                NorteTixApplication.getInstance().getUserId(), isAll));
        ((OABaseActivity) getActivity()).showProgressDialog();
    }

    /**
     * Rows read by the adapter; each non-null answer replaces the whole list.
     */
    ArrayList<Stock> stocks = new ArrayList<>();

    public void onEvent(QueryStockEvent event) {
        ((OABaseActivity) getActivity()).dismissProgressDialog();
        // A null stock list keeps the previous rows and adapter on screen.
        if (event.stocks != null) {
            stocks = event.stocks;
            stockRV.setAdapter(new StockListAdapter());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only until onStop, so answers posted while the fragment is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * initialize {@link #cbAll}
     */
    private void initCbAll() {
        cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box sends isAll as false and an unchecked box sends true; every toggle
                // starts a new query and shows the progress dialog again.
                queryStocks(!isChecked);
            }
        });
    }

    /**
     * Carries the service result to onEvent; stocks may be null, and onEvent then ignores it.
     */
    public static class QueryStockEvent {
        ArrayList<Stock> stocks;

        public QueryStockEvent(ArrayList<Stock> stocks) {
            this.stocks = stocks;
        }
    }

    public class StockListAdapter extends RecyclerView.Adapter<StockListAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getActivity())
                    .inflate(R.layout.recyclerview_item_stock, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            Stock stock = stocks.get(position);
            Product p = stock.getProduct();
            // The product's image path goes through Constant.GetUrl before ImageLoader loads it
            // into the row's image view.
            ImageLoader.getInstance().displayImage(Constant.GetUrl(p.getImageUrl()), holder.iv);
            // Shows name, spec and unit as "name:spec/unit", e.g. "Bolt:M6/box".
            holder.nameTV.setText(String.format("%s:%s/%s",
                    p.getName(), p.getSpec(), p.getUnit()));
            // Rounds to one decimal place, so 3.14 shows as "3.1"; %.1f needs a float or double
            // argument.
            holder.quantityTV.setText(String.format("%.1f", stock.getQuantity()));
            holder.dateTV.setText(stock.getCreateTime());
        }

        @Override
        public int getItemCount() {
            return stocks.size();
        }

        class VH extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView nameTV, quantityTV, dateTV;

            public VH(View itemView) {
                super(itemView);
                // The listener is set once for each holder, so the row is looked up at click time,
                // not at bind time.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's current layout position, so a recycled holder opens
                        // the stock it shows now.
                        int pos = stockRV.getChildLayoutPosition(itemView);
                        startActivity(POOutStockDetailActivity.newIntent(getActivity(), stocks.get(pos).getStockID()));
                    }
                });
                iv = (ImageView) itemView.findViewById(R.id.recyclerview_item_stock_iv);
                nameTV = (TextView) itemView.findViewById(R.id.recyclerview_item_stock_name_tv);
                quantityTV = (TextView) itemView.findViewById(R.id.recyclerview_item_stock_quantity_tv);
                dateTV = (TextView) itemView.findViewById(R.id.recyclerview_item_stock_date_tv);
            }
        }
    }
}
