package au.com.melmeren.point.net.engine;

import au.com.melmeren.point.Procedure;

/**
 * Holds only kind: 0 resets ServiceSession after a stop, 1 releases logs, and anything else flushes logs once.
 */
public final class ProcedureAdapter implements Procedure {
    public final int kind;

    public ProcedureAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void invoke() {
        switch (kind) {
            case 0:
                ServiceSession.resetInstance();
                break;
            case 1:
                ServiceManagerWorker.releaseLogs();
                break;
            default:
                ServiceManagerWorker.flushLogsOnce();
        }

    }
}
