/*
 * Robolectric tests cover choosing, adding and deleting delivery addresses and the one-product
 * order screen, with server state read back through the Shop helpers. AddressListActivity is
 * opened for checkout with a payment_mode extra, from settings with no extras, and from the
 * dashboard drawer, and each mode's title, selection and submit button are checked.
 * addThroughScreens replays the add flow across SelectLocationActivity and ConfirmAddressActivity,
 * including a process restart. It returns the intent the caller started so the test can deliver
 * the caller's result.
 */
package com.obtevan.reval.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.addressselection.AddressListActivity;
import com.obtevan.reval.addressselection.AddressListFragment;
import com.obtevan.reval.addressselection.ConfirmAddressActivity;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.obtevan.reval.model.AddressModel;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.orderpayment.ConfirmOrderPaymentActivity;
import com.obtevan.reval.ws.request.AddressRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.obtevan.reval.TestServer.call;
import static com.obtevan.reval.cart.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressOrderTest {

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerList);
    }

    /**
     * -1 when no adapter is set yet, so a wait for 0 rows cannot pass before the list has loaded.
     */
    static int count(Activity a) {
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getItemCount();
    }

    /** Adds an address as the user does: SelectLocationActivity, then ConfirmAddressActivity; returns the caller's request. */
    static Intent addThroughScreens(Activity caller, String address, String info) {
        // The caller must already have started SelectLocationActivity; this reads and consumes
        // that recorded intent.
        Intent pick = shadowOf(caller).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        Activity location = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();
        ((EditText) location.findViewById(R.id.edtAddress)).setText(address);
        location.findViewById(R.id.btnNext).performClick();
        Intent confirmIntent = shadowOf(location).getNextStartedActivity();
        Bundle saved = new Bundle();   // the process is killed while the screen is in the background
        Robolectric.buildActivity(ConfirmAddressActivity.class, confirmIntent).setup().pause().saveInstanceState(saved).stop().destroy();
        // Clearing the static request makes the rebuilt screen depend on its saved Bundle, and the
        // address assert below checks that the restore worked.
        AddressRequest.addressRequest = null;
        Activity confirm = Robolectric.buildActivity(ConfirmAddressActivity.class, confirmIntent).setup(saved).get();
        assertEquals(address, text(confirm, R.id.txtMapAddress));
        ((EditText) confirm.findViewById(R.id.edtAddressInfo)).setText(info);
        confirm.findViewById(R.id.btnSubmit).performClick();
        // The screen finishes asynchronously after submitting, so the finish is awaited before its
        // result is read.
        await(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Feeding the confirm result back to the location screen makes it finish with RESULT_OK in
        // turn, as a real back stack would.
        shadowOf(location).receiveResult(confirmIntent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        // The returned intent is the caller's own request, which the test hands to receiveResult
        // on the caller.
        return pick;
    }

    @Test
    public void checkoutAddressListSelectsAddsDeletesAndSubmits() {
        long user = customer();
        Shop.address(user, "Villa 1", "");
        long second = Shop.address(user, "Villa 2", "Back door");
        // The payment_mode extra puts the list in checkout mode, with the select title and a
        // submit button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class).putExtra("payment_mode", 1);
        Activity a = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        await(() -> count(a) == 2);
        assertEquals(str(R.string.select_address), text(a, R.id.txtToolbarTitle));
        // Rows follow the server order, so Villa 2 sits at position 1.
        assertEquals(str(R.string.str_format_address_order, "Villa 2", "Back door"), text(row(list(a), 1), R.id.txtAddress));

        // Tapping the row's content selects Villa 2; kept holds that row's view before the delete
        // rebinds the list.
        row(list(a), 1).findViewById(R.id.layoutMainContent).performClick();
        View kept = row(list(a), 1);
        row(list(a), 0).findViewById(R.id.btnDelete).performClick();   // the swiped-open row
        await(() -> count(a) == 1);
        kept.findViewById(R.id.btnDelete).performClick();   // tapped again before the list is laid out anew: no position yet
        // The stale second tap deletes nothing: only Villa 2 remains on the server.
        assertEquals(1, addresses(user).size());
        assertEquals(second, addresses(user).path(0).path("id").asLong());

        a.findViewById(R.id.imgAddToolbar).performClick();
        Intent pick = addThroughScreens(a, "Tower 5, Marina", "Flat 1203");
        assertEquals(2, addresses(user).size());
        // The new address is appended after Villa 2 on the server.
        assertEquals("Flat 1203", addresses(user).path(1).path("address_info").asText());
        // Handing the add result back makes the list reload, now with two rows.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        await(() -> count(a) == 2);

        a.findViewById(R.id.btnSubmit).performClick();   // the selection stayed on "Villa 2"
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("delivery_mode", 0));
        assertEquals(second, ((AddressModel) next.getSerializableExtra("address")).getId());
    }

    @Test
    public void savedAddressesFromSettingsListWithoutSelectionAndDelete() {
        long user = customer();
        Shop.address(user, "Villa 1", "");
        // Without extras the list opens in settings mode: saved-address title, no submit button
        // and no checkboxes.
        Activity a = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        await(() -> count(a) == 1);
        assertEquals(str(R.string.saved_address), text(a, R.id.txtToolbarTitle));
        assertEquals(View.GONE, a.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.GONE, row(list(a), 0).findViewById(R.id.imgCheckbox).getVisibility());
        row(list(a), 0).findViewById(R.id.btnDelete).performClick();
        // Deleting the only address leaves an empty list, which shows the empty message.
        await(() -> count(a) == 0);
        assertEquals(0, addresses(user).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtEmptyMsg).getVisibility());
    }

    @Test
    public void savedAddressesFromTheDrawerAddThroughTheToolbar() {
        long user = customer();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        await(() -> {   // the Find screen has its categories, so no answer reaches it once it is replaced
            View progress = d.findViewById(R.id.actCustomerHomeFragmentProgressBar);
            RecyclerView categories = d.findViewById(R.id.recyclerListCategory);
            return progress != null && progress.getVisibility() == View.GONE && categories.getAdapter() != null;
        });
        d.findViewById(R.id.drawerSavedAddress).performClick();
        await(() -> d.getSupportFragmentManager().findFragmentById(R.id.frameView) instanceof AddressListFragment
                && count(d) == 0);
        // In the drawer's address fragment, the toolbar's imgSearch view is what starts the add
        // flow.
        d.findViewById(R.id.imgSearch).performClick();
        Intent pick = addThroughScreens(d, "Villa 3, Mirdif", "");
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent());
        await(() -> count(d) == 1);
        assertEquals("Villa 3, Mirdif", text(row(list(d), 0), R.id.txtAddress));
        assertEquals(1, addresses(user).size());
    }

    @Test
    public void oneProductPurchaseShowsTheAddressAndPlacesTheOrder() throws Exception {
        long chef = seller(3, "0"), user = customer(), dates = dish(chef, "Dates", "12", 10);
        long home = Shop.address(user, "Villa 9", "Blue gate");
        // The product and address models are built from the server's JSON with Jackson, in the
        // form the screen takes them as extras.
        Products product = new ObjectMapper().treeToValue(call("getDishDetail", "dishId", dates).path("Dish"), Products.class);
        AddressModel address = new ObjectMapper().treeToValue(addresses(user).path(0), AddressModel.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The same host starts the screen twice, and each build takes the next recorded intent:
        // first pick-up with no address, then delivery to Villa 9.
        ConfirmOrderPaymentActivity.openActivityForResult(host, 7, product, "1", 1, 1, null);
        Activity pickup = Robolectric.buildActivity(ConfirmOrderPaymentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(str(R.string.str_title_address_of_seller), text(pickup, R.id.txtPaymentAddressTitle));
        assertEquals("Seller Home, Al Barsha", text(pickup, R.id.txtPaymentAddress));

        ConfirmOrderPaymentActivity.openActivityForResult(host, 7, product, "2", 2, 1, address);
        Activity a = Robolectric.buildActivity(ConfirmOrderPaymentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Villa 9", text(a, R.id.txtPaymentAddress));
        assertEquals(str(R.string.str_format_address_info, "Blue gate"), text(a, R.id.txtPaymentAddressInfo));
        a.findViewById(R.id.btnPlaceOrder).performClick();
        await(() -> alert() != null);
        JsonNode order = lastOrder(user);
        assertTrue(alertText().contains(order.path("order_number").asText()));
        assertEquals(2, order.path("quantity").asInt());
        assertEquals(home, order.path("delivery_address_id").asLong());
        assertEquals("34", order.path("total_price").asText());   // 2 x 12 + the Dubai fee 10
        // The payment amount, 24, is the 2 x 12 for the goods, without the fee.
        assertEquals("24", order.path("payment_amount").asText());
        // Stock falls from 10 to 8 by the two ordered.
        assertEquals(8, stock(dates));
        ok();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
