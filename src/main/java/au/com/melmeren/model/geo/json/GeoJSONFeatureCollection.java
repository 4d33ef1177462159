/*
 * Holds features in insertion order and indexes those with an ID, so adding a feature whose ID is
 * already present replaces the earlier one. The features list drives iteration and size, while
 * featuresById only covers features with a non-empty ID. The iterator's remove keeps both
 * structures in step.
 */
package au.com.melmeren.model.geo.json;

import au.com.melmeren.util.StringUtil;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GeoJSONFeatureCollection<TF extends IGeoJSONFeature> extends AbstractCollection<TF> implements IGeoJSONFeatureCollection<TF> {
    private final Map featuresById = new HashMap();
    private final List features = new ArrayList();

    public GeoJSONFeatureCollection() {
    }

    @Override
    public boolean add(TF feature) {
        String featureId = feature.getID();

        // Features without an ID are never indexed, so every one of them is kept, duplicates
        // included.
        if (StringUtil.isNullOrEmpty(featureId)) {
            features.add(feature);
            return true;
        }

        IGeoJSONFeature previousFeature = (IGeoJSONFeature)featuresById.put(featureId, feature);

        if (previousFeature == null) {
            features.add(feature);
            return true;
        }

        // Adding the very same object again changes nothing and reports false.
        if (previousFeature == feature) {
            return false;
        }

        // Example: adding A with ID x, then B with no ID, then A2 with ID x leaves features as [B,
        // A2]. A is removed and A2 is appended at the end.
        features.remove(previousFeature);
        features.add(feature);

        return true;
    }

    public TF getById(String id) {
        // Returns null when no feature has this ID. Features without an ID can't be found here.
        return (TF)featuresById.get(id);
    }

    @Override
    public Iterator<TF> iterator() {
        final Iterator<TF> it = features.iterator();
        return new Iterator<TF>() {
            private TF current;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public TF next() {
                current = it.next();
                return current;
            }

            @Override
            public void remove() {
                it.remove();
                String featureId = current.getID();
                // The ID is unlinked only while the index still maps it to this exact object.
                if (!StringUtil.isNullOrEmpty(featureId) && featuresById.get(featureId) == current) {
                    featuresById.remove(featureId);
                }
            }
        };
    }

    @Override
    public int size() {
        return features.size();
    }
}
