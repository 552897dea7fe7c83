/*
 * Backs the bonus list: binds each Bonus to a row with title, cost, logo and a button whose colour
 * reflects its order state, and forwards taps on the row or button to a BonusNextClickListener.
 * Binding a row near the end of the list asks the PaginatorListener for the next page, and addList
 * appends that page. getList hands out the item list, so the host screen can change it directly.
 */
package com.calsanor.setdriver.bonuses.programm;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.Gallery;
import com.calsanor.setdriver.BigPromoManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BonusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<Bonus> items = new ArrayList<>();
	private Activity context;
	private BonusNextClickListener clickListener;
	private PaginatorListener listener;

	public BonusAdapter(Activity context, PaginatorListener listener, BonusNextClickListener clickListener) {
		this.context = context;
		this.listener = listener;
		this.clickListener = clickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new BonusHolder(LayoutInflater.from(context).inflate(R.layout.i_bonus, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		BonusHolder holder = (BonusHolder) viewHolder;
		final Bonus bonus = getItem(i);
		holder.updateInfo(bonus, context);
		holder.buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.openBonus(bonus);
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickListener.openBonus(bonus);
			}
		});

		// Colour choice: an existing order gives the accent button, otherwise a buyable bonus
		// gives the normal button and anything else the green one.
		holder.getButtonNext().setBackgroundResource(bonus.hasOrder() ? R.drawable.button_accent : (bonus.canBuy() ? R.drawable.button : R.drawable.button_green));

		// Asks for more once the bound position is in the last 14 rows, e.g. with 40 items
		// positions 26 to 39 trigger it; the call repeats on every such bind.
		if (i > items.size() - 15) listener.iWantSeeNext();

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Clamps a negative position to 0 and returns a new empty Bonus for any position at or past
	 * the end, including any position on an empty list.
	 */
	public Bonus getItem(int position) {
		if (position < 0) position = 0;
		if (position >= items.size()) return new Bonus();
		return items.get(position);
	}

	public void addList(ArrayList<Bonus> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	public ArrayList<Bonus> getList() {
		return items;
	}

	public static class BonusHolder extends RecyclerView.ViewHolder {
		TextView title;
		TextView cost;
		ImageView logo;
		View buttonNext;

		public View getButtonNext() {
			return buttonNext;
		}

		public BonusHolder(View itemView) {
			super(itemView);
			this.title = itemView.findViewById(R.id.textTitle);
			this.cost = itemView.findViewById(R.id.textCost);
			this.logo = itemView.findViewById(R.id.logo);
			buttonNext = itemView.findViewById(R.id.buttonNext);
		}

		public void updateInfo(final Bonus bonus, final Activity context) {
			if (bonus == null) return;
			itemView.setBackgroundResource(BigPromoManager.isYour(bonus) ?
					android.R.color.holo_orange_light :
					R.color.back_item);

			title.setText(bonus.getTitle());
			cost.setText(bonus.getCostString());
			if (bonus.hasLogoImages()) {
				Picasso.get().load(bonus.getUrlLogoImage()).into(logo);
				logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, Gallery.class);
						intent.putExtra("images", bonus.getLogoImages());
						context.startActivity(intent);
					}
				});
			} else {
				logo.setImageResource(R.drawable.nologo);
				// Clearing the listener matters because holders are recycled and would otherwise
				// keep opening the previous bonus's gallery.
				logo.setOnClickListener(null);
			}
		}
	}
}
