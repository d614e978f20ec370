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

        recyclerView = (RecyclerView)findViewById(R.id.RVGender);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The list must exist before doInBackground adds to it, which onPreExecute
                // ensures.
                listgender = new ArrayList<>();

                genderAdapter = new GenderAdapter(listgender);
                recyclerView.setAdapter(genderAdapter);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The items are added off the main thread without notifying the adapter; they
                // appear only when the list is next laid out.
                listgender.add("Male");
                listgender.add("Female");
                listgender.add("Rather not say");
                return null;
            }
        }.execute();
    }
}
