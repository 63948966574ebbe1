package com.solriza.planitlive

import app.photo.DayBandWidget

/** The day band widget of layout mag_widget: its manifest and picks are stored under "mag". */
class MagWidgetProvider : DayBandWidget("mag")
