/*
 * Serves view managers from two kinds of packages. On-demand packages build one manager per
 * requested name, cached in createdViewManagers. Other packages build all of theirs together on
 * the first getViewManagers call, cached in viewManagerCache. getViewManager tries the per-name
 * cache first, then on-demand packages in list order, then the eager map. This class only fills
 * the caches and never clears them.
 */
package app.bridge

import com.facebook.react.ReactPackage
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.runtime.BridgelessReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.ViewManagerResolver
import com.facebook.react.util.RNLog

/**
 * Resolves view managers from the given React packages and caches them.
 */
class ViewManagerRegistry(val reactPackages: ArrayList<ReactPackage>, val context: BridgelessReactContext) : ViewManagerResolver {
    val createdViewManagers: HashMap<String, ViewManager<*, *>> = HashMap<String, ViewManager<*, *>>()
    /**
     * Null until the first getViewManagers call. After that the same map is returned without
     * rebuilding.
     */
    var viewManagerCache: HashMap<String?, ViewManager<*, *>?>? = null
    @Synchronized
    fun getViewManagers(): MutableMap<String?, ViewManager<*, *>?> {
        val cache = this.viewManagerCache
        if (cache != null) {
          return cache
        } else {
        
            val viewManagerCache = HashMap<String?, ViewManager<*, *>?>()
            for (reactPackage in reactPackages) {
                if (reactPackage is ViewManagerOnDemandReactPackage) {
                    continue
                } else {
                    // When two packages give the same name, the later package's manager replaces
                    // the earlier one.
                    for (viewManager in reactPackage.createViewManagers(context)!!) {
                      viewManagerCache.put(viewManager.name, viewManager)
                    }
                }
            }

            this.viewManagerCache = viewManagerCache

            return viewManagerCache
        }
    }

  @Synchronized
  fun collectViewManagerNames(): MutableSet<String?> {
      val viewManagerNames = HashSet<String?>()
      for (reactPackage in reactPackages) {
         if (reactPackage is ViewManagerOnDemandReactPackage) {
            val viewManagers = reactPackage.getViewManagerNames(context)
            if (viewManagers == null) {
                // A null name list is logged as a warning and skipped rather than failing.
                RNLog.w(context, "The ReactPackage called: `${reactPackage.javaClass.getSimpleName()}` is returning null for getViewManagerNames(). This is violating the signature of the method. That method should be updated to return an empty collection.")
            } else {
                viewManagerNames.addAll(viewManagers)
            }
         }
      }

      return viewManagerNames
  }

  override fun getViewManager(viewManagerName: String): ViewManager<*, *>? {
      // The lock is released before the fallback, and getViewManagers takes it again on its own.
      synchronized(this) {
          if (createdViewManagers.containsKey(viewManagerName)) {
              val viewManager = createdViewManagers[viewManagerName]
              return viewManager
          }

          for (reactPackage in reactPackages) {
            if (reactPackage is ViewManagerOnDemandReactPackage) {
              // The first package in list order that returns a manager wins and is cached. A name
              // that no package creates is retried on every lookup.
              val viewManager = reactPackage.createViewManager(context, viewManagerName)
              if (viewManager != null) {
                  createdViewManagers[viewManagerName] = viewManager
                    return viewManager
              }
            }
          }
      }

      val viewManagers = getViewManagers()
      // Null when neither kind of package knows the name.
      return viewManagers[viewManagerName]
  }

  override fun getViewManagerNames(): Collection<String?> {
      // On-demand names first, then the eagerly created managers.
      val distinctViewManagers = HashSet<String?>()
      distinctViewManagers.addAll(collectViewManagerNames())
      distinctViewManagers.addAll(getViewManagers().keys)
      return distinctViewManagers
  }
}
