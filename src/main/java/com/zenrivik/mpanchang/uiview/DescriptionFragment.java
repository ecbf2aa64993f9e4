/*
 * Shows one text entry of a match result as justified HTML in a WebView, or a placeholder message
 * when the entry is empty or the literal text "null". The first entry comes from the "descp"
 * argument. After that, swipes up and taps on the activity's swipe layout move the static
 * MatchActivity.pageIndex within 0 to 8, select the matching nested tab and reload the WebView
 * from MatchDetailFragment.matchHoroscopes. Page 0 instead replaces this fragment with a new
 * MatchDetailFragment. The page index and the list are both static, so every fragment that uses
 * them sees the same position and data.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.MatchActivity;
import com.zenrivik.mpanchang.listener.OnSwipeTouchListener;
import com.zenrivik.mpanchang.model.HoroscopeGetSet;

public class DescriptionFragment extends Fragment {

    /**
     * Set in onAttach and used for string lookups; the swipe listener casts it to MatchActivity,
     * so the host must be a MatchActivity or page 0 throws ClassCastException.
     */
    Context context;
    WebView webView;
    TextView noDataView;
    /**
     * Adds one leading and one trailing space around the final HTML before it is loaded.
     */
    final String htmlFormat = " %s ";
    /**
     * Set to true when a swipe or tap moves the page index, and back to false when the index is
     * already at its end (0 for swipe up, 8 for tap).
     */
    boolean isNavigating = false;
    /**
     * Treats the literal text "null" or an empty string as no data and shows the
     * IDS_New_kundali_no text. Anything else goes into an HTML body with justified alignment and
     * is loaded as UTF-8 HTML on a software layer. onViewCreated repeats the same check and markup
     * inline for the first entry, so a change here must be made there too.
     */
    private void showDescription(String s) {
        if (s.toString().equals("null") || s.toString().equals("") || s.length() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText(context.getString(R.string.IDS_New_kundali_no));
        } else {
            String message = "<html><body style=\"text-align:justify\">" + s + "</body></Html>";
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // With a null encoding argument, loadData does not treat the data as base64; the
            // charset comes from the MIME type string.
            webView.loadData(String.format(htmlFormat,message), "text/html;charset=UTF-8",null);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.detail_kutta_fragment, container, false);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.description_kutta_tv);
        WebSettings settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        // No cache and cleared history mean each description is rendered only from the string
        // passed to loadData.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(false);
        webView.clearHistory();
        webView.clearView();

        // Looked up before the argument check so that showDescription can use it on a later swipe
        // even when no arguments were given.
        noDataView = (TextView) view.findViewById(R.id.no_data_tv);
        // Without arguments nothing is shown until the first swipe or tap; with arguments the
        // "descp" key must be present, since the checks below call methods on its value.
        if (getArguments() != null) {
            String description = getArguments().getString("descp");
            if (description.toString().equals("null") || description.toString().equals("") || description.length() == 0) {
                noDataView = (TextView) view.findViewById(R.id.no_data_tv);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText(context.getString(R.string.IDS_New_kundali_no));
            } else {
                String message = "<html><body style=\"text-align:justify\">" + description + "</body></Html>";
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.loadData(String.format(htmlFormat,message), "text/html;charset=UTF-8",null);
            }
        }
        // Swipes step through the match tabs and show the matching description
        OnSwipeTouchListener listener = new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                isNavigating = true;
                // Moves back one page. pageIndex 3 becomes 2, so tab 2 is selected and
                // matchHoroscopes.get(3) is shown; at 0 the index stays 0 and page 0 is reloaded.
                if(MatchActivity.pageIndex>0){
                    MatchActivity.pageIndex--;
                }else{
                    isNavigating = false;
                }
                // Tab order differs from list order. Tabs 1 to 8 read matchHoroscopes at 2, 3, 4,
                // 0, 5, 1, 7, 6, as in MatchDetailFragment. Keep this switch and the one in onTap identical.
                switch (MatchActivity.pageIndex){
                    // Page 0 has no description: the host MatchActivity swaps this fragment for a
                    // fresh MatchDetailFragment.
                    case 0:
                        MatchActivity.nestedTabs.getTabAt(0).select();
                        ((MatchActivity)DescriptionFragment.this.context).showFragment(new MatchDetailFragment(), false);
                        break;
                    case 1:
                        MatchActivity.nestedTabs.getTabAt(1).select();
                        // matchHoroscopes must hold at least eight HoroscopeGetSet entries
                        // (indices 0 to 7) or the get or cast fails; the getLuckyColor value is
                        // what gets displayed.
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(2)).getLuckyColor());
                        break;
                    case 2:
                        MatchActivity.nestedTabs.getTabAt(2).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(3)).getLuckyColor());
                        break;
                    case 3:
                        MatchActivity.nestedTabs.getTabAt(3).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(4)).getLuckyColor());
                        break;
                    case 4:
                        MatchActivity.nestedTabs.getTabAt(4).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(0)).getLuckyColor());
                        break;
                    case 5:
                        MatchActivity.nestedTabs.getTabAt(5).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(5)).getLuckyColor());
                        break;
                    case 6:
                        MatchActivity.nestedTabs.getTabAt(6).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(1)).getLuckyColor());
                        break;
                    case 7:
                        MatchActivity.nestedTabs.getTabAt(7).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(7)).getLuckyColor());
                        break;
                    case 8:
                        MatchActivity.nestedTabs.getTabAt(8).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(6)).getLuckyColor());
                        break;
                }
            }

            @Override
            public void onTap() {
                super.onTap();
                isNavigating = true;
                // Moves forward one page, capped at 8. At 7 a tap goes to 8 and shows
                // matchHoroscopes.get(6); at 8 the index stays and page 8 is shown again.
                if(MatchActivity.pageIndex<8){
                    MatchActivity.pageIndex++;
                }else{
                    isNavigating = false;
                }
                // Uses the same page-to-list mapping as onSwipeUp; an index outside 0 to 8 matches
                // no case and leaves the screen unchanged.
                switch (MatchActivity.pageIndex){
                    case 0:
                        MatchActivity.nestedTabs.getTabAt(0).select();
                        ((MatchActivity)DescriptionFragment.this.context).showFragment(new MatchDetailFragment(), false);
                        break;
                    case 1:
                        MatchActivity.nestedTabs.getTabAt(1).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(2)).getLuckyColor());
                        break;
                    case 2:
                        MatchActivity.nestedTabs.getTabAt(2).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(3)).getLuckyColor());
                        break;
                    case 3:
                        MatchActivity.nestedTabs.getTabAt(3).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(4)).getLuckyColor());
                        break;
                    case 4:
                        MatchActivity.nestedTabs.getTabAt(4).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(0)).getLuckyColor());
                        break;
                    case 5:
                        MatchActivity.nestedTabs.getTabAt(5).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(5)).getLuckyColor());
                        break;
                    case 6:
                        MatchActivity.nestedTabs.getTabAt(6).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(1)).getLuckyColor());
                        break;
                    case 7:
                        MatchActivity.nestedTabs.getTabAt(7).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(7)).getLuckyColor());
                        break;
                    case 8:
                        MatchActivity.nestedTabs.getTabAt(8).select();
                        showDescription(((HoroscopeGetSet) MatchDetailFragment.matchHoroscopes.get(6)).getLuckyColor());
                        break;
                }
            }
        };
        // The listener is set on the activity's swipe_layout, not on this fragment's view, and a
        // view keeps only one touch listener. The DescriptionFragment whose view was created last
        // therefore handles every swipe.
        getActivity().findViewById(R.id.swipe_layout).setOnTouchListener(listener);
    }
}
