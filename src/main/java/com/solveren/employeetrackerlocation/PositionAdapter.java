/*
 * Binds each string of a shared list to one addressctrl row. A row tap stores that row's text in
 * Company.POSITION and then calls onBackPressed, so the screen that opened the list can read the
 * pick once it is back on top.
 */
package com.solveren.employeetrackerlocation;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per position name; the row's AddressCode view is left empty, since positions have no id.
 */
public class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.MyViewHolder> {

    /**
     * The same list object the Position activity fills; the row count and the bound text follow
     * its size and contents at the time of each bind.
     */
    public List<String> listPosition;

    public PositionAdapter(List<String> listPosition) {
        this.listPosition = listPosition;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.addressctrl,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.xposition.setText(listPosition.get(position));
    }

    @Override
    public int getItemCount() {
        return listPosition.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView xposition;
        public LinearLayout lposition;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            xposition = itemView.findViewById(R.id.Address);
            lposition = itemView.findViewById(R.id.LAddress);
            lposition.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The text comes from the bound view, not from the list, so what is saved is
                    // exactly what the tapped row shows; the Activity cast below works because the
                    // row was inflated from the RecyclerView's own context.
                    Company.POSITION = xposition.getText().toString();
                    Log.d("posisyon", Company.POSITION);
                    ((Activity)itemView.getContext()).onBackPressed();
                }
            });
        }
    }
}
