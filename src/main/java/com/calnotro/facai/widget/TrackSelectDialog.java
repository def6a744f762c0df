/*
 * Shows a vertical RecyclerView as the fragment's whole content and hands the item list and
 * listener to TrackAdapter, which handles the taps.
 */
package com.calnotro.facai.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotro.facai.adapter.TrackAdapter;
import com.calnotro.facai.bean.TrackItem;

import java.util.ArrayList;

/**
 * List of carriers to pick one from; the tapped one goes to the listener, which closes the dialog.
 */
public class TrackSelectDialog extends DialogFragment {

    /**
     * Both fields are read once, in onCreateView, so setData and setSelectListener must be called
     * before the dialog is shown.
     */
    private ArrayList<TrackItem> data;
    private TrackSelectListener selectListener;

    public interface TrackSelectListener {
        void onTrackSelected(TrackItem item);
    }

    public void setData(ArrayList<TrackItem> data) {
        this.data = data;
    }

    public void setSelectListener(TrackSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireContext() throws if the fragment is not attached, which is not the case while its
        // view is being created.
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new TrackAdapter(requireContext(), data, selectListener));
        return recyclerView;
    }
}
