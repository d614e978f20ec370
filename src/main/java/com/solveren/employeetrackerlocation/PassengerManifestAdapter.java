/*
 * Shows passenger rows from six parallel lists and lets a permitted user remove a passenger.
 * Binding decides per row whether the Unload button is visible. Tapping the button asks for
 * confirmation, then sends the passenger's ID and User.MAINTRIPID to an endpoint off the main
 * thread. On a reply of "1" the row is removed from all six lists, methods on PassengerManifest.p
 * are called, and dispatchEndTripX follows once no passengers remain. Any other reply shows a
 * failure toast.
 */
package com.solveren.employeetrackerlocation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class PassengerManifestAdapter extends RecyclerView.Adapter<PassengerManifestAdapter.MyViewHolder>{

    /**
     * Parallel lists: the same index in each describes one passenger, and the removal below takes
     * that index out of all six together.
     */
    List<String> listFullName;
    List<String> listContactNumber;
    List<String> listAgency;
    List<String> listIDnumber;
    List<String> listTimeIn;
    List<String> listIncharge;

    Boolean isc;

    /**
     * Stores the caller's lists by reference, so removals made here are also seen by whoever
     * passed them in.
     */
    public PassengerManifestAdapter(List<String> listfullname, List<String> listcontactnumber, List<String> listagency, List<String> listidnumber, List<String> listtimein, List<String> listincharge) {
        this.listFullName = listfullname;
        this.listContactNumber = listcontactnumber;
        this.listAgency = listagency;
        this.listIDnumber = listidnumber;
        this.listTimeIn = listtimein;
        this.listIncharge = listincharge;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.passengerctrl,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.xfullname.setText(listFullName.get(position));
        holder.xlistcontactnumber.setText(listContactNumber.get(position));
        holder.xlistagency.setText(listAgency.get(position));
        holder.xlistidnumber.setText(listIDnumber.get(position));
        holder.xlisttimein.setText(listTimeIn.get(position));

        // Trimmed so that spaces around the stored employee ID do not break the comparison with
        // User.EMPID.
        String xincharge = listIncharge.get(position).trim();
        Log.d("listinchargeads",xincharge +" - "+User.EMPID);

        // ADMIN values "1" and "2" see the button on every row; other users see it only on rows
        // whose in-charge equals their EMPID. Example: with ADMIN "0" and EMPID "123", an
        // in-charge of " 123 " trims to "123" and shows the button, while "124" hides it.
        if(User.ADMIN.equals("1") || User.ADMIN.equals("2")){
            holder.xunloademp.setVisibility(View.VISIBLE);
        }else if(xincharge.equals(User.EMPID)){
            holder.xunloademp.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the row layout the same either way. Every branch
            // sets visibility because holders are reused and would otherwise keep the previous
            // row's state.
            holder.xunloademp.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows listAgency, so the other five lists must be at least as long.
        return listAgency.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView xfullname;
        public TextView xlistcontactnumber;
        public TextView xlistagency;
        public TextView xlistidnumber;
        public Button xunloademp;
        public TextView xlisttimein;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            xfullname = itemView.findViewById(R.id.PMFName);
            xlistcontactnumber = itemView.findViewById(R.id.PMContact);
            xlistagency = itemView.findViewById(R.id.PMAgency);
            xlistidnumber = itemView.findViewById(R.id.PMIDNumber);
            xunloademp = itemView.findViewById(R.id.UnloadEmp);
            xlisttimein = itemView.findViewById(R.id.PMTimeIn);

            // The listener is attached once per inflated row, so it acts on whatever row the
            // holder shows at the moment of the tap.
            xunloademp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                    builder.setMessage("Remove this passenger?");
                    builder.setTitle("Confirmation");
                    // Not cancelable, so back or an outside tap does not dismiss it; only Yes or
                    // Cancel closes it.
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new AsyncTask<Void,Void,Void>() {
                                        // retval stays empty if the request fails, and the success
                                        // check below treats that as failure.
                                        String retval = "",xxlistidnumber;
                                        URL url = null;

                                        @Override
                                        protected void onPreExecute() {
                                            super.onPreExecute();

                                            // The button stays disabled until onPostExecute, so it
                                            // cannot be tapped again while this request is in
                                            // flight.
                                            xunloademp.setEnabled(false);
                                            PassengerManifest.p.load();
                                            // Read on the main thread before doInBackground
                                            // starts. The background step builds its URL from this
                                            // copy and does not touch views.
                                            xxlistidnumber = xlistidnumber.getText().toString();
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);
                                            xunloademp.setEnabled(true);
                                            // Success means only a trimmed body of exactly "1".
                                            // The reader appends a newline, so a reply of 1
                                            // arrives as "1\n" and trims to "1". An empty retval
                                            // or any other text goes to the failure branch.
                                            if(retval.trim().equals("1")){

                                                // The row is found by its ID: this holder may show
                                                // another row by now.
                                                int xposition = listIDnumber.indexOf(xxlistidnumber);
                                                // The same index is removed from all six lists so
                                                // they stay aligned; indexOf returns the first
                                                // matching ID.
                                                listIDnumber.remove(xposition);
                                                listContactNumber.remove(xposition);
                                                listAgency.remove(xposition);
                                                listFullName.remove(xposition);
                                                listTimeIn.remove(xposition);
                                                listIncharge.remove(xposition);
                                                // notifyDataSetChanged rebinds all rows, which also
                                                // recomputes button visibility for the shifted
                                                // positions.
                                                notifyDataSetChanged();

                                                PassengerManifest.p.anbu();

                                                PassengerManifest p = PassengerManifest.p;
                                                p.unload();
                                                Toast.makeText(itemView.getContext(), "Passenger removed", Toast.LENGTH_SHORT).show();
                                                // dispatchEndTripX is called on p once this removal
                                                // has emptied the list.
                                                if(listIDnumber.size()<=0){
                                                    p.dispatchEndTripX();
                                                }
                                            }else{
                                                // unload is called on p in both branches, after the
                                                // load call made before the request.
                                                PassengerManifest.p.unload();
                                                Toast.makeText(itemView.getContext(), "Fail", Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            try{
                                                // The ID is URL-encoded as UTF-8 so spaces or
                                                // symbols in it survive the query string;
                                                // User.MAINTRIPID is appended without encoding.
                                                url = new URL("https://www.tracker-api.example/TRACKER_ANDROID/PE_PI_API/unloadEmployee.php?IDNUMBER="+URLEncoder.encode(xxlistidnumber, "UTF-8")+"&TRIPID="+User.MAINTRIPID);
                                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                conn.setRequestMethod("GET");

                                                conn.setDoOutput(true);

                                                // Each timeout is 5000 ms. Expiry raises an
                                                // IOException that is caught below and leaves retval
                                                // empty.
                                                conn.setConnectTimeout(5000);
                                                conn.setReadTimeout(5000);

                                                conn.connect();

                                                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                StringBuilder sb = new StringBuilder();
                                                String line;



                                                // readLine drops line endings, so one newline is
                                                // appended per line; the trim in onPostExecute
                                                // removes it again.
                                                while ((line = br.readLine()) != null) {
                                                    sb.append(line+"\n");
                                                }
                                                // Append Server Response To Content String
                                                retval = sb.toString();
                                                conn.disconnect();

                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            } catch (ProtocolException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // onPostExecute runs even after a caught exception and
                                            // decides the result from retval alone.
                                            return null;
                                        }
                                    }.execute();
                                }
                            });

                    builder.setNegativeButton(
                            "Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel only dismisses the dialog; no request is made.
                                    dialog.cancel();
                                }
                            });

                    builder.show();
                }
            });
        }
    }

}
