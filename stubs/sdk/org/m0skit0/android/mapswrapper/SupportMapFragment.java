/*
 * Stand-in for the map renderer wrapper (org.m0skit0.android.mapswrapper), which no registry serves.
 * No map is drawn here: it keeps the state the app reads back (camera, markers, settings) so the
 * screens run.
 */
package org.m0skit0.android.mapswrapper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is a plain coloured FrameLayout. getMapAsync hands over this fragment's
 * CommonMap on the main looper once the view exists, as a real map does once it is ready.
 */
public class SupportMapFragment extends Fragment {
    private static final int MAP_BACKGROUND = 0xFFE8E4DC;

    private final CommonMap map = new CommonMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!pending.isEmpty()) {
            mainHandler.post(this::deliverPending);
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (getView() != null) {
            mainHandler.post(this::deliverPending);
        }
    }

    private void deliverPending() {
        if (getView() == null) {
            return; // the view went away; onViewCreated delivers when it is back
        }
        List<OnMapReadyCallback> ready = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : ready) {
            callback.onMapReady(map);
        }
    }
}
