/*
 * Checked exception that carries only a message, for failures inside the engine package.
 */
package au.com.melmeren.point.net.engine;

class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }
}
