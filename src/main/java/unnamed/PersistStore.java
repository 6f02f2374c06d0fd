package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Named string values kept across runs, such as the server's settings ("PersistHashIntf").
 * get, getValue and getString are the same lookup and return null for a missing key.
 */
public interface PersistStore {

    String get(String key);

    String getValue(String key);

    String getString(String key);

    void open(String name);

    void close();

    Enumeration keys();

    void put(String key, String value);

    void remove(String key);

    Hashtable getAll();
}
