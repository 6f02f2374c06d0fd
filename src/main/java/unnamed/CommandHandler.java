package unnamed;

/**
 * Receives numeric command codes and menu selections from screens.
 */
public interface CommandHandler
{
    void handleCommand(final int p0);
    
    void handleMenu(final int p0);
}
