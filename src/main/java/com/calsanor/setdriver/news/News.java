/*
 * Paged news list screen built on ScreenWithList. It supplies the list hooks: request builds the
 * news call for the current page, addItems appends each response's items to the adapter, and
 * clearList empties the adapter's list. News is also handed to the adapter as its
 * PaginatorListener, so binding rows near the end asks for the next page. Tapping an item opens
 * NewsDetails and records the item's id with NewLogic.
 */
package com.calsanor.setdriver.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Utils.fragments.ScreenWithList;

import java.util.HashMap;

import retrofit2.Call;

public class News extends ScreenWithList<NewsResponse> implements NewsClickListener {

    private NewsAdapter adapter;

    public News() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_list, container, false);
    }

    protected void customViewCreated(View v, Bundle savedInstanceState) {
        super.customViewCreated(v, savedInstanceState);
        createList();
        getActivator().setTitle("Новости");
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void createList() {
        // This screen is passed twice, as the paging listener and as the click listener.
        adapter = new NewsAdapter(getActivity(), this, this);
        recycler.setAdapter(adapter);
    }

    protected void clearList() {
        adapter.getList().clear();
    }

    protected void addItems(NewsResponse response) {
        adapter.addList(response.getNews());
    }

    protected boolean notHaveData() {
        return false;
    }

    protected Call<NewsResponse> request() {
        HashMap<String, String> map = new HashMap<>();
        // The page number is sent as a string form field; for example, page 2 becomes "2".
        map.put("page", page + "");
        return API.get().getNews(map);
    }

    @Override
    public void openNews(NewsItem newsItem) {
        getActivator().activateFragment(new NewsDetails().setNewsItem(newsItem));
        // Once the id is recorded, the adapter hides this item's new marker the next time the row
        // is bound.
        NewLogic.INSTANCE.addId(newsItem.getId());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
