// Stand-in for B4A's runtime class BA (the host program, not published): only the members this
// library calls. An app's activity is the B4A module; its public methods are its subs.
package anywheresoftware.b4a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Locale;

public class BA {
	public @interface Version { float value(); }
	public @interface ShortName { String value(); }
	public @interface Author { String value(); }
	public @interface Hide {}

	public static Locale cul = Locale.US;

	public final Context context;
	public final Activity activity;

	public BA(Activity activity) {
		this.context = activity;
		this.activity = activity;
	}

	public static void Log(String message) {
		android.util.Log.i("B4A", message);
	}

	public boolean subExists(String sub) {
		return findSub(sub) != null;
	}

	/** Posts the call of the sub to the main thread, with params as its arguments. */
	public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event,
			boolean throwErrorIfMissingSub, Object[] params) {
		new Handler(Looper.getMainLooper()).post(() -> {
			Method sub = findSub(event);
			if (sub == null) {
				if (throwErrorIfMissingSub) throw new RuntimeException("Sub not found: " + event);
				return;
			}
			try {
				sub.invoke(activity, params);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	private Method findSub(String sub) {
		for (Method method : activity.getClass().getMethods())
			if (method.getName().equals(sub)) return method;
		return null;
	}
}
