/*
 * Writes one event through FileUtils.insertEventLog and reads the log file back as windows-1256.
 * The check covers the date and time prefix, the type{...} tag built from the two names, and the
 * text, whose zero-width non-joiner becomes a space and whose Persian digits become ASCII.
 */
package com.appspot.usbhidterminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void eventLogWritesOneDatedLineWithPersianDigitsAsAscii() throws Exception {
        FileUtils.insertEventLog(null, null, "print", "@main", "\u0686\u0627\u067e\u200c\u0634\u062f \u06f1\u06f2\u06f3");
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper and then waiting on an empty AppExecutor task lets work queued on
        // them before this point finish before the file is read.
        AppExecutor.getInstance().submit(() -> { }).get();

        File log = new File(Environment.getExternalStorageDirectory(), "Logs/serviceLogs");
        List<String> lines = Files.readAllLines(log.toPath(), Charset.forName("windows-1256"));
        assertEquals(1, lines.size());
        String line = lines.get(0);
        assertTrue(line, line.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} .*"));
        assertTrue(line, line.endsWith(" type{print@main} \u0686\u0627\u067e \u0634\u062f 123"));
    }
}
