/*
 * Binds one question per row into the healthcheck_row layout and colors the text by the matching
 * answer: an answer of "1" gets one color and any other answer gets the other.
 */
package com.solveren.employeetrackerlocation;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DeclarationAdapter extends RecyclerView.Adapter<DeclarationAdapter.myViewHolder> {

    /**
     * The two lists are read by the same position; the row count comes from listQuestion, so
     * listAnswer must have at least as many entries.
     */
    List<String>listQuestion;
    List<String> listAnswer;

    public DeclarationAdapter(List<String> listQuestion, List<String> listAnswer) {
        this.listQuestion = listQuestion;
        this.listAnswer = listAnswer;
    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.healthcheck_row,parent,false);

        return new myViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myViewHolder holder, int position) {

        holder.txQuestion.setText(listQuestion.get(position));

        // Only the exact text "1" picks the first color; "0", "" or any other value picks the
        // second, and a null entry throws a NullPointerException.
        if (listAnswer.get(position).equals("1"))
        {
            holder.txQuestion.setTextColor(Color.parseColor("#bf212e"));

        }
        else
        {
            holder.txQuestion.setTextColor(Color.parseColor("#006f3b"));
        }


    }

    @Override
    public int getItemCount() {
        return listQuestion.size();
    }

    public class myViewHolder extends RecyclerView.ViewHolder {

        TextView txQuestion;
        public myViewHolder(@NonNull View itemView) {
            super(itemView);

            txQuestion = itemView.findViewById(R.id.txHealth);
        }
    }
}
