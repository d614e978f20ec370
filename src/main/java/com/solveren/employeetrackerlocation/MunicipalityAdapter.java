/*
 * Shows municipality names and codes in rows. When a row is tapped, it stores that row's name and
 * code in Ph fields and goes back. Each constructed adapter also records itself in the static mm
 * field, so mm refers to the most recently built one.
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

public class MunicipalityAdapter extends RecyclerView.Adapter<MunicipalityAdapter.MyViewHolder> {

    public static MunicipalityAdapter mm;

    public List<String> listMunicipality;
    public List<String> listMunicipalityCode;
    public static String[] haha;

    public MunicipalityAdapter(List<String> listmunicipality, List<String> listmunicipalitycode) {
        listMunicipality = listmunicipality;
        listMunicipalityCode = listmunicipalitycode;
        mm = this;

        // haha gets one slot per municipality present at construction, all null, and later
        // additions to the list do not resize it. Example: built over a list of three it has three
        // slots; built over an empty list it has none.
        haha = new String[listmunicipality.size()];
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addressctrl,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.xmunicipality.setText(listMunicipality.get(position));
        holder.xmunicipalitycode.setText(listMunicipalityCode.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the name list, so listMunicipalityCode must be at least as long.
        return listMunicipality.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView xmunicipality;
        public TextView xmunicipalitycode;
        public LinearLayout lmunicipality;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            xmunicipality = itemView.findViewById(R.id.Address);
            xmunicipalitycode = itemView.findViewById(R.id.AddressCode);
            lmunicipality = itemView.findViewById(R.id.LAddress);
            // The click reads the two TextViews rather than the lists, so it stores whatever this
            // holder was last bound to. It then calls onBackPressed on the item view's context,
            // which the cast requires to be an Activity.
            lmunicipality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ph.MUNICIPALITY = xmunicipality.getText().toString();
                    Ph.MUNICIPALITYCODE = xmunicipalitycode.getText().toString();
                    // BARANGAY is reset to the fixed text "Set Barangay" whenever a municipality
                    // is chosen.
                    Ph.BARANGAY = "Set Barangay";

                    Log.d("munisipyo",Ph.MUNICIPALITY);
                    Log.d("munisipyo",Ph.MUNICIPALITYCODE);
                    ((Activity)itemView.getContext()).onBackPressed();

                }
            });
        }
    }
}
