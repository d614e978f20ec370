/*
 * Binds the survey lists into rows, each showing a number, a question and a three-state switch,
 * and writes every switch change back into listAnswer. The lists are assigned by reference, so the
 * answers go into the same list the caller passed in. Each new adapter also stores itself in the
 * static field vvv.
 */
package com.solveren.employeetrackerlocation;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.oveissi.threestateswitch.ThreeStateSwitch;

import java.util.List;

public class VaccineStatusVAdapter extends RecyclerView.Adapter<VaccineStatusVAdapter.MyViewHolder>{
    /**
     * Points to the most recently constructed adapter.
     */
    public static VaccineStatusVAdapter vvv;
    public List<String> listNumber;
    public List<String> listQuestion;
    public List<String> listQuestionID;
    public List<String> listAnswer;

    public VaccineStatusVAdapter(List<String> listNumber, List<String> listQuestion, List<String> listQuestionID, List<String> listAnswer){
        this.listNumber = listNumber;
        this.listQuestion = listQuestion;
        this.listQuestionID =listQuestionID;
        this.listAnswer = listAnswer;
        vvv = this;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccinestatusctrl, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.xNumber.setText(listNumber.get(position));
        holder.xQuestion.setText(listQuestion.get(position));
        try {
            // Answers are stored as strings. An empty or non-numeric answer makes parseInt throw,
            // and the switch then shows state 0.
            holder.xthreestate.changeState(Integer.parseInt(listAnswer.get(position)));
        }catch(Exception e)
        {
            holder.xthreestate.changeState(0);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows listQuestion, so the other lists must be at least as long.
        return listQuestion.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView xNumber, xQuestion;
        public ThreeStateSwitch xthreestate;

        public MyViewHolder(View view) {
            super(view);
            xNumber = view.findViewById(R.id.txtNumber);
            xQuestion = view.findViewById(R.id.txtQuestion);

            xthreestate = view.findViewById(R.id.threeState);
            xthreestate.setOnChangeListener(new ThreeStateSwitch.OnStateChangeListener() {
                @Override
                public void OnStateChangeListener(int state) {
                    String a = "";
                    // Maps the switch state to a stored answer: -1 stays "-1", 0 stays "0", and
                    // any other state is saved as "1".
                    if(!String.valueOf(state).equals("-1")){
                        if(String.valueOf(state).equals("0")){
                            a = "0";
                        }
                        else{
                            a = "1";
                        }
                    }
                    else{
                        a = "-1";
                    }
                    // getAdapterPosition gives the row this holder shows now. Holders are reused
                    // across rows, so a position captured at bind time could be stale.
                    listAnswer.set(getAdapterPosition(),a);
                    Log.d("vaccineanswer",listAnswer.get(getAdapterPosition()));
                }
            });
        }
    }
}
