/*
 * Exercises each tab of ShopScreen for different request types. open() creates a request for the
 * car made in setUp, shows its answers and clicks the first, storing the request and MenuScreen in
 * fields that the tests and helpers then use; stored() reads the first answer back from the API so
 * that each action is checked on the server, not only on screen. tab() switches tabs and returns
 * the view hosted in shopContainer, and dialog() returns the view of the most recently added
 * fragment. The tests cover prices and a call-back, a booking made and closed, a parts order with
 * its receipt, the chat, and the map with its route.
 */
package com.calsanor.setdriver.Shop;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.MapShop;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Message;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.Orders.info.prev.AnswersOnRequest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.Utils.PhotoUtilsTest.pickFromGallery;
import static com.calsanor.setdriver.Orders.OrdersListTest.request;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.newCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop screen as reached from the answers to a request, with its tabs doing their work on the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {
    /**
     * Made once per test in setUp and used by open() for the request it creates.
     */
    private CarProfile car;
    /**
     * Both fields are written by open(); stored() and the tests that use menu need open() to have
     * run first.
     */
    private Request request;
    private MenuScreen menu;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        car = newCar();
        DataManager.setProfile(car);
    }

    /** Creates a request of the type in Minsk and opens the first shop's answer from the list. */
    private ShopScreen open(String type, String text) throws Exception {
        request = request(car, type, text);
        menu = Robolectric.buildActivity(MenuScreen.class).setup().get();
        // setOrderBorder with 0 hands the request to the answers fragment; the cast on return
        // assumes the click on row 0 left ShopScreen visible.
        menu.activateFragment(new AnswersOnRequest().setOrderBorder(request, 0));
        TestServer.settle();
        RecyclerView list = menu.getVisibleFragment().getView().findViewById(R.id.list);
        list.getChildAt(0).performClick();
        TestServer.settle();
        return (ShopScreen) menu.getVisibleFragment();
    }

    private View tab(ShopScreen screen, int index) {
        // The view is looked up after each switch, so callers always get the current tab's view
        // rather than one from an earlier switch.
        screen.tabsView.setSelectedInd(index, true);
        TestServer.settle();
        return screen.getChildFragmentManager().findFragmentById(R.id.shopContainer).getView();
    }

    /**
     * Takes the last fragment in the manager's list as the open dialog; the cast throws if that
     * fragment is not a DialogFragment, and an empty list throws on get(-1).
     */
    private static View dialog(FragmentManager fm) {
        List<Fragment> shown = fm.getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).getView();
    }

    /**
     * Reads the answer at index 0 for the current request from the API, the same row that open()
     * clicked.
     */
    private ShopAnswer stored() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("request_id", request.getId());
        return API.get().getAnswers(map).execute().body().getRequests().get(0);
    }

    @Test
    public void evacuatorPriceAndInfoWithCallMe() throws Exception {
        ShopScreen screen = open("evacuator", "не заводится");
        assertEquals("Эвакуатор 24", ((TextView) screen.getView().findViewById(R.id.title)).getText().toString());
        // Tab 0 lists the prices, and the first row's cost is checked by its prefix: under the
        // rule below, 39 fits a 6 km route, 30 + 1.5 × 6 = 39.
        ListView prices = tab(screen, 0).findViewById(R.id.list);
        // 30 + 1.5 per km of the route
        assertTrue(((TextView) prices.getAdapter().getView(0, null, prices).findViewById(R.id.textCost)).getText().toString().startsWith("39"));

        View info = tab(screen, 1);
        assertEquals("Минск, ул. Промышленная, 3", ((TextView) info.findViewById(R.id.textAddress)).getText().toString());
        // The call-back dialog opens in the screen's child fragment manager; saving it must make
        // the server mark the answer as a call.
        info.findViewById(R.id.buttonCallMe).performClick();
        TestServer.settle();
        dialog(screen.getChildFragmentManager()).findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertEquals("Мы вам перезвоним", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isCall());
    }

    @Test
    public void serviceBookingMadeAndCancelled() throws Exception {
        ShopScreen screen = open("service", "замена масла");
        View tab = tab(screen, 0);
        TextView button = tab.findViewById(R.id.createTicket);
        assertEquals("Записаться (25 BYN)", button.getText().toString());
        // The first click and save book the service; the same button is clicked again further down
        // to close that booking.
        button.performClick();
        TestServer.settle();
        dialog(screen.getChildFragmentManager()).findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertEquals("Ждём подтверждения записи", ((TextView) tab.findViewById(R.id.ticketResult)).getText().toString());
        assertTrue(stored().getBooking().isBooked());

        // The second click on the booked button closes the booking on the server and opens a
        // dialog whose cancel leaves the shop.
        button.performClick();
        TestServer.settle();
        assertTrue(stored().getBooking().isClosed());
        // the shop is left: the request's answers come back
        dialog(screen.getChildFragmentManager()).findViewById(R.id.buttonCancel).performClick();
        TestServer.settle();
        assertTrue(menu.getVisibleFragment() instanceof AnswersOnRequest);
    }

    @Test
    public void partsWantThisCallMeAndReceipt() throws Exception {
        ShopScreen screen = open("parts", "тормозные колодки");
        View tab = tab(screen, 0);
        ListView answers = tab.findViewById(R.id.list);
        // The button on the first answer row opens its dialog in the activity's fragment manager,
        // not the screen's child manager, so dialog() is given menu.getSupportFragmentManager()
        // here.
        answers.getAdapter().getView(0, null, answers).findViewById(R.id.button).performClick();
        TestServer.settle();
        dialog(menu.getSupportFragmentManager()).findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertNotNull(stored().getAnswers().get(0).order);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.approveContainer).getVisibility());

        tab.findViewById(R.id.buttonCallMe).performClick();
        TestServer.settle();
        dialog(screen.getChildFragmentManager()).findViewById(R.id.buttonSave).performClick();
        TestServer.settle();
        assertTrue(stored().isCall());

        // a receipt without a sum is refused; one with a sum and its photo is stored with the order, with the points shown
        DataManager.saveCard("100002");
        tab.findViewById(R.id.approveButton).performClick();
        TestServer.settle();
        View receipt = dialog(screen.getChildFragmentManager());
        ((TextView) receipt.findViewById(R.id.editSum)).setText("");
        // An empty sum is refused even through buttonNoScore, so no receipt reaches the server, as
        // the null check on the stored order shows.
        receipt.findViewById(R.id.buttonNoScore).performClick();
        TestServer.settle();
        assertEquals("Неверная сумма чека", ShadowToast.getTextOfLatestToast());
        assertNull(stored().getAnswers().get(0).order.receipt);
        ((TextView) receipt.findViewById(R.id.editSum)).setText("57");
        // The save button's label shows the points for the typed sum: 57 gives 2.85, one twentieth
        // of it, and the stored bonus must match that within 0.001.
        assertEquals("С чеком: 2.85 баллов", ((TextView) receipt.findViewById(R.id.buttonSave)).getText().toString());
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Save is clicked before the photo is picked, and the stored receipt is checked only after
        // the pick has settled.
        receipt.findViewById(R.id.buttonSave).performClick();
        pickFromGallery(menu);
        TestServer.settle();
        assertEquals(2.85f, stored().getAnswers().get(0).order.receipt.getBonusAmount(), 0.001);
        // Read on the same Request instance that open() passed to the screen, not fetched again
        // from the API.
        assertFalse(request.canSendReceipt());
    }

    @Test
    public void chatRefusesEmptyAndSendsMessage() throws Exception {
        ShopScreen screen = open("tyres", "шины r16");
        View chat = tab(screen, 2);
        ListView messages = chat.findViewById(R.id.list_message);
        // The count is kept to compare with the chat after the request is closed; at least one
        // message must already be shown.
        int before = messages.getAdapter().getCount();
        assertTrue(before >= 1);

        chat.findViewById(R.id.buttonSend).performClick();
        TestServer.settle();
        assertEquals("Введите сообщение", ShadowToast.getTextOfLatestToast());

        ((TextView) chat.findViewById(R.id.editText)).setText("Есть в наличии?");
        chat.findViewById(R.id.buttonSend).performClick();
        TestServer.settle();
        // The last message stored for this request and answer must be the sent text, and the loop
        // below also requires it among the adapter's items.
        List<Message> stored = API.get().getMessages(request.getId(), stored().getId()).execute().body().getMessages();
        assertEquals("Есть в наличии?", stored.get(stored.size() - 1).getMessage());
        boolean shown = false;
        for (int i = 0; i < messages.getAdapter().getCount(); i++)
            shown |= "Есть в наличии?".equals(((Message) messages.getAdapter().getItem(i)).getMessage());
        assertTrue(shown);

        // once the request is closed the chat is read-only, with its history
        API.get().closeRequest(request.getId()).execute();
        request.setClose(true);
        tab(screen, 0);
        messages = tab(screen, 2).findViewById(R.id.list_message);
        // The rebuilt chat must still have an adapter, holding more messages than before, the sent
        // one included.
        assertTrue(messages.getAdapter() != null && messages.getAdapter().getCount() > before);
    }

    @Test
    public void mapTabMarksTheShopAndOpensTheRoute() throws Exception {
        ShopScreen screen = open("tyres", "шины r15");
        View map = tab(screen, 3);
        // The map sits two managers down: the tab fragment in shopContainer, then that fragment's
        // own child manager holding mapView.
        MMap tab = (MMap) screen.getChildFragmentManager().findFragmentById(R.id.shopContainer).getChildFragmentManager().findFragmentById(R.id.mapView);
        ShopAnswer answer = stored();
        // The first marker's latitude must equal the stored answer's within 1e-6.
        assertEquals(answer.getLatLng().latitude, tab.googleMap.getMarkers().get(0).getPosition().latitude, 1e-6);

        map.findViewById(R.id.buttonRoute).performClick();
        TestServer.settle();
        assertTrue(menu.getVisibleFragment() instanceof MapShop);
        // Back from MapShop must return to ShopScreen, not to the answers list.
        menu.onBackPressed();
        TestServer.settle();
        assertTrue(menu.getVisibleFragment() instanceof ShopScreen);
    }
}
