package unnamed;

/**
 * Told which row of the popup menu (ScrollList) was activated.
 */
public interface InputEvent
{
    void onSelect(final ListItem item);
}
