package com.solveren.employeetrackerlocation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The four lists are read by index in parallel, so they must always have the same length.
 */
public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.MyViewHolder> {

    List<String> listTitle,listBody,listAdminname,listDatetime;
    /**
     * Parameter names do not match their use: they are stored as title, body, admin name and
     * date-time, in that order.
     */
    public AnnouncementAdapter(List<String> listname, List<String> listemployeeid, List<String> listoffice, List<String> listzone){
        this.listTitle = listname;
        this.listBody = listemployeeid;
        this.listAdminname = listoffice;
        this.listDatetime = listzone;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcementctrl,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.xTitle.setText(listTitle.get(position));
        holder.xBody.setText(listBody.get(position));
        holder.xAdminName.setText(listAdminname.get(position));
        holder.xDateTime.setText(listDatetime.get(position));
    }

    @Override
    public int getItemCount() {
        // Count comes from the date-time list only; a shorter title, body or admin list would
        // throw in onBindViewHolder.
        return listDatetime.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView xTitle, xBody, xAdminName,xDateTime;
        public MyViewHolder(View itemView) {
            super(itemView);
            xTitle = itemView.findViewById(R.id.txtTitle);
            xBody = itemView.findViewById(R.id.txtBody);
            xAdminName = itemView.findViewById(R.id.txtAdmin);
            xDateTime = itemView.findViewById(R.id.txtDatetime);

        }
    }
}
