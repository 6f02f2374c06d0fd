/*
 * Callback interface that is passed a NamedImage once its image has loaded.
 */
package unnamed;

public interface ImageListener
{
    void onImageLoaded(final NamedImage namedImage);
}
