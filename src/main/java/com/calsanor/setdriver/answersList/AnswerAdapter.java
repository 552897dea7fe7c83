/*
 * Renders each Answer, one offer, into a freshly inflated list row showing the price and an
 * optional description. A second line shows a brand or a delivery time, a third shows stock and
 * condition, and a horizontal strip shows images. Which lines appear depends on the request type
 * given to the constructor and on each answer's flags. Tapping a row calls OpenShopListener when
 * one was supplied.
 */
package com.calsanor.setdriver.answersList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Models.Answer;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.bonuses.one.HorizontalImageAdapter;

import java.util.List;

public class AnswerAdapter extends ArrayAdapter<Answer> {
    Activity context;
    /**
     * Request type, compared with Request.TYPE_* constants to choose which extra lines to show.
     */
    int type;
    private final int res;
    private final OpenShopListener openShopListener;

    public AnswerAdapter(Activity context, List<Answer> items, int type, int res, OpenShopListener openShopListener) {
        super(context, res, items);
        this.res = res;
        this.context = context;
        this.type = type;
        this.openShopListener = openShopListener;
    }

    @NonNull
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is not used, so every
        // field is set from scratch below.
        View item = inflater.inflate(res, null, true);

        final Answer answer = getItem(position);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with null, taps do nothing.
                if (openShopListener != null)
                    openShopListener.openShop();
            }
        });
        ((TextView) item.findViewById(R.id.textCost)).setText(answer.getPriceText());
        if (answer.hasDescription()) {
            item.findViewById(R.id.textDescription).setVisibility(View.VISIBLE);
            ((TextView) item.findViewById(R.id.textDescription)).setText(answer.getMessage());
        } else
            item.findViewById(R.id.textDescription).setVisibility(View.GONE);

        // For evacuator requests the brand slot shows the delivery time, formatted through
        // ui_time_to_delivery, in place of a brand.
        if (type == Request.TYPE_EVACUATOR) {
            item.findViewById(R.id.textBrand).setVisibility(View.VISIBLE);
            ((TextView) item.findViewById(R.id.textBrand)).setText(String.format(context.getString(R.string.ui_time_to_delivery), answer.getTime()));
        } else if (answer.hasBrand()) {
            item.findViewById(R.id.textBrand).setVisibility(View.VISIBLE);
            ((TextView) item.findViewById(R.id.textBrand)).setText(answer.getBrand());
        } else
            item.findViewById(R.id.textBrand).setVisibility(View.GONE);

        // Stock text is added only for parts and tyres. The bracketed condition gets a leading
        // space only when stock text comes before it. Example: tyres in stock and new gives
        // "<in-stock text> [Новые]"; a service answer marked used gives "[Б/У]".
        String overline = "";
        if (type == Request.TYPE_PARTS || type == Request.TYPE_TYRES) {
            if (answer.inStock())
                overline += context.getString(R.string.ui_on_storagy);
            else
                overline += context.getString(R.string.ui_not_on_storagy);
        }
        if (answer.hasState())
            overline += (overline.isEmpty() ? "[" : " [") + (answer.isNew() ? "Новые]" : "Б/У]");

        // An empty overline hides the line entirely.
        if (overline.isEmpty())
            item.findViewById(R.id.textIn).setVisibility(View.GONE);
        else {
            ((TextView) item.findViewById(R.id.textIn)).setText(overline);
            item.findViewById(R.id.textIn).setVisibility(View.VISIBLE);
        }
        // The horizontal layout manager and image adapter are attached only when the answer has
        // images; otherwise the strip is hidden.
        RecyclerView recycler = item.findViewById(roadkit.by.R.id.list);
        if (answer.hasImages()) {
            recycler.setVisibility(View.VISIBLE);
            recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(new HorizontalImageAdapter(context, answer.getImagesObject()));
        } else
            recycler.setVisibility(View.GONE);
        return item;
    }

    public interface OpenShopListener {
        void openShop();
    }
}
