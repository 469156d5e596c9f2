/*
 * Holds a replaceable list of stroke styles, empty until assigned.
 */
package app.path

class StrokeStyleHolder {
    var strokeStyles: List<StrokeStyle> = listOf()
}
