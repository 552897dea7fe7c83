/*
 * Runs the support chat: it loads the message history for the current car profile from the server
 * and lets the user send text, one photo, or both. It reloads on swipe or on a push for the
 * current profile. Both loadMessages and a successful send replace the list adapter with the
 * message list returned by the server. send_message blocks a second send while one is in flight
 * and is cleared on response or failure. image holds the picked photo until a good send clears it.
 * send(String) stores draft text before the view exists, and customViewCreated moves it into the
 * input field once.
 */
package com.calsanor.setdriver.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsanor.setdriver.Adapters.MessageAdapter;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.MessagesResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.SpeechButton;
import com.calsanor.setdriver.Utils.ui.swiper.SwipyRefreshLayout;
import com.calsanor.setdriver.Utils.ui.swiper.SwipyRefreshLayoutDirection;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.news.FAQ;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import java.util.HashMap;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Response;

public class HelpChat extends FragmentWithProgress implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    private ImageView photo;
    private SwipyRefreshLayout swypeLayout;
    private ListView listMessages;
    private EditText message;
    private TextView buttonSend;
    /**
     * True while a send request is in flight. It blocks further sends, and loadMessages keeps the
     * progress bar shown while it is set.
     */
    private boolean send_message = false;
    /**
     * Photo picked through PhotoUtils; null means the message is text only. It is reset to null
     * after a good send.
     */
    private Uri image = null;
    private Timer timer = new Timer();
    /**
     * Draft text set by send() before the view is created. It is nulled after being copied into
     * the input, so a recreated view does not refill it.
     */
    private String text;
    private SpeechButton speech;
    private View faq;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_shop_chat, container, false);
    }

    @Override
    protected void customViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.customViewCreated(v, savedInstanceState);

        loadMessages();
        swypeLayout.setOnRefreshListener(this);
        buttonSend.setOnClickListener(this);
        photo.setOnClickListener(this);

        // The speech button is bound to the message field, and onActivityResult offers every
        // result to it first.
        speech = new SpeechButton(this, v, message);

        if (text != null) {
            message.setText(text);
            text = null;
        }
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivator().activateFragment(new FAQ().setBack(true));
            }
        });

    }

    @Override
    public void initHolder(View v) {
        swypeLayout = v.findViewById(R.id.swipyrefreshlayout);
        listMessages = v.findViewById(R.id.list_message);
        buttonSend = v.findViewById(R.id.buttonSend);
        message = v.findViewById(roadkit.by.R.id.editText);
        message.setHint(R.string.ui_write_text);
        photo = v.findViewById(R.id.imagePhoto);
        faq = v.findViewById(R.id.buttonFAQ);
    }


    /**
     * A message needs text or a photo. Empty text with no photo toasts a prompt and returns false;
     * empty text with a photo set returns true.
     */
    private boolean notEmpty() {
        if (message.getText().toString().length() < 1 && image == null) {
            App.toast(R.string.toast_write_message);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Speech results are handled first and end the method. Anything else goes to PhotoUtils,
        // which yields a Uri only for a photo result.
        if (speech.onActivityResult(requestCode, resultCode, data)) return;

        Uri result = PhotoUtils.onActivityResult(requestCode, resultCode, data, getActivity());
        if (result != null) {
            image = result;
            // Shows a preview of the chosen photo. The same Uri is encoded again for upload at
            // send time.
            photo.setImageBitmap(Constants.makeManiMagicBitmap(getActivity(), result));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSend:
                if (notEmpty()) {
                    // The emptiness check runs before the in-flight check, so an empty message is
                    // reported as empty even while a send is pending.
                    if (send_message) {
                        App.toast(R.string.toast_wait_prev_message);
                        return;
                    }
                    showBar();
                    send_message = true;

                    HashMap<String, Object> params = new HashMap<>();
                    // car_profile identifies whose chat this is. gcmid is the value saved under
                    // the "push" setting, or an empty string if nothing is saved.
                    params.put("car_profile", DataManager.getUnic());
                    params.put("gcmid", SettingManager.get("push", ""));
                    // The message key is added only for non-empty text, so a photo-only message
                    // omits it.
                    if (!message.getText().toString().isEmpty())
                        params.put("message", message.getText().toString());
                    if (image != null)
                        try {
                            params.put("image", Constants.makeManiMagic(getActivity(), image));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Nothing is sent without the photo; the text and photo stay for a retry.
                            send_message = false;
                            hideBar();
                            App.toast(R.string.toast_error_load_file);
                            return;
                        }

                    API.get().addSupportMessage(params).enqueue(new SDFCallback<MessagesResponse>(getBar()) {
                        @Override
                        public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                            // The guard is cleared before the base handling, so it is released
                            // whether or not the response is judged good.
                            send_message = false;
                            super.onResponse(call, response);
                        }

                        @Override
                        protected void goodResponse(Response<MessagesResponse> response) {
                            // Only when the body reports success are the list, the text and the
                            // photo reset. Otherwise the text and photo stay so the user can send
                            // again.
                            if (response.body().isGood()) {
                                listMessages.setAdapter(new MessageAdapter(HelpChat.this.getActivity(), response.body().getMessages(), HelpChat.this));
                                App.toast(R.string.toast_send_message);
                                image = null;
                                message.setText("");
                                photo.setImageResource(R.drawable.ic_add_a_photo);
                            }
                        }

                        @Override
                        public void preFailure() {
                            // A network failure also releases the send guard.
                            send_message = false;
                        }
                    });
                }
                break;
            case R.id.imagePhoto:
                PhotoUtils.choosePhoto(getActivity(), this);
                break;
        }
    }

    @Override
    public void pushGet(PushContainer push) {
        super.pushGet(push);
        // Reloads only when the push belongs to the current profile; pushes for other profiles are
        // ignored here.
        if (push.isThis(DataManager.getProfile())) {
            loadMessages();
        }
    }

    /**
     * Shows the bar and fetches the full history for the current profile. The swipe spinner is
     * stopped on both the failure path and the response path.
     */
    public void loadMessages() {
        showBar();
        HashMap<String, Object> params = new HashMap<>();
        params.put("car_profile", DataManager.getUnic());
        API.get().getSupportMessages(params).enqueue(new SDCallback<MessagesResponse>(getBar(), false) {
            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable e) {
                super.onFailure(call, e);
                swypeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                swypeLayout.setRefreshing(false);
                super.onResponse(call, response);
                // Re-shows the bar after the base callback has run, so a send still in flight
                // keeps showing progress.
                if (send_message)
                    HelpChat.this.showBar();
            }

            @Override
            protected void goodResponse(Response<MessagesResponse> response) {
                // The adapter is set only if the list view has been bound.
                if (listMessages != null)
                    listMessages.setAdapter(new MessageAdapter(HelpChat.this.getActivity(), response.body().getMessages(), HelpChat.this));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A java.util.Timer cannot be scheduled again after cancel, so this instance is finished
        // once the fragment pauses.
        timer.cancel();
    }

    @Override
    public void hideBar() {
        // Also stops the swipe spinner, so both progress indicators end together.
        swypeLayout.setRefreshing(false);
        super.hideBar();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadMessages();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    /**
     * Returns this so the call can be chained where the fragment is created. The text is applied
     * later, when the view is built.
     */
    public FragmentWithProgress send(String data) {
        text = data;
        return this;
    }
}
