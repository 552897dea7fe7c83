/*
 * Shows one shop's answer to an order: its description, address, opening schedule, phone list,
 * images and a call-back button, all filled from the ShopAnswer and Request handed to setValues.
 * initHolder looks up the views, and customViewCreated reads both models to fill them. A phone row
 * takes two taps: the first reveals the number, and the second opens a dial dialog and sends a
 * wantCall request. The call-me button asks for a number and posts it through callMe. Whether
 * contacts show at all depends on order.isEnableWanter() and answer.canShowContacts().
 */
package com.calsanor.setdriver.Shop.tabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Fragment.PhoneOrNo;
import com.calsanor.setdriver.Fragment.WritePhone;
import com.calsanor.setdriver.Models.CallShower;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;
import com.calsanor.setdriver.Retrofit.Response.CallMeResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.NonScrollListView;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.bonuses.one.HorizontalImageAdapter;
import com.calsanor.setdriver.bonuses.one.ScheduleAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSInfo extends FragmentWithProgress implements View.OnClickListener {
    ShopAnswer answer;

    Request order;
    private View callMeButton;
    private TextView textDescriptionNext;
    private TextView textAddress;
    private NonScrollListView schedule;
    private NonScrollListView phonesList;
    private RecyclerView images;
    private View contactsHint;
    private TextView contactsHintID;
    private View callMeContainer;

    /**
     * Stores both models and returns this so the call can be chained where the tab is created;
     * notHaveData stays true until both are non-null.
     */
    public FragmentWithProgress setValues(ShopAnswer answer, Request order) {
        this.answer = answer;
        this.order = order;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_shop_info, container, false);
    }

    @Override
    protected boolean notHaveData() {
        // Reports missing data when setValues was never called or either of its arguments was
        // null.
        return answer == null || order == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        textDescriptionNext.setText(answer.getDescription());
        textAddress.setText(answer.getAddress());
        schedule.setAdapter(new ScheduleAdapter(getActivity(), answer.getSchedule()));
        // The adapter's items are CallShower objects from getPhonesShower, and the click handler
        // below casts them back, so the list must hold only CallShower items.
        phonesList.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.i_phone, answer.getPhonesShower(getActivity())));
        phonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter adapter = ((ArrayAdapter) parent.getAdapter());
                // A tap on a number not yet seen only marks it seen, logs a show event and
                // refreshes the row; a tap on an already seen row goes on to the dial dialog.
                if (!((CallShower) adapter.getItem(position)).isSee()) {
                    App.APP.createEvent(App.CALL_PHONE_SHOW);
                    ((CallShower) adapter.getItem(position)).see();
                    adapter.notifyDataSetChanged();
                } else {
                    App.APP.createEvent(App.CALL_PHONE);
                    new PhoneOrNo().setListener(new PhoneOrNo.ChooseListener() {
                        @Override
                        public void setPhone() {
                            App.APP.createEvent(App.START_CALL);
                            // The number comes from answer.getPhones() at the tapped position, so
                            // getPhones and getPhonesShower must list the phones in the same
                            // order.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + answer.getPhones().get(position)));
                            startActivity(intent);
                        }
                    }, getIdForDialog()).show(getFragmentManager());
                    // Sent as soon as the dialog is shown, whether or not the user then picks the
                    // phone; both callbacks do nothing.
                    API.get().wantCall(order.getId(), answer.getId()).enqueue(new Callback<BaseResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                        }

                        @Override
                        public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                        }
                    });

                }
            }
        });
        // When the shop already has a call or the order is closed, the button is greyed and gets
        // no listener, so taps do nothing.
        if (answer.isCall() || order.isClose()) {
            callMeButton.setBackgroundResource(R.color.gray_text);
        } else {
            callMeButton.setOnClickListener(this);
        }
        // The horizontal image strip is set up only when the answer has images; otherwise the
        // RecyclerView keeps no adapter.
        if (answer.hasImages()) {
            images.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            images.setAdapter(new HorizontalImageAdapter(getActivity(), answer.getImagesObject()));
        }
        contactsHintID.setVisibility(View.GONE);
        // With wanter mode on and contacts not allowed, the phones and call-me block are hidden
        // and a hint shows instead. Otherwise they are visible, and in wanter mode an ID hint
        // appears and the first phone is pre-revealed, so one tap on it is enough to reach the
        // dial dialog.
        if (order.isEnableWanter() && !answer.canShowContacts()) {
            callMeContainer.setVisibility(View.GONE);
            phonesList.setVisibility(View.GONE);
            contactsHint.setVisibility(View.VISIBLE);
        } else {
            callMeContainer.setVisibility(View.VISIBLE);
            phonesList.setVisibility(View.VISIBLE);
            contactsHint.setVisibility(View.GONE);
            if (order.isEnableWanter()) {
                contactsHintID.setVisibility(View.VISIBLE);
                contactsHintID.setText(getString(R.string.ui_contacts_hint_id, getIdForDialog()));
                // Guards the getItem(0) call against an empty phone list.
                if (answer.getPhonesShower(getActivity()).size() != 0) {
                    ((CallShower) ((ArrayAdapter) phonesList.getAdapter()).getItem(0)).see();
                }
                ((ArrayAdapter) phonesList.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Chooses the ID shown to the user. In wanter mode it takes the ordered answer's order ID
     * first, then the booking ID. In every other case it uses the order ID: with wanter mode off,
     * order.getId() is returned even if a booking exists.
     */
    private String getIdForDialog() {
        if (order.isEnableWanter() && answer.getOrderedAnswer() != null) {
            return answer.getOrderedAnswer().order.getId();
        } else if (order.isEnableWanter() && answer.getBooking() != null) {
            return answer.getBooking().getId() + "";
        } else {
            return order.getId() + "";
        }
    }

    @Override
    public void initHolder(View Container) {
        textDescriptionNext = Container.findViewById(R.id.textDescriptionNext);
        textAddress = Container.findViewById(R.id.textAddress);
        schedule = Container.findViewById(roadkit.by.R.id.schedule);
        phonesList = Container.findViewById(R.id.list_phones);
        callMeButton = Container.findViewById(R.id.buttonCallMe);
        images = Container.findViewById(R.id.images);
        contactsHint = Container.findViewById(R.id.contactsHint);
        contactsHintID = Container.findViewById(R.id.contactsHintID);
        callMeContainer = Container.findViewById(R.id.callMeContainer);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Shows the progress bar, then posts the entered number with the shop and order IDs. On a good
     * body it logs, toasts, removes the button's listener and greys it, so no second request can
     * be sent from this view. Otherwise it shows an error toast.
     */
    private void callMe(String phone) {
        showBar();
        API.get().pleaseCallMe("addCallMe", answer.getId(), order.getId(), phone).enqueue(new SDCallback<CallMeResponse>(getBar()) {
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
