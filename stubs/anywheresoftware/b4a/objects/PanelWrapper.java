// Stand-in for B4A's runtime (the host program, not published): a panel, here any ViewGroup.
package anywheresoftware.b4a.objects;

import android.view.ViewGroup;

public class PanelWrapper extends ViewWrapper<ViewGroup> {
}
