/*
 * An ArrayAdapter that draws each BasketItem as a return row. A row shows the description with its
 * category, the quantity, attributes, article, price line, a thumbnail that opens full screen, and
 * a check mark. The public selected set holds row positions; BackOrder changes it and then calls
 * notifyDataSetChanged so getView redraws the marks.
 */
package com.calsanor.setdriver.Orders.info.newest.back;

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
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.R;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;

public class BackShopItemAdapter extends ArrayAdapter<BasketItem> {
	public HashSet<Integer> selected = new HashSet<>();
	private final Activity context;

	public BackShopItemAdapter(List<BasketItem> items, Activity context) {
		super(context, R.layout.i_order_item, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call and the recycled view is ignored, so the image,
		// listener and check mark are always set fresh.
		View ret = inflater.inflate(R.layout.i_order_item_back, null, true);

		final BasketItem item = getItem(position);
		TextView title = ret.findViewById(roadkit.by.R.id.title);
		title.setText(item.description+" (Категория: "+item.categoryTitle()+")");

		((TextView)ret.findViewById(R.id.count)).setText(item.quantity + " "+App.APP.getString(R.string.ui_items));
		((TextView)ret.findViewById(R.id.attributes)).setText(item.getResAttr());
		((TextView)ret.findViewById(R.id.article)).setText(item.article);
		((TextView)ret.findViewById(roadkit.by.R.id.price)).setText(item.getOrderPriceLine());

		ImageView image = ret.findViewById(roadkit.by.R.id.image);
		// A null or empty image URL shows the placeholder and clears any click listener.
		if (!(item.image==null||item.image.isEmpty())) {
			// Picasso loads the URL asynchronously, and a failed load shows ic_error.
			Picasso.get().load(item.image).error(R.drawable.ic_error)
					.into(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, OneImage.class);
					// OneImage receives the URL under the "photo" extra.
					intent.putExtra("photo", item.image);
					context.startActivity(intent);
				}
			});

		} else {
			image.setImageResource(R.drawable.ic_no_photo);
			image.setOnClickListener(null);
		}

		// Selected rows show a green check; others show a plain light background.
		if (selected.contains(position))
			((ImageView)ret.findViewById(R.id.select)).setImageResource(R.drawable.ic_check_green);
		else
			((ImageView)ret.findViewById(R.id.select)).setImageResource(android.R.drawable.screen_background_light);
		return ret;


	}
}
