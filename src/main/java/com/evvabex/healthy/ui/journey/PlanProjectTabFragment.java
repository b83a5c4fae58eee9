/*
 * Hosts one PlanContainerTabListView for the planType argument and delays its first load until the
 * fragment is first visible. Later, setNeedUpdate marks a pending refresh that onUpdate runs once
 * and then clears. Calls made before that first load are dropped, because hasInit is still false.
 */
package com.evvabex.healthy.ui.journey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvabex.healthy.R;
import com.evvabex.libcore.ui.fragment.BaseFragment;

public class PlanProjectTabFragment extends BaseFragment {

    private PlanContainerTabListView planFactoryView;
    private boolean needUpdate = false;
    private boolean hasInit = false;
    private String planType;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fg_plan_container_layout,null);

        planFactoryView = view.findViewById(R.id.planFactoryView);
        planType = getArguments().getString("planType");

        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {

        if (planFactoryView!=null){
            // The order type is set before refreshData because the list sends it with every
            // request.
            planFactoryView.setOrderType(planType);
            planFactoryView.initData();
            planFactoryView.refreshData();
            hasInit = true;
        }
    }

    public void setNeedUpdate(boolean needUpdate) {

        if (hasInit){
            this.needUpdate = needUpdate;
        }
    }

    @Override
    public void onUpdate() {
        if (needUpdate){
            planFactoryView.refreshData();
            needUpdate = false;
        }
    }
}
