package app.photo

/** The moon widget's colours (ARGB) and whether they are the light variant. */
class WidgetTheme(val background: Int, val text: Int, val hint: Int, val accent: Int, val isLight: Boolean)
