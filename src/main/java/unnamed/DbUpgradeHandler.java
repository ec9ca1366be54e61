package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;

public class DbUpgradeHandler extends DatabaseUpgrade.Handler {

	public DbUpgradeHandler(Context context) {
		super(context);
	}

	@Override
	public boolean upgradeDatabase(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		reset();

		// Upgrade steps are methods annotated with UpgradeVersion. The step tagged N runs when
		// moving from N, so old 2 and new 4 run the steps tagged 2 and 3.
		final Method[] methods = getClass().getDeclaredMethods();
		int index = oldVersion;
		while (index < newVersion) {
			Method upgradeTo = null;
			// 查找注解版本号与当前版本相同的升级方法
			for (Method method : methods) {
				if (method.isAnnotationPresent(UpgradeVersion.class)) {
					final UpgradeVersion annot = method.getAnnotation(UpgradeVersion.class);
					if (index == annot.version()) {
						upgradeTo = method;
						break;
					}
				}
			}

			if (upgradeTo != null) {
				try {
					// Steps must take a single SQLiteDatabase argument. A failing step ends the
					// upgrade: its exception goes to the caller, and SQLiteOpenHelper rolls the
					// upgrade back and keeps the old version.
					upgradeTo.invoke(this, db);
					Logger.verbose("DatabaseUpgrade", "upgrade oldVersion: "+index+", newVersion : "+newVersion);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
			}
			index++;
		}

		// Always reports false, whether or not any step ran.
		return false;
	}

	private void reset() {
	}
}
