package com.calsanor.setdriver.bonuses.one;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calsanor.setdriver.R;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ScheduleDay> {


    Activity context;

    public ScheduleAdapter(Activity context, List<ScheduleDay> objects) {
        super(context, R.layout.i_schedule, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = context.getLayoutInflater().inflate(R.layout.i_schedule, null, true);
        ScheduleDay day = getItem(position);
        ((TextView) view.findViewById(R.id.textDay)).setText(day.getDay());
        ((TextView) view.findViewById(R.id.textTime)).setText(day.getTime());
        // Today's row gets the primary color and a visible marker; INVISIBLE keeps the marker's
        // space in other rows so they line up.
        view.findViewById(R.id.content).setBackgroundResource(day.isToday()?R.color.colorPrimary:android.R.color.transparent);
        view.findViewById(R.id.today).setVisibility(day.isToday()?View.VISIBLE:View.INVISIBLE);
        return view;
    }
}
