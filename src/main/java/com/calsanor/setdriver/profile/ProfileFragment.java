/*
 * onCreateView picks the layout: without a car profile, the parent's view is used.
 * customViewCreated then fills the header from DataManager's profile, builds the menu list and
 * shows it in a two-column grid through MenuAdapter, whose clicks go to open. It also starts two
 * loads: the loyalty card, whose answer comes back through the GetBonusValueListener methods, and
 * the news count. Each fills the extra value of its own menu entry and redraws only that row.
 * initHolder binds the view fields the other methods read.
 */
package com.calsanor.setdriver.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.Settings;
import com.calsanor.setdriver.CreateOrder.TypeOfCreateOrder;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingBasket;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.MenuScreen.ChangeSomeInProfile;
import com.calsanor.setdriver.MenuScreen.GetBonusValueListener;
import com.calsanor.setdriver.MenuScreen.LeftMenuItem;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.info.newest.backlist.BackList;
import com.calsanor.setdriver.Orders.info.newest.list.ServiceList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.about.About;
import com.calsanor.setdriver.about.HelpChat;
import com.calsanor.setdriver.bonuses.ReceiptManager;
import com.calsanor.setdriver.bonuses.api.Card;
import com.calsanor.setdriver.bonuses.programm.BonusProgramm;
import com.calsanor.setdriver.news.FAQ;
import com.calsanor.setdriver.news.NewLogic;
import com.calsanor.setdriver.news.News;
import com.calsanor.setdriver.pro.ProfilesList;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * The hub's home page: the current car profile, a button to edit it, and the menu of every screen
 * the hub reaches, with the loyalty card's points beside the bonuses entry.
 */
public class ProfileFragment extends FragmentWithProgress implements GetBonusValueListener {
    /**
     * Ids of the clickable menu entries. open switches on them, so a new entry needs an id here,
     * an add in buildMenu and a case in open.
     */
    public static final int MENU_CREATE_ORDER = 1;
    public static final int MENU_ORDERS = 2;
    public static final int MENU_BASKET = 3;
    public static final int MENU_SERVICE_BOOK = 4;
    public static final int MENU_BONUSES = 5;
    public static final int MENU_NEWS = 6;
    public static final int MENU_FAQ = 7;
    public static final int MENU_SUPPORT = 8;
    public static final int MENU_SETTINGS = 9;
    public static final int MENU_ABOUT = 10;
    public static final int MENU_PROFILES = 11;
    public static final int MENU_BACKS = 12;

    /**
     * Bound in initHolder and read in customViewCreated, so the binding must have run before the
     * header is filled.
     */
    private ImageView photo;
    private TextView name, vin, phone;
    private View edit;
    private RecyclerView list;

    /**
     * The order of this list is the order shown. bonusItem and newsItem are kept so their rows can
     * be found with indexOf when their extra value arrives.
     */
    private final ArrayList<LeftMenuItem> menu = new ArrayList<>();
    private LeftMenuItem bonusItem, newsItem;
    private MenuAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no profile, the parent's view is returned instead of the fr_profile layout.
        if (notHaveData()) return super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fr_profile, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_profile);

        // The same profile that notHaveData tests for null.
        CarProfile profile = DataManager.getProfile();
        name.setText(profile.getName());
        vin.setText(profile.getVinText(getActivity()));
        phone.setText(profile.getPhoneText(getActivity()));
        // Picasso loads the first small image, with the profile's image resource as a fallback on
        // error. A profile without images shows that resource directly.
        if (profile.hasImages())
            Picasso.get().load(profile.getSmallImages().get(0).getUrl())
                    .error(profile.getImageResource()).into(photo);
        else
            photo.setImageResource(profile.getImageResource());
        edit.setOnClickListener(v -> getActivator().activateFragment(new ChangeSomeInProfile()));

        // The menu is filled before the adapter is made, because the adapter is handed this same
        // list.
        buildMenu();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(layoutManager);
        // The adapter takes a Kotlin function, so the lambda must return Unit.INSTANCE after
        // opening the entry.
        adapter = new MenuAdapter(getActivity(), menu, layoutManager, item -> {
            open(item);
            return Unit.INSTANCE;
        });
        list.setAdapter(adapter);

        // This fragment is handed to the card load; its answer reaches setValue or setText below,
        // which fill the bonuses entry.
        ReceiptManager.loadCardInfo(this, null);
        // the number of news not yet opened beside the news entry
        NewLogic.INSTANCE.loadNews(text -> {
            // Relies on newsItem and the adapter being set above, and redraws only the news row.
            newsItem.setAdditionalValue(text);
            adapter.notifyItemChanged(menu.indexOf(newsItem));
            return Unit.INSTANCE;
        });
    }

    private void buildMenu() {
        // Cleared first, so building the view again does not add every entry twice.
        menu.clear();
        // Entries built from a title alone are the section headers for orders, bonuses and help.
        menu.add(new LeftMenuItem(R.string.menu_header_orders));
        menu.add(new LeftMenuItem(MENU_CREATE_ORDER, android.R.drawable.ic_menu_add, R.string.title_create_order_full));
        menu.add(new LeftMenuItem(MENU_ORDERS, android.R.drawable.ic_menu_agenda, R.string.menu_orders));
        menu.add(new LeftMenuItem(MENU_BACKS, android.R.drawable.ic_menu_revert, R.string.title_back_list));
        menu.add(new LeftMenuItem(MENU_BASKET, android.R.drawable.ic_menu_view, R.string.title_basket));
        menu.add(new LeftMenuItem(MENU_SERVICE_BOOK, android.R.drawable.ic_menu_edit, R.string.title_service_book));
        menu.add(new LeftMenuItem(R.string.menu_header_bonuses));
        // Kept in a field so setText can find this row.
        bonusItem = new LeftMenuItem(MENU_BONUSES, android.R.drawable.btn_star_big_on, R.string.title_bonus_programm);
        menu.add(bonusItem);
        newsItem = new LeftMenuItem(MENU_NEWS, android.R.drawable.ic_menu_today, R.string.menu_news);
        menu.add(newsItem);
        menu.add(new LeftMenuItem(R.string.menu_header_help));
        menu.add(new LeftMenuItem(MENU_FAQ, android.R.drawable.ic_menu_help, R.string.title_faq));
        menu.add(new LeftMenuItem(MENU_SUPPORT, android.R.drawable.ic_menu_send, R.string.menu_support));
        menu.add(new LeftMenuItem(MENU_SETTINGS, android.R.drawable.ic_menu_preferences, R.string.title_settings));
        menu.add(new LeftMenuItem(MENU_ABOUT, android.R.drawable.ic_menu_info_details, R.string.title_about));
        menu.add(new LeftMenuItem(MENU_PROFILES, android.R.drawable.ic_menu_myplaces, R.string.menu_profiles));
    }

    /**
     * Opens the screen of a menu entry.
     */
    private void open(LeftMenuItem item) {
        // Each listed id opens its screen through the activator. Ids not listed, such as those of
        // the headers, do nothing.
        switch (item.getId()) {
            case MENU_CREATE_ORDER:
                getActivator().activateFragment(new TypeOfCreateOrder());
                return;
            case MENU_ORDERS:
                getActivator().activateFragment(new OrdersList());
                return;
            case MENU_BACKS:
                getActivator().activateFragment(new BackList());
                return;
            case MENU_BASKET:
                getActivator().activateFragment(new ShoppingBasket());
                return;
            case MENU_SERVICE_BOOK:
                getActivator().activateFragment(new ServiceList());
                return;
            case MENU_BONUSES:
                getActivator().activateFragment(new BonusProgramm());
                return;
            case MENU_NEWS:
                getActivator().activateFragment(new News());
                return;
            case MENU_FAQ:
                getActivator().activateFragment(new FAQ());
                return;
            case MENU_SUPPORT:
                getActivator().activateFragment(new HelpChat());
                return;
            case MENU_SETTINGS:
                getActivator().activateFragment(new Settings());
                return;
            case MENU_ABOUT:
                getActivator().activateFragment(new About());
                return;
            case MENU_PROFILES:
                // The profiles list is shown as a dialog on the activity's fragment manager rather
                // than opened as a screen.
                new ProfilesList().show(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void setText(String text) {
        // Sets the text beside the bonuses entry and redraws that row alone.
        bonusItem.setAdditionalValue(text);
        adapter.notifyItemChanged(menu.indexOf(bonusItem));
    }

    @Override
    public void setText(int text) {
        // getString needs the fragment to be attached, so a resource id that arrives after detach
        // is dropped.
        if (isAdded()) setText(getString(text));
    }

    @Override
    public void setValue(Card item) {
        // Shows the card's balance beside the bonuses entry through the setText overload that
        // matches its type.
        setText(item.getBalance());
    }

    @Override
    public void initHolder(View view) {
        photo = view.findViewById(R.id.imagePhoto);
        name = view.findViewById(R.id.name);
        vin = view.findViewById(R.id.textVin);
        phone = view.findViewById(R.id.textPhone);
        edit = view.findViewById(R.id.editButton);
        list = view.findViewById(R.id.list);
    }

    @Override
    protected boolean notHaveData() {
        // Read in onCreateView to choose between the parent's view and the profile layout.
        return DataManager.getProfile() == null;
    }
}
