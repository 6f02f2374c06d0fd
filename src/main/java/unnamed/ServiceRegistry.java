/*
 * Keeps a process-wide map from names to service objects, reached through a lazily created
 * singleton. Services are fetched by the exact key they were stored under.
 * registerWithDependencies stores a service only if each named dependency is already present, and
 * it rethrows any failure unchecked.
 */
package unnamed;

import java.util.Hashtable;

public final class ServiceRegistry {
   private Hashtable services = new Hashtable();
   private Object lock = new Object();
   private static ServiceRegistry instance = null;

   private ServiceRegistry() {
   }

   public static ServiceRegistry getInstance() {
      if(instance == null) {
         instance = new ServiceRegistry();
      }

      return instance;
   }

   public final void register(String name, Object service) {
      synchronized(this.lock) {
         this.services.put(name, service);
      }
   }

   public final void registerWithDependencies(String name, Object service, String[] dependencies) {
      try {
         try {
            if(dependencies != null) {
               for(int i = 0; i < dependencies.length; ++i) {
                  // The first missing dependency stops the loop. For example, a missing "PingIntf"
                  // while registering "Foo" fails with "Dependency check failed for Foo:PingIntf
                  // not installed".
                  if(!this.services.containsKey(dependencies[i])) {
                     throw new ServiceException(new StringBuffer().append(dependencies[i]).append(" not installed").toString());
                  }
               }
            }
         } catch (ServiceException e) {
            throw new ServiceException(new StringBuffer().append("Dependency check failed for ").append(name).append(":").append(e.getMessage()).toString());
         }

         synchronized(this.lock) {
            this.services.put(name, service);
         }
      } catch (Throwable t) {
         // Any Throwable, including the ServiceException above, propagates with its type
         // unchanged, even though the method declares no exceptions.
         throw sneakyThrow(t);
      }
   }

   public final Object getService(String name) {
      // Lookups take no lock and return null for a name that was never registered.
      return this.services.get(name);
   }

   // rethrows without declaring the exception in the signature
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
