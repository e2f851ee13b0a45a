package com.renlevik.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import common.customview.MyViewHolder;

/**
 * A sectioned adapter that loads by pages. The subclass asks for page 0 itself; when a page
 * answers it calls nextPage() and then notifyMayHaveMorePages() or notifyNoMorePages(). While
 * automatic loading is on, binding the last row requests page + 1.
 */
public abstract class AmazingAdapterNew extends RecyclerView.Adapter<MyViewHolder> {

    /** The last page that answered; -1 before the first. */
    protected int page = -1;
    /** Off until the first page answers. */
    protected boolean automaticNextPageLoading = false;

    public void nextPage() {
        page++;
    }

    public void notifyNoMorePages() {
        automaticNextPageLoading = false;
    }

    public void notifyMayHaveMorePages() {
        automaticNextPageLoading = true;
    }

    /** Loads the given page; the answer comes back through the subclass's own callback. */
    protected abstract void onNextPageRequested(int page);

    /** Shows the section header on view when displaySectionHeader, hides it otherwise. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** Fills the pinned header for the section of position. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
