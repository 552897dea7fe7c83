/*
 * Shows a parts or tyres shop's answer list, plus an approve panel for getting points against a
 * receipt, a promo pager and a call-me button. setValues and setScreen must supply the answer, the
 * request and the ShopScreen before the view is built. The adapter is handed this fragment and can
 * read its public answer and request fields. While the tab is resumed, a Timer advances the promo
 * pager every five seconds. updateContainers decides the panel state from the request, the answer
 * and the receipt, and it runs again after a receipt is sent.
 */
package com.calsanor.setdriver.Shop.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.calsanor.setdriver.Activity.MapShopAnswers;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.BigPromoManager;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.WritePhone;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.Orders.info.prev.AnswersOnRequest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CallMeResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.Shop.tabs.parts.AnswerPartsTyresAdapter;
import com.calsanor.setdriver.Shop.tabs.parts.WritesPartsTyresScore;
import com.calsanor.setdriver.Shop.tabs.promo.PromoPagerAdapter;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.bonuses.ReceiptManager;
import com.calsanor.setdriver.bonuses.api.Receipt;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class SSPricePartsTyres extends FragmentWithProgress implements View.OnClickListener {
    public ShopAnswer answer;
    public Request request;
    private ListView answersList;
    private AnswerPartsTyresAdapter adapter;

    int border = 0;

    private View approveContainer;
    private TextView approveButton;
    private View callMeButton;
    /**
     * Used to build promo adapters and to hide the bonus view after approval; it must be set
     * before updateContainers or the approve flow runs.
     */
    public ShopScreen screen;
    private ViewPager promoPager;
    private View bonusContainer;
    private TextView bonusTitle;

    public SSPricePartsTyres setScreen(ShopScreen screen) {
        this.screen = screen;
        return this;
    }

    /**
     * Returns this for chaining; pushGet also overwrites the value from ANSWER pushes.
     */
    public SSPricePartsTyres setBorder(int border) {
        this.border = border;
        return this;
    }

    public FragmentWithProgress setValues(ShopAnswer answer, Request order) {
        this.answer = answer;
        this.request = order;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_shop_answer_list_parts, container, false);
    }

    /**
     * Replaced on each resume and cancelled on pause, so at most one timer ticks while the tab is
     * visible.
     */
    Timer timer = new Timer();

    @Override
    public void onResume() {
        super.onResume();
        // A cancelled java.util.Timer cannot schedule again, so a fresh one is made after the old
        // one is cancelled.
        timer.cancel();
        timer = new Timer();
        // First tick after 5000 ms, then every 5000 ms. Ticks run on the timer thread, so they hop
        // to the UI thread, and they do nothing once the fragment has no activity.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception is printed and the tick is skipped, for example when
                            // the pager was never given an adapter because the bonus block stayed
                            // hidden.
                            try {
                                promoPager.getAdapter().notifyDataSetChanged();
                                if (!DataManager.getPromo().isEmpty()) {
                                    // Wraps around the promo list: with 3 promos and the current
                                    // item 2, next becomes 3, which is at least 3, so the pager
                                    // returns to 0.
                                    int next = promoPager.getCurrentItem() + 1;
                                    if (next >= DataManager.getPromo().size()) {
                                        next = 0;
                                    }
                                    promoPager.setCurrentItem(next, true);
                                }
                                promoPager.getAdapter().notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }, 5000, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the auto-scroll while the tab is not in front.
        timer.cancel();
    }

    @Override
    protected boolean notHaveData() {
        return answer == null || request == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        // Trims the answer before the adapter is built so the list shows the trimmed data.
        sort();
        adapter = new AnswerPartsTyresAdapter(getActivity(), this);
        answersList.setAdapter(adapter);
        callMeButton.setOnClickListener(this);
        updateContainers();
    }

    /**
     * When any item has an order, every item without one is removed; otherwise the answer is left
     * as it is.
     */
    public void sort() {
        if (answer.anyHasOrder()) {
            answer.removeAllWithoutOrder();
        }
    }

    public void updateContainers() {
        // The approve panel shows only when the request has an order and the answer allows
        // contacts; in every other case it is hidden.
        if (request.order != null) {
            if (answer.canShowContacts()) {
                approveContainer.setVisibility(View.VISIBLE);
                // In the timer promo case the title offers a one-point bonus and the pager gets
                // false as its last argument. Otherwise the bonus block is hidden only when both
                // the promo list is empty and the manager does not show promos in the list.
                if (BigPromoManager.isShowTimer(request, false)) {
                    bonusTitle.setText(R.string.ui_can_get_by_1_ball);
                    bonusContainer.setVisibility(View.VISIBLE);
                    promoPager.setAdapter(new PromoPagerAdapter(getFragmentManager(), screen, BigPromoManager.getBonus(), false));
                } else {
                    bonusTitle.setText(R.string.ui_can_get);
                    if (DataManager.getPromo().isEmpty() && !BigPromoManager.isShowInList()) {
                        bonusContainer.setVisibility(View.GONE);
                    } else {
                        bonusContainer.setVisibility(View.VISIBLE);
                        promoPager.setAdapter(new PromoPagerAdapter(getFragmentManager(), screen, BigPromoManager.getBonus(), true));
                    }
                }

                // Without a receipt the button is green and clickable. With one, it is grey,
                // unclickable and shows the receipt's parts status. getOrderedAnswer() must be
                // non-null here.
                if (answer.getOrderedAnswer().order.receipt == null) {
                    approveButton.setOnClickListener(this);
                    approveButton.setText(R.string.button_approve_no_promo);
                    approveButton.setBackgroundResource(R.drawable.button_green);
                } else {
                    approveButton.setOnClickListener(null);
                    approveButton.setBackgroundResource(R.color.dark_gray_text);
                    approveButton.setText(answer.getOrderedAnswer().order.receipt.getStringPartsStatus());
                }
            } else {
                approveContainer.setVisibility(View.GONE);
            }
        } else {
            approveContainer.setVisibility(View.GONE);
        }
    }


    @Override
    public void initHolder(View Container) {
        answersList = Container.findViewById(roadkit.by.R.id.list);
        approveContainer = Container.findViewById(R.id.approveContainer);
        approveButton = Container.findViewById(R.id.approveButton);
        callMeButton = Container.findViewById(R.id.buttonCallMe);
        bonusContainer = Container.findViewById(R.id.bonusContainer);
        promoPager = Container.findViewById(R.id.promoPager);
        bonusTitle = Container.findViewById(R.id.bonusTitle);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        // Only pushes for this request count. An ANSWER push stores shop_id in border, and an
        // INSURANCE push for this answer swaps in the pushed answer and request without rebuilding
        // the list or panel.
        if (request.getId() == container.getData().request_id) {
            if (container.getData().getType() == PusheSData.ANSWER) border = container.getData().shop_id;
            if (container.getData().getType() == PusheSData.INSURANCE && container.isThis(answer)) {
                answer = container.getAnswer();
                request = container.getOrder();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approveButton:
                App.APP.createEvent("get_points");
                // Opens the score dialog with the request and answer IDs and the ordered answer;
                // its listener reports whether the receipt went through.
                new WritesPartsTyresScore().setValues(request.getId(), answer.getId()).setAnswer(answer.getOrderedAnswer()).setActivator(getActivator()).setListener(new ReceiptManager.OnEndListener() {
                    @Override
                    public void endGood() {
                        // On success, receipt sending is blocked on this request and on the
                        // matching object of the previous screen, so both screens agree.
                        request.blockSendReceipt();
                        if (getPrevFragment() instanceof MapShopAnswers) {
                            ((MapShopAnswers) screen.getPrevFragment()).order.blockSendReceipt();
                        }
                        if (getPrevFragment() instanceof AnswersOnRequest) {
                            ((AnswersOnRequest) screen.getPrevFragment()).request.blockSendReceipt();
                        }
                        screen.bonus.setVisible(false);
                        // An empty Receipt makes the receipt non-null, so updateContainers
                        // switches the approve button to its disabled, status-text state.
                        answer.getOrderedAnswer().order.receipt = new Receipt();
                        updateContainers();
                    }

                    @Override
                    public void endBad() {
                        // On failure only the bonus view is hidden; the approve button stays
                        // clickable.
                        screen.bonus.setVisible(false);
                    }
                }).show(getFragmentManager());
                break;
            case R.id.buttonCallMe:
                new WritePhone().setListener(new WritePhone.ChoosePhoneListener() {
                    @Override
                    public void setPhone(String phone, int position) {
                        callMe(phone);
                    }
                }, false).show(getFragmentManager());
                break;
        }
    }

    /**
     * Shows the progress bar and posts the number with the shop and request IDs. On a good body it
     * logs, toasts, removes the button's listener and greys it; otherwise it shows an error toast.
     */
    private void callMe(String phone) {
        showBar();
        API.get().pleaseCallMe("addCallMe", answer.getId(), request.getId(), phone).enqueue(new SDCallback<CallMeResponse>(getBar()) {
            @Override
            protected void goodResponse(Response<CallMeResponse> response) {
                if (response.body().isGood()) {
                    App.APP.createEvent(App.RECALL_ME);
                    App.toast(R.string.toast_we_call);
                    callMeButton.setOnClickListener(null);
                    callMeButton.setBackgroundResource(R.color.gray_text);
                } else {
                    App.toast(R.string.toast_error_call);
                }
            }
        });
    }
}
