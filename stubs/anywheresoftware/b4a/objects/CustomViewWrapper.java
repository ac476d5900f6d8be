// Stand-in for B4A's runtime (the host program, not published): places a custom view from the designer.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

public class CustomViewWrapper {
	/** The view takes the base panel's place and layout params in the base's parent. */
	public static void replaceBaseWithView(PanelWrapper base, View view) {
		ViewGroup panel = base.getObject();
		ViewGroup parent = (ViewGroup) panel.getParent();
		int index = parent.indexOfChild(panel);
		parent.removeViewAt(index);
		parent.addView(view, index, panel.getLayoutParams());
	}
}
