/*
 * A screen for returning items from a placed order. Callers supply the order with setOrder and the
 * reason with setWhy; setWhy must be chained first, because setOrder returns FragmentWithProgress.
 * When the view is created, the screen lists the order's filtered items and defaults the return
 * date to tomorrow. Each row tap toggles its position in the adapter's selected set and recomputes
 * the total. Done posts the date, the reason and the selected item ids through sendBack, and opens
 * OrdersList on success.
 */
package com.calsanor.setdriver.Orders.info.newest.back;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.Orders.common.BackManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.NonScrollListView;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class BackOrder extends FragmentWithProgress implements View.OnClickListener {

	/**
	 * Formats the date sent to the server. formatUI formats the date shown on screen.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatUI = new SimpleDateFormat("dd.MM.yyyy");
	Calendar calendar = Calendar.getInstance();
	View cancel;
	View done;
	private NonScrollListView list;
	PlacedOrderItem item;
	private BackShopItemAdapter adapter;
	private String why;


	public BackOrder setWhy(String why) {
		this.why = why;
		return this;
	}

	public FragmentWithProgress setOrder(PlacedOrderItem item) {
		this.item = item;
		return this;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_back_order, container, false);
	}

	TextView costText,dateText;

	@Override
	protected void customViewCreated(View view, Bundle savedInstanceState) {
		super.customViewCreated(view, savedInstanceState);
		getActivator().setTitle(getString(R.string.title_order_back_num,""+item.getUiId()));

		// Starts one day ahead, which matches the picker's minimum date.
		calendar.add(Calendar.DAY_OF_YEAR,1);
		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						dateText.setText(formatUI.format(calendar.getTime()));
					}
				}, calendar);
				// The minimum is recomputed each time the picker opens, so it is always the day
				// after it is opened.
				Calendar minCal = Calendar.getInstance();
				minCal.add(Calendar.DAY_OF_YEAR,1);
				datePickerDialog.setMinDate(minCal);
				datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
			}
		});
		dateText.setText(formatUI.format(calendar.getTime()));

		adapter = new BackShopItemAdapter(BackManager.filtredMassive(item.items), getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// selected holds list positions. remove(i) boxes i and removes that value from the
				// set; it does not remove by index.
				if (adapter.selected.contains(i)) adapter.selected.remove(i);
				else adapter.selected.add(i);
				adapter.notifyDataSetChanged();
				updatePrice();
			}
		});
		updatePrice();
		done.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void initHolder(View view) {
		cancel = view.findViewById(R.id.cancel);
		done = view.findViewById(R.id.done);
		list = view.findViewById(roadkit.by.R.id.list);
		costText = view.findViewById(R.id.costText);
		dateText = view.findViewById(R.id.backDateButton);
	}

	/**
	 * Adds up the discounted full price of each selected row. For example, rows at 10.50 and 4.25
	 * give 14.75; toPlainString prevents exponent notation.
	 */
	void updatePrice() {
		BigDecimal price = BigDecimal.ZERO;
		for (Integer i :
				adapter.selected) {
			price = price.add(adapter.getItem(i).getDiscFullPrice());
		}
		// The currency comes from the first item of the order, not from the selected rows.
		costText.setText(getString(R.string.ui_back_sum, price.toPlainString(),item==null?"BYN":item.items.get(0).currency));
	}

	@Override
	public boolean onBackPressed() {
		// Returns true so the back press counts as handled.
		getActivator().activateFragment(getPrevFragment());
		return true;
	}

	@Override
	protected boolean notHaveData() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel:
				onBackPressed();
				break;
			case R.id.done:
				if (adapter.selected.isEmpty()) {
					Toast.makeText(getActivity(), "Выберите товар(-ы) для возврата", Toast.LENGTH_SHORT).show();
				} else {
					// The ids follow the set's iteration order, not the list order.
					int[] ids = new int[adapter.selected.size()];
					int i = 0;
					for (Integer index : adapter.selected) {
						ids[i] = adapter.getItem(index).id;
						i++;
					}
					HashMap<String, Object> postData = new HashMap<>();
					// Sends the chosen day as yyyy-MM-dd, while the screen shows dd.MM.yyyy.
					postData.put("date", format.format(calendar.getTime()));
					postData.put("reason", why);
					postData.put("items", ids);

					Call<BaseResponse> res = API.get().sendBack(postData);
					res.enqueue(new SDCallback<BaseResponse>(null) {
						@Override
						protected void goodResponse(Response<BaseResponse> r) {
							Toast.makeText(getActivity(), "Ждем Вас", Toast.LENGTH_SHORT).show();
							getActivator().activateFragment(new OrdersList());
						}
					});
				}
				break;
		}
	}
}
