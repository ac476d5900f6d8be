// Stand-in for B4A's runtime (the host program, not published): a wrapper that holds a view.
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> {
	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	/** Raises <eventName>_click and <eventName>_longclick when the app has those subs. */
	public void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
		if (ba.subExists(eventName + "_click"))
			object.setOnClickListener(v -> ba.raiseEventFromDifferentThread(object, null, 0, eventName + "_click", false, new Object[0]));
		if (ba.subExists(eventName + "_longclick"))
			object.setOnLongClickListener(v -> {
				ba.raiseEventFromDifferentThread(object, null, 0, eventName + "_longclick", false, new Object[0]);
				return true;
			});
	}
}
