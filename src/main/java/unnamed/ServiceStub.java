package unnamed;

/**
 * Empty event target
 */
public final class ServiceStub implements EventTarget
{
   /**
    * The owner argument is ignored; this target holds no state.
    */
   ServiceStub(ServiceOwner owner)
   {
   }
}
