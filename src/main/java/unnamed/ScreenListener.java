/*
 * Callback for a screen that reports either a chosen IconSet category or that it was dismissed.
 */
package unnamed;

public interface ScreenListener
{
    void onSelect(final IconSet category);
    
    void onDismiss();
}
