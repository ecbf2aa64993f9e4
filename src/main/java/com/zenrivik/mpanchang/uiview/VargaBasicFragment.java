/*
 * Shows five tappable tiles for a varga screen and swaps the chosen chart into R.id.frame_varga of
 * the host VargaActivity. onAttach keeps the host as vargaActivity. onClick uses it to show a
 * banner ad, selects the matching tab on the static VargaActivity.tabLayout, and hands the new
 * fragment to showFragment. onActivityResult finishes the host when request code 202 returns
 * RESULT_OK.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.VargaActivity;

public class VargaBasicFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    VargaActivity vargaActivity;
    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout_ attributes on the layout's root element are not
        // resolved against any parent.
        View view = inflater.inflate(R.layout.basicvarga_fragment, null);
        RelativeLayout lagan_tv = (RelativeLayout) view.findViewById(R.id.v_lagan_tv);
        RelativeLayout moon_tv = (RelativeLayout) view.findViewById(R.id.v_moon_tv);
        RelativeLayout navamsa_tv = (RelativeLayout) view.findViewById(R.id.v_navamsa_tv);
        RelativeLayout ashtakvarga_tv = (RelativeLayout) view.findViewById(R.id.v_ashtakvarga_tv);
        RelativeLayout prastharashtakvarga_tv = (RelativeLayout) view.findViewById(R.id.v_prastharashtakvarga_tv);
        lagan_tv.setOnClickListener(this);
        moon_tv.setOnClickListener(this);
        navamsa_tv.setOnClickListener(this);
        ashtakvarga_tv.setOnClickListener(this);
        prastharashtakvarga_tv.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 202 is handled; a RESULT_OK reply for it finishes the host activity.
        if (requestCode == 202) {
            if (requestCode == getActivity().RESULT_CANCELED)
                return;

            if (resultCode == getActivity().RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Context context1) {
        context = context1;
        // The cast allows only VargaActivity as host; any other activity throws ClassCastException
        // here, before super.onAttach runs.
        vargaActivity = (VargaActivity) context1;
        super.onAttach(context1);
    }

    /**
     * Flushes earlier pending transactions on the activity's fragment manager, then commits a
     * replace of R.id.frame_varga. A back stack entry is added only when isBackStack is true, and
     * fragmentType is not used here.
     */
    public void showFragment(Fragment childFragment,
                             boolean isBackStack, int fragmentType) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (isBackStack)
            transaction.addToBackStack(childFragment.getClass().getName());
        transaction.replace(R.id.frame_varga, childFragment);
        getActivity().getSupportFragmentManager().executePendingTransactions();
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        Fragment kundliChartFragment = null;
        // Every entry calls vargaActivity.showBannerAd() along with selecting its tab. Unknown ids
        // return early and place nothing. Index 4 opens AshtakvargaFragment, which reuses
        // NumberTables once they are loaded.
        switch (v.getId()) {
            case R.id.v_lagan_tv:
                VargaActivity.tabLayout.getTabAt(1).select();
                vargaActivity.showBannerAd();
                kundliChartFragment = new LaganChartFragment();
                break;
            case R.id.v_moon_tv:
                vargaActivity.showBannerAd();
                VargaActivity.tabLayout.getTabAt(2).select();
                kundliChartFragment = new KundliChartFragment2();
                break;
            case R.id.v_navamsa_tv:
                vargaActivity.showBannerAd();
                VargaActivity.tabLayout.getTabAt(3).select();
                kundliChartFragment = new KundliChartFragment3();
                break;
            case R.id.v_ashtakvarga_tv:
                vargaActivity.showBannerAd();
                VargaActivity.tabLayout.getTabAt(4).select();
                kundliChartFragment = new AshtakvargaFragment();
                break;
            case R.id.v_prastharashtakvarga_tv:
                vargaActivity.showBannerAd();
                VargaActivity.tabLayout.getTabAt(5).select();
                kundliChartFragment = new PrastharaVargasFragment();
                break;
            default:
                return;
        }

        // Called with false, so the replace adds no back stack entry for any tile.
        showFragment(kundliChartFragment, false, 0);


    }
}
