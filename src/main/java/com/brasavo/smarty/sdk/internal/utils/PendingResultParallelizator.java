/*
 * Tracks a group of pending results and runs one finish action when an unregister call leaves the
 * group empty. Several results can then complete in parallel before a single follow-up step.
 */
package com.brasavo.smarty.sdk.internal.utils;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingResultParallelizator {
    private List<PendingResult> pendingResults = new ArrayList<>();
    private Runnable onFinishAction;

    public List<PendingResult> getPendingResults() {
        // This is a read-only view of the live list, so later registrations show through it.
        return Collections.unmodifiableList(pendingResults);
    }

    public void registerPendingResult(PendingResult pendingResult) {
        pendingResults.add(pendingResult);
    }

    public void unregisterPendingResult(PendingResult pendingResult) {
        pendingResults.remove(pendingResult);
        // The action runs on every unregister call that leaves the list empty, even one for a
        // result that was never registered. An action set after the last unregister is not run.
        if (onFinishAction != null && pendingResults.isEmpty()) {
            onFinishAction.run();
        }
    }

    public Runnable getOnFinishAction() {
        return onFinishAction;
    }

    public void setOnFinishAction(Runnable onFinishAction) {
        this.onFinishAction = onFinishAction;
    }
}
