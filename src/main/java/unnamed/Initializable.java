package unnamed;

/**
 * A service that registers itself and sets itself up when initialize is called.
 */
public interface Initializable {

    void initialize();
}
