/*
 * Keeps one JSON-encoded CrossedFenceDetails per geofence id in a private SharedPreferences file
 * and uses the shared Moshi instance to convert in both directions. A cache built with a null
 * context has no preferences. In that case saveDetails, removeDetails and deleteFiles do nothing,
 * and getAllDetails returns null. saveDetails and removeDetails edit single keys, getAllDetails
 * decodes every key at once, and deleteFiles clears the store and then deletes its backing files.
 */
package au.com.melmeren;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import au.com.melmeren.point.data.MoshiProvider;
import au.com.melmeren.point.model.CrossedFenceDetails;

import com.squareup.moshi.JsonAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CrossedFenceCache {

    /**
     * deleteFiles matches file names in shared_prefs against the same literal text, so a change
     * here must also be made there.
     */
    private final String prefsName = "CountableFilter";

    @Nullable private final SharedPreferences prefs;

    @Nullable private final Context context;

    public void saveDetails(String geofenceId, CrossedFenceDetails CrossedFenceDetails) {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        JsonAdapter<CrossedFenceDetails> jsonAdapter = MoshiProvider.INSTANCE.getMoshi().adapter(CrossedFenceDetails.class);
        String json = jsonAdapter.toJson(CrossedFenceDetails);
        editor.putString(geofenceId, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getAllDetails already sees this entry.
        editor.apply();
    }

    public void deleteFiles() {
        if (context == null) return;
        // commit clears the entries synchronously before the matching files are deleted. Every
        // file in shared_prefs whose name contains the text is removed, not only an exact match.
        prefs.edit().clear().commit();
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().contains("CountableFilter")) {
                    file.delete();
                }
            }
        }
    }

    public void removeDetails(String geofenceId) {
        if (prefs == null) return;
        prefs.edit().remove(geofenceId).apply();
    }

    public CrossedFenceCache(@Nullable Context context) {
        this.context = context;
        if (context == null) prefs = null;
        else {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    @Nullable
    public Map getAllDetails() {
        if (prefs == null) return null;
        // Any exception while reading or decoding, even for one entry, discards the whole result
        // and returns null rather than a partial map.
        try {
            JsonAdapter<CrossedFenceDetails> jsonAdapter = MoshiProvider.INSTANCE.getMoshi().adapter(CrossedFenceDetails.class);
            Map<String, ?>  allEntries = prefs.getAll();
            Map map = new HashMap();
            Iterator iterator = allEntries.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                String value = (String)allEntries.get(key);
                // Entries with a null value are skipped. Each kept key maps to the decoded
                // CrossedFenceDetails.
                if (value != null)
                    map.put(key, jsonAdapter.fromJson(value));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

}
