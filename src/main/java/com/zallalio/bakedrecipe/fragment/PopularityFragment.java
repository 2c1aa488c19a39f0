package com.zallalio.bakedrecipe.fragment;

import android.support.v4.app.Fragment;

public class PopularityFragment extends Fragment {
}
