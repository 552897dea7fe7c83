/*
 * Lists the shop's answers for one order in a ListView, using AnswerAdapter built from
 * answer.getAnswers() and the order type. setValues must supply both models before the view is
 * built, since customViewCreated reads them. pushGet keeps the stored fields in step with pushes
 * for the same order.
 */
package com.calsanor.setdriver.Shop.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.answersList.AnswerAdapter;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.newest.PushContainer;

public class SSPrice extends FragmentWithProgress {
    ShopAnswer answer;
    Request order;
    private ListView answersList;
    private AnswerAdapter adapter;
    /**
     * Set from an ANSWER push; it is stored here but never read in this class.
     */
    int border = 0;

    /**
     * Returns this so it can be chained with setValues where the tab is created.
     */
    public SSPrice setBorder(int border) {
        this.border = border;
        return this;
    }

    public FragmentWithProgress setValues(ShopAnswer answer, Request order) {
        this.answer = answer;
        this.order = order;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_shop_answer_list, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return answer == null || order == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        // The adapter is built once from the answers held at this moment, with the i_answer_in row
        // layout and null as its last argument.
        adapter = new AnswerAdapter(getActivity(), answer.getAnswers(), order.getType(), R.layout.i_answer_in, null);
        answersList.setAdapter(adapter);
    }

    @Override
    public void initHolder(View Container) {
        // The list is looked up with an ID from roadkit.by.R, not the app's own R.
        answersList = Container.findViewById(roadkit.by.R.id.list);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        // Only pushes for this order are handled; an INSURANCE push replaces the answer and order, but
        // the adapter already built is not rebuilt.
        if (order.getId() == container.getData().request_id) {
            // An ANSWER push for this order stores its shop_id in border.
            if (container.getData().getType() == PusheSData.ANSWER) border = container.getData().shop_id;
            if (container.getData().getType() == PusheSData.INSURANCE && container.isThis(answer)){
                answer = container.getAnswer();
                order = container.getOrder();
            }
        }
    }
}
