/*
 * Shows the signed-in user's cart. On each resume it opens the cart store and loads the user's
 * items, then fills the seller name, delivery fee, minimum-order note and totals from the first
 * item and binds the list. Quantity changes and deletions come back from the rows through
 * CartListCallBack; each one updates cartItems, refreshes the adapter row, writes to the store and
 * recomputes totals. cartDb is opened in onResume and closed in onPause and onDestroy, so row
 * callbacks are expected only while the fragment is resumed.
 */
package com.obtevan.reval.cart;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.CartListCallBack;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.orderpayment.SelectPaymentModeActivity;

import java.util.ArrayList;

public class CartDetailFragment extends Fragment implements View.OnClickListener, CartListCallBack {

    private final String TAG = CartDetailFragment.class.getSimpleName();
    View rootView;
    TextView sellerNameText;
    TextView totalValueText;
    TextView totalText;
    TextView deliveryFeeValueText;
    TextView subTotalValueText;
    TextView minOrderText;
    RecyclerView recyclerList;
    ArrayList<CartRealm> cartItems;
    AdapterCartList cartAdapter;
    CartTableRealmMethod cartDb;
    /**
     * deliveryMode, minOrderAmount and deliveryFees are read from the first cart item only and
     * then apply to the whole cart.
     */
    int deliveryMode;
    double minOrderAmount;
    double deliveryFees;
    private Button btnCheckout;

    /**
     * Switches between the details layout and txtNoData by list size. The adapter is created once;
     * later calls only notify, which works because the adapter holds the same cartItems list that
     * getCartValue refills in place.
     */
    private void bindCartList() {
        if (cartItems == null || cartItems.size() == 0) {
            rootView.findViewById(R.id.layoutCartDetails).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layoutCartDetails).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.txtNoData).setVisibility(View.GONE);
        }
        if (cartAdapter == null) {
            cartAdapter = new AdapterCartList(getActivity(), cartItems, this);
            recyclerList.setAdapter(cartAdapter);
        } else {
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The subtotal comes from the store, not from cartItems, so callers write changes to cartDb
     * before calling this. Example: a subtotal of 40.5 with a fee of 5 gives a total of 45.5 for
     * home delivery and 40.5 for any other mode, each passed through formatTwoDecimal and
     * replaceArabicNumbers.
     */
    private void calculateTotalCartAmount() {
        double subTotal = cartDb.getCartValue(SessionVariables.getInstance(getActivity()).getSesstionUserId());
        subTotalValueText.setText(String.format(getString(R.string.product_price),
                SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(subTotal))));
        double totalValue = 0.0;
        if (deliveryMode == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
            totalValue = subTotal + deliveryFees;
        } else {
            totalValue = subTotal;
        }
        totalValueText.setText(String.format(getString(R.string.product_price),
                SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(totalValue))));
    }

    private void getCartValue() {
        // onResume normally opens cartDb already; a new one is created here only if it is missing.
        if (cartDb == null) {
            cartDb = new CartTableRealmMethod(getActivity());
        }
        ArrayList<CartRealm> tempCartItems = cartDb.getCartItems(SessionVariables.getInstance(getActivity()).getSesstionUserId());
        // The list is cleared and refilled rather than replaced, because the adapter keeps a
        // reference to this same list object.
        cartItems.clear();
        if (tempCartItems != null) {
            cartItems.addAll(tempCartItems);
            if (cartItems.size() > 0) {
                CartRealm cartRealm = cartItems.get(0);
                sellerNameText.setText(cartRealm.getChef_name());
                deliveryMode = cartRealm.getDelivery_mode();
                minOrderAmount = cartRealm.getMin_order_amount();
                deliveryFees = cartRealm.getDelivery_fees();
                // Pickup or a zero minimum hides the minimum-order note. The fee row stays hidden,
                // as initViews set it, unless the mode is home delivery; any other mode with a
                // nonzero minimum changes nothing.
                if (deliveryMode == AppConstants.DELIVERY_METHOD_PICKUP || minOrderAmount == 0) {
                    minOrderText.setVisibility(View.GONE);
                } else if (deliveryMode == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
                    rootView.findViewById(R.id.txtDeliveryFee).setVisibility(View.VISIBLE);
                    deliveryFeeValueText.setVisibility(View.VISIBLE);
                    deliveryFeeValueText.setText(String.format(getString(R.string.product_price),
                            SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(deliveryFees))));
                    minOrderText.setVisibility(View.VISIBLE);
                    minOrderText.setText(String.format(getString(R.string.min_order_cart),
                            Utility.formatTwoDecimal(SessionVariables.replaceArabicNumbers(String.valueOf(minOrderAmount)))));
                }
                // Totals are computed only when the cart has items; for an empty cart the totals
                // stay as they were, and bindCartList hides the details layout.
                calculateTotalCartAmount();
            }
        }
        bindCartList();
    }

    /**
     * Attaches an empty argument bundle, and the fragment never reads its arguments.
     */
    public static CartDetailFragment newInstance() {
        Bundle extras = new Bundle();
        CartDetailFragment cartFragment = new CartDetailFragment();
        cartFragment.setArguments(extras);
        return cartFragment;
    }

    /**
     * Needs initViews to have bound sellerNameText, totalText and btnCheckout before it runs.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isUserLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String strUserLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (isUserLanguageSelected && strUserLanguage.equals("ar")) {
            Typeface typeFaceSwissRAMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface typeFaceSwissRACond = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            Typeface typeFaceAbdoMaster = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_abdo_master_book.ttf");

            sellerNameText.setTypeface(typeFaceSwissRACond);
            totalText.setTypeface(typeFaceSwissRAMedium);
            btnCheckout.setTypeface(typeFaceSwissRAMedium);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCheckout) {
            // The screen is started on the host activity, so the result arrives in the host's
            // onActivityResult, and CartDetailActivity closes the cart on success.
            SelectPaymentModeActivity.openActivityForResult(getActivity(), deliveryMode, AppConstants.INTENT_PAYMENT_METHOD);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cart_detail, container, false);
        return rootView;
    }

    /**
     * The item is removed from cartItems before deleteRow notifies, which keeps getItemCount in
     * step. It is then removed from the store, so calculateTotalCartAmount reads the new subtotal.
     * When the last item goes, an alert appears; confirming it goes back in CartDetailActivity or
     * shows txtNoData in any other host.
     */
    @Override
    public void onDelete(Object object, final int position) {
        final CartRealm cartRealm = (CartRealm) object;
        cartItems.remove(position);
        cartAdapter.deleteRow(position);
        cartDb.removeCartItem(cartRealm);
        if (cartItems.size() == 0) {
            ViewUtils.showAlertWithSingleButton(getActivity(), getString(R.string.your_cart_is_empty),
                    false, new DialogCallBack() {
                        @Override
                        public void onDialogCancel() {

                        }

                        @Override
                        public void onDialogSubmit() {
                            if (getActivity() instanceof CartDetailActivity) {
                                getActivity().onBackPressed();
                            } else {
                                rootView.findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                            }
                        }
                    });
            // The details layout is hidden at once, without waiting for the dialog to be
            // confirmed.
            rootView.findViewById(R.id.layoutCartDetails).setVisibility(View.GONE);
        } else {
            calculateTotalCartAmount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(cartDb != null) {
            cartDb.closeDB();
            cartDb = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here and reopening in onResume keeps the store open only while the fragment is
        // visible. Setting the field to null lets onDestroy skip a second close.
        if(cartDb != null) {
            cartDb.closeDB();
            cartDb = null;
        }
    }

    @Override
    public void onQtyAdded(Object object, int position, int count) {
        CartRealm cartRealm = (CartRealm) object;
        cartRealm.setQty(count);
        cartItems.set(position, cartRealm);
        cartAdapter.updateRecord(position);
        cartDb.addCartItem(cartRealm);
        calculateTotalCartAmount();
    }

    @Override
    public void onQtyMinus(Object object, int position, int qty) {
        CartRealm cartRealm = (CartRealm) object;
        cartRealm.setQty(qty);
        cartItems.set(position, cartRealm);
        cartAdapter.updateRecord(position);
        cartDb.addCartItem(cartRealm);
        calculateTotalCartAmount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opened fresh on every resume because onPause closed the previous handle and set it to
        // null.
        cartDb = new CartTableRealmMethod(getActivity());
        getCartValue();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Runs from onViewCreated, before onResume, so the views and the empty cartItems list exist
     * when getCartValue first fills them. The fee, minimum and details views start hidden until
     * the cart data decides.
     */
    void initViews() {
        rootView.findViewById(R.id.layoutCartDetails).setVisibility(View.GONE);
        sellerNameText = rootView.findViewById(R.id.txtSellerName);
        totalValueText = rootView.findViewById(R.id.txtTotalValue);
        totalText = rootView.findViewById(R.id.txtTotal);
        deliveryFeeValueText = rootView.findViewById(R.id.txtDeliveryFeeValue);
        subTotalValueText = rootView.findViewById(R.id.txtSubTotalValue);
        minOrderText = rootView.findViewById(R.id.txtMinOrder);
        minOrderText.setVisibility(View.GONE);
        rootView.findViewById(R.id.txtDeliveryFee).setVisibility(View.GONE);
        deliveryFeeValueText.setVisibility(View.GONE);
        recyclerList = rootView.findViewById(R.id.recyclerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutManager);
        btnCheckout = rootView.findViewById(R.id.btnCheckout);
        btnCheckout.setOnClickListener(this);
        cartItems = new ArrayList<>();
        setupFont();
    }

}
