/*
 * Manages a vertical list of DetailItem rows inside a LinearLayout without an adapter. add
 * inflates a row, binds it through updateView and appends it; remove and a row's delete control
 * drop the item from both the list and the layout. It remembers which item started speech input or
 * a photo pick, so onActivityResult can send the returned result to that item and then clear the
 * pointer. Removing an item clears either pointer that refers to it.
 */
package com.calsanor.setdriver.CreateOrder.fragments.details;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.CreateShopOrder;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.Utils.ui.SpeechButton;
import com.calsanor.setdriver.catalog.Catalog;

import java.util.ArrayList;
import java.util.List;

public class DetailNonAdapter {

    CreateShopOrder frag;
    private final LinearLayout ll;
    private final List<DetailItem> list = new ArrayList<>();
    /**
     * At most one pending item of each kind: set when speech listening starts or when the photo
     * chooser opens, and cleared after a result.
     */
    private DetailItem speechItem = null, photoItem = null;

    public DetailNonAdapter(LinearLayout ll, CreateShopOrder frag) {
        this.ll = ll;
        this.frag = frag;
    }

    public View updateView(final Holder holder, final DetailItem item) {
        // Computed only when the row is bound: the first row added sees size 1 and hides its
        // delete control.
        holder.del.setVisibility(list.size() == 1 ? View.GONE : View.VISIBLE);
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the pending pointers so a later activity result isn't delivered to a
                // removed row.
                if (speechItem == item)
                    speechItem = null;
                if (photoItem == item)
                    photoItem = null;
                ll.removeView(holder.root);
                list.remove(item);
            }
        });
        // Each bind creates a new SpeechButton tied to this row's text field.
        item.setSpeech(new SpeechButton(frag, holder.root, holder.text));
        item.speech.setListener(new SpeechButton.StartListenListener() {
            @Override
            public void startListen() {
                speechItem = item;
            }
        });
        item.setHolder(holder);
        holder.catalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the catalog for this item and passes the currently visible fragment as the
                // one to return to.
                frag.getActivator().activateFragment(new Catalog().setItem(item).setPrevFragment(frag.getActivator().getVisibleFragment()), true);
            }
        });
        holder.catalog.setText(item.getTitle());
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit applies per item; once it is reached, a toast formatted with
                // Constants.MAX_REQUEST_IMAGE is shown instead of the chooser.
                if (item.images.size() < Constants.MAX_REQUEST_IMAGE) {
                    photoItem = item;
                    PhotoUtils.choosePhoto(frag.getActivity(), frag);
                } else App.toast(String.format(frag.getString(R.string.toast_max_image_count), Constants.MAX_REQUEST_IMAGE));
            }
        });
        item.regenerateImages(frag);
        holder.images.setVisibility(item.images.size() == 0 ? View.GONE : View.VISIBLE);
        return holder.root;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Speech and photo are handled separately. Each pending item is used for only one result,
        // even when PhotoUtils returns no URI.
        if (speechItem != null) {
            speechItem.speech.onActivityResult(requestCode, resultCode, data);
            speechItem = null;
        }
        if (photoItem != null) {
            Uri uri = PhotoUtils.onActivityResult(requestCode, resultCode, data, frag.getActivity());
            if (uri != null) {
                photoItem.images.add(uri);
                photoItem.regenerateImages(frag);
            }
            photoItem = null;
        }
    }

    public DetailItem getItem(int position) {
        return list.get(position);
    }

    public int size() {
        return list.size();
    }

    /**
     * Looks the item up by list position, clears any pending pointer to it, and removes its row
     * view through the stored holder.
     */
    public void remove(int position) {
        DetailItem item = list.get(position);
        if (speechItem == item)
            speechItem = null;
        if (photoItem == item)
            photoItem = null;
        list.remove(item);
        ll.removeView(item.holder.root);
    }

    public void add(DetailItem item) {
        list.add(item);
        // Inflates a new i_detail row, binds it to the item and appends it at the end of ll.
        ll.addView(updateView(new Holder(frag.getActivity().getLayoutInflater().inflate(R.layout.i_detail, null, true)), item));
    }

    /**
     * View references for one detail row; the private fields are reachable from DetailNonAdapter
     * and through the getters.
     */
    public class Holder {

        public View root;
        public final TextView catalog;
        private final EditText text;
        private final View del, photo;
        private final RadioGroup group;
        protected final LinearLayout images;

        public Holder(View v) {
            root = v;
            del = v.findViewById(R.id.textDelete);
            text = v.findViewById(roadkit.by.R.id.editText);
            photo = v.findViewById(R.id.imagePhoto);
            images = v.findViewById(R.id.ll_images);
            group = v.findViewById(R.id.ll_radio);
            catalog = v.findViewById(R.id.catalogBtn);
        }

        public RadioGroup getGroup() {
            return group;
        }

        public EditText getText() {
            return text;
        }
    }
}
