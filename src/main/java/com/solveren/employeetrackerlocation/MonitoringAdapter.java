/*
 * Binds ten parallel string lists to rows of the monitoringctrl layout, one row per index. The
 * constructor keeps references to the caller's lists, and getItemCount takes the size of the ID
 * list. onBindViewHolder reads the same position from every list, so each list must be at least as
 * long as the ID list.
 */
package com.solveren.employeetrackerlocation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MonitoringAdapter extends  RecyclerView.Adapter<MonitoringAdapter.MyViewHolder>{
    /**
     * Field order matches the constructor parameters; entries at the same index describe one
     * record.
     */
    List<String> listIdNumber;
    List<String> listFullname;
    List<String> listDept;
    List<String> listSection;
    List<String> listContactnumber;
    List<String> listAddress;
    List<String> listRecommendation;
    List<String> listRemarks;
    List<String> listDateTime;
    List<String> listUpdateDateTime;

    /**
     * Assigns references without copying, so entries the caller adds to these lists later appear
     * in this adapter.
     */
    public MonitoringAdapter(List<String> listidnumber, List<String> listfullname, List<String> listdept, List<String> listsection, List<String> listcontactnumber, List<String> listaddress, List<String> listrecommendation, List<String> listremarks, List<String> listdatetime, List<String> listupdatedatetime) {
        listIdNumber = listidnumber;
        listFullname = listfullname;
        listDept = listdept;
        listSection = listsection;
        listContactnumber = listcontactnumber;
        listAddress = listaddress;
        listRecommendation = listrecommendation;
        listRemarks = listremarks;
        listDateTime = listdatetime;
        listUpdateDateTime = listupdatedatetime;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.monitoringctrl, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Each field comes from the same position in its list. A list shorter than listIdNumber
        // makes get throw IndexOutOfBoundsException for the missing positions.
        holder.xidnumber.setText(listIdNumber.get(position));
        holder.xfullname.setText(listFullname.get(position));
        holder.xdept.setText(listDept.get(position));
        holder.xsection.setText(listSection.get(position));
        holder.xcontactnumber.setText(listContactnumber.get(position));
        holder.xaddress.setText(listAddress.get(position));
        holder.xrecommendation.setText(listRecommendation.get(position));
        holder.xremarks.setText(listRemarks.get(position));
        holder.xdatetime.setText(listDateTime.get(position));
        holder.xupdatedatetime.setText(listUpdateDateTime.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count comes from listIdNumber alone; the other nine lists are not checked.
        return listIdNumber.size();
    }

    /**
     * Caches the ten TextView lookups once per inflated row, so binding only sets text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView xidnumber;
        public TextView xfullname;
        public TextView xdept;
        public TextView xsection;
        public TextView xcontactnumber;
        public TextView xaddress;
        public TextView xrecommendation;
        public TextView xremarks;
        public TextView xdatetime;
        public TextView xupdatedatetime;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            xidnumber = itemView.findViewById(R.id.IdNumber);
            xfullname = itemView.findViewById(R.id.FullName);
            xdept = itemView.findViewById(R.id.Dept);
            // The section value is shown in the view whose id is Position.
            xsection = itemView.findViewById(R.id.Position);
            xcontactnumber = itemView.findViewById(R.id.ContactNumero);
            xaddress = itemView.findViewById(R.id.Address);
            xrecommendation = itemView.findViewById(R.id.RecValue);
            xremarks = itemView.findViewById(R.id.RemValue);
            xdatetime = itemView.findViewById(R.id.DateTime);
            xupdatedatetime = itemView.findViewById(R.id.UpdateDateTime);
        }
    }

}
