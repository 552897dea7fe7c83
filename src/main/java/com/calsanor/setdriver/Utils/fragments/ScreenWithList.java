/*
 * Base for paged list screens with pull-to-refresh. reloadList resets paging and clears the list,
 * then makeRequest fetches one page through the subclass's request() and hands the body to
 * addItems. The list's scroll listener calls iWantSeeNext, and the refresh layout calls onRefresh,
 * to load more or reload. Three fields coordinate the work: inLoad blocks overlapping requests,
 * hasNext stops loading after the last page, and page tracks the next page number.
 */
package com.calsanor.setdriver.Utils.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Retrofit.Response.PaginatorBaseResponse;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.Utils.ui.swiper.SwipyRefreshLayout;
import com.calsanor.setdriver.Utils.ui.swiper.SwipyRefreshLayoutDirection;

import retrofit2.Call;
import retrofit2.Response;

import roadkit.by.R;

public abstract class ScreenWithList<T extends PaginatorBaseResponse> extends FragmentWithProgress implements PaginatorListener, SwipyRefreshLayout.OnRefreshListener
{
    protected RecyclerView recycler;
    SwipyRefreshLayout swypeLayout;
    protected int page = 1;
    protected boolean hasNext = true;
    protected boolean inLoad = false;

    /**
     * Every start reloads from page 1, so coming back to the screen rebuilds the list.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        reloadList();
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState)
    {
        super.customViewCreated(view, savedInstanceState);
        swypeLayout.setOnRefreshListener(this);
    }
    /**
     * Returns early while a request is running or after the last page, so repeated scroll triggers
     * send at most one request at a time.
     */
    public void makeRequest()
    {
        if (inLoad)
            return;
        if (!hasNext)
            return;
        inLoad = true;

        showBar();
        request().enqueue(new SDFCallback<T>(getBar())
        {
            @Override
            public void onFailure(Call<T> call, Throwable t)
            {
                super.onFailure(call, t);
                swypeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response)
            {
                // inLoad is cleared before super so that addItems, run from goodResponse, can
                // start the next page.
                swypeLayout.setRefreshing(false);
                inLoad = false;
                super.onResponse(call, response);
            }

            @Override
            protected void goodResponse(Response<T> response)
            {
                // When current_page is 1 and more pages exist, the list is cleared before the new
                // items are added. page then becomes current_page + 1, so a response for page 1
                // sets page to 2. On the last page hasNext turns false and later calls send
                // nothing.
                if (response.body().getPaginator().hasNext())
                {
                    if (response.body().getPaginator().getCurrent_page() == 1)
                    {
                        clearList();
                    }
                    page = response.body().getPaginator().getCurrent_page() + 1;
                } else
                    hasNext = false;

                addItems(response.body());
            }

            @Override
            public void preFailure()
            {
                // inLoad is reset for failed requests here rather than in onFailure.
                inLoad = false;
            }
        });
    }

    /**
     * State is reset before makeRequest, because a running load or an exhausted list would
     * otherwise make it return without loading.
     */
    public void reloadList()
    {
        page = 1;
        hasNext = true;
        inLoad = false;
        clearList();
        makeRequest();
    }

    /**
     * The refresh spinner is stopped together with the bar, so every path that hides the bar also
     * ends the pull-to-refresh animation.
     */
    @Override
    public void hideBar()
    {
        if(swypeLayout!=null)
            swypeLayout.setRefreshing(false);
        super.hideBar();
    }

    @Override
    public void initHolder(View view) {
        recycler = view.findViewById(R.id.list);
        // Falls back to the root view when the layout itself is the refresh layout; this id comes
        // from com.calsanor.setdriver.R.
        swypeLayout = view.findViewById(com.calsanor.setdriver.R.id.swipyrefreshlayout);
        if (swypeLayout == null && view instanceof SwipyRefreshLayout)
            swypeLayout = (SwipyRefreshLayout) view;
    }
    @Override
    public void iWantSeeNext()
    {
        makeRequest();
    }

    protected abstract void addItems(T response);

    protected abstract Call<T> request();

    protected abstract void clearList();



    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction)
    {
        // A pull in either direction reloads the list from page 1.
        reloadList();
    }



    @Override
    public boolean onBackPressed()
    {
        return false;
    }



}
