// Stand-in for Google Maps' SupportMapFragment: an empty view; callbacks get the GoogleMap on the
// main looper once the fragment is attached. A destroyed view loses its map, markers and all.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = new GoogleMap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (isAdded()) {
            deliver();
        }
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (isAdded() && !pending.isEmpty()) {
                    pending.remove(0).onMapReady(map);
                }
            }
        });
    }

    // Read-back for runs and tests.
    public GoogleMap getMap() {
        return map;
    }
}
