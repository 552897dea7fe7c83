/*
 * A dialog that collects an item name, a unit price and a count, then passes them to a
 * ChooseListener through addItem, or calls cancel; either button closes it. Call setListener and
 * setCurrency before show, because onViewCreated reads the currency for the price label and the
 * buttons read the listener when tapped. Bad numeric input never reaches the listener as an error;
 * it falls back to a default.
 */
package com.calsanor.setdriver.Orders.info.newest.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class AddItemAlert extends DialogFragment {
	ChooseListener listener;
	private EditText editCount;
	private EditText editName;
	private EditText editPrice;

	public AddItemAlert setListener(ChooseListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Used only in the price label. It stays "BYN" unless setCurrency runs before the view is
	 * created.
	 */
	String currency="BYN";

	public AddItemAlert setCurrency(String currency) {
		this.currency = currency;
		return this;
	}

	public interface ChooseListener {
		void addItem(int count, double price, String name);

		void cancel();
	}

	public void show(FragmentManager manager) {
		// The style has to be set before show() for the dialog to use it.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomThemeDelete);
		show(manager, "");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_add_item_dlg, null, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		editName = view.findViewById(R.id.editName);
		editPrice = view.findViewById(R.id.editPrice);
		editCount = view.findViewById(R.id.editCount);
		TextView title = view.findViewById(R.id.titlePrice);
		title.setText(getString(R.string.ui_label_service_price_for_one,currency));
		view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This 1 survives only when parsing throws. For example, "1.5" or "x" yields 1,
				// while an empty field yields 0.
				int count = 1;
				// the leading "0" lets an empty field parse as zero
				try {
					count = Integer.parseInt("0"+editCount.getText().toString());
				} catch (Exception e) {
				}
				double price = 0;
				try {
					// A typed "-2" becomes "0-2", which throws, so the price stays 0. A typed ".5"
					// becomes "0.5".
					price = Double.parseDouble("0"+editPrice.getText().toString());
				} catch (Exception e) {
				}
				// With no listener set, Save still closes the dialog and the input is dropped.
				if (listener != null) listener.addItem(count,price,editName.getText().toString());
				dismiss();
			}
		});
		view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) listener.cancel();
				dismiss();
			}
		});
	}


}
