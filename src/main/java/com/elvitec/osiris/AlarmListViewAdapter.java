/*
 * Feeds a ListView one row per Contact, showing the full name and the alarm response as text. The
 * list is held by reference and read by position for every row, the count and each item.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AlarmListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<Contact> mContactList;

    public AlarmListViewAdapter(Context aContext, List<Contact> contactList) {
        this.mContext = aContext;
        mContactList = contactList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mContext must be an Activity, or this cast throws.
        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        // Each call inflates a new row without using convertView, and stores the holder as the
        // row's tag.
        View row = inflater.inflate(R.layout.contact_list_row, parent, false);
        ContactHolder holder = new ContactHolder();

        holder.mContact = mContactList.get(position);
        holder.name = (TextView) row.findViewById(R.id.name);
        holder.response = (TextView) row.findViewById(R.id.response);
        row.setTag(holder);
        holder.name.setText(holder.mContact.getFullName());

        // "G" maps to GETTING_IT, "C" maps to CANT_GET_IT, and any other response shows empty
        // text.
        if (MyStr.cmp(holder.mContact.getAlarmResponse(), "G")) {
            holder.response.setText(AlarmActivity.GETTING_IT);
        } else if (MyStr.cmp(holder.mContact.getAlarmResponse(), "C")) {
            holder.response.setText(AlarmActivity.CANT_GET_IT);
        } else {
            holder.response.setText("");
        }

        return row;
    }

    @Override
    public int getCount() {
        return mContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so an item's id changes when the list is reordered.
        return position;
    }

    public static class ContactHolder {
        Contact mContact;
        TextView name;
        TextView response;
    }
}
