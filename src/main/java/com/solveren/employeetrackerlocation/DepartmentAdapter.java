/*
 * Binds department names and IDs into the shared addressctrl row layout. Tapping a row stores that
 * department's name and ID in Company's static fields, resets the section to "Set Section" and
 * goes back. The calling activity hands in two parallel lists, and the adapter keeps those same
 * list objects, so entries added later show up through these references. Each construction also
 * replaces two static fields.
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

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.MyViewHolder> {

    /**
     * Sized to the department count at construction. Department builds its adapters before any
     * records are added, so there the array has length 0. Every new adapter replaces it.
     */
    public static String [] jabee;
    /**
     * Points to the most recently constructed adapter; each constructor call overwrites it.
     */
    public static DepartmentAdapter lancelot;
    public List<String> listDepartment, listDepartmentID;

    public DepartmentAdapter(List<String> listDepartment, List<String> listDepartmentID) {
        this.listDepartment = listDepartment;
        this.listDepartmentID = listDepartmentID;
        lancelot = this;
        jabee = new String[listDepartment.size()];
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
        // Both views use the same position, so listDepartmentID must be at least as long as
        // listDepartment, which sets the row count.
        holder.xdepartment.setText(listDepartment.get(position));
        holder.xdepartmentid.setText(listDepartmentID.get(position));
    }

    @Override
    public int getItemCount() {
        return listDepartment.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView xdepartment, xdepartmentid;
        public LinearLayout ldepartment;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            xdepartment = itemView.findViewById(R.id.Address);
            xdepartmentid = itemView.findViewById(R.id.AddressCode);
            ldepartment = itemView.findViewById(R.id.LAddress);
            // The whole row layout is the tap target, not only the text views.
            ldepartment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Name and ID are read back from this row's text views, which hold the values
                    // bound for its position. After the logs, onBackPressed returns to the
                    // previous screen, which requires the row's context to be an Activity.
                    Company.DEPARTMENT = xdepartment.getText().toString();
                    Company.DEPARTMENTID = xdepartmentid.getText().toString();
                    // A new department drops any section chosen before, so the section goes back
                    // to its placeholder.
                    Company.SECTION = "Set Section";
                    Log.d("departamento", Company.DEPARTMENT);
                    Log.d("departamento", Company.DEPARTMENTID);
                    ((Activity)itemView.getContext()).onBackPressed();
                }
            });
        }
    }
}
