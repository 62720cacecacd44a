/*
 * Six toolbar styles; the constants carry no strings, only name and ordinal.
 */
package es.torsator.pidetaxi.enums

enum class ToolbarType {
    NONE,
    NORMAL,
    HOME,
    TRANSPARENT_BACK,
    NO_TOOLBAR,
    NORMAL_WITH_CALL
}
