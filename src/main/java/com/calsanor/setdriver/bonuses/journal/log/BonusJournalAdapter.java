/*
 * Binds receipts to rows showing the bonus amount, the status, any reject reason, and the linked
 * request's id and text. When binding nears the end of the list, it asks PaginatorListener for the
 * next page. The owning screen fills and clears the list through getList and must notify the
 * adapter itself.
 */
package com.calsanor.setdriver.bonuses.journal.log;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.bonuses.api.Receipt;

import java.util.ArrayList;
import java.util.List;

public class BonusJournalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<Receipt> items;
    private PaginatorListener listener;


    public BonusJournalAdapter(Activity context, PaginatorListener listener) {
        this.context = context;
        items = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.i_bonus_journal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        Receipt receipt = getItem(position);
        // A zero amount hides the view; any other amount gets a plus prefix, so 50 shows as "+50".
        if (receipt.getBonusAmount() != 0) {
            h.value.setText("+" + receipt.getBonusAmount());
            h.value.setVisibility(View.VISIBLE);
        } else {
            h.value.setVisibility(View.GONE);
        }
        h.status.setText(receipt.getStringStatus());

        // The reason is shown only for rejected receipts and hidden otherwise, so a recycled row
        // never keeps an earlier reason.
        if (receipt.isReject()) {
            h.rejectReason.setText(receipt.getRejectReason());
            h.rejectReason.setVisibility(View.VISIBLE);
        } else {
            h.rejectReason.setVisibility(View.GONE);
        }
        // The format string receives the request id first and its text second.
        h.text.setText(context.getString(R.string.ui_order_num_and_cost, receipt.getRequest().getId(), receipt.getRequest().getText()));

        // Fires for the last 14 positions and on every such bind: with 30 items, positions 16 to
        // 29 trigger it.
        if (position > items.size() - 15)
            listener.iWantSeeNext();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Receipt getItem(int pos) {
        // Negative positions clamp to 0. Any position past the end returns an empty Receipt
        // instead of throwing.
        if (pos < 0)
            pos = 0;
        if (pos >= items.size())
            return new Receipt();
        return items.get(pos);
    }

    /**
     * Appends the new receipts and redraws every row.
     */
    public void addList(ArrayList<Receipt> al) {
        items.addAll(al);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView status;
        TextView rejectReason;
        TextView text;
        TextView value;

        ViewHolder(View root) {
            super(root);
            status = root.findViewById(R.id.status);
            rejectReason = root.findViewById(R.id.rejectReason);
            text = root.findViewById(R.id.text);
            value = root.findViewById(R.id.value);
        }


    }

    /**
     * Returns the live backing list; the caller must notify the adapter after changing it.
     */
    public List<Receipt> getList() {
        return items;
    }


}
