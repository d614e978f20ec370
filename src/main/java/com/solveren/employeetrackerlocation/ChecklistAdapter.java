/*
 * Binds the checklist's parallel lists to RecyclerView rows, each showing a number, a question and
 * a three-state switch. Moving a switch writes "-1", "0" or "1" into the answer list at that row's
 * position. Because that list object is shared with the fragment that built the adapter, the
 * fragment's submit handler reads the answers through the static vv, which points at the most
 * recently constructed adapter.
 */
package com.solveren.employeetrackerlocation;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.oveissi.threestateswitch.ThreeStateSwitch;

import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.MyViewHolder> {
    /**
     * Parallel lists indexed by row position; the switch listener writes into aplistAnswer.
     */
    public List<String> aplistNumber, aplistQuestionID,  aplistQuestion, aplistAnswer;

    public static String[] sirjack;
    public static ChecklistAdapter vv;
    public ChecklistAdapter(List<String> aplistNumber, List<String> aplistQuestion, List<String> aplistQuestionID, List<String>aplistAnswer) {
        this.aplistNumber = aplistNumber;
        this.aplistQuestion = aplistQuestion;
        this.aplistQuestionID = aplistQuestionID;
        this.aplistAnswer = aplistAnswer;
        // Each construction replaces vv, so code reading ChecklistAdapter.vv sees the newest
        // adapter's lists.
        vv = this;
        // Sized from aplistNumber when the adapter is constructed, so items added to the list
        // later do not change its length.
        sirjack = new String[aplistNumber.size()];
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklistctrl, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.xapcnumber.setText(aplistNumber.get(position));
        holder.xapcquestion.setText(aplistQuestion.get(position));
        try{
            // A stored "-1", "0" or "1" restores the switch; an empty or non-numeric answer throws
            // NumberFormatException, and the row then shows state 0.
            holder.xapcthreestate.changeState(Integer.parseInt(aplistAnswer.get(position)));
        }catch (Exception ex){
            holder.xapcthreestate.changeState(0);
        }

    }

    @Override
    public int getItemCount() {
        // Counts questions; the number and answer lists must be at least this long, or
        // get(position) throws while binding.
        return aplistQuestion.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView xapcnumber,xapcquestion;
        public ThreeStateSwitch xapcthreestate;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            xapcnumber = itemView.findViewById(R.id.APCNumber);
            xapcquestion = itemView.findViewById(R.id.APCQuestion);
            xapcthreestate = itemView.findViewById(R.id.APCThreeState);

            xapcthreestate.setOnChangeListener(new ThreeStateSwitch.OnStateChangeListener() {
                @Override
                public void OnStateChangeListener(int value) {
                    String aplwaywork = "";
                    // Any value other than -1 and 0 is stored as "1".
                    if (String.valueOf(value).equals("-1")){
                        aplwaywork = "-1";
                    }
                    else if (String.valueOf(value).equals("0")){
                        aplwaywork="0";
                    }
                    else{
                        aplwaywork="1";
                    }

                    Log.d("3State",String.valueOf(getAdapterPosition()));
                    Log.d("3State2",aplwaywork);
                    // Writes into the shared answer list at the row's current adapter position.
                    aplistAnswer.set(getAdapterPosition(),aplwaywork);



                }
            });
        }
    }
}
