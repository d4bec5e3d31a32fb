/*
 * Tests the `execute` method of two dialog tasks. For MessageDialogTask, the answer is already in
 * the request's DataStreamRequest, and the returned code depends on the mode, the label and the
 * value. For ParamPackTask, the function name and parameters go to the engine; the result is 0, −1
 * or −2, and a successful pack can set AppConfig's paused and checked flags.
 */
package com.jallalor.mds.sdk.task.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.protocol.ProtocolRequest;
import com.jallalor.mds.sdk.xml.model.ParamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogTasksTest extends AppTestSupport {
    /** The code that a message dialog of this mode gives for an answer already in the request. */
    private static int answer(int mode, String label, String value) {
        // The task's label is always "q", and the answer's type is set to the same mode, so only
        // the label and the value vary.
        MessageDialogTask task = new MessageDialogTask();
        task.setMode(mode);
        task.setLabel("q");
        DataStreamRequest answer = new DataStreamRequest();
        answer.setType(mode);
        answer.setLabel(label);
        answer.getVectorValue().add(value);
        ProtocolRequest request = new ProtocolRequest();
        request.setDataStreamRequest(answer);
        return task.execute(new Handler(Looper.getMainLooper()), request, RuntimeEnvironment.getApplication());
    }

    @Test
    public void messageDialogModesTurnTheAnswerIntoTheirCodes() {
        // Mode 1 maps YES to 1 and NO to 2. A label that does not match gives 0.
        assertEquals(1, answer(1, "q", "YES"));
        assertEquals(2, answer(1, "q", "NO"));
        assertEquals(0, answer(1, "other", "YES"));
        // Mode 2 gives 0 for OK. Mode 3 gives 3 for OK even with a different label, and 4 for
        // CANCEL. Mode 7 maps YES to 1 and NO to 5.
        assertEquals(0, answer(2, "q", "OK"));
        assertEquals(3, answer(3, "other", "OK"));
        assertEquals(4, answer(3, "q", "CANCEL"));
        assertEquals(1, answer(7, "q", "YES"));
        assertEquals(5, answer(7, "q", "NO"));
    }

    private static int pack(String function, ParamInfo... params) {
        ParamPackTask task = new ParamPackTask();
        task.setFunctionName(function);
        task.setParams(Arrays.asList(params));
        // Runs with a null handler and an empty request.
        return task.execute(null, new ProtocolRequest(), RuntimeEnvironment.getApplication());
    }

    @Test
    public void aParamPackGoesToTheEngineAndItsFirstValueAndModesSetTheFlags() throws Exception {
        File program = SampleData.install(true);
        // Before any system is entered the engine refuses the pack with −1.
        assertEquals(-1, pack("IdleLearn", new ParamInfo(5, "1", "")));
        AnalysePresenterHolder.getPresenter().enterSystem(new File(program, "OBD").getPath());
        // A function name padded with spaces is still accepted. This pack's values set both flags,
        // and the pack with first value "0" below clears them.
        assertEquals(0, pack(" IdleLearn ", new ParamInfo(5, "1", "true"), new ParamInfo(3, "2", "")));
        assertTrue(AppConfig.isPaused);
        assertTrue(AppConfig.isChecked);
        assertEquals(0, pack("IdleLearn", new ParamInfo(5, "0", "false")));
        assertFalse(AppConfig.isPaused);
        assertFalse(AppConfig.isChecked);
        assertEquals(0, pack("IdleLearn", new ParamInfo(5, "八百转", "")));
        // Reads ProtocolJNI's private static `received` map by reflection, to check that the
        // non-numeric value reached the engine unchanged.
        Field received = ProtocolJNI.class.getDeclaredField("received");
        received.setAccessible(true);
        assertEquals(Arrays.asList("八百转"), ((Map<?, ?>) received.get(null)).get("IdleLearn"));
        // An unknown function gives −1 and a null name gives −2.
        assertEquals(-1, pack("Unknown"));
        assertEquals(-2, pack(null));
    }
}
