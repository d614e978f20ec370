/*
 * Binds each agency name and ID to a row and, on a tap, stores that pair in Company's static
 * fields and goes back. Rows come from the addressctrl layout, whose address and code text views
 * hold the name and the ID.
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
 * Rows pair agency names with their ids by index; the two lists must stay the same length.
 */
public class AgencyAdapter extends RecyclerView.Adapter<AgencyAdapter.MyViewHolder> {

    public List<String> listAgency, listAgencyID;

    public AgencyAdapter(List<String> listAgency, List<String> listAgencyID) {
        this.listAgency = listAgency;
        this.listAgencyID = listAgencyID;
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
        holder.xagency.setText(listAgency.get(position));
        holder.xagencyid.setText(listAgencyID.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count comes from the names list alone; onBindViewHolder then indexes the ID list
        // at the same positions.
        return listAgency.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView xagency, xagencyid;
        public LinearLayout lagency;

        /**
         * The click listener is set once per holder, not on each bind, and reads the text the row
         * currently shows, so a recycled row reports the agency it now displays.
         */
        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            xagency = itemView.findViewById(R.id.Address);
            xagencyid = itemView.findViewById(R.id.AddressCode);
            lagency = itemView.findViewById(R.id.LAddress);
            lagency.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Company is set before going back below, so the screen that opened Agency
                    // finds it filled when it resumes.
                    Company.AGENCY = xagency.getText().toString();
                    Company.AGENCYID = xagencyid.getText().toString();
                    Log.d("ahensya", Company.AGENCY);
                    Log.d("ahensya", Company.AGENCYID);
                    ((Activity)itemView.getContext()).onBackPressed();
                }
            });
        }
    }
}
