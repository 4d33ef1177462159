/*
 * Declares the abstract native side of a React Native module, with each JavaScript-callable method
 * left as a @ReactMethod stub for a concrete subclass to implement. JavaScript finds the module by
 * the name from getName and calls the stubs with bridged arguments. It reads the module's
 * constants through the final getConstants, which takes the subclass's map and, in debug or
 * internal builds only, checks its keys against five fixed names. Most stubs take an optional
 * callback string, and five take a Promise, the bridge's way to send a result back asynchronously.
 */
package com.dynatrace.android.agent;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Subclasses must supply every abstract method plus getTypedExportedConstants before the module
 * can be instantiated.
 */
public abstract class NativeDynatraceBridgeSpec extends ReactContextBaseJavaModule
    implements TurboModule {
  public static final String NAME = "DynatraceBridge";

  public NativeDynatraceBridgeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * The count is a double because the bridge passes JavaScript numbers as doubles. This method and
   * addListener are the pair that React Native's NativeEventEmitter calls on unsubscribe and
   * subscribe.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);

  @ReactMethod
  @DoNotStrip
  public abstract void addListener(String eventName);

  @ReactMethod
  @DoNotStrip
  public abstract void reportValue(
      String action, String key, String value, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void identifyUser(String userId, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void reportCrash(
      String reason,
      String location,
      String priority,
      boolean startupCrash,
      @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void reportEventInAction(
      String actionId, String name, @Nullable String callback);

  /**
   * The value arrives as a double like every JavaScript number, so any integer meaning depends on
   * how the implementation converts it.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void reportIntValueInAction(
      String actionId, String name, double value, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void reportStringValueInAction(
      String actionId, String name, String value, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void reportErrorInAction(
      String actionId, String errorMessage, double errorCode, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void setGPSLocation(double latitude, double longitude, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void reportDoubleValueInAction(
      String actionId, String name, double value, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void cancelAction(String actionId, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void flushEvents(@Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void reportErrorWithoutStacktrace(
      String message, double code, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void enterAction(String eventName, String actionType, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void enterManualAction(
      String eventName, String actionType, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void enterManualActionWithParent(
      String eventName,
      String actionType,
      String parentActionId,
      @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void leaveAction(String key, boolean withDurationOverride, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void sendBizEvent(String type, ReadableMap payload, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void setCrashReportingOptedIn(boolean optIn, @Nullable String callback);

  /**
   * Nothing is returned directly; the answer reaches JavaScript only through the Promise, which
   * the implementation has to resolve or reject.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void isCrashReportingOptedIn(
      @Nullable final String callback, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void setBeaconHeaders(
      @Nullable ReadableMap headersMap, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void startView(String name);

  @ReactMethod
  @DoNotStrip
  public abstract void stopView();

  @ReactMethod
  @DoNotStrip
  public abstract void endVisit(@Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void getRequestTag(String url, String method, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void startWebRequestTiming(String url, String method);

  @ReactMethod
  @DoNotStrip
  public abstract void stopWebRequestTiming(
      String url, String method, double statusCode, String httpClient);

  /**
   * Sizes and counts come in as doubles, so values beyond 2^53 lose exactness before the
   * implementation sees them.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void stopWebRequestTimingWithSize(
      String requestTag,
      String serverId,
      double characterCount,
      String url,
      double bytesSent,
      double bytesReceived);

  @ReactMethod
  @DoNotStrip
  public abstract void start(ReadableMap config, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void storeCrash(String reason, String stacktrace, String userTag);

  @ReactMethod
  @DoNotStrip
  public abstract void reportError(
      String reason,
      String stacktrace,
      String userTag,
      String appState,
      @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void forwardAppStartEvent(ReadableMap eventData, ReadableArray args);

  @ReactMethod
  @DoNotStrip
  public abstract void forwardEvent(ReadableMap eventData);

  @ReactMethod
  @DoNotStrip
  public abstract void getDataCollectionLevel(@Nullable String callback, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void setDataCollectionLevel(String level, @Nullable String callback);

  @ReactMethod
  @DoNotStrip
  public abstract void getUserPrivacyOptions(@Nullable String callback, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void applyUserPrivacyOptions(ReadableMap options, @Nullable String callback);

  /**
   * React Native registers and looks up the module under this returned NAME.
   */
  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Subclasses build the constants map here; because getConstants is final, every read of the
   * constants passes through its checks.
   */
  public abstract Map<String, Object> getTypedExportedConstants();

  @Override
  @Nullable
  @DoNotStrip
  public final Map<String, Object> getConstants() {
    // In release builds this map is returned unchecked. In debug or internal builds a null map
    // would make constants.keySet() below throw NullPointerException.
    Map<String, Object> constants = getTypedExportedConstants();

    // Makes sure the native side is on-par with the JS side in terms of declaring constants.
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      // These are the keys the JavaScript side declares; a checked build requires the map to hold
      // exactly these five.
      final HashSet<String> usedOutsideAutogenCode =
          new HashSet<>(
              Arrays.asList(
                  "DATA_COLLECTION_OFF",
                  "DATA_COLLECTION_PERFORMANCE",
                  "DATA_COLLECTION_USERBEHAVIOR",
                  "PLATFORM_ANDROID",
                  "PLATFORM_IOS"));
      // This set is empty, so removing it from the difference below changes nothing.
      final HashSet<String> unimplementedInThisPlatform = new HashSet<>();

      // This is the map's keys minus the declared names. With keys {DATA_COLLECTION_OFF,
      // PLATFORM_ANDROID, EXTRA} it leaves {EXTRA}, and the throw below names it.
      HashSet<String> exportedButNotGenerated = new HashSet<>(constants.keySet());
      exportedButNotGenerated.removeAll(usedOutsideAutogenCode);
      exportedButNotGenerated.removeAll(unimplementedInThisPlatform);
      if (!exportedButNotGenerated.isEmpty()) {
        throw new IllegalStateException(
            String.format(
                "Native Module Flow doesn't declare constants: %s", exportedButNotGenerated));
      }

      // This is the reverse difference. With the same example keys it leaves
      // DATA_COLLECTION_PERFORMANCE, DATA_COLLECTION_USERBEHAVIOR and PLATFORM_IOS, but extra keys
      // are reported first because that check runs first.
      HashSet<String> generatedButNotExported = new HashSet<>(usedOutsideAutogenCode);
      generatedButNotExported.removeAll(constants.keySet());
      if (!generatedButNotExported.isEmpty()) {
        throw new IllegalStateException(
            String.format(
                "Native Module doesn't fill in constants: %s", generatedButNotExported));
      }
    }

    // In checked builds this point is reached only when the keys match the five names exactly.
    return constants;
  }
}
