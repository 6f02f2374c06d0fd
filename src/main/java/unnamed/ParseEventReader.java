/*
 * Source of parse events for the parse methods to pull from; the active flag starts true.
 */
package unnamed;

import java.io.IOException;

public abstract class ParseEventReader {

    protected boolean active = true;

    public abstract ParseEvent currentEvent() throws IOException;

    public abstract ParseEvent nextEvent() throws IOException;
}
