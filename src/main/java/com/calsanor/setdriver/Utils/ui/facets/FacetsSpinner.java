/*
 * A spinner-like view that shows a placeholder title until an item is chosen, then shows the
 * chosen item's title on a different background. The init overload that takes a manager must be
 * called after construction. It stores the placeholder and callback, loads the items, and makes a
 * tap open a FacetsChooseInList over a copy of the current items. The caller's callback fires only
 * when the chosen item differs from the previous one, and also from setSelection by value.
 */
package com.calsanor.setdriver.Utils.ui.facets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

import java.util.ArrayList;

public class FacetsSpinner extends FrameLayout {

    private View           root;
    private TextView       title;
    private ImageView      icon;

    private String         titleString;
    private OnItemChoose listener;
    ArrayList<FacetsItem> list = new ArrayList<>();
    private FacetsItem    selected = null;


    public FacetsSpinner(final Context context){
        super(context);
        init();
    }

    public FacetsSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacetsSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        final LayoutInflater mInflater = LayoutInflater.from(getContext());
        View v = mInflater.inflate(R.layout.el_spinner, this);
        root = v.findViewById(R.id.root);
        title = v.findViewById(roadkit.by.R.id.title);
        icon = v.findViewById(roadkit.by.R.id.icon);
    }

    public void init(final FragmentManager manager, ArrayList<FacetsItem> map, final OnItemChoose listener,
                     final String title, final boolean editText){
        this.titleString=title;
        this.listener=listener;
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new FacetsChooseInList().setListener(new OnItemChoose() {
                    @Override
                    public void chooseItem(FacetsItem item, boolean user) {
                        // The old and new choices are compared with equals, so re-picking the
                        // selected item, or clearing when nothing is chosen, updates the view but
                        // does not notify.
                        FacetsItem oldItem = selected;
                        select(item);
                        if ((oldItem==null && item!=null) || (oldItem!=null && !oldItem.equals(item))){
                            if (listener!=null)
                                listener.chooseItem(item, true);
                        }
                    }
                }, list, title, editText).show(manager);
            }
        });
        setList(map);
    }

    public void setList(ArrayList<FacetsItem> map){
        // An empty list disables taps, so no empty dialog opens.
        root.setEnabled(map.size()>0);
        this.list.clear();
        this.list.addAll(map);
        // If an item equal to the current selection is still present, the selection moves to the
        // new list's instance; otherwise it is reset and the placeholder returns.
        for(final FacetsItem item : map) {
            if (item.equals(selected)){
                select(item);
                return;
            }
        }
        select(null);
    }

    private void select(FacetsItem item) {
        this.selected = item;
        if (selected==null){
            root.setBackgroundResource(R.drawable.spinner_main);
            title.setText(titleString);
        }
        else {
            root.setBackgroundResource(R.drawable.spinner_choosed);
            title.setText(selected.title);
        }
    }

    /**
     * Sets the item directly, without checking the list and without notifying the callback.
     */
    public void setSelection(FacetsItem item){
        select(item);
    }

    /**
     * Picks the first item whose value equals st and notifies the callback with the user flag
     * false. A null or unmatched value leaves the selection unchanged. It uses the callback stored
     * by init, so init must have run first.
     */
    public void setSelection(String st){
        if (st==null) return;
        for(int i=0; i<list.size(); i++){
            if (list.get(i).value.equals(st)) {
                select(list.get(i));
                listener.chooseItem(list.get(i), false);
                return;
            }
        }
    }

    public FacetsItem getSelectedItem() {
        return selected;
    }

    public interface OnItemChoose{
        void chooseItem(FacetsItem item, boolean user);
    }
}
