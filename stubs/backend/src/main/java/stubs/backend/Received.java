// stubs/backend: stand-in for the SDK's backend servers (not part of the SDK). One request that the
// stand-in received, as recorded for a run or a test to read back.
package stubs.backend;

import java.util.Map;

public record Received(String method, String path, String query, Map<String, String> headers, String body) {
}
