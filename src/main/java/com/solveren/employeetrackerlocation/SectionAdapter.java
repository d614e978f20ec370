/*
 * Binds section names and ids from two parallel lists into addressctrl rows, the name in Address
 * and the id in AddressCode. A row tap copies both texts into Company.SECTION and
 * Company.SECTIONID and then goes back, so the screen that opened the list can read the chosen
 * section.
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
 * Rows pair section names with their ids by index; the two lists must stay the same length.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.MyViewHolder> {

    /**
     * Shared with the Section activity; the count comes from listSection only, so an id list
     * shorter than the name list would make get throw IndexOutOfBoundsException during binding.
     */
    public List<String> listSection, listSectionID;

    public SectionAdapter(List<String> listSection, List<String> listSectionID) {
        this.listSection = listSection;
        this.listSectionID = listSectionID;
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
        holder.xsection.setText(listSection.get(position));
        holder.xsectionid.setText(listSectionID.get(position));
    }

    @Override
    public int getItemCount() {
        return listSection.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView xsection, xsectionid;
        public LinearLayout lsection;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            xsection = itemView.findViewById(R.id.Address);
            // The id is held in a row view so the click handler can read it without knowing the
            // row's index.
            xsectionid = itemView.findViewById(R.id.AddressCode);
            lsection = itemView.findViewById(R.id.LAddress);
            lsection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Name and id are read from views that onBindViewHolder filled from the same
                    // index, so the pair stored belongs to the tapped section.
                    Company.SECTION = xsection.getText().toString();
                    Company.SECTIONID = xsectionid.getText().toString();
                    Log.d("seksyon", Company.SECTION);
                    Log.d("seksyon", Company.SECTIONID);
                    ((Activity)itemView.getContext()).onBackPressed();
                }
            });
        }
    }
}
