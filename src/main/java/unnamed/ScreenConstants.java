package unnamed;

/**
 * Service names of the player screen.
 */
public interface ScreenConstants
{
   String SCREEN_ID = "MinezoPlayerScreen";
}
