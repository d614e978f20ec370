/*
 * Binds province names and codes from two parallel lists into addressctrl rows, the name in
 * Address and the code in AddressCode. A row tap copies both texts into Ph, clears the
 * municipality and barangay picks back to their prompts and goes back, so the previous screen
 * reads the new province from Ph.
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
 * Rows pair province names with their codes by index; the two lists must stay the same length.
 */
public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.MyViewHolder> {

    /**
     * Shared with the Province activity; getItemCount uses listProvince alone, so a shorter code
     * list would make get throw IndexOutOfBoundsException while binding.
     */
    public List<String> listProvince, listProvinceCode;

    public ProvinceAdapter(List<String> listProvince, List<String> listProvinceCode) {
        this.listProvince = listProvince;
        this.listProvinceCode = listProvinceCode;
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
        holder.xprovince.setText(listProvince.get(position));
        holder.xprovincecode.setText(listProvinceCode.get(position));
    }

    @Override
    public int getItemCount() {
        return listProvince.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView xprovince, xprovincecode;
        public LinearLayout lprovince;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            xprovince = itemView.findViewById(R.id.Address);
            // Keeping the code in a row view lets the tap handler read it back from the row
            // itself, with no index lookup into the lists.
            xprovincecode = itemView.findViewById(R.id.AddressCode);
            lprovince = itemView.findViewById(R.id.LAddress);
            lprovince.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Name and code come from the same row's views, which onBindViewHolder fills
                    // from one index, so the pair stored in Ph belongs together.
                    Ph.PROVINCE = xprovince.getText().toString();
                    Ph.PROVINCECODE = xprovincecode.getText().toString();
                    // A new province resets the municipality and the barangay to their
                    // placeholders, since the old picks belong to another province.
                    Ph.MUNICIPALITY = "Set Municipality";
                    Ph.BARANGAY = "Set Barangay";
                    Log.d("probinsya", Ph.PROVINCE);
                    Log.d("probinsya", Ph.PROVINCECODE);
                    ((Activity)itemView.getContext()).onBackPressed();
                }
            });
        }
    }
}
