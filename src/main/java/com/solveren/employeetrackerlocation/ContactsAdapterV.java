/*
 * Shows contact names and numbers from parallel lists as RecyclerView rows, using the same row
 * layout as ContactAdapter. Each row's call button opens the dialer with that row's contact
 * number. The constructor also stores a third list, listLocalNumber.
 */
package com.solveren.employeetrackerlocation;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ContactsAdapterV extends RecyclerView.Adapter<ContactsAdapterV.MyViewHolder> {

    List<String> listContactName,listContactNumber,listLocalNumber;

    public ContactsAdapterV(List<String> listContactName, List<String> listContactNumber, List<String> listLocalNumber) {
        this.listContactName =  listContactName;
        this.listContactNumber = listContactNumber;
        this.listLocalNumber =  listLocalNumber;
    }
    @NonNull
    @Override
    public ContactsAdapterV.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactctrl, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsAdapterV.MyViewHolder holder, int position) {
        // Only the name and the contact number are shown, both read at the same position.
        holder.xContactname.setText(listContactName.get(position));
        holder.xContactnumber.setText(listContactNumber.get(position));

    }

    @Override
    public int getItemCount() {
        // The count follows the contact-number list; the name list must be at least as long, or
        // binding throws.
        return listContactNumber.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView xContactname,xContactnumber;
        public Button xButtoncall;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            xContactname = itemView.findViewById(R.id.txtContactname);
            xContactnumber = itemView.findViewById(R.id.txtContactnumber);
            xButtoncall = itemView.findViewById(R.id.btnCall);
            xButtoncall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read when clicked, so a recycled holder dials the number of the row it
                    // currently shows.
                    int position = getAdapterPosition();
                    String contactNumber = listContactNumber.get(position);
                    Intent iCall = new Intent(Intent.ACTION_DIAL);
                    // A tel: URI with ACTION_DIAL prefills the dialer instead of calling directly.
                    iCall.setData(Uri.parse("tel:"+contactNumber));
                    itemView.getContext().startActivity(iCall);

                }
            });

        }
    }
}
