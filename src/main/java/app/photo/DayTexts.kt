package app.photo

/** The texts of one day on the moon widget: an optional kicker line, the title, the day number and the subtitle. */
class DayTexts(val kicker: String?, val title: String, val dayNumber: String, val subtitle: String)
