/*
 * An InvocationHandler for dynamic proxies, with two modes. Kind 0 turns install-referrer listener
 * callbacks into posts on the client's e handler, so the follow-up work runs on that handler's
 * thread. Any other kind makes the proxy act as an instance of the annotation class held in target
 * and answers the core Annotation methods itself.
 */
package app.referrer;

import app.dispatch.DispatchRunnable;

import android.os.Handler;

import com.learnium.RNDeviceInfo.RNInstallReferrerClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReferrerProxyHandler implements InvocationHandler {
    public final int kind;
    public final Object target;

    public ReferrerProxyHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        switch (kind) {
            case 0: {
                RNInstallReferrerClient client = (RNInstallReferrerClient) this.target;

                Handler handler = client.e;
                String methodName = method.getName();
                try {
                    // The code is forwarded only when the first argument is an Integer. It goes to
                    // ReferrerDeferredAction with kind 0, which reads this handler's target as the
                    // client.
                    if (methodName.equals("onInstallReferrerSetupFinished") && args != null) {
                        Object firstArg = args[0];
                        if (firstArg instanceof Integer) {
                            int i = ((Integer) firstArg).intValue();

                            handler.post(new ReferrerDeferredAction(i, 0, this));
                            break;
                        }
                    }
                    if (methodName.equals("onInstallReferrerServiceDisconnected")) {
                        handler.post(new DispatchRunnable(this, 2));
                    }
                } catch (Exception X) {
                    // Any failure, including an empty args array, comes out as a RuntimeException
                    // with the message text. Other callback methods return null.
                    throw new RuntimeException("unexpected invocation exception: " + X.getMessage());
                }
                break;
            }
            default: {
                Class cls = (Class) this.target;
                Object result;
                switch (method.getName()) {
                    case "annotationType":
                        result = cls;
                        break;
                    case "hashCode":
                        // A member-less annotation hashes to 0 and prints as "@", the class name
                        // and "()", e.g. "@p.Marker()". equals is true for any instance of that
                        // class.
                        result = (Integer) 0;
                        break;
                    case "toString":
                        result = "@" + cls.getName() + "()";
                        break;
                    case "equals":
                        result = Boolean.valueOf(cls.isInstance(args[0]));
                        break;
                    default:
                        result = method.invoke(proxy, args);
                        break;
                }
                return result;
            }
        }
        return null;
    }
}
