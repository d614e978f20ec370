/*
 * Binds two parallel string lists, barangay names and their codes, to rows inflated from
 * addressctrl. Tapping a row copies that row's name and code into Ph.BARANGAY and Ph.BARANGAYCODE
 * and then goes back from the hosting activity.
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

public class BarangayAdapter extends RecyclerView.Adapter<BarangayAdapter.MyViewHolder> {
    public List<String> listBarangay;
    public List<String> listBarangayCode;
    /**
     * Each constructor call stores the newest adapter here, replacing the previous one.
     */
    public static BarangayAdapter bb;
    public static String[] bebe;

    /**
     * The lists are held by reference, so items the caller adds later change what this adapter
     * reports.
     */
    public BarangayAdapter(List<String> listBarangay, List<String> listBarangayCode) {
        this.listBarangay = listBarangay;
        this.listBarangayCode = listBarangayCode;
        bb = this;
        bebe = new String[listBarangay.size()];
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View RecyclerViewBarangay = LayoutInflater.from(parent.getContext()).inflate(R.layout.addressctrl, parent, false);
        return new MyViewHolder(RecyclerViewBarangay);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.xbarangay.setText(listBarangay.get(position));
        holder.xbarangaycode.setText(listBarangayCode.get(position));
    }

    @Override
    public int getItemCount() {
        return listBarangay.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView xbarangay;
        public TextView xbarangaycode;
        public LinearLayout lbarangay;

        public MyViewHolder(final View itemView) {
            super(itemView);
            xbarangay = itemView.findViewById(R.id.Address);
            xbarangaycode = itemView.findViewById(R.id.AddressCode);
            lbarangay = itemView.findViewById(R.id.LAddress);
            lbarangay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the texts from the row's views, so the row this holder was last bound
                    // to decides the choice; the cast below requires the row's context to be an
                    // Activity.
                    Ph.BARANGAY = xbarangay.getText().toString();
                    Ph.BARANGAYCODE = xbarangaycode.getText().toString();
                    Log.d("brgy", Ph.BARANGAY);
                    Log.d("brgy", Ph.BARANGAYCODE);
                    ((Activity)itemView.getContext()).onBackPressed();

                }

            });

        }
    }
}
