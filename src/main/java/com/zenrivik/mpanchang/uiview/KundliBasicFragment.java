/*
 * Shows a menu of tappable chart entries for a kundli result and swaps in the matching chart
 * screen. onClick maps each view id to a tab index on the static KundliResultActivity.tabLayout,
 * selects that tab, builds the chart fragment and passes it to showFragment. showFragment then
 * replaces the content of R.id.match_layout. Tab indexes go up to 17, so the activity's tab layout
 * needs at least 18 tabs; otherwise getTabAt returns null and select() throws.
 */
package com.zenrivik.mpanchang.uiview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.KundliResultActivity;

public class KundliBasicFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every entry below shares this fragment as its click listener, so onClick tells them
        // apart only by view id.
        View view = inflater.inflate(R.layout.basic_fragment,container,false);

        View table_rl=view.findViewById(R.id.table_rl);
        View lagan_tv=view.findViewById(R.id.lagan_tv);
        View hoora=view.findViewById(R.id.hoora_tv);
        View dhrekka=view.findViewById(R.id.dhrekka_tv);
        View chatur=view.findViewById(R.id.chatur_tv);
        View saptma=view.findViewById(R.id.saptma_tv);
        View navma=view.findViewById(R.id.navma_tv);
        View dashma=view.findViewById(R.id.dashma_tv);

        View dwadha=view.findViewById(R.id.dwadha_tv);
        View shoda=view.findViewById(R.id.shoda_tv);
        View vimsha=view.findViewById(R.id.vimsha_tv);
        View chaturvim=view.findViewById(R.id.chaturvim_tv);
        View saptvim=view.findViewById(R.id.saptvim_tv);

        View trisham=view.findViewById(R.id.trisham_tv);
        View khaveda=view.findViewById(R.id.khaveda_tv);
        View akshv=view.findViewById(R.id.akshv_tv);
        View shashtiya=view.findViewById(R.id.shashtiya_tv);
        table_rl.setOnClickListener(this);
        lagan_tv.setOnClickListener(this);
        hoora.setOnClickListener(this);
        dhrekka.setOnClickListener(this);
        chatur.setOnClickListener(this);
        saptma.setOnClickListener(this);
        navma.setOnClickListener(this);
        dashma.setOnClickListener(this);
        dwadha.setOnClickListener(this);
        shoda.setOnClickListener(this);
        vimsha.setOnClickListener(this);
        chaturvim.setOnClickListener(this);
        saptvim.setOnClickListener(this);
        trisham.setOnClickListener(this);
        khaveda.setOnClickListener(this);
        akshv.setOnClickListener(this);
        shashtiya.setOnClickListener(this);




        return view;

    }

    /**
     * Stores fragmentType in the static KundliResultActivity.pageIndex before replacing.
     * executePendingTransactions flushes transactions already queued, so this replace, scheduled
     * by commit, applies after them. A back stack entry is added only when isBackStack is true.
     */
    public void showFragment(Fragment childFragment,
                             boolean isBackStack, int fragmentType) {
        KundliResultActivity.pageIndex = fragmentType;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The entry is named after the fragment's class, e.g. the full class name of
        // LaganChartFragment.
        if (isBackStack)
            transaction.addToBackStack(childFragment.getClass().getName());
        transaction.replace(R.id.match_layout, childFragment);
        getActivity().getSupportFragmentManager().executePendingTransactions();
        transaction.commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onClick(View v) {
        // Remains null only on the default branch, which returns, so showFragment always receives
        // a fragment.
        Fragment kundliChartFragment = null;
        switch (v.getId()) {
            // Tab index per entry: lagan 1, hoora 2, dhrekka 3, chatur 4, saptma 5, navma 6,
            // dashma 7, dwadha 8, shoda 9, vimsha 10, chaturvim 11, saptvim 12, trisham 13,
            // khaveda 14, akshv 15, shashtiya 16, table 17. Chart class numbers do not follow tab
            // order, e.g. tab 3 opens KundliChartFragment13.
            case R.id.lagan_tv:
                KundliResultActivity.tabLayout.getTabAt(1).select();
                kundliChartFragment=new LaganChartFragment();
                break;
            case R.id.table_rl:
                KundliResultActivity.tabLayout.getTabAt(17).select();
                kundliChartFragment=new TableFragment();
                break;
            case R.id.hoora_tv:
                KundliResultActivity.tabLayout.getTabAt(2).select();
                kundliChartFragment=new KundaliChartFragment();
                break;
            case R.id.dhrekka_tv:
                KundliResultActivity.tabLayout.getTabAt(3).select();
                kundliChartFragment=new KundliChartFragment13();
                break;
            case R.id.chatur_tv:
                KundliResultActivity.tabLayout.getTabAt(4).select();
                kundliChartFragment=new KundliChartFragment10();
                break;
            case R.id.saptma_tv:
                KundliResultActivity.tabLayout.getTabAt(5).select();
                kundliChartFragment=new KundliChartFragment4();
                break;
            case R.id.navma_tv:
                KundliResultActivity.tabLayout.getTabAt(6).select();
                kundliChartFragment=new KundliChartFragment3();
                break;
            case R.id.dashma_tv:
                KundliResultActivity.tabLayout.getTabAt(7).select();
                kundliChartFragment=new KundliChartFragment12();
                break;
            case R.id.dwadha_tv:
                KundliResultActivity.tabLayout.getTabAt(8).select();
                kundliChartFragment=new KundliChartFragment14();
                break;
            case R.id.shoda_tv:
                KundliResultActivity.tabLayout.getTabAt(9).select();
                kundliChartFragment=new KundliChartFragment7();
                break;
            case R.id.vimsha_tv:
                KundliResultActivity.tabLayout.getTabAt(10).select();
                kundliChartFragment=new KundliChartFragment9();
                break;
            case R.id.chaturvim_tv:
                KundliResultActivity.tabLayout.getTabAt(11).select();
                kundliChartFragment=new KundliChartFragment11();
                break;
            case R.id.saptvim_tv:
                KundliResultActivity.tabLayout.getTabAt(12).select();
                kundliChartFragment=new KundliChartFragment5();
                break;
            case R.id.trisham_tv:
                KundliResultActivity.tabLayout.getTabAt(13).select();
                kundliChartFragment=new KundliChartFragment8();
                break;
            case R.id.khaveda_tv:
                KundliResultActivity.tabLayout.getTabAt(14).select();
                kundliChartFragment=new KundliChartFragment15();
                break;
            case R.id.akshv_tv:
                KundliResultActivity.tabLayout.getTabAt(15).select();
                kundliChartFragment=new KundliChartFragment();
                break;
            case R.id.shashtiya_tv:
                KundliResultActivity.tabLayout.getTabAt(16).select();
                kundliChartFragment=new KundliChartFragment6();
                break;
            default:
                return;
        }

        // Called with false and 0, so no chart page adds a back stack entry, and pageIndex becomes
        // 0 after every tap.
        showFragment(kundliChartFragment, false, 0);


    }
}
