/*
 * A key/value profile store contract: schema access, load and store, per-key get, set and delete,
 * and a bulk Properties read.
 */
package net.nordedex;

import java.util.Properties;

import net.nordedex.schema.Schema;

public interface ProfileStoreInterface {

    Schema getSchema();

    void load();

    void store();

    Properties getAllProperties();

    String getData(String key);

    void setData(String key, String value);

    void deleteData(String key);

}
