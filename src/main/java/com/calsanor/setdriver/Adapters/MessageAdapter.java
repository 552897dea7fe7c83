/*
 * Shows a chat as message rows, choosing one of four row layouts per message: a hint, a shop
 * message, a tappable row for text starting with a fixed marker, or the user's own message. Before
 * any row is drawn, the constructor sorts the given list by creation time and may append a hint.
 * Image rows load the picture with Picasso and open it in OneImage on tap, while marker rows hand
 * their text to a new OrderContainer through the HelpChat's activator.
 */
package com.calsanor.setdriver.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer;
import com.calsanor.setdriver.Models.Message;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.about.HelpChat;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {

    Activity context;
    HelpChat chat;

    public MessageAdapter(Activity context, List<Message> objects, HelpChat chat) {
        // The base adapter falls back to App.APP when no activity is given; the context field
        // below keeps exactly what was passed in.
        super((context == null) ? App.APP : context, R.layout.i_message_my, objects);
        Collections.sort(objects, new Comparator<Message>() {
            @Override
            public int compare(Message message, Message t1) {
                return message.getCreated().compareTo(t1.getCreated());
            }
        });
        // The caller's list is sorted and extended in place. A hint is added when the newest
        // message is not from the shop and one of three holds: it is the only message, the one
        // before it is from the shop, or the two are fewer than the configured minutes apart. For
        // example, a 90,000 ms gap gives 1 minute, which adds a hint when the limit is 2.
        if (objects.size() == 1 && !objects.get(0).isShop()) {
            objects.add(Message.Hint());
        } else if (objects.size() > 1 && !objects.get(objects.size() - 1).isShop()) {

            long diff = objects.get(objects.size() - 1).getDate().getTime() -
                    objects.get(objects.size() - 2).getDate().getTime();

            long minutes = diff / 1000 / 60;

            if (objects.get(objects.size() - 2).isShop() ||
                    minutes < FirebaseDataManager.INSTANCE.getMinutesForHint()) {
                objects.add(Message.Hint());
            }
        }
        this.context = context;
        this.chat = chat;
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Hint rows need only their text, so they return before the image and date handling below.
        if (getItem(position).isHint()) {

            View row = LayoutInflater.from(getContext()).inflate(R.layout.i_message_hint, null, true);

            ((TextView) row.findViewById(R.id.textMessage)).setText(getItem(position).getMessage());

            return row;
        }
        View row;
        if (getItem(position).isShop()) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.i_message_shop, null, true);
        } else if (getItem(position).getMessage().startsWith("[]{}#-&")) {
            View r = LayoutInflater.from(getContext()).inflate(R.layout.i_message_back, null, true);
            r.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chat.getActivator().activateFragment((new OrderContainer()).
                            setLogic(getItem(position).getMessage()));
                }
            });


            return r;
        } else {
            row = LayoutInflater.from(getContext()).inflate(R.layout.i_message_my, null, true);
        }
        // A message with no text hides its text view, leaving only the image and the date.
        row.findViewById(R.id.textMessage).setVisibility(getItem(position).hasMessage() ? View.VISIBLE : View.GONE);

        ImageView iv = row.findViewById(roadkit.by.R.id.image);
        if (getItem(position).hasImages()) {
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OneImage.class);
                    intent.putExtra("photo", getItem(position).getImages().get(0).getUrl());
                    context.startActivity(intent);
                }
            });
            Picasso.get()
                    .load(getItem(position).getUrlImage())
                    .error(R.drawable.ic_error)
                    .into(iv);
        }
        // Removes any row-level click, so only the image, when shown, responds to taps.
        row.setOnClickListener(null);


        ((TextView) row.findViewById(R.id.textMessage)).setText("" + getItem(position).getMessage());
        ((TextView) row.findViewById(R.id.textDate)).setText("" + getItem(position).getCreated());

        return row;
    }

}
