/*
 * Serves as the InvocationHandler behind a proxy of a JavaScript module interface. Each method
 * call becomes callFunctionOnModule with the module's registered name, the method name and the
 * converted arguments.
 */
package app.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.JavaScriptModuleRegistry
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.runtime.ReactHostImpl
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class JsModuleInvocationHandler(val mReactHost: ReactHostImpl, val mJsModuleInterface: Class<out JavaScriptModule>) : InvocationHandler {
  @Throws(Throwable::class)
  override fun invoke(proxy: Any, method: Method, jsArgs: Array<Any?>?): Any? {
    // A call with no arguments arrives as null and is sent as an empty array.
    val args = if (jsArgs != null) Arguments.fromJavaArgs(jsArgs) else WritableNativeArray()
    
    val moduleName = JavaScriptModuleRegistry.getJSModuleName(mJsModuleInterface)
    val methodName = method.name
    
    mReactHost.callFunctionOnModule(moduleName, methodName, args)
    
    return null
  }
}
