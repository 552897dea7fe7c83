/*
 * List adapter that shows each answer of an SSPricePartsTyres screen as a row with price,
 * description, brand, stock, images and an action button. The button has three states, read from
 * the fragment's request. A closed request hides it. With no order yet, the button offers to buy
 * after a confirmation dialog that sends the user's phone. Once an order exists, the ordered row
 * is outlined and shows the order id while the other rows are greyed. The adapter reads and writes
 * the fragment's answer and request fields directly. After an order is created it calls sort and
 * updateContainers on the fragment.
 */
package com.calsanor.setdriver.Shop.tabs.parts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.BigPromoManager;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.TwoButtonAlert;
import com.calsanor.setdriver.Models.Answer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Shop.tabs.SSPricePartsTyres;
import com.calsanor.setdriver.bonuses.one.HorizontalImageAdapter;

import java.util.HashMap;

import retrofit2.Response;

public class AnswerPartsTyresAdapter extends ArrayAdapter<Answer> {
	FragmentActivity context;
	private final SSPricePartsTyres ssPriceParts;

	public AnswerPartsTyresAdapter(FragmentActivity context, SSPricePartsTyres ssPriceParts) {
		// Rows come from the answer list held by the fragment's answer at construction time.
		super(context, R.layout.i_answer_in_parts, ssPriceParts.answer.getAnswers());
		this.context = context;
		this.ssPriceParts = ssPriceParts;
	}


	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A fresh row is inflated on every call and the passed-in view is not reused, so every
		// field below is bound from scratch each time.
		View rowView= context.getLayoutInflater().inflate(R.layout.i_answer_in_parts, null,true);
		Answer answer = getItem(position);
		TextView textCost = rowView.findViewById(R.id.textCost);
		textCost.setText(answer.getPriceText());
		// Green is the default cost colour; rows that lost to another answer's order are turned
		// grey further down.
		textCost.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));

		if (answer.hasDescription()) {
			rowView.findViewById(R.id.textDescription).setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.textDescription)).setText(answer.getMessage());
		} else {
			rowView.findViewById(R.id.textDescription).setVisibility(View.GONE);
		}
		if (answer.hasBrand()) {
			rowView.findViewById(R.id.textBrand).setVisibility(View.VISIBLE);
			((TextView) rowView.findViewById(R.id.textBrand)).setText(answer.getBrand());
		} else {
			rowView.findViewById(R.id.textBrand).setVisibility(View.GONE);
		}
		if (answer.inStock()) {
			((TextView) rowView.findViewById(R.id.textIn)).setText(R.string.ui_on_storagy);
		} else {
			((TextView) rowView.findViewById(R.id.textIn)).setText(R.string.ui_not_on_storagy);
		}
		// The image strip is a horizontal RecyclerView shown only when the answer has images.
		RecyclerView images = rowView.findViewById(roadkit.by.R.id.list);
		if (answer.hasImages()) {
			images.setVisibility(View.VISIBLE);
			images.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			images.setAdapter(new HorizontalImageAdapter(context, answer.getImagesObject()));
		} else {
			images.setVisibility(View.GONE);
		}

		final TextView bonusesView = rowView.findViewById(R.id.bonuses);
		TextView buttonView = rowView.findViewById(R.id.button);
		bonusesView.setOnClickListener(ssPriceParts.screen);
		// Reset to transparent so that only the row holding the order gets the border background.
		rowView.setBackgroundResource(android.R.color.transparent);

		if (ssPriceParts.request.isClose()) {
			buttonView.setVisibility(View.GONE);
		} else if (ssPriceParts.request.order == null) {
			// No order yet: the button asks for confirmation, and the message includes the user's
			// full phone or a fallback text when none is known.
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new TwoButtonAlert()
							.setTitleS(context.getString(R.string.ui_you_really_want))
							.setMessageS(context.getString(R.string.ui_you_phone_will_be_sent, DataManager.getFullPhoneOr("-не указан номер-")))
							.setLeftButton(context.getString(R.string.button_cancel))
							.setRightButton(context.getString(R.string.button_send))
							.setListener(new TwoButtonAlert.ChooseListener() {
								@Override
								public void good() {
									App.APP.createEvent("book_it");
									HashMap<String, Object> body = new HashMap<>();
									body.put("answer", answer.getId());
									// No progress bar is passed to the callback, so the call runs
									// without a visible spinner.
									API.get().wantThis(body).enqueue(new SDFCallback<AnswerOrderResponse>(null, true) {
										@Override
										protected void goodResponse(Response<AnswerOrderResponse> response) {
											// The promo status is moved to PROMO_CAN only while its timer
											// applies to this request.
											if (BigPromoManager.isShowTimer(ssPriceParts.request, false)) {
												BigPromoManager.updateSTATUS(BigPromoManager.PROMO_CAN);
											}
											// The order is stored on both the answer and the
											// request; a non-null request order sends every row
											// down the post-order branch on the next redraw, which
											// notifyDataSetChanged triggers after sort.
											answer.order = response.body().order;
											ssPriceParts.request.order = response.body().order;
											ssPriceParts.sort();
											notifyDataSetChanged();
											ssPriceParts.updateContainers();
										}

										@Override
										public void preFailure() {

										}
									});
								}

								@Override
								public void cancel() {

								}
							}).show(context.getSupportFragmentManager());
				}
			});
			buttonView.setTextColor(ssPriceParts.getResources().getColor(android.R.color.white));
			buttonView.setBackgroundResource(R.drawable.button_green);
			buttonView.setText(R.string.button_want_buy);
			bonusesView.setVisibility(View.VISIBLE);
			// Shows the answer's maximum bonus count in the bonus line before an order is placed.
			bonusesView.setText(ssPriceParts.getString(R.string.ui_can_get_conut_bonus, answer.getMaxBonusCount()));
		} else {
			// Once an order exists, rows no longer react to clicks, so a second order cannot be
			// started from the list.
			buttonView.setOnClickListener(null);
			// The answer that was ordered shows its order id on a transparent button; every other
			// answer gets the grey other-order label and a grey price, and its bonus line is
			// hidden.
			if (answer.order != null) {
				buttonView.setText(context.getString(R.string.ui_get_order_, answer.order.getId()));
				buttonView.setBackgroundResource(android.R.color.transparent);
				rowView.setBackgroundResource(R.drawable.background_border);
				buttonView.setTextColor(ssPriceParts.getResources().getColor(R.color.colorPrimaryDark));
				bonusesView.setVisibility(View.VISIBLE);
				bonusesView.setText(ssPriceParts.getString(R.string.ui_can_get_conut_bonus, answer.getMaxBonusCount()));
			} else {
				buttonView.setTextColor(ssPriceParts.getResources().getColor(android.R.color.white));
				buttonView.setBackgroundResource(R.color.light_gray_text);
				buttonView.setText(R.string.ui_other_order);
				textCost.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				buttonView.setBackgroundResource(R.color.light_gray_text);
				bonusesView.setVisibility(View.GONE);
			}
		}
		return rowView;
	}

}
