/*
 * Chat tab between the driver and one shop about one request. It loads the thread, shows it in a
 * list, marks it read, puts the unread count on the chat tab label, and sends text with an
 * optional photo. setValues and setTabs must both be called before loadMessages, since its
 * callbacks use the request, the answer and the tabs. ShopScreen also makes instances that are
 * never attached to a view; their view fields stay null, so loading only updates the label. The
 * send_message flag links sending and loading: it blocks a second send and keeps the progress bar
 * up when a reload lands mid-send.
 */
package com.calsanor.setdriver.Shop.tabs;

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

import com.calsanor.setdriver.Adapters.MessageAdapter;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Message;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.MessagesResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.SpeechButton;
import com.calsanor.setdriver.Utils.ui.TabsView;
import com.calsanor.setdriver.Utils.ui.swiper.SwipyRefreshLayout;
import com.calsanor.setdriver.Utils.ui.swiper.SwipyRefreshLayoutDirection;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import java.util.HashMap;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSChat extends FragmentWithProgress implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout swypeLayout;
    private ListView listMessages;
    private TextView buttonSend;
    private EditText message;
    private ImageView photo;

    /**
     * Set from the start of a send until its response or failure; a second send while it is set is
     * refused with a toast.
     */
    private boolean send_message = false;
    /**
     * Photo picked for the next message; it is cleared only after a send that the server reports
     * as good.
     */
    private Uri image = null;

    ShopAnswer answer;
    Request order;

    private Timer timer = new Timer();
    private SpeechButton speech;
    private TabsView tabs;

    public SSChat setValues(ShopAnswer answer, Request order) {
        this.answer = answer;
        this.order = order;
        return this;
    }

    public SSChat setTabs(TabsView tabs) {
        this.tabs = tabs;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_shop_chat, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return answer == null || order == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);

        loadMessages();

        swypeLayout.setOnRefreshListener(this);

        // For a closed order the send button is greyed out with no listener, the photo picker is
        // not wired and no speech button is made, so the history is read-only.
        if (order.isClose()) {
            buttonSend.setBackgroundResource(R.color.gray_text);
        } else {
            buttonSend.setOnClickListener(this);
            photo.setOnClickListener(this);
            speech = new SpeechButton(this, view, message);
        }
    }

    @Override
    public void initHolder(View view) {
        swypeLayout = view.findViewById(R.id.swipyrefreshlayout);
        listMessages = view.findViewById(R.id.list_message);
        buttonSend = view.findViewById(R.id.buttonSend);
        message = view.findViewById(roadkit.by.R.id.editText);
        message.setHint(R.string.ui_write_text);
        photo = view.findViewById(R.id.imagePhoto);
    }

    /**
     * Zero-length text with no photo is rejected with a toast; text alone or a photo alone is
     * enough.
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
        // The speech button gets the result first. Only when it does not handle it is the result
        // read as a picked photo, whose Uri is kept and previewed in place of the add-photo icon.
        if (speech != null && speech.onActivityResult(requestCode, resultCode, data)) return;

        Uri uri;
        if ((uri = PhotoUtils.onActivityResult(requestCode, resultCode, data, getActivity())) != null) {
            image = uri;
            photo.setImageBitmap(Constants.makeManiMagicBitmap(getActivity(), image));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this tab does not consume the back press.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSend) {
            if (notEmpty()) {
                // Checked after validation, so an empty message still shows its own toast even
                // while a send is pending.
                if (send_message) {
                    App.toast(R.string.toast_wait_prev_message);
                    return;
                }
                showBar();
                send_message = true;

                // The payload always has request_id, shop_id (the answer id) and gcmid, taken from
                // the stored push setting with an empty default; message and image are added only
                // when present.
                HashMap<String, Object> data = new HashMap<>();
                data.put("request_id", order.getId());
                data.put("shop_id", answer.getId());
                data.put("gcmid", SettingManager.get("push", ""));

                if (!message.getText().toString().isEmpty())
                    data.put("message", message.getText().toString());

                if (image != null)
                    try {
                        data.put("image", Constants.makeManiMagic(getActivity(), image));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing is sent without the photo; the text and photo stay for a retry.
                        send_message = false;
                        hideBar();
                        App.toast(R.string.toast_error_load_file);
                        return;
                    }

                // onResponse and preFailure both clear send_message, so the flag is freed on
                // either outcome; the swipe spinner is stopped on both paths too.
                API.get().addMessage(data).enqueue(new SDFCallback<MessagesResponse>(getBar()) {

                    @Override
                    public void onFailure(Call<MessagesResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        swypeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                        swypeLayout.setRefreshing(false);
                        send_message = false;
                        super.onResponse(call, response);
                    }

                    @Override
                    public void preFailure() {
                        send_message = false;
                    }

                    @Override
                    protected void goodResponse(Response<MessagesResponse> response) {
                        // Only a good body resets the inputs; otherwise the text and photo stay so
                        // the user can retry.
                        if (response.body().isGood()) {
                            listMessages.setAdapter(new MessageAdapter(getActivity(), response.body().getMessages(), null));

                            // A reply list of exactly one message means this was the first message
                            // in the chat, which logs START_CHAT.
                            if (response.body().getMessages().size() == 1)
                                App.APP.createEvent(App.START_CHAT);

                            App.toast(R.string.toast_send_message);
                            image = null;
                            message.setText("");
                            photo.setImageResource(R.drawable.ic_add_a_photo);
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.imagePhoto) {
            PhotoUtils.choosePhoto(getActivity(), this);
        }
    }

    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        // Only pushes that match the current profile cause a reload.
        if (container.isThis(DataManager.getProfile()))
            loadMessages();
    }

    /**
     * Shows the progress bar, then fetches the whole thread. The swipe spinner is stopped on both
     * outcomes behind null checks, because viewless instances have no swipe layout.
     */
    public void loadMessages() {
        // The viewless instance made by ShopScreen loads nothing for a closed order, so the tab
        // label is left as it is; the chat tab still shows a closed order's history.
        if (order.isClose() && listMessages == null) {
            return;
        }

        showBar();
        API.get().getMessages(order.getId(), answer.getId()).enqueue(new SDCallback<MessagesResponse>(getBar(), false) {
            @Override
            public void onFailure(Call<MessagesResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (swypeLayout != null) swypeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                if (swypeLayout != null) swypeLayout.setRefreshing(false);
                super.onResponse(call, response);
                // If a send is still pending when this reload answers, the bar is shown again so
                // the progress display lasts until that send ends.
                if (send_message) SSChat.this.showBar();
            }

            @Override
            protected void goodResponse(Response<MessagesResponse> response) {
                // Only an attached instance fills the list and marks the thread read. A response
                // to the read call resets the chat label to 0, and a failure is ignored.
                if (listMessages != null) {
                    listMessages.setAdapter(new MessageAdapter(getActivity(), response.body().getMessages(), null));
                    API.get().readMessages(order.getId(), answer.getId()).enqueue(new Callback<MessagesResponse>() {
                        @Override
                        public void onResponse(Call<MessagesResponse> call, Response<MessagesResponse> response) {
                            tabs.setLabelValue(2, 0); // Just read messages
                        }

                        @Override
                        public void onFailure(Call<MessagesResponse> call, Throwable t) {

                        }
                    });
                }
                // The unread count is set for both kinds of instance from the fetched list, and it
                // runs before the read call answers. For example, 5 messages with 2 new set label
                // 2 to 2; on an attached tab the read response then sets it to 0.
                int size = 0;
                for (Message message : response.body().getMessages())
                    if (message.isNew()) size++;
                tabs.setLabelValue(2, size);
            }
        });
    }

    @Override
    public void hideBar() {
        // Also stops the swipe spinner, so a pull-to-refresh ends together with the progress bar.
        swypeLayout.setRefreshing(false);
        super.hideBar();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull in either direction reloads the whole thread; the direction is not used.
        loadMessages();
    }
}
