/*
 * Turns four parallel string lists into rows of the announcementctrl layout, where row i shows the
 * title, body, admin name and date-time at index i of each list. The lists are held by reference,
 * not copied, so items the owner adds later show on the next bind.
 */
package com.solveren.employeetrackerlocation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.MyViewHolder> {

    List<String> listTitle,listBody,listAdminname,listDatetime;
    public AnnouncementAdapter(List<String> listTitle, List<String> listBody, List<String> listAdminname, List<String> listDatetime){
        this.listTitle = listTitle;
        this.listBody = listBody;
        this.listAdminname = listAdminname;
        this.listDatetime = listDatetime;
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
        // The row count follows listDatetime alone, so the other three lists must be at least as
        // long or onBindViewHolder throws.
        return listDatetime.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView xTitle, xBody, xAdminName,xDateTime;
        /**
         * The four TextViews are looked up once per inflated row and reused on each bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            xTitle = itemView.findViewById(R.id.txtTitle);
            xBody = itemView.findViewById(R.id.txtBody);
            xAdminName = itemView.findViewById(R.id.txtAdmin);
            xDateTime = itemView.findViewById(R.id.txtDatetime);

        }
    }
}
