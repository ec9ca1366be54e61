/*
 * Saves a crash report's properties to a new file named from the current time in the configured
 * report directory, and returns the file's path, or null when any step throws. Before writing,
 * each newline-tab pair in the stack trace value becomes a plain newline, and the changed value is
 * stored back into the caller's Properties. writeProperties then writes a date comment line
 * followed by one key=value line per entry.
 */
package unnamed;

import com.sytadex.go.feedback.crash.CrashConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public final class CrashReportWriter {

    public static String writeCrashReport(final Properties reportMap) {
        FileOutputStream stream = null;
        try {
            long crashTime = System.currentTimeMillis();
            String fileName = CrashConfig.getInstance().reportDir;
            File dir = new File(fileName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // reportDir is joined without a separator, so it must end with one; a crashTime of
            // 12345 gives <reportDir>stack-12345_stk.txt.
            fileName += "stack-" + crashTime + "_stk.txt";

            File fileStack = new File(fileName);
            stream = new FileOutputStream(
                    fileStack, true);
            CrashReportHelper.prepare();
            // reportMap must hold stack_trace_key; without it, replaceAll throws and the method
            // returns null.
            String stackStr = reportMap
                    .getProperty("stack_trace_key");
            // The regex matches a line break followed by a tab, so each indented frame line loses
            // its leading tab.
            stackStr = stackStr.replaceAll("\\n\\t",  // $NON-NLS-1$
                    "\n");  // $NON-NLS-1$
            reportMap.setProperty("stack_trace_key",  // $NON-NLS-1$
                    stackStr);
            writeProperties(stream, reportMap);
            stream.flush();
            stream.close();

            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Unlike Properties.store, keys and values are written without escaping, so the stack trace
     * keeps its line breaks. The writer is flushed but not closed, which leaves the stream to the
     * caller. Null properties write nothing.
     */
    private static synchronized void writeProperties(OutputStream outputStream,
                                                     Properties properties) throws IOException {
        if (properties != null) {
            String lineSeparator = System.getProperty("line.separator");
            if (lineSeparator == null) {
                lineSeparator = "\n";
            }
            StringBuilder convBuf = new StringBuilder(200);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    outputStream, "ISO8859_1"); // $NON-NLS-1$
            outputStreamWriter.write("#");
            outputStreamWriter.write(new Date().toString());
            outputStreamWriter.write(lineSeparator);
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                convBuf.append((String) entry.getKey());
                convBuf.append('=');
                convBuf.append(entry.getValue());
                convBuf.append(lineSeparator);
                outputStreamWriter.write(convBuf.toString());
                convBuf.setLength(0);
            }
            outputStreamWriter.flush();
        }
    }
}
