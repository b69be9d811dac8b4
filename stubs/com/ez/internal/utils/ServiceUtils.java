// Stand-in for the workbench that loads this plug-in: the registry of the workbench's services,
// filled by whoever starts the host.
package com.ez.internal.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceUtils
{
   private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

   /**
    * Registers the service under its type; a null service removes the type.
    */
   public static void register(Class<?> type, Object service)
   {
      if (service == null) {
         SERVICES.remove(type);
      }
      else {
         SERVICES.put(type, service);
      }
   }

   public static Object getService(Class<?> type)
   {
      return SERVICES.get(type);
   }
}
