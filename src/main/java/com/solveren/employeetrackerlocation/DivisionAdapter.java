/*
 * Binds division names and IDs into the shared addressctrl row layout. Tapping a row stores that
 * division in Company's static fields, resets the department and section to their placeholders and
 * goes back to the previous screen. The adapter keeps the list objects it is given, so entries the
 * activity adds later show up through these references. Each construction also replaces two static
 * fields.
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

public class DivisionAdapter extends RecyclerView.Adapter<DivisionAdapter.MyViewHolder> {

    /**
     * Sized to the division count at construction. Division builds its adapters before any records
     * are added, so there the array has length 0. Every new adapter replaces it.
     */
    public static String [] hehe;
    /**
     * Points to the most recently constructed adapter; each constructor call overwrites it.
     */
    public static DivisionAdapter gusion;
    public List<String> listDivision, listDivisionID;

    public DivisionAdapter(List<String> listDivision, List<String> listDivisionID) {
        this.listDivision = listDivision;
        this.listDivisionID = listDivisionID;
        gusion = this;
        hehe = new String[listDivision.size()];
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
        // Both views use the same position, so listDivisionID must be at least as long as
        // listDivision, which sets the row count.
        holder.xdivision.setText(listDivision.get(position));
        holder.xdivisionid.setText(listDivisionID.get(position));
    }

    @Override
    public int getItemCount() {
        return listDivision.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView xdivision, xdivisionid;
        public LinearLayout ldivision;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            xdivision = itemView.findViewById(R.id.Address);
            xdivisionid = itemView.findViewById(R.id.AddressCode);
            ldivision = itemView.findViewById(R.id.LAddress);
            // The whole row layout is the tap target.
            ldivision.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Name and ID come from this row's bound text views. The chosen ID is what
                    // Department later sends as its DIVISION query value.
                    Company.DIVISION = xdivision.getText().toString();
                    Company.DIVISIONID = xdivisionid.getText().toString();
                    // A new division drops the department and section chosen before, since they
                    // belong to the old division.
                    Company.DEPARTMENT = "Set Department";
                    Company.SECTION = "Set Section";
                    Log.d("dibisyon", Company.DIVISION);
                    // After logging, onBackPressed returns to the previous screen, which requires
                    // the row's context to be an Activity.
                    Log.d("dibisyon", Company.DIVISIONID);
                    ((Activity)itemView.getContext()).onBackPressed();
                }
            });
        }
    }
}
