package app.photo

import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * The moon seen from [lat], [lon] (degrees, east positive) at [utcTimeMs]: low-precision positions of
 * the moon (the main terms of Meeus, chapter 47) and the sun (chapter 25), good to about a tenth of a
 * degree, which is plenty for a phase drawing.
 *
 * [illuminatedPercent] is the lit share of the disc, 0 to 100. [altitude] is the topocentric altitude in
 * degrees, negative below the horizon. [parallacticAngle] is the angle, clockwise on screen, from the
 * zenith to the celestial north at the moon, and [brightLimbAngle] the one from the zenith to the middle
 * of the lit limb: both in degrees, as Canvas.rotate takes them.
 */
class MoonInfo(utcTimeMs: Long, lat: Double, lon: Double) {
    val illuminatedPercent: Double
    val isWaxing: Boolean
    val altitude: Double
    val brightLimbAngle: Double
    val parallacticAngle: Double

    init {
        val days = utcTimeMs / 86_400_000.0 - 10_957.5 // days since J2000.0 (2000-01-01 12:00 UTC)
        val t = days / 36_525.0
        // The moon's mean elements; the sun's mean anomaly is m.
        val d = 297.8501921 + 445_267.1114034 * t
        val m = 357.5291092 + 35_999.0502909 * t
        val mp = 134.9633964 + 477_198.8675055 * t
        val f = 93.2720950 + 483_202.0175233 * t
        var lonSum = 0.0
        var distSum = 0.0
        for (row in LONGITUDE_DISTANCE) {
            val arg = rad(row[0] * d + row[1] * m + row[2] * mp + row[3] * f)
            lonSum += row[4] * sin(arg)
            distSum += row[5] * cos(arg)
        }
        var latSum = 0.0
        for (row in LATITUDE) latSum += row[4] * sin(rad(row[0] * d + row[1] * m + row[2] * mp + row[3] * f))
        val moonLon = 218.3164477 + 481_267.88123421 * t + lonSum / 1e6
        val moonLat = latSum / 1e6
        val moonKm = 385_000.56 + distSum / 1000.0
        // The sun: mean longitude, equation of the centre, distance.
        val sunAnomaly = 357.52911 + 35_999.05029 * t
        val center = (1.914602 - 0.004817 * t) * sin(rad(sunAnomaly)) + 0.019993 * sin(rad(2 * sunAnomaly)) +
            0.000289 * sin(rad(3 * sunAnomaly))
        val sunLon = 280.46646 + 36_000.76983 * t + center
        val sunKm = 149_597_870.7 * 1.000001018 * (1 - 0.016708634 * 0.016708634) /
            (1 + 0.016708634 * cos(rad(sunAnomaly + center)))

        // Phase angle from the elongation; the moon waxes while it is less than 180 degrees east of the sun.
        val elongation = norm(moonLon - sunLon)
        val cosPsi = cos(rad(moonLat)) * cos(rad(elongation))
        val psi = acos(cosPsi)
        val phaseAngle = atan2(sunKm * sin(psi), moonKm - sunKm * cosPsi)
        illuminatedPercent = 50.0 * (1 + cos(phaseAngle))
        isWaxing = elongation < 180.0

        val obliquity = rad(23.439291 - 0.0130042 * t)
        val (moonRa, moonDec) = equatorial(rad(moonLon), rad(moonLat), obliquity)
        val (sunRa, sunDec) = equatorial(rad(sunLon), 0.0, obliquity)
        val phi = rad(lat)
        val hourAngle = rad(280.46061837 + 360.98564736629 * days + lon) - moonRa
        val geocentric = asin(sin(phi) * sin(moonDec) + cos(phi) * cos(moonDec) * cos(hourAngle))
        altitude = deg(geocentric - asin(6378.14 / moonKm * cos(geocentric)))
        parallacticAngle = deg(atan2(sin(hourAngle), tan(phi) * cos(moonDec) - sin(moonDec) * cos(hourAngle)))
        // Position angle of the bright limb, from north through east, turned to the zenith-based screen angle.
        val limb = atan2(
            cos(sunDec) * sin(sunRa - moonRa),
            sin(sunDec) * cos(moonDec) - cos(sunDec) * sin(moonDec) * cos(sunRa - moonRa)
        )
        brightLimbAngle = norm(parallacticAngle - deg(limb))
    }

    private companion object {
        // D, M, M', F multipliers; longitude (1e-6 degree) and distance (metres) amplitudes.
        val LONGITUDE_DISTANCE = arrayOf(
            doubleArrayOf(0.0, 0.0, 1.0, 0.0, 6_288_774.0, -20_905_355.0),
            doubleArrayOf(2.0, 0.0, -1.0, 0.0, 1_274_027.0, -3_699_111.0),
            doubleArrayOf(2.0, 0.0, 0.0, 0.0, 658_314.0, -2_955_968.0),
            doubleArrayOf(0.0, 0.0, 2.0, 0.0, 213_618.0, -569_925.0),
            doubleArrayOf(0.0, 1.0, 0.0, 0.0, -185_116.0, 48_888.0),
            doubleArrayOf(0.0, 0.0, 0.0, 2.0, -114_332.0, -3_149.0),
            doubleArrayOf(2.0, 0.0, -2.0, 0.0, 58_793.0, 246_158.0),
            doubleArrayOf(2.0, -1.0, -1.0, 0.0, 57_066.0, -152_138.0),
            doubleArrayOf(2.0, 0.0, 1.0, 0.0, 53_322.0, -170_733.0),
            doubleArrayOf(2.0, -1.0, 0.0, 0.0, 45_758.0, -204_586.0),
            doubleArrayOf(0.0, 1.0, -1.0, 0.0, -40_923.0, -129_620.0),
            doubleArrayOf(1.0, 0.0, 0.0, 0.0, -34_720.0, 108_743.0),
            doubleArrayOf(0.0, 1.0, 1.0, 0.0, -30_383.0, 104_755.0),
            doubleArrayOf(2.0, 0.0, 0.0, -2.0, 15_327.0, 10_321.0),
            doubleArrayOf(0.0, 0.0, 1.0, 2.0, -12_528.0, 0.0),
            doubleArrayOf(0.0, 0.0, 1.0, -2.0, 10_980.0, 79_661.0),
            doubleArrayOf(4.0, 0.0, -1.0, 0.0, 10_675.0, -34_782.0),
            doubleArrayOf(0.0, 0.0, 3.0, 0.0, 10_034.0, -23_210.0),
            doubleArrayOf(4.0, 0.0, -2.0, 0.0, 8_548.0, -21_636.0)
        )
        // D, M, M', F multipliers; latitude amplitude (1e-6 degree).
        val LATITUDE = arrayOf(
            doubleArrayOf(0.0, 0.0, 0.0, 1.0, 5_128_122.0),
            doubleArrayOf(0.0, 0.0, 1.0, 1.0, 280_602.0),
            doubleArrayOf(0.0, 0.0, 1.0, -1.0, 277_693.0),
            doubleArrayOf(2.0, 0.0, 0.0, -1.0, 173_237.0),
            doubleArrayOf(2.0, 0.0, -1.0, 1.0, 55_413.0),
            doubleArrayOf(2.0, 0.0, -1.0, -1.0, 46_271.0),
            doubleArrayOf(2.0, 0.0, 0.0, 1.0, 32_573.0),
            doubleArrayOf(0.0, 0.0, 2.0, 1.0, 17_198.0)
        )

        fun rad(degrees: Double) = degrees * PI / 180.0
        fun deg(radians: Double) = radians * 180.0 / PI
        fun norm(degrees: Double) = ((degrees % 360.0) + 360.0) % 360.0

        /** Ecliptic longitude and latitude to right ascension and declination, all in radians. */
        fun equatorial(lambda: Double, beta: Double, obliquity: Double) = Pair(
            atan2(sin(lambda) * cos(obliquity) - tan(beta) * sin(obliquity), cos(lambda)),
            asin(sin(beta) * cos(obliquity) + cos(beta) * sin(obliquity) * sin(lambda))
        )
    }
}
