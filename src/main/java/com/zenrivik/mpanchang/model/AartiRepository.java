/*
 * Builds a table that turns the display titles held in the app's string-array resources into fixed
 * identifier strings for aartis, chalisas, stotrams, mantras, ashtakams and similar texts. The
 * first getInstance call creates the single instance, stores the given Context and fills the table
 * through populateLookupMap. Later calls return that same instance and ignore their Context
 * argument. getLookupMap hands out the live table, so a caller looking up the first item of
 * R.array.ganesh_aarti gets back "shri_ganesh_aarti". clearInstance discards the instance, and the
 * next getInstance call rebuilds the table from whatever Context it receives.
 */
package com.zenrivik.mpanchang.model;

import android.content.Context;

import com.zenrivik.mpanchang.R;

import java.util.HashMap;

public class AartiRepository {
    /**
     * Shared instance; null until the first getInstance call, and null again after clearInstance.
     */
    private static AartiRepository instance;
    /**
     * Raw map from a resource display title (key) to its identifier (value); populateLookupMap
     * puts Strings on both sides. Because the keys are the title texts themselves, two array items
     * with identical text leave only the identifier from the later put in the map.
     */
    private HashMap lookupMap;
    /**
     * Context from the getInstance call that created the instance; populateLookupMap reads every
     * resource through it, so it must be assigned before the table is filled.
     */
    Context context;

    //Factory method for AartiRepository class
    public static AartiRepository getInstance(Context context){
        // Only the first call, or the first after clearInstance, builds anything, in the order
        // object, empty map, context, fill. populateLookupMap needs both lookupMap and context
        // assigned first, or it fails with a NullPointerException. Example: getInstance(a)
        // followed by getInstance(b) returns one object whose table was built from a.
        if(instance == null) {
            instance = new AartiRepository();
            instance.lookupMap = new HashMap();
            instance.context = context;
            instance.populateLookupMap();
        }
        return instance;
    }

    /**
     * Drops the cached instance without touching its map, so anyone still holding the old instance
     * or map keeps using it. The next getInstance call builds a new instance and a new map from
     * its own Context.
     */
    public static void clearInstance() {
        instance=null;
    }


    /**
     * Pairs each title, by its position in a string-array resource, with a fixed identifier. The
     * arrays must list their items in exactly this order and be at least as long as the highest
     * index used here, for example 14 items in goddess_aarti and 16 in gods_aarti. A shorter array
     * throws ArrayIndexOutOfBoundsException, and a reordered one maps titles to the wrong
     * identifiers without any error. A new item added to an array also needs a matching put here,
     * or the table has no entry for it.
     */
    private void populateLookupMap() {
        // Index selects the item. For example, index 1 of ganesh_aarti becomes the key for
        // "shri_ganpati_aarti".
        lookupMap.put(context.getResources().getStringArray(R.array.ganesh_aarti)[0], "shri_ganesh_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.ganesh_aarti)[1], "shri_ganpati_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.ganesh_aarti)[2], "vinayaka_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[0],"ahoi_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[1],"ambe_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[2], "durga_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[3],"ekadashi_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[4], "ganga_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[5], "gayatri_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[6],"lakshmi_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[7],"lalita_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[8],"parvati_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[9],"santoshi_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[10], "saraswati_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[11],"shitala_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[12], "tulsi_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_aarti)[13], "vaishno_mata_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[0],"lord_chitragupta_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[1], "lord_jagdish_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[2], "lord_narsimha_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[3], "lord_purshottam_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[4], "lord_satyanarayan_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[5],"lord_shanidev_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[6], "lord_shiva_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[7], "lord_surya_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[8], "mahadev_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[9],"narsingh_kunwar_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[10], "shri_banke_bihari_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[11], "shri_govardhan_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[12],"shri_hanuman_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[13], "shri_krishan_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[14], "shri_ram_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_aarti)[15],"shri_ramayanJi_aarti");
        // Groups with a single entry, such as sants_aarti, are read only at index 0, so any
        // further items in those arrays get no identifier.
        lookupMap.put(context.getResources().getStringArray(R.array.sants_aarti)[0],"shyam_baba_aarti");
        // weekdays_aarti is read at positions 0 to 6. The item order in the array must match the
        // order of the identifiers listed here, because pairing goes by position alone.
        lookupMap.put(context.getResources().getStringArray(R.array.weekdays_aarti)[0],"budhvar_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.weekdays_aarti)[1],"guruvar_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.weekdays_aarti)[2],"mangalvar_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.weekdays_aarti)[3],"ravivar_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.weekdays_aarti)[4],"shanivar_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.weekdays_aarti)[5],"shukarvar_aarti");
        lookupMap.put(context.getResources().getStringArray(R.array.weekdays_aarti)[6],"somvar_aarti");

        // The chalisa groups follow the same positional rule: goddess_chalisa and gods_chalisa
        // each need at least 8 items, and sants_chalisa needs 1.
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[0], "durga_mata_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[1],"ganga_mata_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[2],"gayatri_mata_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[3],"lakshmi_mata_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[4],"lalita_mata_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[5],"saraswati_mata_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[6],"shitala_mata_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_chalisa)[7],"tulsi_mata_chalisa");

        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[0],"shiva_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[1],"shri_bajrang_baan");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[2],"shri_ganesh_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[3],"shri_hanuman_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[4],"shri_krishan_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[5],"shri_ram_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[6],"shri_shani_chalisa");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_chalisa)[7],"shri_surya_dev_chalisa");


        lookupMap.put(context.getResources().getStringArray(R.array.sants_chalisa)[0],"shri_sai_chalisa");

        // goddess_stotram needs at least 8 items, gods_stotram 4 and mangal_stotram 1.
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[0],"agastya_saraswati_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[1],"ashtalakshmi_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[2],"dhanadalakshmi_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[3],"kanakadhara");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[4],"mahalakshmi_ashtakam");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[5],"navadurga_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[6],"saraswati_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_stotram)[7],"shri_suktam");

        lookupMap.put(context.getResources().getStringArray(R.array.gods_stotram)[0],"nag_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_stotram)[1],"rinharta_ganesh_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_stotram)[2],"rinmukti_ganesh_stotram");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_stotram)[3],"shiva_ramashtakam_stotram");

        lookupMap.put(context.getResources().getStringArray(R.array.mangal_stotram)[0],"rinmochan_mangal_stotram");

        // goddess_dasha_mantra is read at indices 0 to 9, so it needs at least 10 items. The
        // mantra groups that follow need 3 (goddess_mantra), 6 (gods_mantra) and 3
        // (other_vedic_mantra).
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[0],"bagalamukhi_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[1],"bhairavi_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[2],"bhuvaneshvari_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[3],"chhinnamasta_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[4],"dhumavati_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[5],"kali_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[6],"kamala_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[7],"matangi_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[8],"shodashi_mantra");
       lookupMap.put(context.getResources().getStringArray(R.array.goddess_dasha_mantra)[9],"tara_mantra");

        lookupMap.put(context.getResources().getStringArray(R.array.goddess_mantra)[0],"goddess_gayatri");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_mantra)[1],"goddess_saraswati");
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_mantra)[2],"shri_lakshmi");

        lookupMap.put(context.getResources().getStringArray(R.array.gods_mantra)[0],"Lord_ganesh");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_mantra)[1],"lord_hanuman");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_mantra)[2],"lord_kubera");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_mantra)[3],"lord_rama");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_mantra)[4],"lord_shiva");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_mantra)[5],"lord_vishnu");

        lookupMap.put(context.getResources().getStringArray(R.array.other_vedic_mantra)[0],"diwali_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.other_vedic_mantra)[1],"lakshmi_ganesh_mantra");
        lookupMap.put(context.getResources().getStringArray(R.array.other_vedic_mantra)[2],"shanti_path");

        // goddess_ashtakam needs at least 1 item and gods_ashtakam 4.
        lookupMap.put(context.getResources().getStringArray(R.array.goddess_ashtakam)[0],"saraswati_ashtakam");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_ashtakam)[0],"ganesh_ashtakam");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_ashtakam)[1],"krishan_ashtakam");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_ashtakam)[2],"shankaracharya_krit_shiva_ashtakam");
        lookupMap.put(context.getResources().getStringArray(R.array.gods_ashtakam)[3],"shiva_ashtakam");

        // nama_ramayanam and sunderkand each contribute only their first item, keyed to an
        // identifier of the same name as the array.
        lookupMap.put(context.getResources().getStringArray(R.array.nama_ramayanam)[0],"nama_ramayanam");

        lookupMap.put(context.getResources().getStringArray(R.array.sunderkand)[0],"sunderkand");

    }

    /**
     * Returns the map object itself, so a put or remove by one caller changes the table every
     * other caller sees, until clearInstance and a rebuild. Looking up a title that was never put
     * returns null.
     */
    public HashMap getLookupMap() {
        return lookupMap;
    }
}
