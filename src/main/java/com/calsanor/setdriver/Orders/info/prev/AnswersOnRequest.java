/*
 * Shows the shops' answers to one request, which must be supplied through setOrderBorder before
 * the fragment is shown. notHaveData reports a missing request. initHolder finds the header views.
 * customViewCreated fills the header and builds the adapter with the starting border. Each page is
 * asked for by request id, and addItems refreshes the receipt flag and the empty text. An answer
 * push for this request moves the border to the pushed shop and reloads. Back returns to the
 * previous fragment, or to a new OrdersList when none was set.
 */
package com.calsanor.setdriver.Orders.info.prev;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsanor.setdriver.Activity.MapShopAnswers;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.AnswersResponse;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.Utils.fragments.ScreenWithList;
import com.calsanor.setdriver.answersList.AnswerShopAdapter;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

/**
 * The shops' answers to one request, paged from the server; the shop framed by border (from an
 * answer push) and the booked one stand out. A tap opens the shop screen, the map button shows all
 * loaded answers on the map.
 */
public class AnswersOnRequest extends ScreenWithList<AnswersResponse> implements AnswerShopAdapter.OnAnswerClickListener, View.OnClickListener {

    /**
     * Read by the shop screens opened from here, which block the receipt on it once one is sent.
     */
    public Request request;
    /**
     * Shop id to frame; 0 means none. An answer push replaces it.
     */
    private int border = 0;

    /**
     * These views are found in initHolder; the adapter is built in customViewCreated.
     */
    private AnswerShopAdapter adapter;
    private TextView textRequest;
    private TextView textEmpty;
    private View buttonMap;

    public AnswersOnRequest() {
    }

    /**
     * Must be called before the fragment is shown; border is the id of the shop to frame, 0 for
     * none.
     */
    public AnswersOnRequest setOrderBorder(Request request, int border) {
        this.request = request;
        this.border = border;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_answers, container, false);
    }

    @Override
    protected boolean notHaveData() {
        // customViewCreated, request() and pushGet all use request without checking it, so a null
        // request has to be reported here.
        return request == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        // Service, evacuator and tyre requests get their own title, and every other type gets the
        // parts title.
        getActivator().setTitle(getTextTitle(request.getType()));
        // The header shows two lines: first getLeftText, then the request's own text.
        textRequest.setText(request.getLeftText(getActivity()) + "\n" + request.getText());
        buttonMap.setOnClickListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AnswerShopAdapter(getActivity(), new ArrayList<ShopAnswer>(), this, request, this);
        // The border is applied before the adapter is attached, so the first rows drawn already
        // carry the frame.
        adapter.borderShop(border);
        recycler.setAdapter(adapter);
    }

    @Override
    public void initHolder(View view) {
        super.initHolder(view);
        textRequest = view.findViewById(R.id.textRequest);
        textEmpty = view.findViewById(R.id.textEmpty);
        buttonMap = view.findViewById(R.id.buttonMap);
    }

    @Override
    protected Call<AnswersResponse> request() {
        HashMap<String, Object> map = new HashMap<>();
        // Answers are asked for per request id; page comes from the list base class.
        map.put("request_id", request.getId());
        map.put("page", page);
        return API.get().getAnswers(map);
    }

    @Override
    protected void addItems(AnswersResponse response) {
        // Every page overwrites the flag with the latest answer's value, and the shop screens
        // opened from here read it from request.
        request.setCanSendReceipt(response.getCanSendReceipt());
        adapter.addList(response.getRequests());
        // The count is taken after the rows are added: a first page with 0 answers shows the empty
        // text, and any row hides it.
        textEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void clearList() {
        if (adapter != null) {
            adapter.getList().clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openShop(Request order, ShopAnswer shopAnswer) {
        // The request passed in comes from the adapter, which was built with this fragment's
        // request.
        getActivator().activateFragment(new ShopScreen().setOrderAnswer(order, shopAnswer).setPrevFragment(this));
    }

    @Override
    public void onClick(View v) {
        // The id is checked because onClick is shared; only buttonMap is registered, and the map
        // gets every loaded answer.
        if (v.getId() == R.id.buttonMap)
            getActivator().activateFragment(new MapShopAnswers().setList(adapter.getAll()).setOrder(request).setPrevFragment(this));
    }

    @Override
    public boolean onBackPressed() {
        // Always switches screens and returns true; without a previous fragment a new OrdersList
        // is built.
        getActivator().activateFragment(getPrevFragment() == null ? new OrdersList() : getPrevFragment());
        return true;
    }

    /**
     * A new answer to this request frames its shop and reloads the list.
     */
    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        // Only ANSWER pushes for this same request act here; chat pushes or pushes for other
        // requests stop at the base class.
        if (adapter != null && request.getId() == container.getData().request_id
                && container.getData().getType() == PusheSData.ANSWER) {
            // The pushed shop becomes the border, so it stays framed after the reload.
            border = container.getData().shop_id;
            adapter.borderShop(border);
            reloadList();
        }
    }

    private String getTextTitle(int type) {
        switch (type) {
            case Request.TYPE_SERVICE:
                return getString(R.string.title_answ_sto);
            case Request.TYPE_EVACUATOR:
                return getString(R.string.title_answ_eva);
            case Request.TYPE_TYRES:
                return getString(R.string.title_answ_mag);
            default:
                return getString(R.string.title_answ_parts);
        }
    }
}
