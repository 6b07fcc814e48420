package com.cyrilin.machine;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/*
  Vertical layout manager for a reel whose scrolling can be switched off between spins
*/
public class CustomLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // While false, RecyclerView ignores vertical drags; the super call keeps it false in
        // horizontal orientation.
        return scrollEnabled && super.canScrollVertically();
    }
}
