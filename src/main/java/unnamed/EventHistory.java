package unnamed;

import java.util.Enumeration;

/**
 * Stored play events, filtered by event name and sent to the server as one query string.
 */
public interface EventHistory {

    void setFilter(String filter);

    void addEntry(String key, String value);

    Enumeration getEntries();

    String buildQueryString();
}
