/*
 * Shows a searchable list of lyric titles for the tab currently selected in
 * LyricsViewListActivity, reading the titles and a folder name from the host activity's intent.
 * onViewCreated measures the screen, sizes the search box, and then calls loadLyrics, which picks
 * the title array for that tab. loadLyrics hands off to resolveLyricsUrl, which fills the adapter
 * and builds one page url from the folder and a tab title. Typing filters the adapter and swaps
 * the search icon, and tapping a row opens LyricsResultActivity with the row text and that url.
 * Every use of context depends on onAttach running before onViewCreated.
 */
package com.zenrivik.mpanchang.uiview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.LyricsResultActivity;
import com.zenrivik.mpanchang.activity.LyricsViewListActivity;
import com.zenrivik.mpanchang.util.AppConstants;

public class LyricsListFragment extends Fragment {

    /**
     * Set in onAttach and used for resources, system services and the adapter.
     */
    Context context;
    EditText searchEdit;
    ImageView clearIcon;
    ListView lyricsList;
    DisplayMetrics metrics;
    String[] lyrics;
    /**
     * A single url shared by every row, built once when the view is created; it stays null when no
     * title array was found.
     */
    String url;
    String folder;
    ArrayAdapter<String> adapter;
    /**
     * Pixel sizes of the default display, written by measureScreen.
     */
    public int screenHeight;
    public int screenWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lyrics_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is looked up in the activity's view hierarchy, not in this fragment's inflated
        // view, so the activity layout must contain it by the time onViewCreated runs.
        lyricsList = (ListView) getActivity().findViewById(R.id.lyrics_listview);
        searchEdit = (EditText) view.findViewById(R.id.search_edit_txt);
        clearIcon = (ImageView) view.findViewById(R.id.clear_img);
        // metrics must exist before measureScreen, which writes into it.
        metrics = new DisplayMetrics();
        measureScreen();

        // The search box spans the full screen width and a fourteenth of its height, using integer
        // division: 1920 px tall gives 137 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 1, screenHeight / 14);
        searchEdit.setLayoutParams(params);

        // The tab index is read from a static on LyricsViewListActivity at view creation; within
        // this class, loading happens only here.
        loadLyrics(LyricsViewListActivity.selectedTabIndex);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null when the tab index is out of range or the intent has no
                // array, so filtering is skipped then.
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query shows the clear icon and an empty one restores the search
                // icon.
                if (s.length() != 0) {
                    clearIcon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                } else {
                    clearIcon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_search));

                }
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which resets the filter and the
                // icon.
                searchEdit.setText("");
            }
        });

    }


    /**
     * Tabs 0 to 5 read the arrays "aarti" to "aarti5". Every tab takes
     * folder from the same extra. Any other index returns early, leaving lyrics, folder and url
     * unset.
     */
    private void loadLyrics(int selectedTabIndex) {

        switch (selectedTabIndex) {
            case 0:
                lyrics = getActivity().getIntent().getStringArrayExtra("aarti");
                folder = getActivity().getIntent().getStringExtra("folder");
                break;
            case 1:
                lyrics = getActivity().getIntent().getStringArrayExtra("aarti1");
                folder = getActivity().getIntent().getStringExtra("folder");
                break;
            case 2:
                lyrics = getActivity().getIntent().getStringArrayExtra("aarti2");
                folder = getActivity().getIntent().getStringExtra("folder");
                break;
            case 3:
                lyrics = getActivity().getIntent().getStringArrayExtra("aarti3");
                folder = getActivity().getIntent().getStringExtra("folder");
                break;
            case 4:
                lyrics = getActivity().getIntent().getStringArrayExtra("aarti4");
                folder = getActivity().getIntent().getStringExtra("folder");
                break;
            case 5:
                lyrics = getActivity().getIntent().getStringArrayExtra("aarti5");
                folder = getActivity().getIntent().getStringExtra("folder");
                break;
            default:
                return;
        }

        resolveLyricsUrl();

    }

    /**
     * Fills the list and builds url. It must run after loadLyrics has set lyrics and folder.
     */
    private void resolveLyricsUrl() {

        // Without an array there is no adapter and url stays null.
        if(lyrics == null) return;
        setupLyricsList(lyrics);

        // The default page name is the tab's displayed title, lowercased with spaces turned into
        // underscores: "Morning Song" becomes "morning_song".
        url = LyricsViewListActivity.tabLayout.getTabAt(LyricsViewListActivity.selectedTabIndex).getText().toString().toLowerCase().replaceAll(" ", "_");
        // The same index picks from the English arrays below, so each array needs an entry for
        // every tab index that reaches here.
        int index = LyricsViewListActivity.selectedTabIndex;

        // known folders take the page name from the English tab titles
        if (folder.contains("aarti_collection"))
            url = context.getResources().getStringArray(R.array.aarti_tab_select_en)[index].toString().toLowerCase().replaceAll(" ", "_");
        else if (folder.contains("ashtakam_collection"))
            url = context.getResources().getStringArray(R.array.ashtakam_tab_select_en)[index].toString().toLowerCase().replaceAll(" ", "_");
        else if (folder.contains("chalisa_collection"))
            url = context.getResources().getStringArray(R.array.chalisa_tab_select_en)[index].toString().toLowerCase().replaceAll(" ", "_");
        else if (folder.contains("nama_ramayanam"))
            url = context.getResources().getStringArray(R.array.nama_tab_select_en)[index].toString().toLowerCase().replaceAll(" ", "_");
        else if (folder.contains("satotram_collection"))
            url = context.getResources().getStringArray(R.array.stotram_tab_select_en)[index].toString().toLowerCase().replaceAll(" ", "_");
        else if (folder.contains("sunderkand"))
            url = context.getResources().getStringArray(R.array.sunderkand_tab_select_en)[index].toString().toLowerCase().replaceAll(" ", "_");
        else if (folder.contains("vedic-mantra"))
            url = context.getResources().getStringArray(R.array.mantra_tab_select_en)[index].toString().toLowerCase().replaceAll(" ", "_");

        // The final url is lyricsUrl, then folder, a slash and the page name. For folder
        // "aarti_collection" and page "x" this is lyricsUrl + "aarti_collection/x".
        url = AppConstants.lyricsUrl + folder + "/" + url;


    }

    /**
     * The array passed in is lyrics, and each entry becomes the text of one row.
     */
    private void setupLyricsList(String[] urlList) {


        adapter =
                new ArrayAdapter<String>(context, R.layout.lyricslist, urlList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The row comes from the default ArrayAdapter binding of the lyricslist
                        // layout.
                        View view = super.getView(position, convertView, parent);

                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        view.setLayoutParams(params);

                        return view;
                    }
                };

        lyricsList.setAdapter(adapter);

        lyricsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                // If any view has focus, such as the search box, the soft keyboard is hidden
                // before leaving the screen.
                View view1 = getActivity().getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }


                // getItemAtPosition reads through the filtered adapter, so the position matches
                // the visible row even after a search.
                String name = (String) parent.getItemAtPosition(position);
                // Every row sends the same url; only name differs between rows.
                LyricsListFragment.this.startActivity(new Intent(context, LyricsResultActivity.class).putExtra("name", name).putExtra("url",url));
                // The slide animation applies to the activity transition just started.
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

            }
        });
    }

    /**
     * Requires context from onAttach and a non-null metrics field.
     */
    public void measureScreen() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }


}
