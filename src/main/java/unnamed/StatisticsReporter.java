/*
 * Turns a StatEvent into a name-to-value map by reflection and hands the map on, unless the user
 * has opted out in the preferences. report does the work; upload only calls it.
 */
package unnamed;

import com.jb.networkmaster.TheApplication;
import com.sytadex.go.gostaticsdk.e;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends operation-statistics records to the statistics SDK. Every non-null field of the event is
 * forwarded under its own name, so no field mapping is invented.
 */
public class StatisticsReporter {

    private static final String TAG = "StatisticsReporter";

    public static void report(StatEvent event) {
        if (event == null) {
            return;
        }
        // Nothing is sent once the user has left the experience program (joined by default, as
        // the privacy page's box is checked).
        if (!PreferenceStore.getInstance(TheApplication.getAppContext()).getBoolean("key_join_user_experience_program", true)) {
            return;
        }
        // Insertion order follows getDeclaredFields, which Java does not promise to match
        // declaration order.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Field field : StatEvent.class.getDeclaredFields()) {
            // Only instance String fields are read, and null ones are left out. An event whose
            // fields are all null still yields an empty map that is logged and passed on.
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                continue;
            }
            try {
                String value = (String) field.get(event);
                if (value != null) {
                    fields.put(field.getName(), value);
                }
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
        Logger.log(TAG, fields.toString());
        e.a(fields);
    }

    /**
     * Same as report, including the null and opt-out checks.
     */
    public static void upload(StatEvent event) {
        report(event);
    }
}
