/*
 * Dialog that confirms payment for an order. The user enters the paid sum, prefilled from the
 * answer's price, and chooses between a smaller bonus without a receipt and a larger one with a
 * receipt photo; both are sent through ReceiptManager.sendReceipt with the stored listener. The
 * caller configures it with chained setters, then calls show(FragmentManager). The with-receipt
 * path needs a photo: if none is picked yet, it sets send and starts the picker, and
 * onActivityResult stores the photo and repeats the save click. The bonus labels are recomputed
 * from the sum on every text change.
 */
package com.calsanor.setdriver.Shop.tabs.parts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.Answer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.Utils.fragments.FragmentActivator;
import com.calsanor.setdriver.bonuses.ReceiptManager;

public class WritesPartsTyresScore extends DialogFragment implements View.OnClickListener {

	private FragmentActivator activator;

	public WritesPartsTyresScore() {
	}

	/**
	 * orderId appears in the title and, with shopId, is sent with the receipt.
	 */
	private int orderId;
	private int shopId;

	private Answer answer;

	public WritesPartsTyresScore setAnswer(Answer answer) {
		this.answer = answer;
		return this;
	}

	public WritesPartsTyresScore setValues(int orderId, int shopId) {
		this.orderId = orderId;
		this.shopId = shopId;
		return this;
	}

	private ReceiptManager.OnEndListener listener;

	public WritesPartsTyresScore setListener(ReceiptManager.OnEndListener listener) {
		this.listener = listener;
		return this;
	}


	public WritesPartsTyresScore setActivator(FragmentActivator fa) {
		this.activator = fa;
		return this;
	}

	/**
	 * Applies the no-title custom style before showing with an empty tag.
	 */
	public void show(FragmentManager frm) {
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomTheme);
		show(frm, "");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_add_score_parts, null, false);
	}

	EditText sum;
	ProgressBar bar;

	ImageView photo;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.textTitle)).setText(getString(R.string.title_approve_paid, "" + orderId));
		sum = view.findViewById(R.id.editSum);
		if (answer != null) {
			// The price is written before the text watcher is attached, so this prefill does not
			// fire it; the updateButtons call at the end of this method labels the buttons
			// instead.
			sum.setText("" + answer.getPriceF());
		}
		sum.addTextChangedListener(new MTextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				updateButtons();
			}
		});
		bar = view.findViewById(R.id.progressBar);
		photo = view.findViewById(R.id.imagePhoto);
		photo.setOnClickListener(this);

		minBonus = view.findViewById(R.id.buttonNoScore);
		view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(this);
		maxBonus = view.findViewById(roadkit.by.R.id.buttonSave);

		minBonus.setOnClickListener(this);
		maxBonus.setOnClickListener(this);

		updateButtons();
	}

	private Button minBonus, maxBonus;

	/**
	 * Rewrites both button labels from the current sum, e.g. a sum of 200 gives 6.00 without a
	 * receipt and 10.00 with one.
	 */
	private void updateButtons() {
		minBonus.setText(getString(R.string.button_without_score, getMinBonusCount()));
		maxBonus.setText(getString(R.string.button_with_score, getMaxBonusCount()));
	}

	/**
	 * getPhoto turns true once a photo is chosen; send marks a save click that is waiting for that
	 * photo.
	 */
	boolean getPhoto = false;
	boolean send = false;

	private Uri photoUri;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.buttonNoScore:
				App.APP.createEvent("confirmed");
				App.APP.createEvent("confirm_without_a_check");
				if (isCorrectFields()) {
					try {
						// The answer's order id is sent when the answer has an order, otherwise
						// null; the receipt image argument is an empty string on this path.
						ReceiptManager.sendReceipt(bar, Float.parseFloat(sum.getText().toString()), "", shopId,
								orderId, answer != null && answer.order != null ? answer.order.id : null, "",
								listener);
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						App.toast(R.string.toast_error_load_file);
					}
				}
				break;
			case roadkit.by.R.id.buttonCancel:
				App.APP.createEvent("annulment");
				dismiss();
				break;
			case roadkit.by.R.id.buttonSave:
				App.APP.createEvent("confirmed");
				App.APP.createEvent("confirm _with_check");
				if (isCorrectFields()) {
					// a receipt photo is required: pick it first, sending resumes in onActivityResult
					if (!getPhoto) {
						// send lets onActivityResult resume this save, and returning here keeps
						// the receipt from being sent without a photo.
						send = true;
						onClick(photo);
						return;
					}
					try {
						ReceiptManager.sendReceipt(bar, Float.parseFloat(sum.getText().toString()), "", shopId, orderId, answer != null && answer.order != null ? answer.order.id : null,
								Constants.makeManiMagic(getActivity(), photoUri),
								listener);
						dismiss();
					} catch (IllegalStateException ignored) {

					} catch (Exception e) {
						e.printStackTrace();
						App.toast(R.string.toast_error_load_file);
					}
				}
				break;
			case R.id.imagePhoto:
				PhotoUtils.choosePhoto(getActivity(), this);
				break;
		}
	}

	/**
	 * Accepts only a parsable sum above zero; "0" or "abc" show the same toast and return false,
	 * while "12.5" passes.
	 */
	private boolean isCorrectFields() {
		try {
			float s = Float.parseFloat(sum.getText().toString());
			if (s <= 0) {
				App.toast(R.string.toast_error_not_correct_sum_receipt);
				return false;
			}
		} catch (Exception e) {
			App.toast(R.string.toast_error_not_correct_sum_receipt);
			return false;
		}
		return true;
	}

	public String getMaxBonusCount() {
		// Five percent of the sum with two decimals, formatted in the default locale, so the
		// decimal separator follows the device settings.
		return String.format("%.2f", getPrice() * 0.05);
	}

	/**
	 * An empty or unparsable sum counts as 0, so both labels then read 0.00 instead of failing.
	 */
	private double getPrice() {
		double price = 0;
		try {
			price = Float.parseFloat(sum.getText().toString());
		} catch (Exception ignored) {

		}
		return price;
	}

	public String getMinBonusCount() {
		// Three percent of the sum, e.g. a sum of 150 gives 4.50.
		return String.format("%.2f", getPrice() * 0.03);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null path from PhotoUtils is used; the photo is shown as a preview and
		// getPhoto is set.
		Uri filePath = PhotoUtils.onActivityResult(requestCode, resultCode, data, getActivity());
		if (filePath != null) {
			photoUri = filePath;
			photo.setImageBitmap(Constants.makeManiMagicBitmap(getActivity(), filePath));
			getPhoto = true;
			if (send) {
				// Repeats the pending save; getPhoto is now true, so the click goes on to send the
				// receipt.
				onClick(maxBonus);
			}
		}
	}

}
