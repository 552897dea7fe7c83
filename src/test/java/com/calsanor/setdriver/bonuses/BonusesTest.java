/*
 * Walks the bonus programme through the hub against the bonuses, cards and orders held by the stub
 * server, checking both the screens and the server's own numbers. open() logs in the seeded car,
 * stores a card number and opens BonusProgramm. The helpers then find views in whatever fragment
 * is visible, rows by their title, the last shown dialog, and tabs by position. Balances are read
 * straight from the server through points(), so a purchase or refund is checked independently of
 * the screen. Each click that reaches the server or posts work is followed by settle().
 */
package com.calsanor.setdriver.bonuses;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsanor.setdriver.Activity.Gallery;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.BonusAlert;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.TestServer;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.bonuses.journal.FullJournal;
import com.calsanor.setdriver.bonuses.journal.history.BonusOrder;
import com.calsanor.setdriver.bonuses.one.BonusScreen;
import com.calsanor.setdriver.bonuses.programm.BonusProgramm;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.entry;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.login;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.openHub;
import static com.calsanor.setdriver.MenuScreen.MenuScreenTest.seedCar;
import static com.calsanor.setdriver.TestServer.settle;
import static com.calsanor.setdriver.Orders.OrdersListTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bonus programme from the hub: list, card, one bonus, buying, journal, pictures, map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BonusesTest {
    /**
     * These are the titles of the three bonuses the server offers, in the order the list and the
     * map show them.
     */
    private static final String WASH = "Скидка 10% на мойку", CHECK = "Бесплатная диагностика", COFFEE = "Кофе в подарок";
    /**
     * This is set by open() or by the test itself, and the helpers that read views go through it.
     */
    private MenuScreen hub;

    @Before
    public void picasso() {
        // Picasso needs this provider for its context before any bonus logo or picture is loaded.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The bonus programme opened from the hub of the seeded car with this card stored. */
    private BonusProgramm open(String card) throws Exception {
        // Login and the stored card are set before the hub is built, so the programme opens with
        // this card.
        login(seedCar());
        DataManager.saveCard(card);
        hub = openHub();
        entry(hub, R.string.title_bonus_programm).performClick();
        settle();
        return (BonusProgramm) hub.getVisibleFragment();
    }

    private View view(int id) {
        // The view is looked up in the visible fragment on each call, so it follows navigation to
        // a bonus or to the journal.
        return hub.getVisibleFragment().getView().findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects the titles of the rows the RecyclerView has created, top to bottom. The tall
     * h2000dp screen lets the rows of these short lists be created.
     */
    private List<String> titles() {
        RecyclerView list = (RecyclerView) view(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.textTitle));
        return titles;
    }

    private View row(String title) {
        RecyclerView list = (RecyclerView) view(R.id.list);
        // A title missing from the list gives index -1. getChildAt then returns null, and the
        // caller's click throws.
        return list.getChildAt(titles().indexOf(title));
    }

    private BonusScreen openBonus(String title) {
        row(title).performClick();
        settle();
        return (BonusScreen) hub.getVisibleFragment();
    }

    private View dialog() {
        // Assumes the dialog opened last is the last fragment in the manager; any other fragment
        // there fails the cast.
        List<Fragment> shown = hub.getSupportFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).getView();
    }

    /** Taps the entry with this text in the open picker. */
    private void choose(String item) {
        RecyclerView list = dialog().findViewById(R.id.list);
        // Every entry with exactly this text is clicked, and the result is settled afterwards.
        for (int i = 0; i < list.getChildCount(); i++)
            if (item.equals(text(list.getChildAt(i), R.id.text1))) list.getChildAt(i).findViewById(R.id.text1).performClick();
        settle();
    }

    private static void tab(View screen, int pos) {
        ViewGroup tabs = screen.findViewById(R.id.tabs).findViewById(R.id.tab_container);
        // Tab views sit at even indices of tab_container, so tab 1 is child 2 and tab 2 is child
        // 4.
        tabs.getChildAt(pos * 2).performClick();
        settle();
    }

    private static float points(String card) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("card", card);
        // Returns the balance as the server holds it, read without going through the UI.
        return API.get().getCard(map).execute().body().card.getBalanceValue();
    }

    @Test
    public void listsBonusesByCityAndCategory() throws Exception {
        BonusProgramm screen = open("100003");
        // Unfiltered, all three bonuses show. Минск drops the coffee bonus, and Сервис then leaves
        // only the diagnostics.
        assertEquals(Arrays.asList(WASH, CHECK, COFFEE), titles());

        view(R.id.containerCity).performClick();
        settle();
        choose("Минск");
        assertEquals("Минск", text(screen.getView(), R.id.textCity));
        assertEquals(Arrays.asList(WASH, CHECK), titles());

        view(R.id.categoryText).performClick();
        settle();
        choose("Сервис");
        assertEquals("Сервис", text(screen.getView(), R.id.categoryText));
        assertEquals(Arrays.asList(CHECK), titles());
    }

    @Test
    public void cardNumberShowsItsPoints() throws Exception {
        open("");
        // no card stored: the server finds the car's own card
        assertEquals("Баллы: 120.0", text(view(R.id.textBonus), R.id.textBonus));

        view(R.id.textBonus).performClick();
        settle();
        View card = dialog();
        ((EditText) card.findViewById(R.id.editCard)).setText("10000");
        card.findViewById(R.id.buttonSave).performClick();
        assertEquals("Введите номер карты", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.editCard)).setText("100002");
        card.findViewById(R.id.buttonSave).performClick();
        settle();
        // 100002 is known to the server with 5 points and becomes the stored card.
        assertEquals("Баллы: 5.0", text(view(R.id.textBonus), R.id.textBonus));
        assertEquals("100002", DataManager.getCard());

        // a number the server does not know is shown as its answer and forgotten
        view(R.id.textBonus).performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.editCard)).setText("999999");
        dialog().findViewById(R.id.buttonSave).performClick();
        settle();
        // The header shows the server's answer, and the stored card is cleared to empty.
        assertEquals("Карта 999999 не найдена", text(view(R.id.textBonus), R.id.textBonus));
        assertEquals("", DataManager.getCard());
    }

    @Test
    public void oneBonusShowsDescriptionInfoAndMap() throws Exception {
        open("100003");
        View screen = openBonus(CHECK).getView();
        assertEquals(CHECK, text(screen, R.id.textTitle));
        assertEquals("Купить за 100.0 баллов", text(screen, R.id.buy));
        assertEquals("Компьютерная диагностика двигателя бесплатно", text(screen, R.id.textDescription));

        // Tab 1 shows the address, a seven-row schedule and the phones. Tab 2 holds a map fragment
        // nested in the bonus tab's child manager, with one marker for this bonus.
        tab(screen, 1);
        assertEquals("Минск, ул. Тимирязева, 65", text(screen, R.id.textAddresses));
        assertEquals(7, ((ListView) screen.findViewById(R.id.schedule)).getAdapter().getCount());
        assertEquals("+375172001012", ((ListView) screen.findViewById(R.id.list_phones)).getAdapter().getItem(0).toString());

        tab(screen, 2);
        Fragment tab = hub.getVisibleFragment().getChildFragmentManager().findFragmentById(R.id.bonusContainer);
        MMap map = (MMap) tab.getChildFragmentManager().findFragmentById(R.id.mapView);
        assertEquals(1, map.googleMap.getMarkers().size());
        assertEquals(CHECK, map.googleMap.getMarkers().get(0).getTitle());
        // the map goes with its tab
        tab(screen, 0);
        // Back on tab 0, the map fragment is not found in the activity's fragment manager.
        assertNull(hub.getSupportFragmentManager().findFragmentById(R.id.mapView));
    }

    @Test
    public void buysABonusWithCardPoints() throws Exception {
        open("100003");
        float before = points("100003");
        View screen = openBonus(COFFEE).getView();
        // The coffee bonus costs 10 points. After buying, the buy button hides, an order number
        // shows and the card balance drops by exactly 10.
        assertEquals("Купить за 10.0 баллов", text(screen, R.id.buy));
        screen.findViewById(R.id.buy).performClick();
        settle();

        assertEquals("Бонус куплен", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.buy).getVisibility());
        assertTrue(text(screen, R.id.bonusID).startsWith("Номер заказа: "));
        assertEquals(before - 10, points("100003"), 0.001);
    }

    @Test
    public void buyingWithoutACardAsksForOne() throws Exception {
        TestServer.get();
        HashMap<String, Object> car = new HashMap<>();
        car.put("car_id", 101);
        car.put("car_year", 2010);
        // A new car profile (car id 101, year 2010) is saved on the server and logged in with an
        // empty stored card, so the header asks for a card number.
        login(API.get().saveCarProfile(car).execute().body().getCar());
        DataManager.saveCard("");
        hub = openHub();
        entry(hub, R.string.title_bonus_programm).performClick();
        settle();
        assertEquals("Введите номер карты", text(view(R.id.textBonus), R.id.textBonus));

        View screen = openBonus(COFFEE).getView();
        screen.findViewById(R.id.buy).performClick();
        settle();
        // Buying without a card shows the toast and opens the card dialog, and the buy button
        // stays.
        assertEquals("Введите номер карты", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().findViewById(R.id.editCard) != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy).getVisibility());
    }

    @Test
    public void buyingWithoutEnoughPointsIsRefused() throws Exception {
        open("100002");
        View screen = openBonus(WASH).getView();
        // 5 points on the card, 50 asked: the server says it cannot be bought
        assertTrue(!text(screen, R.id.buy).startsWith("Купить"));
        screen.findViewById(R.id.buy).performClick();
        settle();
        // No toast, no order number and an unchanged 5-point balance show that the refused
        // purchase changed nothing.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.bonusID).getVisibility());
        assertEquals(5, points("100002"), 0.001);
    }

    @Test
    public void boughtBonusIsRejectedWithAReasonOrApproved() throws Exception {
        open("100003");
        float before = points("100003");
        View screen = openBonus(WASH).getView();
        screen.findViewById(R.id.buy).performClick();
        settle();
        // Buying the wash bonus takes its 50 points.
        assertEquals(before - 50, points("100003"), 0.001);

        // rejecting asks for a reason and gives the points back
        screen.findViewById(R.id.close).performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.editText)).setText("Передумал ехать");
        dialog().findViewById(R.id.buttonSave).performClick();
        settle();
        // After closing the order with a reason, the bonus can be bought again and the 50 points
        // are back.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy).getVisibility());
        assertEquals(before, points("100003"), 0.001);

        screen.findViewById(R.id.buy).performClick();
        settle();
        // Marking the bonus received and confirming also brings the buy button back. This time,
        // though, the points stay spent and the first history item is successful.
        screen.findViewById(R.id.getted).performClick();
        settle();
        dialog().findViewById(R.id.buttonSave).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buy).getVisibility());
        BonusOrder last = API.get().getBonusHistory("100003", 1).execute().body().getItems().get(0);
        assertEquals(BonusOrder.TYPE_SUCCESSFUL, last.getType());
        assertEquals(before - 50, points("100003"), 0.001);
    }

    @Test
    public void closingAnOrderTheServerRefusesShowsItsAnswer() throws Exception {
        open("100003");
        View screen = openBonus(COFFEE).getView();
        screen.findViewById(R.id.buy).performClick();
        settle();

        // The server is set to refuse with this message, and the toast shows that text. It is set
        // again before the second attempt, and the toasts are reset so the earlier toast cannot
        // satisfy the check.
        TestServer.get().refuseBonusOrder("Заказ бонуса уже закрыт");
        screen.findViewById(R.id.close).performClick();
        settle();
        ((EditText) dialog().findViewById(R.id.editText)).setText("Передумал ехать");
        dialog().findViewById(R.id.buttonSave).performClick();
        settle();
        assertEquals("Заказ бонуса уже закрыт", ShadowToast.getTextOfLatestToast());

        TestServer.get().refuseBonusOrder("Заказ бонуса уже закрыт");
        ShadowToast.reset();
        screen.findViewById(R.id.getted).performClick();
        settle();
        dialog().findViewById(R.id.buttonSave).performClick();
        settle();
        assertEquals("Заказ бонуса уже закрыт", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void journalShowsBoughtBonusesAndReceipts() throws Exception {
        // Data is seeded through the API before the hub opens: a parts request for the seeded car,
        // a receipt of 45 on card 100004 tied to that request, and a purchase of bonus 702.
        int request = request(seedCar(), "parts", "масляный фильтр").getId();
        HashMap<String, Object> map = new HashMap<>();
        map.put("card", "100004");
        map.put("amount", 45);
        map.put("shop_id", 0);
        map.put("request_id", request);
        API.get().sendReceipt(map).execute();
        map = new HashMap<>();
        map.put("card", "100004");
        map.put("bonus_id", 702);
        API.get().buyBonus(map).execute();

        open("100004");
        shadowOf(hub).clickMenuItem(R.id.journal);
        settle();
        FullJournal journal = (FullJournal) hub.getVisibleFragment();
        View order = ((RecyclerView) view(R.id.list)).getChildAt(0);
        // Bonus 702 shows as the diagnostics bonus with status bought. Approving and confirming
        // turns it to used and hides the approve button.
        assertEquals(CHECK, text(order, R.id.text));
        assertEquals("Куплен", text(order, R.id.status));
        order.findViewById(R.id.approve).performClick();
        settle();
        dialog().findViewById(R.id.buttonSave).performClick();
        settle();
        order = ((RecyclerView) view(R.id.list)).getChildAt(0);
        assertEquals("Использован", text(order, R.id.status));
        assertEquals(View.GONE, order.findViewById(R.id.approve).getVisibility());

        tab(journal.getView(), 1);
        View receipt = ((RecyclerView) view(R.id.list)).getChildAt(0);
        // The receipts tab shows +1.35 against the 45 sent, which is 3 percent. The receipt is
        // still under review and is labelled with the request number and its text.
        assertEquals("+1.35", text(receipt, R.id.value));
        assertEquals("Чек на проверке", text(receipt, R.id.status));
        assertEquals("Заявка №" + request + ": масляный фильтр", text(receipt, R.id.text));
    }

    @Test
    public void picturesOpenInTheGallery() throws Exception {
        open("100003");
        // The logo in a list row opens Gallery with that bonus's single picture.
        row(WASH).findViewById(R.id.logo).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
        Gallery gallery = Robolectric.buildActivity(Gallery.class, started).setup().get();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount());

        // the strip of one bonus opens the gallery on the tapped picture
        View screen = openBonus(WASH).getView();
        tab(screen, 1);
        ((RecyclerView) screen.findViewById(R.id.images)).getChildAt(1).performClick();
        started = shadowOf(hub).getNextStartedActivity();
        gallery = Robolectric.buildActivity(Gallery.class, started).setup().get();
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void mapShowsTheBonusesAndOpensOne() throws Exception {
        open("100003");
        shadowOf(hub).clickMenuItem(R.id.map);
        settle();
        MMap map = (MMap) hub.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        List<String> titles = new ArrayList<>();
        for (Marker m : map.googleMap.getMarkers()) titles.add(m.getTitle());
        // The markers come in the same order as the list, so index 1 is the diagnostics bonus, and
        // its info window opens that bonus's screen.
        assertEquals(Arrays.asList(WASH, CHECK, COFFEE), titles);

        map.googleMap.clickInfoWindow(map.googleMap.getMarkers().get(1));
        settle();
        assertEquals(CHECK, text(((BonusScreen) hub.getVisibleFragment()).getView(), R.id.textTitle));
    }

    @Test
    public void bonusConfirmationOpenWhenTheScreenTurnsCloses() throws Exception {
        // The stub server must be running before bonus 701 is fetched for the dialog.
        TestServer.get();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new BonusAlert().setBonus(API.get().getBonus(701).execute().body().getBonus()).setListener(new BonusAlert.ChooseListener() {
            @Override public void good() {}
            @Override public void cancel() {}
        }).show(screen.get().getSupportFragmentManager());
        settle();
        // Recreating the activity leaves no fragments, so the confirmation dialog does not come
        // back after a rotation.
        screen.recreate();
        settle();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
