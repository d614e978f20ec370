/*
 * Renders one row per index of six parallel string lists (full name, agency, ID, temperature,
 * health check, time in), colouring the temperature and health-check cells. The lists are held by
 * reference, so items the activity adds after construction show up in the rows. getItemCount
 * follows the full-name list, so the other five must have at least as many entries. Each
 * construction also stores the instance in the static gus and allocates harith with the list size
 * at that moment.
 */
package com.solveren.employeetrackerlocation;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GateMonitoringEmployeesAdapter extends RecyclerView.Adapter<GateMonitoringEmployeesAdapter.MyViewHolder> {

    /**
     * Reassigned by every constructor call, so they refer to the most recently built adapter.
     * harith keeps the length the lists had then; for example, it has length 0 when the adapter is
     * built over empty lists.
     */
    public static GateMonitoringEmployeesAdapter gus;
    public static String harith[];

    public List<String> listFullName, listAgency,listIDNumber, listTemp, listChecklist, listTimeIn;

    public GateMonitoringEmployeesAdapter(List<String> listFullName, List<String> listAgency,List<String> listIDNumber, List<String> listTemp, List<String> listChecklist, List<String> listTimeIn) {
        this.listFullName = listFullName;
        this.listAgency = listAgency;

        this.listIDNumber = listIDNumber;
        this.listTemp = listTemp;
        this.listChecklist = listChecklist;
        this.listTimeIn = listTimeIn;

        gus = this;
        harith = new String[listFullName.size()];
    }

    /**
     * Inflates gatemonitoringemployeesctrl for each row holder.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gatemonitoringemployeesctrl, parent, false);
        MyViewHolder gmvh = new MyViewHolder(view);
        return gmvh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Temperatures of 37.5 or more are shown red, others green. A non-numeric or empty
        // temperature is no reading, shown in the info colour.
        try {
            // For example, "37.5" and "38" turn red, "36.8" green, and "" or "N/A" fall into the
            // catch.
            if(Double.parseDouble(listTemp.get(position))>=37.5){
                holder.xTemp.setBackgroundResource(R.color.redtext);
            }else{
                holder.xTemp.setBackgroundResource(R.color.colorGreen);
            }
        } catch (NumberFormatException e) {
            holder.xTemp.setBackgroundResource(R.color.colortextInfo);
        }

        Log.d("checkmate", listChecklist.get(position));

        // Health check "1" is green and "2" is red. Any other value (no checklist) is shown in
        // the info colour.
        if(listChecklist.get(position).trim().equals("1")){
            holder.xChecklist.setBackgroundResource(R.color.colorGreen);
        }else if(listChecklist.get(position).trim().equals("2")){
            holder.xChecklist.setBackgroundResource(R.color.redtext);
        }else{
            holder.xChecklist.setBackgroundResource(R.color.colortextInfo);
        }

        holder.xFullName.setText(listFullName.get(position));
        holder.xAgency.setText(listAgency.get(position));

        holder.xIDNumber.setText(listIDNumber.get(position));
        holder.xTemp.setText(listTemp.get(position));
        // The health-check cell shows only its colour; its text is blanked to a single space.
        holder.xChecklist.setText(" ");
        holder.xTimeIn.setText(listTimeIn.get(position));
    }

    @Override
    public int getItemCount() {
        // Row count comes from the full-name list alone.
        return listFullName.size();
    }

    /**
     * Caches the row's views by id so that binding does no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout xLGMMain;

        public TextView xFullName, xAgency, xIDNumber, xTemp, xChecklist, xTimeIn;

        public MyViewHolder(View itemView) {
            super(itemView);

            xLGMMain = itemView.findViewById(R.id.LGMMain);

            xFullName = itemView.findViewById(R.id.GMFullName);
            xAgency = itemView.findViewById(R.id.GMAgency);

            xIDNumber = itemView.findViewById(R.id.GMIDNumber);
            xTemp = itemView.findViewById(R.id.GMTemp);
            xChecklist = itemView.findViewById(R.id.GMHCColor);
            xTimeIn = itemView.findViewById(R.id.GMTimeIn);
        }
    }
}
