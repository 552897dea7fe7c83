/*
 * Shows one shop's answer to a driver request. The screen has a header with the shop logo, title
 * and strips of services and discount cards; four tabs whose content fragment is swapped into a
 * child container; and an options menu for closing, delivery, bonus receipts and help. The answer
 * and request must be set through setOrderAnswer before the view is built, and every tab fragment
 * gets the same pair. A viewless SSChat is made on view creation and on every push, only to
 * refresh the unread badge on the chat tab. Pushes can change the stored shop id and the models,
 * and are passed on to the shown tab.
 */
package com.calsanor.setdriver.Shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.BonusWeb;
import com.calsanor.setdriver.Activity.MapShopAnswers;
import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.Adapters.HorizontalMinImageAdapter;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.info.prev.AnswersOnRequest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Shop.tabs.SSChat;
import com.calsanor.setdriver.Shop.tabs.SSInfo;
import com.calsanor.setdriver.Shop.tabs.SSMap;
import com.calsanor.setdriver.Shop.tabs.SSPrice;
import com.calsanor.setdriver.Shop.tabs.SSPricePartsTyres;
import com.calsanor.setdriver.Shop.tabs.SSPriceSto;
import com.calsanor.setdriver.Utils.fragments.FragmentActivator;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.TabsView;
import com.calsanor.setdriver.bonuses.ReceiptManager;
import com.calsanor.setdriver.bonuses.WritesScore;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.newest.PushContainer;
import com.calsanor.setdriver.pushes.newest.PushGetListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopScreen extends FragmentWithProgress implements View.OnClickListener, PushGetListener, TabsView.OnTabClickListener {

    /**
     * Both models come from setOrderAnswer and are shared with every tab; notHaveData reports
     * missing data while either one is null.
     */
    ShopAnswer answer;
    Request order;

    // UI
    private ImageView imageLogo;
    public TabsView tabsView;
    private View shopContainer;

    private TextView title;
    private MenuItem close;
    private MenuItem delivery;
    public MenuItem bonus;
    private MenuItem help;

    private RecyclerView additional;
    private RecyclerView additionalCard;

    /**
     * The tab fragment last committed into shopContainer. pushGet forwards pushes to it, and it
     * stays null until updateContainer first places a fragment.
     */
    private FragmentWithProgress visibleFragment;

    /**
     * Shop id taken from an ANSWER push for this request; passed on to the price tab and to the
     * answers list opened by end().
     */
    int border = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_shop, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return answer == null || order == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);

        // The toolbar title is cleared, and the shop name goes into this layout's own header
        // TextView instead.
        getActivator().setTitle("");

        title.setText(answer.getTitle());
        imageLogo.setOnClickListener(this);
        // A null or empty logo URL gets the nologo drawable directly; a URL that fails to load
        // gets the same drawable through Picasso's error image.
        if (answer.getLogo() == null || answer.getLogo().isEmpty())
            imageLogo.setImageResource(R.drawable.nologo);
        else
            Picasso.get().load(answer.getLogo()).error(R.drawable.nologo).into(imageLogo);

        // Tab labels must be set before updateContainer, which picks content by tab position. The
        // listener routes every tab click to click(), which rebuilds the content.
        tabsView.initText(getTabsText());
        tabsView.setListener(this);

        updateContainer();

        // This SSChat is never attached to a view; it only fetches messages to put the unread
        // count on tab 2. setTabs must come before loadMessages, because the callback writes to
        // the tabs.
        new SSChat().setTabs(tabsView).setValues(answer, order).loadMessages();

        // Each strip is hidden when its list is empty, but it still gets a layout manager and an
        // adapter.
        if (answer.getServices().isEmpty()) {
            additional.setVisibility(View.GONE);
        }
        additional.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        additional.setAdapter(new HorizontalMinImageAdapter(getActivity(), answer.getServices(), R.layout.i_image_horizontal_16));

        // additionalCard
        if (answer.getDiscount_cards().isEmpty()) {
            additionalCard.setVisibility(View.GONE);
        }
        additionalCard.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        additionalCard.setAdapter(new HorizontalMinImageAdapter(getActivity(), answer.getDiscount_cards(), R.layout.i_image_horizontal_24));

    }

    private void updateContainer() {
        // Обновить таб контенто
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A new fragment is built on every switch, so a tab's state is not kept from one visit to
        // the next.
        if ((visibleFragment = getFragment(tabsView.getPos())) != null) {
            ft.replace(shopContainer.getId(), visibleFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }

    /**
     * Positions follow getTabsText: 1 is info, 2 is chat, 3 is map. Position 0, and any other
     * value, gets a price tab chosen by the request: service requests get SSPriceSto, other
     * requests with isEnableWanter get SSPricePartsTyres, and the rest get SSPrice with the
     * current border shop id. For example, a non-service request with isEnableWanter() true at
     * position 0 gets SSPricePartsTyres.
     */
    private FragmentWithProgress getFragment(int pos) {
        switch (pos) {
            case 1:
                return new SSInfo().setValues(answer, order);
            case 2:
                return new SSChat().setValues(answer, order).setTabs(tabsView);
            case 3:
                // The map tab gets a wrapping activator. Fragments opened through the one-argument
                // activateFragment get this screen as their previous fragment, so back returns
                // here. hideToolbar is ignored, and every other call goes straight to this
                // screen's activator.
                return new SSMap().setValues(answer, order).setActivator(new FragmentActivator() {
                    @Override
                    public void activateFragment(FragmentWithProgress next) {
                        getActivator().activateFragment(next.setPrevFragment(ShopScreen.this));
                    }

                    @Override
                    public void hideToolbar() {
                        // nothing
                    }

                    @Override
                    public void activateFragment(FragmentWithProgress next, boolean isEnd) {
                        getActivator().activateFragment(next, isEnd);
                    }

                    @Override
                    public void setTitle(CharSequence title) {
                        getActivator().setTitle(title);
                    }

                    @Override
                    public void setTitle(int title) {
                        getActivator().setTitle(title);
                    }

                    @Override
                    public CharSequence getTitle() {
                        return getActivator().getTitle();
                    }

                    @Override
                    public FragmentWithProgress getVisibleFragment() {
                        return getActivator().getVisibleFragment();
                    }
                });
            default:
                if(order.getType() == Request.TYPE_SERVICE)
                    return new SSPriceSto().setScreen(this).setValues(answer, order);

                if(order.isEnableWanter())
                    return new SSPricePartsTyres().setScreen(this).setValues(answer, order);

                return new SSPrice().setBorder(border).setValues(answer, order);
        }
    }

    /**
     * The list index is the tab position that getFragment switches on, and index 2 is the chat tab
     * whose label SSChat sets.
     */
    private ArrayList<String> getTabsText() {
        ArrayList<String> array = new ArrayList<>();
        array.add(getString(R.string.title_price));
        array.add(getString(R.string.title_info));
        array.add(getString(R.string.title_chat));
        array.add(getString(R.string.title_map));
        return array;
    }

    @Override
    public void initHolder(View view) {
        imageLogo = view.findViewById(R.id.imageLogo);
        tabsView = view.findViewById(roadkit.by.R.id.tabs);
        shopContainer = view.findViewById(R.id.shopContainer);
        title = view.findViewById(roadkit.by.R.id.title);

        additional = view.findViewById(R.id.additional);
        additionalCard = view.findViewById(R.id.additionalCard);
    }

    /**
     * Back is always consumed here and routed through end().
     */
    @Override
    public boolean onBackPressed() {
        end();
        return true;
    }

    /**
     * With no previous fragment, a new AnswersOnRequest opens for this request with the stored
     * border shop id; otherwise the previous fragment is shown again.
     */
    public void end() {
        if (getPrevFragment() == null)
            getActivator().activateFragment(new AnswersOnRequest().setOrderBorder(order, border));
        else
            getActivator().activateFragment(getPrevFragment());
    }


    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.shop, menu);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items are looked up and cached on every prepare, because updateMenu and sendScore use
        // them later, including updateMenu calls made from pushGet.
        close = menu.findItem(R.id.close);
        delivery = menu.findItem(R.id.delivery);
        bonus = menu.findItem(R.id.bonus);
        help = menu.findItem(R.id.help);

        updateMenu();
    }

    /**
     * The close icon follows order.isClose(). Delivery is hidden for evacuator and service
     * requests and otherwise follows answer.hasDelivery(). Bonus is hidden for non-service
     * requests with isEnableWanter and otherwise follows canSendReceipt(), so a service request
     * with isEnableWanter still uses canSendReceipt(). Help shows only when isEnableWanter is
     * true.
     */
    private void updateMenu() {
        if (order.isClose()) close.setIcon(R.drawable.ic_closed);
        else close.setIcon(R.drawable.ic_close_order);

        if (order.getType() == Request.TYPE_EVACUATOR || order.getType() == Request.TYPE_SERVICE)
            delivery.setVisible(false);
        else
            delivery.setVisible(answer.hasDelivery());

        if (order.isEnableWanter() && order.getType() != Request.TYPE_SERVICE)
            bonus.setVisible(false);
        else
            bonus.setVisible(order.canSendReceipt());

        help.setVisible(order.isEnableWanter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.bonus:
                sendScore();
                break;
            case R.id.help:
                getActivator().activateFragment(new BonusWeb().setPrevFragment(this));
                break;
        }

        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the WritesScore dialog for this request and answer. On success the receipt is blocked
     * on this screen's request and, when the previous fragment is MapShopAnswers or
     * AnswersOnRequest, on the request object held there too, so that screen also sees it as sent.
     * Either outcome hides the bonus item.
     */
    private void sendScore() {
        new WritesScore().setValues(order.getId(), answer.getId()).setActivator(getActivator()).setListener(new ReceiptManager.OnEndListener() {
            @Override
            public void endGood() {
                order.blockSendReceipt();
                if (getPrevFragment() instanceof MapShopAnswers)
                    ((MapShopAnswers) getPrevFragment()).order.blockSendReceipt();
                if (getPrevFragment() instanceof AnswersOnRequest)
                    ((AnswersOnRequest) getPrevFragment()).request.blockSendReceipt();
                bonus.setVisible(false);
            }

            @Override
            public void endBad() {
                bonus.setVisible(false);
            }
        }).show(getFragmentManager());
    }

    @Override
    public void onClick(View v) {
        // Tapping the logo opens it full screen in OneImage, with the logo URL passed as the photo
        // extra.
        if (v.getId() == R.id.imageLogo) {
            Intent intent = new Intent(getActivity(), OneImage.class);
            intent.putExtra("photo", answer.getLogo());
            startActivity(intent);
        } else if (v.getId() == R.id.bonuses) {
            getActivator().activateFragment(new BonusWeb().setPrevFragment(this));
        }
    }

    @Override
    public void click(int pos) {
        // The clicked position is not used here; updateContainer reads it back from tabsView.
        updateContainer();
    }

    /**
     * Logs CLOSE_ORDER, then goes back to the previous fragment or, if there is none, to the orders
     * list.
     */
    public void endClosedOrder() {
        App.APP.createEvent(App.CLOSE_ORDER);

        if (getPrevFragment() == null)
            getActivator().activateFragment(new OrdersList());
        else
            getActivator().activateFragment(getPrevFragment());
    }

    /**
     * Only pushes for this request change state. ANSWER sets the border shop id; INSURANCE for this
     * answer replaces both models and refreshes the menu.
     */
    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        if (order.getId() == container.getData().request_id) {
            if (container.getData().getType() == PusheSData.ANSWER)
                border = container.getData().shop_id;

            if (container.getData().getType() == PusheSData.INSURANCE) {
                if (container.isThis(answer)) {
                    answer = container.getAnswer();
                    order = container.getOrder();
                    updateMenu();
                }
            }
        }

        // Runs for every push, matching or not, so the chat badge is re-fetched using the models
        // as they stand after any INSURANCE replacement.
        new SSChat().setTabs(tabsView).setValues(answer, order).loadMessages();

        // The shown tab receives every push as well, not only pushes for this request.
        if (visibleFragment != null)
            visibleFragment.pushGet(container);
    }

    /**
     * Must be called before the fragment is shown; returns this so it can be chained into
     * activateFragment.
     */
    public FragmentWithProgress setOrderAnswer(Request order, ShopAnswer answer) {
        this.order = order;
        this.answer = answer;
        return this;
    }
}
