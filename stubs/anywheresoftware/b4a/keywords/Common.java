// Stand-in for B4A's runtime (the host program, not published): the designer's custom view contract.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class Common {
	/** The layout loader calls _initialize, then DesignerCreateView with the base panel it made. */
	public interface DesignerCustomView {
		void _initialize(BA ba, Object tag, String EventName);
		void DesignerCreateView(PanelWrapper base, LabelWrapper label, Map props);
	}
}
