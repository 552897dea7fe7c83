/*
 * RecyclerView adapter that holds a growing list of NewsItem and binds each one to an i_news row.
 * Binding also drives paging: rows near the end call iWantSeeNext on the PaginatorListener. Row
 * taps go to NewsClickListener.openNews. Items are appended through addList, while getList returns
 * the backing list itself, so the owner can clear it in place.
 */
package com.calsanor.setdriver.news;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter{

    private ArrayList<NewsItem> items;
    private Activity context;
    private PaginatorListener listener;
    private NewsClickListener clickListener;

    public NewsAdapter(Activity context, PaginatorListener listener, NewsClickListener clickListener) {
        this.items=new ArrayList<>();
        this.context = context;
        this.listener = listener;
        this.clickListener=clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.i_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewsHolder hold = (NewsHolder) holder;
        final NewsItem newsItem = getItem(position);
        hold.updateInfo(newsItem, context);
        // Fires on every bind of the last 14 positions. With 40 items, positions 26 to 39 each
        // call iWantSeeNext; with fewer than 15 items, every bind calls it. The listener must cope
        // with repeated calls.
        if (position>items.size()-15) listener.iWantSeeNext();
        // The listener is set again on each bind, so a recycled row opens the item it currently
        // shows.
        hold.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.openNews(newsItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public NewsItem getItem(int position) {
        // Negative positions are treated as 0. A position at or past the end, including any
        // position in an empty list, returns a new blank NewsItem instead of throwing.
        if (position<0) position=0;
        if (position>=items.size()) return new NewsItem();
        return items.get(position);
    }

    public static class NewsHolder extends RecyclerView.ViewHolder {

        TextView title, text, date;
        ImageView image;
        View newNew;

        public NewsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(roadkit.by.R.id.title);
            text = itemView.findViewById(R.id.text);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(roadkit.by.R.id.image);
            newNew = itemView.findViewById(R.id.newNew);
        }

        public void updateInfo(NewsItem newsItem, Activity context){
            if (newsItem==null) return;
            title.setText(newsItem.title);
            text.setText(newsItem.getPartOfText());
            date.setText(newsItem.getBeautifulDate());
            // The new marker stays visible until NewLogic has recorded this item's id.
            newNew.setVisibility(NewLogic.INSTANCE.hasId(newsItem.getId()) ? View.GONE : View.VISIBLE);
             // A null image hides the ImageView. Otherwise it is made visible again, because a
             // recycled row may have hidden it earlier.
             if (newsItem.getImage()==null){
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(newsItem.getImage()).into(image);
            }
        }
    }

    public void addList(ArrayList<NewsItem> list) {
        items.addAll(list);
        // A full refresh after appending rebinds the visible rows, which also checks the paging
        // threshold again.
        notifyDataSetChanged();
    }

     public ArrayList<NewsItem> getList() {
        return items;
    }
}
