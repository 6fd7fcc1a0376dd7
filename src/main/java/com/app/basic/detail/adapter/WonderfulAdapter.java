/*
 * Adapts a list of VodPlayInfoBuilder programs to WonderfulProgramItemView rows, reusing
 * convertView when given and passing each row both its program and its position.
 */
package com.app.basic.detail.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.detail.module.wonderful.WonderfulProgramItemView;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;

import java.util.ArrayList;
import java.util.List;

public class WonderfulAdapter extends BaseAdapter {
    /**
     * Stays null until setPrograms receives a non-null list, so getCount returns 0 before then.
     */
    private ArrayList<VodPlayInfoBuilder> programs;

    @Override
    public Object getItem(int position) {
        return getProgramAt(position);
    }

    /**
     * A null argument keeps the current list, and a non-null one must be an ArrayList because of
     * the cast. notifyDataSetChanged is not called here.
     */
    public void setPrograms(List<VodPlayInfoBuilder> data) {
        if (data != null) {
            programs = (ArrayList<VodPlayInfoBuilder>) data;
        }
    }

    @Override
    public int getCount() {
        return programs != null ? programs.size() : 0;
    }

    public VodPlayInfoBuilder getProgramAt(int position) {
        return programs != null ? programs.get(position) : null;
    }

    /**
     * Returns the held list itself, so changes made through it change what the rows show.
     */
    public ArrayList<VodPlayInfoBuilder> getPrograms() {
        return programs;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new WonderfulProgramItemView(parent.getContext());
        }
        WonderfulProgramItemView itemView = (WonderfulProgramItemView) convertView;
        itemView.setData(programs.get(position), position);

        return convertView;
    }


}
