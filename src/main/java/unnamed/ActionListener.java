/*
 * Callback interface that is passed the widget that was selected.
 */
package unnamed;

public interface ActionListener
{
    void onItemSelected(final Widget item);
}
