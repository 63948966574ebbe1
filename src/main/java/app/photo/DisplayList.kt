package app.photo

import org.json.JSONArray

/** A band's drawing: its size in list units and its ops, each an array led by the op's name. */
class DisplayList(val w: Float, val h: Float, val ops: JSONArray)
