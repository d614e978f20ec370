/*
 * Shows a fixed choice of three gender labels. The AsyncTask does no background work: onPreExecute
 * attaches GenderAdapter over an empty list, and onPostExecute adds "Male", "Female" and "Rather
 * not say" to that same list and notifies the adapter. Choosing an entry is handled by
 * GenderAdapter's row click, which stores the label in Ph.GENDER and calls this activity's
 * onBackPressed. This class does not override onBackPressed, so the default behaviour applies.
 */
package com.solveren.employeetrackerlocation;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Gender extends AppCompatActivity {

    RecyclerView recyclerView;

    List<String> listgender;

    LinearLayoutManager linearLayoutManager;

    GenderAdapter genderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);

        recyclerView = findViewById(R.id.RVGender);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The adapter is attached over the empty list; onPostExecute fills it.
                listgender = new ArrayList<>();

                genderAdapter = new GenderAdapter(listgender);
                recyclerView.setAdapter(genderAdapter);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The list bound to the adapter is changed on the main thread, and the adapter is
                // told.
                listgender.add("Male");
                listgender.add("Female");
                listgender.add("Rather not say");
                genderAdapter.notifyDataSetChanged();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Nothing to load; returning at once lets onPostExecute add the fixed labels right
                // away.
                return null;
            }
        }.execute();
    }
}
