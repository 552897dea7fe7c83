/*
 * Lists oils page by page from the getOils request, sending the car profile, the page number and
 * every chosen facet value. Each facet spinner starts empty and gets its choices from the first
 * page of each answer. Changing a choice reloads from page 1. Scrolling near the end asks for the
 * next page, and a tap opens the oil's offers. While its view exists the fragment listens to
 * ShoppingManager, so basket changes redraw the list.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.oils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.UpdateBasketInterface;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Paginator;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.facets.FacetsItem;
import com.calsanor.setdriver.Utils.ui.facets.FacetsSpinner;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Motor oils (catalogue category 130), page by page, narrowed by four facets: brand, composition,
 * viscosity and tare volume. Each facet lists only the choices left by the others.
 */
public class OilsList extends FragmentWithProgress implements PaginatorListener, UpdateBasketInterface {

    /**
     * The catalogue category oils go to the basket under.
     */
    public static final int CATEGORY = 130;

    private final ArrayList<OrderItemPriceable> items = new ArrayList<>();
    /**
     * Maps a facet key to its chosen value. A key is absent when its facet is cleared, so it is
     * not sent at all.
     */
    private final HashMap<String, String> chosen = new HashMap<>();
    private OilOrdersAdapter adapter;
    /**
     * Replaced by each answer; before the first answer it is a fresh Paginator.
     */
    private Paginator paginator = new Paginator();
    /**
     * Set while a request is out, so iWantSeeNext does not ask for the same page twice.
     */
    private boolean loading = false;

    private RecyclerView list;
    private TextView empty;
    private FacetsSpinner brand, composition, viscosity, tareVolume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_oils, container, false);
    }

    @Override
    public void initHolder(View view) {
        list = view.findViewById(roadkit.by.R.id.list);
        empty = view.findViewById(R.id.empty);
        brand = view.findViewById(R.id.facetBrand);
        composition = view.findViewById(R.id.facetComposition);
        viscosity = view.findViewById(R.id.facetViscosity);
        tareVolume = view.findViewById(R.id.facetTareVolume);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_oils);
        adapter = new OilOrdersAdapter(this, items);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new SimpleItemDivider(getActivity()));
        list.setAdapter(adapter);
        initFacet(brand, "brand", getString(R.string.ui_facet_brand));
        initFacet(composition, "composition", getString(R.string.ui_facet_composition));
        initFacet(viscosity, "viscosity", getString(R.string.ui_facet_viscosity));
        initFacet(tareVolume, "tare_volume", getString(R.string.ui_facet_tare_volume));
        ShoppingManager.setListener(this);
        load(1);
    }

    private void initFacet(FacetsSpinner spinner, final String key, String title) {
        // The keys are the request parameter names. The list stays empty until the first answer
        // fills it.
        spinner.init(getChildFragmentManager(), new ArrayList<FacetsItem>(), new FacetsSpinner.OnItemChoose() {
            @Override
            public void chooseItem(FacetsItem item, boolean user) {
                // A null item means the facet was cleared.
                if (item == null)
                    chosen.remove(key);
                else
                    chosen.put(key, item.value);
                // Any change in a facet starts over from page 1, which also refreshes every
                // facet's choices.
                load(1);
            }
        }, title, false);
    }

    /**
     * Page 1 replaces the list and the facet choices; later pages are added to the end.
     */
    private void load(final int page) {
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("car_profile", DataManager.getUnic());
        params.put("page", page);
        // Facet values go in as their own parameters, beside car_profile and page.
        params.putAll(chosen);
        API.get().getOils(params).enqueue(new SDCallback<OilResponse>(bar) {
            @Override
            protected void gettedResponse() {
                // The flag is cleared in gettedResponse rather than in goodResponse.
                loading = false;
            }

            @Override
            protected void goodResponse(Response<OilResponse> response) {
                OilResponse body = response.body();
                // Only page 1 resets. Later pages keep the facet lists from page 1 and append
                // their oils.
                if (page == 1) {
                    items.clear();
                    brand.setList(body.facets.brand);
                    composition.setList(body.facets.composition);
                    viscosity.setList(body.facets.viscosity);
                    tareVolume.setList(body.facets.tare_volume);
                }
                items.addAll(body.data);
                // Kept for iWantSeeNext, which asks for the current page plus one: after page 2
                // comes page 3.
                paginator = body.getPaginator();
                adapter.notifyDataSetChanged();
                // The empty notice shows only when no oil at all has come.
                empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void iWantSeeNext() {
        if (!loading && paginator.hasNext())
            load(paginator.getCurrent_page() + 1);
    }

    public void clickOnOil(OrderItemPriceable item) {
        // The offers screen gets this fragment as its previous one, so back there returns here.
        getActivator().activateFragment(new OilsListPrice().setItem(item).setPrevFragment(this));
    }

    public void addInBasket(OrderItemPriceable item, PriceOrder price) {
        // Adds the amount already set on that offer.
        ShoppingManager.addOil(bar, item.brand, item.getArticle(), price.getId(), CATEGORY, price.buy);
    }

    @Override
    public void updateBasket() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters, so a destroyed view is not redrawn on basket changes.
        ShoppingManager.removeListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back always goes to the order tabs with the reverse animation, never to a previous
        // fragment.
        getActivator().activateFragment(new OrderContainer(), true);
        return true;
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }
}
