/*
 * Binds four parallel lists (ID, location, remarks, login count) to terminal rows, with the row
 * count taken from the location list. A row tap copies that row's displayed location and remarks
 * into User.GATELOCATION and User.GATENAME, finishes the host activity and starts
 * GateMonitoringEmployees, which reads those two statics. Every construction stores the instance
 * in lancelot and sizes selena to the list length at that moment.
 */
package com.solveren.employeetrackerlocation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GateMonitoringListAdapter extends RecyclerView.Adapter<GateMonitoringListAdapter.MyViewHolder> {

    /**
     * Overwritten by each new adapter; selena's length is fixed at construction, for example 0
     * when built over the empty lists at load start.
     */
    public static GateMonitoringListAdapter lancelot;
    public static String selena[];

    public List<String> listID, listLocation, listRemarks, listEmpLogin;

    public GateMonitoringListAdapter(List<String> listID, List<String> listLocation, List<String> listRemarks, List<String> listEmpLogin) {
        this.listID = listID;
        this.listLocation = listLocation;
        this.listRemarks = listRemarks;
        this.listEmpLogin = listEmpLogin;
        lancelot = this;
        selena = new String[listID.size()];
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gatemonitoringlistctrl, parent, false);
        MyViewHolder gmlvh = new MyViewHolder(view);
        return gmlvh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.xID.setText(listID.get(position));
        holder.xLocation.setText(listLocation.get(position));
        holder.xRemarks.setText(listRemarks.get(position));
        holder.xEmpLogin.setText(listEmpLogin.get(position));
    }

    @Override
    public int getItemCount() {
        // Rows are counted from listLocation; the other lists need at least that many entries.
        return listLocation.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout xLGateList;

        public TextView xID, xLocation, xRemarks, xEmpLogin;

        public MyViewHolder(final View itemView) {
            super(itemView);

            xLGateList = itemView.findViewById(R.id.LGateList);

            xID = itemView.findViewById(R.id.GateID);
            xLocation = itemView.findViewById(R.id.GateLoc);
            xRemarks = itemView.findViewById(R.id.GateRemarks);
            xEmpLogin = itemView.findViewById(R.id.Emplogin);

            // The handler reads the text views rather than the lists, so it uses whatever row is
            // currently bound to this recycled holder.
            xLGateList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before the employee screen starts, because its onCreate reads
                    // these statics.
                    User.GATELOCATION = xLocation.getText().toString();
                    User.GATENAME = xRemarks.getText().toString();
                    // The host list screen is finished; GateMonitoringEmployees' close button
                    // starts a new list screen instead of returning to this one.
                    Intent goEmp = new Intent(itemView.getContext(), GateMonitoringEmployees.class);
                    ((Activity)itemView.getContext()).finish();
                    itemView.getContext().startActivity(goEmp);

                    Log.d("gatelocc", User.GATELOCATION);
                }
            });
        }
    }
}
