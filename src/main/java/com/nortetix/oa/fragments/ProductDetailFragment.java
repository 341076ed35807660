/*
 * Shows one Product taken from the arguments and lets the user add it to the cart with a quantity
 * and a remark. The add button checks both inputs, stores a CartItem through CartUtil and clears
 * the form. The other two buttons open CartActivity or finish the host activity to return to
 * shopping.
 */
package com.nortetix.oa.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortetix.oa.NorteTixApplication;
import com.nortetix.oa.R;
import com.nortetix.oa.activities.CartActivity_;
import com.nortetix.oa.model.CartItem;
import com.nortetix.oa.model.Product;
import com.nortetix.oa.utils.CartUtil;
import com.nortetix.oa.utils.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_product_detail)
public class ProductDetailFragment extends Fragment {

    private static final String ARG_PRODUCT= "";
    Product product;

    public static ProductDetailFragment newInstance(Product product) {
        ProductDetailFragment fragment = new ProductDetailFragment_();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, product stays null and updateUI is skipped, so the views keep their
        // layout defaults.
        if (null != getArguments()) {
            product = getArguments().getParcelable(ARG_PRODUCT);
            updateUI();
        }
    }

    @Click(R.id.btn_fragment_product_detail_add_cart)
    void order() {
        // A non-numeric entry shows a toast in the catch and leaves quantity at 0, so the zero
        // check below also shows a toast and returns.
        int quantity = 0;
        try {
            quantity = Integer.parseInt(quantityET.getText().toString(), 10);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), getString(R.string.invalid_integer), Toast.LENGTH_SHORT).show();
        }
        if (0 == quantity) {
            Toast.makeText(getActivity(), getString(R.string.invalid_integer), Toast.LENGTH_SHORT).show();
            return;
        }
        // A remark is required before anything is added.
        if (TextUtils.isEmpty(remarkET.getText())) {
            Toast.makeText(getActivity(), getString(R.string.input_post), Toast.LENGTH_SHORT).show();
            return;
        }
        CartItem ci = new CartItem(product, quantity, remarkET.getText().toString());
        // The inputs are cleared only after the item has been stored.
        CartUtil.addCartItem(getActivity(), ci);
        Toast.makeText(getActivity(), getString(R.string.add_cart_success), Toast.LENGTH_SHORT).show();
        quantityET.setText("");
        remarkET.setText("");
    }

    @Click(R.id.btn_fragment_product_detail_checkout)
    void checkout() {
        Intent intent = new Intent(getActivity(), CartActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.btn_fragment_product_detail_shopping)
    void shopping() {
        // Going back to shopping closes the host activity.
        getActivity().finish();
    }

    private void updateUI() {
        if ( null != product ) {
            // The image loader is set up before its first use here.
            NorteTixApplication.initImageLoader();
            ImageLoader.getInstance().displayImage(Constant.GetUrl(product.getImageUrl()), photoIV);
            nameTV.setText(product.getName());
            specTV.setText(product.getSpec());
            unitTV.setText(String.format("%s/%s", product.getPrice(), product.getUnit()));
            postTV.setText(product.getForPost());
        }
    }

    @ViewById(R.id.product_detail_iv)
    ImageView photoIV;

    @ViewById(R.id.et_fragment_product_detail_remark)
    EditText remarkET;

    @ViewById(R.id.et_fragment_product_detail_quantity)
    EditText quantityET;

    @ViewById(R.id.tv_fragment_product_detail_name_result)
    TextView nameTV;

    @ViewById(R.id.tv_fragment_product_detail_spec_result)
    TextView specTV;

    @ViewById(R.id.tv_fragment_product_detail_unit_result)
    TextView unitTV;

    @ViewById(R.id.tv_fragment_product_detail_post_result)
    TextView postTV;
}
