/*
 * Keeps profile key/value pairs in a HashMap in place of a persistent store. load and store do
 * nothing, so the data lasts only as long as the instance, while getSchema still returns the
 * shared Schema_ instance for the given context.
 */
package net.nordedex;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

/**
 * In-memory profile store backed by a map.
 */
public class MockProfileStore implements ProfileStoreInterface {

    Context mContext;

    public MockProfileStore(Context context) {
        mContext = context;
    }

    Map<String, String> profileStoreData = new HashMap<>();

    @Override
    public Schema getSchema() {
        return Schema_.getInstance_(mContext);
    }

    @Override
    public void load() {
    }

    @Override
    public void store() {
    }

    @Override
    public Properties getAllProperties() {
        Properties properties = new Properties();
        for (String s : profileStoreData.keySet()) {
            properties.put(s, profileStoreData.get(s));
        }
        return properties;
    }

    @Override
    public String getData(String key) {
        return profileStoreData.get(key);
    }

    @Override
    public void setData(String key, String value) {
        profileStoreData.put(key, value);
    }

    public void setData(Map<String, String> profileStoreData) {
        // The caller's map becomes the backing map itself, so later changes made through either
        // reference are seen by both.
        this.profileStoreData = profileStoreData;
    }

    @Override
    public void deleteData(String key) {
        profileStoreData.remove(key);
    }
}
