// Stand-in for B4A's runtime (the host program, not published): the designer's property map, whose
// members this library does not call.
package anywheresoftware.b4a.objects.collections;

public class Map {
}
