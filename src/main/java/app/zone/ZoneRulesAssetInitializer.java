/*
 * Loads ThreeTenBP time-zone rules from an Android asset when the library asks for providers. A
 * missing or unreadable asset becomes an IllegalStateException that names the asset.
 */
package app.zone;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Registers TZDB timezone rules stored as an Android asset.
 */
public final class ZoneRulesAssetInitializer extends ZoneRulesInitializer {

  public final Context context;
  public final String assetName;

  public ZoneRulesAssetInitializer(Context context, String assetName) {
    this.context = context;
    this.assetName = assetName;
  }

  @Override
  public final void initializeProviders() {
    InputStream inputStream = null;
    TzdbZoneRulesProvider provider;
    try {
      inputStream = context.getAssets().open(assetName);
      provider = new TzdbZoneRulesProvider(inputStream);
    } catch (IOException e) {
      throw new IllegalStateException(assetName + " missing from assets", e);
    } finally {
      if (inputStream != null) {
        try {
          // The stream is closed before registration, so the provider must read all it needs in
          // its constructor. An error while closing is ignored.
          inputStream.close();
        } catch (IOException ignore) {
        }
      }
    }
    ZoneRulesProvider.registerProvider(provider);
  }
}
