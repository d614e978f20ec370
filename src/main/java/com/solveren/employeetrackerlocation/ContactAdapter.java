/*
 * Shows contact names and numbers from two parallel lists as RecyclerView rows. Each row has a
 * call button that opens the phone dialer prefilled with that row's number.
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

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {
    List<String> listContactname,listContactnumber;

    public ContactAdapter(List<String> listContactname, List<String> listContactnumber) {
        this.listContactname =  listContactname;
        this.listContactnumber = listContactnumber;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactctrl, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactAdapter.MyViewHolder holder, int position) {
        // Both lists are read at the same position, so entry i of the names pairs with entry i of
        // the numbers.
        holder.Contactnamex.setText(listContactname.get(position));
        holder.Contactnumberx.setText(listContactnumber.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the number list; the name list must be at least as long, or
        // binding throws.
        return listContactnumber.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView Contactnamex,Contactnumberx;
        public Button ButtonCall;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            Contactnamex = itemView.findViewById(R.id.txtContactname);
            Contactnumberx = itemView.findViewById(R.id.txtContactnumber);
            ButtonCall = itemView.findViewById(R.id.btnCall);
            ButtonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the dialed number matches the row the
                    // recycled view currently shows.
                    int position = getAdapterPosition();
                    String contactNumber = listContactnumber.get(position);
                        // ACTION_DIAL only opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed.
                        Intent iCall = new Intent(Intent.ACTION_DIAL);
                        iCall.setData(Uri.parse("tel:"+contactNumber));
                        itemView.getContext().startActivity(iCall);
                }
            });

        }
    }
}
