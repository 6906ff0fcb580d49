// Stand-in for AMap's SupportMapFragment: a fragment showing a MapView; its AMap exists from construction.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final AMap mMap = new AMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), null, mMap);
        view.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        View view = getView();
        if (view instanceof MapView) {
            ((MapView) view).onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        mMap.cancelPending();
        super.onDestroyView();
    }
}
