package unnamed;

public interface ItemListener
{
    /**
     * Called with the widget that was selected.
     */
    void onItemSelected(final Widget p0);
}
