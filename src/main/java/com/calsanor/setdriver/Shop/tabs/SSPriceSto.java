/*
 * Shows one shop's priced answer to a service request and lets the user book chosen items or
 * cancel a booking. setValues and setScreen supply the answer, the request and the host screen
 * before the view is built. customViewCreated fills in the first answer's comment and images, then
 * calls updateAllTicket, which picks the screen state and rebuilds the item adapter. Ticking items
 * calls updateButton to re-total the price. Button clicks create or close the booking through the
 * API, and pushes for this request change the shared answer and redraw it.
 */
package com.calsanor.setdriver.Shop.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Fragment.TwoButtonAlert;
import com.calsanor.setdriver.Models.Answer;
import com.calsanor.setdriver.Models.AnswerItem;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.Shop.tabs.sto.AnswerItemAdapter;
import com.calsanor.setdriver.Shop.tabs.sto.CreateTicket;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.answersList.BookingResponse;
import com.calsanor.setdriver.bonuses.one.HorizontalImageAdapter;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import java.util.HashMap;

import retrofit2.Response;

public class SSPriceSto extends FragmentWithProgress implements View.OnClickListener{

	public SSPriceSto() {
	}

	/**
	 * Shared state set through setValues; answer is changed in place when a booking is created,
	 * closed, rejected or approved, and every redraw reads it again.
	 */
	ShopAnswer answer;
	Request order;
	/**
	 * Host screen, used to switch tabs, open the bonus option and end a closed order; it must be
	 * set through setScreen before those paths run.
	 */
	ShopScreen screen;

	/**
	 * Returns this so the setter can be chained with setValues.
	 */
	public SSPriceSto setScreen(ShopScreen screen) {
		this.screen = screen;
		return this;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public FragmentWithProgress setValues(ShopAnswer answer, Request order) {
		this.answer = answer;
		this.order = order;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_shop_answer_list_sto, container, false);
	}

	@Override
	protected boolean notHaveData() {
		// True when either value is missing, that is, when setValues was not called or was given a
		// null.
		return answer == null || order == null;
	}

	@Override
	protected void customViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.customViewCreated(view, savedInstanceState);
		createTicket.setOnClickListener(this);
		// Only the first answer is used here and in every method below, so the answer is expected
		// to hold at least one element.
		if (answer.getAnswers().get(0).hasDescription()) {
			answerComment.setText(answer.getAnswers().get(0).getMessage());
		} else {
			answerComment.setVisibility(View.GONE);
		}
		if (answer.getAnswers().get(0).hasImages()) {
			images.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
			images.setAdapter(new HorizontalImageAdapter(getActivity(), answer.getAnswers().get(0).getImagesObject()));
		} else {
			images.setVisibility(View.GONE);
		}
		updateAllTicket();
	}


	/**
	 * Rebuilt on each updateAllTicket call; its checked items are what gets summed into the price
	 * and sent when a ticket is created.
	 */
	private AnswerItemAdapter adapter;

	private void updateAllTicket() {
		createTicket.setBackgroundResource(R.drawable.button_green);
		// Three states: bookable with no booking yet (checkable items), an existing booking
		// (read-only items, status text and the cancel button), or neither (read-only list, with
		// no booking controls).
		if (answer.canBook() || answer.getBooking() != null) {
			createTicket.setVisibility(View.VISIBLE);
			ticketHelp.setVisibility(View.VISIBLE);
			if (answer.getBooking() == null) {
				adapter = new AnswerItemAdapter(getActivity(), true, answer.getAnswers().get(0).getItems(), new AnswerItemAdapter.UpdateListener() {
					@Override
					public void update() {
						updateButton();
					}
				});
				answersList.setAdapter(adapter);
				// Adds the prices of the checked items, e.g. checked items at 12.5 and 7.5 give
				// 20, formatted with the first answer's currency into the button text.
				float price = 0;
				for (AnswerItem item : answer.getAnswers().get(0).getItems()) {
					if (adapter.isChecked(item.getCode())) {
						price += item.getPriceF();
					}
				}
				createTicket.setText(getString(R.string.button_create_ticket_form, Answer.getPriceText(price, answer.getAnswers().get(0).getCurrency())));
				ticketResult.setVisibility(View.GONE);
			} else {
				createTicket.setText(getString(R.string.button_cancel_ticket));
				ticketResult.setVisibility(View.VISIBLE);
				// Booked items are shown with checking turned off, so the update listener has
				// nothing to do.
				adapter = new AnswerItemAdapter(getActivity(), false, answer.getBooking().getItems(), new AnswerItemAdapter.UpdateListener() {
					@Override
					public void update() {

					}
				});
				answersList.setAdapter(adapter);
				// isBooked selects the waiting-for-approval text, otherwise the created-ticket
				// text is shown.
				if (answer.getBooking().isBooked()) {
					ticketResult.setText(getString(R.string.ui_wait_approve_ticket));
				} else {
					ticketResult.setText(getString(R.string.ui_created_ticket));
				}
			}
		} else {
			adapter = new AnswerItemAdapter(getActivity(), false, answer.getAnswers().get(0).getItems(), new AnswerItemAdapter.UpdateListener() {
				@Override
				public void update() {

				}
			});
			answersList.setAdapter(adapter);
			ticketResult.setVisibility(View.GONE);
			createTicket.setVisibility(View.GONE);
			ticketHelp.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by the adapter whenever an item is toggled; it repeats the price sum from
	 * updateAllTicket without rebuilding the adapter, so the current ticks are kept.
	 */
	private void updateButton() {
		if (answer.canBook() || answer.getBooking() != null) {
			if (answer.getBooking() == null) {
				float price = 0;
				for (AnswerItem item : answer.getAnswers().get(0).getItems()) {
					if (adapter.isChecked(item.getCode())) {
						price += item.getPriceF();
					}
				}
				createTicket.setText(getString(R.string.button_create_ticket_form, Answer.getPriceText(price, answer.getAnswers().get(0).getCurrency())));
			} else {
				createTicket.setText(getString(R.string.button_cancel_ticket));
			}
		} else {
			// Here only the button is hidden; the help text is left as updateAllTicket set it.
			createTicket.setVisibility(View.GONE);
		}
	}

	@Override
	public void initHolder(View view) {
		answersList = view.findViewById(roadkit.by.R.id.list);
		ticketHelp = view.findViewById(R.id.ticketHelp);
		ticketResult = view.findViewById(R.id.ticketResult);
		createTicket = view.findViewById(R.id.createTicket);
		answerComment = view.findViewById(R.id.answerComment);
		images = view.findViewById(R.id.images);
	}

	@Override
	public void pushGet(PushContainer container) {
		super.pushGet(container);
		// Pushes for any other request id are ignored.
		if (order.getId() == container.getData().request_id) {
			switch (container.getData().getType()) {
				case PusheSData.BOOKING_REJECT:
					// booking dropped, it can be created again
					answer.setBooking(null);
					// Booking is re-enabled, so the redraw shows the checkable list and the create
					// button again.
					answer.canBook(true);
					updateAllTicket();
					break;
				// Assumes a booking is already held; a BOOKING_APPROVE push with no booking throws here.
				case PusheSData.BOOKING_APPROVE:
					// booking approved
					answer.getBooking().setStatus("succesful");
					updateAllTicket();
					// After the redraw, switches the shop screen's tabs to index 2.
					screen.tabsView.setSelectedInd(2, true);
					break;
			}
		}
	}

	private TextView ticketHelp, ticketResult, answerComment;
	private RecyclerView images;

	private ListView answersList;

	private Button createTicket;

	public final static String format = "yyyy-MM-dd HH:mm";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.createTicket:
				if (answer.getBooking() == null) {
					// With nothing checked, only a toast is shown and no dialog opens.
					if (adapter.getStringItems().isEmpty()) {
						App.toast(R.string.toast_check_any);
					} else {
						new CreateTicket().setListener(new CreateTicket.CreateTicketListener() {
							@Override
							public void create(String cost) {
								// The request body holds the first answer's id and the checked
								// items; the cost passed back by the dialog is not added to it.
								HashMap<String, Object> body = new HashMap<>();
								body.put("answer", answer.getAnswers().get(0).getId());
								body.put("items", adapter.getStringItems());
								API.get().createTicket(body).enqueue(new SDFCallback<BookingResponse>(getBar()) {
									@Override
									protected void goodResponse(Response<BookingResponse> response) {
										// The server's booking replaces the missing one, so the
										// redraw moves to the booked state with the cancel button.
										answer.setBooking(response.body().getBooking());
										updateAllTicket();
									}

									@Override
									public void preFailure() {

									}
								});
							}
						}).show(getFragmentManager());
					}
				} else {
					// Closing sends the current booking id, and the local state changes only when
					// the response reports success.
					API.get().closeTicket(answer.getBooking().getId()).enqueue(new SDFCallback<BookingResponse>(getBar()) {
						@Override
						protected void goodResponse(Response<BookingResponse> response) {
							if (response.body().isGood()) {
								answer.setBooking(null);
								// canBook false with no booking puts the screen into the read-only
								// state with no booking controls.
								answer.canBook(false);
								App.toast(R.string.toast_close_oder);
								new TwoButtonAlert()
										.setTitleS(getString(R.string.title_order_closed))
										.setMessageS(getString(R.string.ui_message_closed_order_from_shop))
										.setLeftButton(getString(R.string.button_not_want))
										.setRightButton(getString(R.string.button_send_score))
										.setListener(new TwoButtonAlert.ChooseListener() {
											@Override
											public void good() {
												// The right button opens the screen's bonus option;
												// the left button ends the closed order.
												screen.onOptionsItemSelected(screen.bonus);
											}

											@Override
											public void cancel() {
												screen.endClosedOrder();
											}
										}).show(getFragmentManager());
							}
						}

						@Override
						public void preFailure() {

						}
					});
				}
				break;
		}
	}
}
