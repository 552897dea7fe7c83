/*
 * Lists the car profiles held in NewCarProfileManager's shared list, reading its size and items on
 * every call instead of keeping a copy. Each row shows name, VIN and phone text, an image, a
 * delete control and a main area. Delete opens a ChooseDelete dialog, whose choice either removes
 * the profile locally or first asks the server through API and removes it after a good response.
 * Tapping the main area stores the profile in DataManager, opens MenuScreen and finishes the
 * current activity.
 */
package com.calsanor.setdriver.Adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.ChooseDelete;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Retrofit.Response.SearchProfileResponse;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentActivity context;

    public ProfileAdapter(FragmentActivity context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_profile, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // Every holder comes from onCreateViewHolder, so this cast holds.
        final ViewHolder hold = (ViewHolder) viewHolder;

        hold.name.setText(getItem(position).getName());
        hold.vin.setText(getItem(position).getVinText(context));
        hold.phone.setText(getItem(position).getPhoneText(context));
        // The thumbnail comes from the first small image, while a tap opens the first full-size
        // image; if loading fails, the profile's resource image is shown instead.
        if (getItem(position).hasImages()) {
            Picasso.get().load(getItem(position).getSmallImages().get(0).getUrl())
                    .error(getItem(position).getImageResource())
                    .into(hold.image);
            hold.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OneImage.class);
                    intent.putExtra("photo", getItem(position).getImages().get(0).getUrl());
                    context.startActivity(intent);
                }
            });
        } else {
            hold.image.setImageResource(getItem(position).getImageResource());
            // Holders are reused, so a listener left over from an earlier row with images is
            // removed here.
            hold.image.setOnClickListener(null);
        }

        hold.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the profile id along with the listener. Type 0 deletes only
                // from the local list, and type 1 deletes on the server first.
                new ChooseDelete().setListener(new ChooseDelete.ChooseDeleteListener() {
                    @Override
                    public void setDelete(int type) {
                        switch (type) {
                            case 0:
                                // The item is looked up at tap time by the bound position, so this
                                // is whatever profile now sits in that slot.
                                NewCarProfileManager.getManager().delete(getItem(position));
                                notifyDataSetChanged();
                                break;
                            case 1:
                                // The row's progress bar is shown while the request runs and is
                                // also handed to SDCallback.
                                hold.bar.setVisibility(View.VISIBLE);
                                final CarProfile profile = getItem(position);
                                API.get().deleteProfile(profile.getId()).enqueue(new SDCallback<SearchProfileResponse>(hold.bar) {
                                    @Override
                                    protected void goodResponse(Response<SearchProfileResponse> response) {
                                        // The profile taken before the call is removed, even if
                                        // the list changed meanwhile.
                                        NewCarProfileManager.getManager().delete(profile);
                                        notifyDataSetChanged();
                                        App.toast(R.string.toast_delete_good);
                                    }
                                });
                                break;
                        }
                    }
                }, getItem(position).getId()).show(context.getSupportFragmentManager());
            }
        });

        hold.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MenuScreen.class);
                // The chosen profile is set in DataManager before MenuScreen starts; finishing
                // this activity then takes it off the back stack.
                DataManager.setProfile(getItem(position));
                context.startActivity(intent);
                context.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Count and items come straight from the manager's list, so a local delete shows once
        // notifyDataSetChanged runs, without any state kept in this adapter.
        return NewCarProfileManager.getManager().getList().size();
    }

    public CarProfile getItem(int position) {
        return NewCarProfileManager.getManager().getList().get(position);
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind skips findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView vin;
        TextView phone;
        View delete;
        View main;
        ImageView image;
        ProgressBar bar;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.textName);
            phone = v.findViewById(R.id.textPhone);
            vin = v.findViewById(R.id.textVin);
            image = v.findViewById(R.id.imageType);
            delete = v.findViewById(R.id.ll_delete);
            main = v.findViewById(R.id.ll_main);
            bar = v.findViewById(R.id.progressBar4);
        }
    }

}
