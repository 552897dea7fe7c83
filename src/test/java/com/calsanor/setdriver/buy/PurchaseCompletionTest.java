/*
 * Drives checkout of the hub's basket through the UI in a Robolectric activity, against the test
 * server's API. checkout resets the current car's basket to a single part and opens the checkout
 * screen. recipient, pay and newAddress then walk the screens that checkout opens and come back to
 * it, and other test classes reuse them. Every click is followed by TestServer.settle before any
 * view is read. The tests check the prices and button texts on screen, then the placed order as
 * the API reports it afterwards.
 */
package com.calsanor.setdriver.buy;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.MenuScreen.MenuScreenTest;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Fragment.ChooseInList;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.buy.delivery.address.AddAddress;
import com.calsanor.setdriver.buy.payment.PaymentsList;
import com.calsanor.setdriver.buy.user.AddUser;
import com.calsanor.setdriver.buy.user.UsersList;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Checkout from the hub's basket: recipient, payment, delivery, and the order it places. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PurchaseCompletionTest {

    /** The car logged in with one front brake pad set (48.0, 45.6 with discount) alone in its basket, at checkout. */
    public static PurchaseCompletion checkout(CarProfile car) throws Exception {
        // Registers Picasso's content provider with Robolectric, so screens that load images
        // through Picasso can use it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MenuScreenTest.login(car);
        // Sets each existing basket item's quantity to 0, so parts left by earlier tests on the
        // same car are dropped before the single known part is added.
        for (BasketItem item : API.get().getBasket(DataManager.getUnic()).execute().body().data)
            API.get().changeQuantityInBasket(part(item.article, item.getProviderId(), 0)).execute();
        // Adds one unit of this article from provider 11, the part whose 48.0 price the tests rely
        // on.
        API.get().addInBasket(part("0986494000", 11, 1)).execute();
        MenuScreen hub = MenuScreenTest.openHub();
        MenuScreenTest.entry(hub, R.string.title_basket).performClick();
        TestServer.settle();
        // The basket screen's shop button opens checkout, which is then the hub's visible
        // fragment.
        hub.findViewById(R.id.buttonShop).performClick();
        TestServer.settle();
        return (PurchaseCompletion) hub.getVisibleFragment();
    }

    /**
     * Builds the basket request body for the logged-in car; quantity 0 is what the basket reset
     * uses to drop an item, and 1 adds a single unit.
     */
    private static HashMap<String, Object> part(String article, int shop, int quantity) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("car_profile", DataManager.getUnic());
        map.put("article", article);
        map.put("provider_id", shop);
        map.put("quantity", quantity);
        return map;
    }

    /**
     * Reads the text of a TextView in the fragment's view; it fails with a cast error if the id is
     * not a TextView, and it needs the fragment's view to exist.
     */
    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /**
     * The activity hosting the screen, cast to the hub that the helpers navigate through.
     */
    static MenuScreen hub(Fragment screen) {
        return (MenuScreen) screen.getActivity();
    }

    /** Opens the picker of this spinner (shown in this manager) and taps the entry with this text. */
    public static void pick(FragmentManager fm, MSpinner spinner, String item) {
        // Tapping the spinner's root opens a ChooseInList picker in the given manager; the first
        // one found is used, and the entry is matched by its text1 text.
        spinner.findViewById(R.id.root).performClick();
        TestServer.settle();
        for (Fragment f : fm.getFragments())
            if (f instanceof ChooseInList) {
                row(f.getView().findViewById(R.id.list), R.id.text1, item).performClick();
                TestServer.settle();
                return;
            }
        // No picker among the manager's fragments means the spinner did not open one.
        throw new AssertionError("no picker");
    }

    /** Adds a recipient through the recipients list, for a car whose phone is confirmed. */
    public static void recipient(PurchaseCompletion checkout, String fam, String name) {
        MenuScreen hub = hub(checkout);
        // The recipient button opens the recipients list, and its add button opens the form; both
        // casts fail if the add screen is never reached, as for a car without a confirmed phone.
        checkout.getView().findViewById(R.id.userButton).performClick();
        TestServer.settle();
        UsersList users = (UsersList) hub.getVisibleFragment();
        users.getView().findViewById(R.id.addUser).performClick();
        TestServer.settle();
        AddUser add = (AddUser) hub.getVisibleFragment();
        ((EditText) add.getView().findViewById(R.id.discountFam)).setText(fam);
        ((EditText) add.getView().findViewById(R.id.discountName)).setText(name);
        // Saving returns the hub to checkout with the new recipient selected, which the tests then
        // read from the checkout view.
        add.getView().findViewById(R.id.saveButton).performClick();
        TestServer.settle();
    }

    public static void pay(PurchaseCompletion checkout, String method) {
        checkout.getView().findViewById(R.id.paymentButton).performClick();
        TestServer.settle();
        // The payment list opens as a child fragment of checkout and is taken to be its first one;
        // the method is matched by the row's name text.
        PaymentsList dialog = (PaymentsList) checkout.getChildFragmentManager().getFragments().get(0);
        row(dialog.getView().findViewById(R.id.list), R.id.name, method).performClick();
        TestServer.settle();
    }

    /** Opens a new delivery address from the checkout's delivery list, with the city picked. */
    public static AddAddress newAddress(PurchaseCompletion checkout, String city) {
        // Opens the delivery list, taps its add button to open the address form, and picks the
        // city through the form's own child manager; typing the street and saving are left to the
        // caller.
        MenuScreen hub = hub(checkout);
        checkout.getView().findViewById(R.id.deliveryButton).performClick();
        TestServer.settle();
        hub.getVisibleFragment().getView().findViewById(R.id.addItem).performClick();
        TestServer.settle();
        AddAddress address = (AddAddress) hub.getVisibleFragment();
        pick(address.getChildFragmentManager(), address.getView().findViewById(R.id.city), city);
        return address;
    }

    /**
     * The current car's placed orders as the API lists them; the tests take the first entry as the
     * order just placed.
     */
    static List<PlacedOrderItem> placed() throws Exception {
        return API.get().getPlacedOrders(DataManager.getUnic()).execute().body().data;
    }

    @Test
    public void orderDeliveredToAnAddressShowsInTheRequests() throws Exception {
        PurchaseCompletion checkout = checkout(MenuScreenTest.seedCar());
        MenuScreen hub = hub(checkout);
        assertEquals("Информация о заказе", hub.getTitle().toString());
        assertEquals("Запчасти (1 шт.):", text(checkout, R.id.itemsTitle));
        recipient(checkout, "иванов", "иван");
        // The recipient's names are shown capitalized: "иванов" and "иван" become "Иванов Иван",
        // with a trailing space.
        assertEquals("Иванов Иван ", text(checkout, R.id.userName));
        pay(checkout, "Наличными при получении");
        assertEquals("Наличными при получении", text(checkout, R.id.paymentName));

        // a new address outside Minsk (whose courier follows Remote Config): the city from the delivery cities, then the street
        AddAddress address = newAddress(checkout, "Гродно");
        // For this city the form describes a courier service taking 2-4 days.
        assertEquals("Доставка курьерской службой за 2-4 дня.", text(address, R.id.description));
        ((EditText) address.getView().findViewById(R.id.comment)).setText("ул. Ленина, 1");
        address.getView().findViewById(R.id.buttonSave).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() == checkout);
        // The delivery line joins the city and the text typed as the comment.
        assertEquals("Гродно, ул. Ленина, 1", text(checkout, R.id.deliverySubInfo));
        RecyclerView options = checkout.getView().findViewById(R.id.deliveryList);
        // Choosing the 8.0 courier option sets the delivery price that the order button's total
        // includes.
        row(options, R.id.name, "Доставка 2-4 дня - 8.0 BYN").performClick();
        TestServer.settle();
        // 48.0 less the 2.4 discount, plus 8.0 for the courier
        assertEquals("Оформить заказ с доставкой за 53.6 BYN", text(checkout, R.id.createOrder));
        checkout.getView().findViewById(R.id.createOrder).performClick();
        TestServer.settle();

        assertTrue(hub.getVisibleFragment() instanceof OrdersList);
        // The row in the orders list is found by the order's UI number; its delivery name and
        // price are then read.
        PlacedOrderItem order = placed().get(0);
        View shown = row(hub.getVisibleFragment().getView().findViewById(R.id.list), R.id.textName, "Заказ №" + order.getUiId());
        assertEquals("Доставка 2-4 дня", ((TextView) shown.findViewById(R.id.textDate)).getText().toString());
        assertEquals("Доставка: 8.0 BYN", ((TextView) shown.findViewById(R.id.deliveryText)).getText().toString());
        // Placing the order empties the basket.
        assertEquals(0, API.get().getBasket(DataManager.getUnic()).execute().body().data.size());
    }

    @Test
    public void creditPaymentGetsNoDiscount() throws Exception {
        PurchaseCompletion checkout = checkout(MenuScreenTest.seedCar());
        // 2.4 is 5% of the 48.0 price: 48.0 × 0.05 = 2.4, which leaves 45.6 to pay.
        assertEquals("2.4 BYN", text(checkout, R.id.discount));
        // Installment by card drops the discount, so price and total are both 48.0 and the credit
        // hint is shown.
        pay(checkout, "Рассрочка по карте");
        assertEquals("48.0 BYN", text(checkout, R.id.price));
        assertEquals("0.0 BYN", text(checkout, R.id.discount));
        assertEquals("48.0 BYN", text(checkout, R.id.resultPrice));
        assertEquals(View.VISIBLE, checkout.getView().findViewById(R.id.creditHintContainer).getVisibility());
    }

    @Test
    public void noOrderWithoutRecipientOrWayToReceive() throws Exception {
        PurchaseCompletion checkout = checkout(MenuScreenTest.seedCar());
        // Orders are counted first, so the check at the end shows that no new order was placed.
        int before = placed().size();
        // The order button names the first missing step instead of placing an order; once
        // recipient and payment are chosen, it asks for the way to receive.
        assertEquals("Выберите получателя", text(checkout, R.id.createOrder));
        checkout.getView().findViewById(R.id.createOrder).performClick();
        TestServer.settle();
        recipient(checkout, "Иванов", "Иван");
        pay(checkout, "Наличными при получении");
        assertEquals("Выберите способ получения заказа", text(checkout, R.id.createOrder));
        checkout.getView().findViewById(R.id.createOrder).performClick();
        TestServer.settle();
        // After the click with no delivery chosen, checkout stays visible.
        assertTrue(hub(checkout).getVisibleFragment() == checkout);
        assertEquals(before, placed().size());
    }

    @Test
    public void paymentListOpenWhenTheScreenIsRecreated() throws Exception {
        PurchaseCompletion checkout = checkout(MenuScreenTest.seedCar());
        // Opens the payment dialog, then recreates the activity while it is open.
        checkout.getView().findViewById(R.id.paymentButton).performClick();
        TestServer.settle();
        hub(checkout).recreate();
        TestServer.settle();
        // the new screen has no dialog left open, and the payment can be chosen again
        MenuScreen hub = (MenuScreen) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        checkout = (PurchaseCompletion) hub.getVisibleFragment();
        // No child fragments means the payment dialog was not restored.
        assertTrue(checkout.getChildFragmentManager().getFragments().isEmpty());
        pay(checkout, "Наличными при получении");
        assertEquals("Наличными при получении", text(checkout, R.id.paymentName));
    }
}
