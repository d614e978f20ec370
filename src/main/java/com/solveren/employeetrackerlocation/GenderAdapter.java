/*
 * Binds each gender string into a row inflated from addressctrl, reusing its Address text view and
 * LAddress container. Tapping a row copies that row's shown text into Ph.GENDER, then calls the
 * host activity's onBackPressed, so the stored value is read from the view rather than from the
 * list.
 */
package com.solveren.employeetrackerlocation;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GenderAdapter extends RecyclerView.Adapter<GenderAdapter.MyViewHolder> {

    /**
     * Held by reference; Gender adds to this same list after construction and then calls
     * notifyDataSetChanged.
     */
    List<String> listGender;

    public GenderAdapter(List<String> listGender) {
        this.listGender = listGender;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addressctrl, parent, false);
        MyViewHolder gvh = new MyViewHolder(view);
        return gvh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.xgender.setText(listGender.get(position));
    }

    @Override
    public int getItemCount() {
        return listGender.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView xgender;
        public LinearLayout xaddress;

        public MyViewHolder(final View itemView) {
            super(itemView);

            xgender = itemView.findViewById(R.id.Address);

            xaddress = itemView.findViewById(R.id.LAddress);
            // The whole row container is the tap target; the context is cast to Activity, so the
            // adapter must be hosted by one.
            xaddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ph.GENDER = xgender.getText().toString();
                    Log.d("anogendermo",  Ph.GENDER);
                    ((Activity)itemView.getContext()).onBackPressed();
                }
            });
        }
    }
}
