/*
 * RecyclerView adapter that lists SSID strings, one card per string. Tapping a card passes the
 * text it shows to Callbacks.setSelectedSsid, so the host learns which network was chosen.
 */
package com.elvitec.osiris;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WifiNetworksPopupRecyclerViewAdapter extends RecyclerView.Adapter<WifiNetworksPopupRecyclerViewAdapter.MyViewHolder> {

    private Context mContext ;

    /**
     * Holds the caller's list itself, so the rows come from whatever that list holds when they are
     * bound.
     */
    private ArrayList<String> data;

    private Callbacks callbacks;
    public interface Callbacks {
        void setSelectedSsid(String ssid);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView mTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.wifi_ssid);
        }
    }

    public WifiNetworksPopupRecyclerViewAdapter(Context context, ArrayList<String> data, Callbacks callbacks) {
        this.mContext = context;
        this.data = data;
        this.callbacks = callbacks;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wifi_networks_popup_cardview,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Logs each string as it is bound.
        MyLog.d("data[" + position + "] = " + data.get(position));

        holder.mTextView.setText(data.get(position));
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read from the view at click time, not from the captured position, so
                // a recycled holder reports the SSID it shows now.
                String ssid = holder.mTextView.getText().toString();
                callbacks.setSelectedSsid(ssid);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Logs the size on every call; RecyclerView calls this often.
        MyLog.d("data size = " + data.size());
        return data.size();
    }

}
