package com.belmelio.datarewards.fragment;

import com.belmelio.datarewards.R;

/**
 * The Data tab, shown when DataInitializer allows data.
 */
public class DataFragment extends BaseFragment {

    public static DataFragment newInstance() {
        return new DataFragment();
    }

    @Override
    public int getLayoutId() {
        // The tab only supplies its layout. It makes no requests and handles no clicks.
        return R.layout.fragment_data;
    }
}
