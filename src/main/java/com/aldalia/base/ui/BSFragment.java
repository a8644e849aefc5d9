package com.aldalia.base.ui;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screens' fragments: shows their title in the host activity's bar.
 */
public class BSFragment extends Fragment {

    /**
     * Does nothing while the fragment has no activity attached.
     */
    protected void setTitle(String title) {
        // The activity's title is what its action bar shows.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }
}
