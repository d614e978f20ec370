/*
 * Binds rows like HistoryAdapter but uses the historyctrlv layout and colours each temperature. A
 * numeric temperature of 37.5 or more is painted red with a red border, a lower one green, and
 * text that is not a number stays black with no border. The temperature list may hold blanks,
 * which only this fallback handles.
 */
package com.solveren.employeetrackerlocation;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HistoryAdapterV extends RecyclerView.Adapter<HistoryAdapterV.MyViewHolder> {

    List<String> listLocation;
    List<String> listDate;
    List<String> listTemp;

    public HistoryAdapterV( List<String> listLocation, List<String> listDate, List<String> listTemp) {
        this.listLocation = listLocation;
        this.listDate = listDate;
        this.listTemp = listTemp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.historyctrlv,parent,false);
        return new HistoryAdapterV.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.Datex.setText(listDate.get(position));
        holder.Locationx.setText(listLocation.get(position));
        holder.Tempx.setText(listTemp.get(position));
        // Holders are recycled, so the colour and background are reset before anything is decided.
        // Without this, a row that once showed a high reading would keep its red style for a
        // normal one.
        holder.Tempx.setTextColor(Color.BLACK);
        holder.xlineartemp.setBackgroundResource(0);
        try{
            // highlight temperatures of 37.5 and above
            if(Double.parseDouble(listTemp.get(position)) >= 37.5){
                holder.Tempx.setTextColor(Color.parseColor("#990012"));
                holder.xlineartemp.setBackgroundResource(R.color.redBorder);

            } else {
                holder.Tempx.setTextColor(Color.parseColor("#13b91e"));
            }
        }catch (Exception ex){

        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from listLocation alone, so the date and temperature lists must be
        // at least this long.
        return listLocation.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView Datex;
        public TextView Locationx;
        public TextView Tempx;
        /**
         * This row container's background carries the red border for high temperatures.
         */
        public LinearLayout xlineartemp;

        public MyViewHolder(View view){
            super(view);
            Datex = view.findViewById(R.id.txtDatev);
            Locationx = view.findViewById(R.id.txtLocv);
            Tempx = view.findViewById(R.id.txtTempv);
            xlineartemp = view.findViewById(R.id.LinearTemp);

        }
    }
}
