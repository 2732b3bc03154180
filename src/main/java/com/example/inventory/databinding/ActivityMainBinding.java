/*
 * Inflates R.layout.activity_main without a parent and without attaching it, and keeps that root
 * view; getRoot returns this same view on every call, so the caller adds it to a window itself.
 */
package com.example.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.example.inventory.R;

//View Binding zu layout/activity_main, wie sie der Android-Build erzeugen würde
public final class ActivityMainBinding {

    private final View rootView;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
