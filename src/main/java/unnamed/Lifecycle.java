package unnamed;

/**
 * The player screen as the "MinezoPlayerScreenIntf" service.
 */
public interface Lifecycle
{
   /**
    * Sets the place of the clip playing in its list and the list's size.
    */
   void setPosition(int index, int size);
}
