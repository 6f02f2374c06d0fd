/*
 * Base parse event holding a type, optional text and an index that starts at -1. Subclasses
 * override getName, getNamespace and getAttributes. On a plain ParseEvent, getAttributes throws,
 * so getAttributeCount and getAttribute throw as well.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
    int index;
    int type;
    private String text;

    public ParseEvent(int i, String s) {
        index = -1;
        type = i;
        text = s;
    }

    public final int getIndex() {
        return index;
    }

    public final int getType() {
        return type;
    }
    
    /**
     * The namespace is fixed to "", so only attributes whose namespace equals "" can match the
     * given name. The first match wins, and null is returned when none match.
     */
    public final Attribute getAttribute(String name) {
        String namespace = "";
        Vector attributes = getAttributes();
        int count = getAttributeCount();
        for (int j = 0; j < count; j++) {
            Attribute attribute = (Attribute) attributes.elementAt(j);
            if (attribute.getName().equals(name)
                    && (namespace == null || namespace.equals(attribute.getNamespace()))) {
                return attribute;
            }
        }

        return null;
    }

    public final int getAttributeCount() {
        Vector vector = getAttributes();
        return vector == null ? 0 : vector.size();
    }

    public Vector getAttributes() {
        throw new RuntimeException(
                "Method not supported for the given event type!");
    }

    public String getName() {
        return null;
    }

    public String getNamespace() {
        return null;
    }

    public final String getText() {
        return text;
    }

    public String toString() {
        return (new StringBuffer()).append("ParseEvent type=")
                .append(type).append(" text='").append(text).append("'")
                .toString();
    }

}
