package com.evvabex.libcore.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Lazy-loading page. onFragmentFirstVisible runs once the page is visible and its view exists
 * (again for each new view), onFragmentVisibleChange on each change of visibility while the view
 * exists. Subclasses build their views in onCreateView without calling super.
 */
public class BaseFragment extends Fragment {
    private boolean firstVisiblePending = true;
    private boolean fragmentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null) {
            dispatchVisible(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstVisiblePending = true;
        fragmentVisible = false;
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstVisiblePending = true;
        fragmentVisible = false;
    }

    private void dispatchVisible(boolean visible) {
        if (visible && firstVisiblePending) {
            firstVisiblePending = false;
            onFragmentFirstVisible();
        }
        if (visible != fragmentVisible) {
            fragmentVisible = visible;
            onFragmentVisibleChange(visible);
        }
    }

    protected void onFragmentFirstVisible() {
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    /**
     * Called by the owning screen when the page should refresh its data.
     */
    public void onUpdate() {
    }
}
