/*
 * Binds the checklist rows to a RecyclerView and writes each switch change back into the answer
 * list passed in by the caller, which the activity holds by reference. Each constructor call
 * stores the new adapter in the static hhh field, so the activity's submit handler reads answers
 * from the most recently built adapter.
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

public class HealthChecklistAdapter extends RecyclerView.Adapter<HealthChecklistAdapter.MyViewHolder>{
    public List<String> listQuestion;
    public List<String> listNumber;
    public List<String> listQuestionID;
    /**
     * The most recently constructed adapter; every constructor call overwrites it.
     */
    public static HealthChecklistAdapter hhh;
    public List<String> listAnswer;
    public static String[] ngonge;

    public HealthChecklistAdapter(List<String> listNumber, List<String> listQuestion, List<String> listQuestionID, List<String> listAnswer) {
        this.listNumber = listNumber;
        this.listQuestion = listQuestion;
        this.listQuestionID = listQuestionID;
        this.listAnswer = listAnswer;
        hhh = this;
        ngonge = new String[listNumber.size()];
    }

    @androidx.annotation.NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        // Only the exact value "1" selects the alternate row layout; every other value, including
        // "0", uses the default layout.
        if (User.JAV.equals("1"))
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.healthchecklistctrljav, parent, false);
            return new HealthChecklistAdapter.MyViewHolder(itemView);
        }
        else
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.healthchecklistctrl, parent, false);
            return new HealthChecklistAdapter.MyViewHolder(itemView);
        }


    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull MyViewHolder holder, int position) {
        holder.xNumber.setText(listNumber.get(position));
        holder.xQuestion.setText(listQuestion.get(position));
        try {
            // Restores the stored state when a row is bound or recycled. An empty or non-numeric
            // answer makes parseInt throw, and the row falls back to state 0.
            holder.xthreestate.changeState(Integer.parseInt(listAnswer.get(position)));
        }
        catch (Exception ex)
        {
            holder.xthreestate.changeState(0);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the question list; the loaders append to all four lists together, so the other
        // lists cover every position.
        return listQuestion.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView xNumber, xQuestion;
        public ThreeStateSwitch xthreestate;

        public MyViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            xNumber = itemView.findViewById(R.id.txtNumber);
            xQuestion = itemView.findViewById(R.id.txtQuestion);
            xthreestate = itemView.findViewById(R.id.threeState);
            // One listener per holder. It reads getAdapterPosition when the state changes, so it
            // writes to whichever question the recycled row is showing at that moment.
            xthreestate.setOnChangeListener(new ThreeStateSwitch.OnStateChangeListener() {
                @Override
                public void OnStateChangeListener(int state) {
                    String s;
                    // Maps the switch state to the stored string: -1 and 0 keep their value, and
                    // any other state is stored as "1".
                    if (String.valueOf(state).equals("-1"))
                    {
                        s = "-1";
                    }
                    else
                    {
                        if (String.valueOf(state).equals("0"))
                        {
                            s = "0";
                        }
                        else
                        {
                            s = "1";
                        }
                    }

                    Log.d("ThreestateTanong", String.valueOf(getAdapterPosition()));
                    Log.d("ThreestateSagot", s);

                    listAnswer.set(getAdapterPosition(),s);

                }
            });
        }
    }
}
