/*
 * Exercises SDK internals directly, without a server or the base test class. The tests cover Java
 * serialization of Data and DataArray, an Error built without an object, stopping a StateMachine
 * from its own handler, cancelling an empty task sequence, Objects.toString on a null field, and
 * Retryer restarts under the main looper's controlled clock. Each test builds its own objects and
 * checks one behaviour.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.tasks.TaskManager;
import com.brasavo.smarty.sdk.internal.utils.AndroidEventLoop;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's own building blocks that the jobs rest on: state machines, tasks, data, errors, retries. */
@RunWith(RobolectricTestRunner.class)
public class SdkInternalsTest {

    @SuppressWarnings("unchecked")
    private static <T> T javaCopy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    @Test
    public void dataAndDataArrayLargerThanAStreamBlockSurviveJavaSerialization() throws Exception {
        // 5000 characters, more than fits in one block of the object stream's block data.
        String text = "x".repeat(5000);
        Data data = new Data();
        data.putString("text", text);
        DataArray array = new DataArray();
        array.addString(text);

        assertEquals(text, javaCopy(data).getString("text"));
        assertEquals(text, javaCopy(array).getString(0));
    }

    @Test
    public void errorReceivedWithoutAnObjectReportsTheInternalErrorId() {
        assertEquals(Error.INTERNAL_ERROR, new Error(null).getId());
    }

    @Test
    public void stopFromWithinAHandlerExitsTheCurrentState() {
        List<String> handled = new ArrayList<>();
        // The machine sits in a list so the handler lambda, created before the machine exists, can
        // reach it.
        List<StateMachine<String, String>> machine = new ArrayList<>();
        machine.add(new StateMachine<String, String>(this, (state, event) -> {
            handled.add(state + " " + (event.isEnter() ? "enter" : event.isExit() ? "exit" : event.getType()));
            if ("stop".equals(event.getType())) {
                machine.get(0).stop();
            }
            return Command.noop();
        }));

        machine.get(0).start("A");
        machine.get(0).handleEvent(Event.createEvent("stop", this, null));

        // Stopping inside the handler still delivers exit to A after the stop event, and leaves no
        // current state.
        assertEquals(List.of("A enter", "A stop", "A exit"), handled);
        assertNull(machine.get(0).getState());
    }

    @Test
    public void cancellingAnEmptyTaskSequenceCompletesTheCancel() {
        // With no tasks the sequence has nothing to finish, yet cancel must still reach the
        // listener.
        PendingResult<?> result = new TaskManager().runTasksSequence();
        List<String> heard = new ArrayList<>();
        result.setOnCancelListener(() -> heard.add("cancelled"));

        result.cancel();

        assertEquals(List.of("cancelled"), heard);
    }

    static class Point {
        int x = 1;
        String name;
    }

    @Test
    public void objectsToStringPrintsANullFieldAsNull() {
        // The simple class name, then the fields in declaration order, with the null printed as
        // null.
        assertEquals("Point[x=1,name=null]", Objects.toString(new Point()));
    }

    @Test
    public void retryerEnabledAgainWhileItsActionRunsKeepsOneChain() {
        List<Retryer.Action.CompletionHandler> running = new ArrayList<>();
        // running::add as the action records the completion handler of each start.
        Retryer retryer = new Retryer("test", 1000, 0, new AndroidEventLoop().new Handler(), running::add);

        // Enabling, disabling and enabling again while the first run has not finished records two
        // starts.
        retryer.setEnabled(true);
        retryer.setEnabled(false);
        retryer.setEnabled(true);
        assertEquals(2, running.size());
        // Both runs finish. Advancing the clock by the 1000 given to the constructor then yields
        // one further start, not one for each finished run.
        running.get(0).onFinish();
        running.get(1).onFinish();
        SmartyTestCase.advance(Duration.ofMillis(1000));

        assertEquals(3, running.size());
    }
}
