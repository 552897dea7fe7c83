/*
 * Binds bonus orders to rows that show a status and a title. Orders still purchased or approved
 * also get close and approve buttons. Tapping a row hands the order's bonus to OpenBonusListener.
 * Close collects a reason through WriteReason and sends rejectBonus, and approve asks for
 * confirmation and sends approveBonus; a successful reply to either calls reloadList on the same
 * listener. Binding near the end of the list asks PaginatorListener for the next page. The owning
 * screen fills and clears the list through getList and must notify the adapter itself.
 */
package com.calsanor.setdriver.bonuses.journal.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Fragment.TwoButtonAlert;
import com.calsanor.setdriver.Fragment.WriteReason;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BonusResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.bonuses.api.Bonus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class BonusHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held as a FragmentActivity because both dialogs are shown with its support fragment manager.
     */
    private FragmentActivity context;
    private List<BonusOrder> items;
    private PaginatorListener listener;
    private OpenBonusListener openBonusListener;


    public BonusHistoryAdapter(FragmentActivity context, PaginatorListener listener, OpenBonusListener openBonusListener) {
        this.context = context;
        items = new ArrayList<>();
        this.openBonusListener = openBonusListener;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.i_bonus_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        // Final so the click listeners below capture the order bound at this moment, not whatever
        // the row shows later.
        final BonusOrder order = getItem(position);
        h.status.setText(order.getLocaleStatus());
        h.text.setText(order.getTitle());
        // Visibility is set on every bind in both directions, so a recycled row never keeps
        // buttons from an order in another state.
        h.close.setVisibility(order.canClose() ? View.VISIBLE : View.GONE);
        h.approve.setVisibility(order.canApprove() ? View.VISIBLE : View.GONE);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBonusListener.openBonus(order.bonus);
            }
        });
        h.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reject request is sent only once the user supplies a message; the id becomes
                // a string by concatenation, so 42 is sent as "42".
                new WriteReason().setListener(new WriteReason.ChooseReasonListener() {
                    @Override
                    public void setMessage(String m) {
                        API.get().rejectBonus(order.id + "", m).enqueue(new SDCallback<BonusResponse>(null) {
                            @Override
                            protected void goodResponse(Response<BonusResponse> response) {
                                // The list is reloaded rather than the row edited, so the new
                                // status and button visibility come from the server.
                                openBonusListener.reloadList();
                            }
                        });
                    }
                }).show(context.getSupportFragmentManager());
            }
        });
        h.approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TwoButtonAlert().setTitleS(context.getString(R.string.title_send_bonus_approve)).setListener(new TwoButtonAlert.ChooseListener() {
                    @Override
                    public void good() {
                        // Runs only after the user confirms in the dialog.
                        API.get().approveBonus(order.id + "").enqueue(new SDCallback<BonusResponse>(null) {
                            @Override
                            protected void goodResponse(Response<BonusResponse> response) {
                                openBonusListener.reloadList();
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                }).show(context.getSupportFragmentManager());
            }
        });
        // The next page is requested for the last 14 positions: with 40 items, positions 26 to 39
        // trigger it (26 > 25). It fires on every such bind, so the listener sees repeated calls,
        // and with fewer than 15 items every bind triggers it.
        if (position > items.size() - 15)
            listener.iWantSeeNext();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BonusOrder getItem(int pos) {
        // Negative positions clamp to 0. Any position past the end, including 0 on an empty list,
        // yields a fresh empty BonusOrder instead of throwing.
        if (pos < 0)
            pos = 0;
        if (pos >= items.size())
            return new BonusOrder();
        return items.get(pos);
    }

    /**
     * Appends the new orders and redraws every row.
     */
    public void addList(ArrayList<BonusOrder> al) {
        items.addAll(al);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView text;
        View close;
        View approve;

        ViewHolder(View root) {
            super(root);
            status = root.findViewById(R.id.status);
            text = root.findViewById(R.id.text);
            close = root.findViewById(R.id.close);
            approve = root.findViewById(R.id.approve);
        }
    }

    /**
     * Returns the live backing list, not a copy; changes made through it appear only after a
     * notify call.
     */
    public List<BonusOrder> getList() {
        return items;
    }

    /**
     * Implemented by the owning screen to open a bonus, and to reload once a reject or approve
     * succeeds.
     */
    interface OpenBonusListener {
        void openBonus(Bonus bonus);

        void reloadList();
    }

    /**
     * Callbacks for closing or approving a single order.
     */
    interface HistoryModifyListener {
        void close(BonusOrder order);

        void approve(BonusOrder order);
    }

}
