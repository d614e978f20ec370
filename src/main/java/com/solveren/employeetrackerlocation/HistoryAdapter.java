/*
 * Binds three parallel string lists to rows of the historyctrl layout, showing the date, location
 * and temperature found at the same index. The constructor stores the given lists, not copies, so
 * binding reads whatever the owner has added to them since.
 */
package com.solveren.employeetrackerlocation;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    List<String> listLocation;
    List<String> listDate;
    List<String> listTemp;

    /**
     * The other two lists must be at least as long as listLocation. The count comes from
     * listLocation, and binding reads every list at the same position.
     */
    public HistoryAdapter(List<String> listLocation, List<String> listDate, List<String> listTemp) {
        this.listLocation = listLocation;
        this.listDate = listDate;
        this.listTemp = listTemp;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.historyctrl, parent, false);
        return new HistoryAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Logs each bound date under a fixed tag before filling the row.
        Log.d("Ditabish",listDate.get(position));
          holder.Datex.setText(listDate.get(position));
          holder.Locationx.setText(listLocation.get(position));
          holder.Tempx.setText(listTemp.get(position));
    }

    @Override
    public int getItemCount() {
        return listLocation.size();
    }

    /**
     * Holds the three text views, looked up once per inflated row, so rebinding a recycled row
     * does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView Datex;
        public TextView Locationx;
        public TextView Tempx;

        public MyViewHolder(View view) {
            super(view);
            Datex = view.findViewById(R.id.txtDate);
            Locationx = view.findViewById(R.id.txtLoc);
            Tempx = view.findViewById(R.id.txtTemp);


        }
    }
}
