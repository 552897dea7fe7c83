package com.calsanor.setdriver.bonuses.one;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.BigPromoManager;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.TwoButtonAlert;
import com.calsanor.setdriver.Fragment.WriteReason;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BonusResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.TabsView;
import com.calsanor.setdriver.bonuses.WriteCard;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.one.tabs.SSDescription;
import com.calsanor.setdriver.bonuses.one.tabs.SSInfo;
import com.calsanor.setdriver.bonuses.one.tabs.SSMap;
import com.calsanor.setdriver.bonuses.programm.BonusAdapter;
import com.calsanor.setdriver.bonuses.programm.BonusProgramm;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Screen for one bonus: shows its card, three tabs (description, info, map) and buttons that
 * depend on whether the bonus already has an order.
 */
public class BonusScreen extends FragmentWithProgress implements View.OnClickListener, TabsView.OnTabClickListener {

    private TextView bonusID;

    /**
     * Must be called before the fragment's view is created; without a bonus the view setup returns
     * early and notHaveData reports true.
     */
    public BonusScreen setBonus(Bonus bonus) {
        this.bonus = bonus;
        return this;
    }

    Bonus bonus;

    Button buy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_one_bonus, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return bonus == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_bonus);
        // With no bonus the listeners, tabs and container are never set up, so none of the buttons
        // react.
        if (bonus == null) {
            return;
        }
        holder.updateInfo(bonus, getActivity());
        // The shared list holder has a "next" button that has no role on the detail screen.
        holder.getButtonNext().setVisibility(View.GONE);
        buy.setOnClickListener(this);
        close.setOnClickListener(this);
        getted.setOnClickListener(this);
        tabs.initText(getTabsText());
        tabs.setListener(this);
        updateContainer();
        updateButtons();
    }

    private ArrayList<String> getTabsText() {
        ArrayList<String> texts = new ArrayList<>();
        texts.add(getString(R.string.title_description));
        texts.add(getString(R.string.title_info));
        texts.add(getString(R.string.title_map));
        return texts;
    }

    /**
     * Exactly one of two button sets is visible: close, getted and the order id while an order
     * exists, otherwise only buy.
     */
    private void updateButtons() {
        if (bonus.hasOrder()) {
            close.setVisibility(View.VISIBLE);
            getted.setVisibility(View.VISIBLE);
            buy.setVisibility(View.GONE);
            bonusID.setVisibility(View.VISIBLE);
            bonusID.setText(getString(R.string.ui_bonus_id, ""+bonus.getOrder().getId()));
        } else {
            buy.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
            bonusID.setVisibility(View.GONE);
            getted.setVisibility(View.GONE);
            // The buy button doubles as a label: the price when the bonus can be bought, else the
            // text about the next possible purchase.
            if (bonus.canBuy()) {
                buy.setText(bonus.getBuyCostString());
            } else {
                buy.setText(bonus.getNextBuyText());
            }
        }
    }

    BonusAdapter.BonusHolder holder;

    @Override
    public void initHolder(View view) {
        // initHolder must run before customViewCreated, which uses every view found here.
        holder = new BonusAdapter.BonusHolder(view);
        buy = view.findViewById(R.id.buy);
        bonusID =  view.findViewById(R.id.bonusID);
        close = view.findViewById(R.id.close);
        getted = view.findViewById(R.id.getted);
        tabs = view.findViewById(roadkit.by.R.id.tabs);
        container = view.findViewById(R.id.bonusContainer);
    }

    private View close;
    private View getted;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy: {
                // Guards against taps that arrive after state changed, including the retry from
                // the card dialog below.
                if (!bonus.canBuy() || bonus.hasOrder()) return;
                if (DataManager.getCard().isEmpty()) {
                    App.toast(R.string.toast_write_card);
                    // After a card is entered the same click is replayed, which now takes the
                    // request branch because the card is no longer empty.
                    new WriteCard().setListener(new WriteCard.ChooseCardListener() {
                        @Override
                        public void setCard() {
                            BonusScreen.this.onClick(buy);
                        }
                    }).show(getFragmentManager());
                } else {
                    showBar();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("card", DataManager.getCard());
                    map.put("bonus_id", bonus.getId());
                    map.put("car_profile", DataManager.getUnic());
                    map.put("gcmid", SettingManager.get("push", ""));
                    API.get().buyBonus(map).enqueue(new SDCallback<BonusResponse>(getBar()) {
                        @Override
                        protected void goodResponse(Response<BonusResponse> response) {
                            if (response.body().isError()) {
                                App.toast(response.body().message);
                            } else {
                                App.toast(R.string.toast_good_bonus_buy);
                                // The server's returned bonus replaces the local one, so the order
                                // id and buttons come from the response.
                                bonus = response.body().getBonus();
                                updateAllBonusInfo();
                            }
                        }
                    });
                }
                break;
            }
            case R.id.close: {
                new WriteReason().setListener(new WriteReason.ChooseReasonListener() {
                    @Override
                    public void setMessage(String message) {
                        // Only reachable while an order exists, since the close button is visible
                        // only then, so getOrder is non-null here.
                        API.get().rejectBonus(""+bonus.getOrder().getId(), message).enqueue(new SDCallback<BonusResponse>(null) {
                            @Override
                            protected void goodResponse(Response<BonusResponse> response) {
                                // As with buy, a refusal carries only its message and no bonus.
                                if (response.body().isError()) {
                                    App.toast(response.body().message);
                                    return;
                                }
                                bonus = response.body().getBonus();
                                // The order is cleared locally after rejection so updateButtons
                                // falls back to the buy state.
                                bonus.setOrder(null);
                                updateAllBonusInfo();
                            }
                        });
                    }
                }).show(getFragmentManager());
                break;
            }
            case R.id.getted: {
                new TwoButtonAlert()
                        .setTitleS(getString(R.string.title_send_bonus_approve))
                        .setListener(new TwoButtonAlert.ChooseListener() {
                            @Override
                            public void good() {
                                API.get().approveBonus(""+bonus.getOrder().getId()).enqueue(new SDCallback<BonusResponse>(null) {
                                    @Override
                                    protected void goodResponse(Response<BonusResponse> response) {
                                        if (response.body().isError()) {
                                            App.toast(response.body().message);
                                            return;
                                        }
                                        bonus = response.body().getBonus();
                                        // Same as rejection: once approved, the order is dropped
                                        // so the screen shows the buy state again.
                                        bonus.setOrder(null);
                                        updateAllBonusInfo();
                                        // The promo status is updated only when this bonus belongs
                                        // to BigPromoManager's promo.
                                        if (BigPromoManager.isYour(bonus)) {
                                            BigPromoManager.updateSTATUS(BigPromoManager.PROMO_BOUGHT);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void cancel() {

                            }
                        })
                        .show(getFragmentManager());
            }
        }
    }

    /**
     * Refreshes both the card and the buttons; the open tab fragment keeps the bonus it was
     * created with.
     */
    private void updateAllBonusInfo() {
        holder.updateInfo(bonus, getActivity());
        updateButtons();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.one_bonus, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            new WriteCard().setListener(new WriteCard.ChooseCardListener() {
                @Override
                public void setCard() {

                }
            }).show(getFragmentManager());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        // Only APPROVED pushes carry a bonus update, and only the bonus on screen is replaced; the
        // card holder is not refreshed here.
        if (container.getData().getType() == PusheSData.APPROVED) {
            if (container.getBonus().getId() == bonus.getId()) {
                bonus = container.getBonus();
                updateButtons();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment unless it is missing or is BonusProgramm, in which case
        // a fresh BonusProgramm is opened.
        getActivator().activateFragment(getPrevFragment()!=null && !(getPrevFragment() instanceof BonusProgramm)?getPrevFragment():new BonusProgramm());
        return true;
    }

    private TabsView tabs;

    @Override
    public void click(int pos) {
        updateContainer();
    }

    private FragmentWithProgress visibleFragment;

    /**
     * Every tab switch builds a new child fragment from the current bonus and replaces the old one
     * in the container.
     */
    private void updateContainer() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if ((visibleFragment = getFragment(tabs.getPos()))!= null) {
            transaction.replace(container.getId(), visibleFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    private View container;

    /**
     * Position 0 and any unknown position fall to the description tab.
     */
    private FragmentWithProgress getFragment(int pos) {
        switch (pos) {
            case 1: {
                return new SSInfo().setBonus(bonus);
            }
            case 2: {
                return new SSMap().setBonus(bonus);
            }
            default: {
                return new SSDescription().setBonus(bonus);
            }
        }
    }

}
