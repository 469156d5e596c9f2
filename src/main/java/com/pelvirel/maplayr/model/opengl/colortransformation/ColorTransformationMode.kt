/*
 * Chooses a colour-transformation factor for the map, as a sealed, parcelable set of variants that
 * each turn an optional camera supplier into an ExpiringValue of Float. Fixed and
 * UserInterfaceStyle give constants, the latter chosen by the camera's uiTheme. SolarAltitude and
 * TimeOfDay wrap a computation in a TimedCache given interval and timeUnit. SolarAltitude works
 * from the sun's elevation over the centre of the map bounds, and TimeOfDay from the hour through
 * four linear ramps. Every variant writes its fields to a Parcel in the order its private Parcel
 * constructor reads them, so the two must change together.
 */
package com.pelvirel.maplayr.model.opengl.colortransformation

import android.os.Parcel
import android.os.Parcelable
import app.camera.MapCamera
import app.gesture2.ExpiringValue
import app.gesture2.map
import app.gesture2.zip
import com.pelvirel.maplayr.model.coordinate.GeographicCoordinate
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

sealed class ColorTransformationMode: Parcelable {

    /**
     * Takes a supplier rather than a camera: Fixed ignores it, UserInterfaceStyle calls it once,
     * and SolarAltitude zips it with the timestamp source.
     */
    abstract fun resolveFactor(mapViewContextSource: () -> MapCamera?): ExpiringValue<Float?>

    /**
     * phase is returned unchanged for any camera, including none.
     */
    data class Fixed(val phase: Float): ColorTransformationMode() {

        private constructor(parcel: Parcel): this(parcel.readFloat())

        override fun resolveFactor(mapViewContextSource: () -> MapCamera?): ExpiringValue.ConstantValue<Float> =
            ExpiringValue.ConstantValue(phase)

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeFloat(phase)
        }

        companion object CREATOR: Parcelable.Creator<Fixed> {
            override fun createFromParcel(parcel: Parcel): Fixed = Fixed(parcel)

            override fun newArray(size: Int): Array<Fixed?> = arrayOfNulls(size)
        }
    }

    data class UserInterfaceStyle(
        private val unspecified: Float,
        private val light: Float,
        private val dark: Float,
    ): ColorTransformationMode() {

        private constructor(parcel: Parcel): this(
            unspecified = parcel.readFloat(),
            light = parcel.readFloat(),
            dark = parcel.readFloat(),
        )

        /**
         * Returns one of the three stored floats chosen by the current theme; nothing is cached or
         * recomputed later.
         */
        override fun resolveFactor(
            mapViewContextSource: () -> MapCamera?
        ): ExpiringValue<Float> =
            when(mapViewContextSource()?.uiTheme) {
                MapCamera.UiTheme.Light -> {
                    ExpiringValue.ConstantValue(light)
                }
                MapCamera.UiTheme.Dark -> {
                    ExpiringValue.ConstantValue(dark)
                }
                else -> {
                    ExpiringValue.ConstantValue(unspecified)
                }
            }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeFloat(unspecified)
            parcel.writeFloat(light)
            parcel.writeFloat(dark)
        }

        companion object CREATOR: Parcelable.Creator<UserInterfaceStyle> {
            override fun createFromParcel(parcel: Parcel): UserInterfaceStyle = UserInterfaceStyle(parcel)

            override fun newArray(size: Int): Array<UserInterfaceStyle?> = arrayOfNulls(size)
        }
    }

    data class SolarAltitude(
        private val minAngle: Float,
        private val maxAngle: Float,
        // To recompute the blend factor
        private val interval: Long = 30,
        private val timeUnit: TimeUnit = TimeUnit.SECONDS,
        private val epochTimestampSecondsSource: EpochTimestampSecondsSource = EpochTimestampSecondsSource.Current,
    ): ColorTransformationMode() {

        /**
         * Reads minAngle, maxAngle, interval, the TimeUnit ordinal and the source, in the order
         * writeToParcel wrote them.
         */
        private constructor(parcel: Parcel): this(
            minAngle = parcel.readFloat(),
            maxAngle = parcel.readFloat(),
            interval = parcel.readLong(),
            timeUnit = parcel.readInt()
                .let { enumOrdinal ->
                    TimeUnit.values()[enumOrdinal]
                },
            epochTimestampSecondsSource = parcel.readParcelable<Parcelable>(EpochTimestampSecondsSource::class.java.classLoader) as EpochTimestampSecondsSource,
        )

        /**
         * The factor is 1 with the sun at or below minAngle, 0 at or above maxAngle, and falls
         * linearly in between. The altitude is in radians, so minAngle and maxAngle are compared
         * as radians. For example, minAngle 0, maxAngle 0.2 and altitude 0.05 give (0.05 - 0) /
         * 0.2 = 0.25, left alone by the clamp, so the factor is 1 - 0.25 = 0.75. The location is
         * the centre of the map bounds, converted through the map's geographic projection.
         */
        override fun resolveFactor(
            mapViewContextSource: () -> MapCamera?
        ): ExpiringValue.TimedCache<Float?> =
            ExpiringValue.TimedCache<Float?>(
                expirationMs = interval,
                timeUnit = timeUnit,
                source = (
                    epochTimestampSecondsSource.zip(mapViewContextSource).map<Pair<Double, MapCamera?>, Float?> { (epochSeconds, camera) ->
                        if (camera != null) {
                            (computeSolarAltitude(
                                epochSeconds = epochSeconds,
                                location = camera.map
                                    .geographicProjection
                                    .toGeographicCoordinate(
                                        camera.map.boundsCentreMapPoint
                                    )
                            )
                                .toFloat()
                                .let { solarAltitude ->
                                    (1 - min(
                                        max(
                                            (solarAltitude - minAngle) / (maxAngle - minAngle),
                                            0F
                                        ),
                                        1F
                                    ))
                                })
                        } else {
                            // Without a camera there is no location, so the factor is null rather
                            // than a value for some arbitrary place.
                            null
                        }
                    }
                )
            )

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeFloat(minAngle)
            parcel.writeFloat(maxAngle)
            parcel.writeLong(interval)
            // Stores the TimeUnit by declaration order, so it round-trips only through the
            // matching values() lookup in the Parcel constructor.
            parcel.writeInt(timeUnit.ordinal)
            parcel.writeParcelable(epochTimestampSecondsSource, flags)
        }

        companion object SolarAltitudeCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<SolarAltitude> = object: Parcelable.Creator<SolarAltitude> {
                override fun createFromParcel(parcel: android.os.Parcel): SolarAltitude = SolarAltitude(parcel)
                override fun newArray(size: Int): Array<SolarAltitude?> = arrayOfNulls(size)
            }

            // All angles in radians
            fun computeSolarAltitude(epochSeconds: Double, location: GeographicCoordinate): Double {
                // Instant at which the declination reaches its southern extreme
                val decemberSolstice = 1_703_215_680.0
                // This is the period of the declination cosine.
                val epochSecondsInYear = 31_558_149.54
                val epochSecondsInDay = 86400.0
                // The fraction of the period since decemberSolstice drives a cosine, so
                // declination is -23.44° at that instant (cos 0 = 1) and +23.44° half a period
                // later. Kotlin's % keeps the dividend's sign, so earlier timestamps give negative
                // fractions, which the even cosine treats like positive ones.
                val solarDeclination = Math.toRadians(-23.44) * Math.cos(2 * Math.PI * ((epochSeconds - decemberSolstice) % epochSecondsInYear / epochSecondsInYear))
                // location.latitude and location.longitude are read as degrees and converted here.
                // The result of the whole function is in radians.
                val latitude = Math.toRadians(location.latitude)
                // The fraction of the UTC day minus 0.5 makes the hour angle zero at 12:00 UTC on
                // longitude 0. Eastward longitude adds: longitude 90 at 06:00 UTC gives 2π(0.25 -
                // 0.5) + π/2 = 0.
                val hourAngle = 2 * Math.PI * ((epochSeconds % epochSecondsInDay / epochSecondsInDay) - .5) + Math.toRadians(location.longitude)
                // Elevation formula sin(alt) = sin δ·sin φ + cos δ·cos φ·cos H. asin yields
                // -π/2..π/2, negative when the sun is below the horizon.
                return Math.asin(Math.sin(solarDeclination) * Math.sin(latitude) + Math.cos(solarDeclination) * Math.cos(latitude) * Math.cos(hourAngle))
            }
        }

    }

    /**
     * A plain class whose hand-written equals, hashCode and toString cover all six constructor
     * fields.
     */
    class TimeOfDay(
        private val morning: Float,
        private val evening: Float,
        private val duration: Float,
        private val interval: Long,
        private val timeUnit: TimeUnit,
        private val hourOfTheDaySource: HourOfTheDaySource,
    ): ColorTransformationMode(), Parcelable {

        /**
         * Builds the hour source from a System CalendarSource in the given timeZone. morning,
         * evening and duration are hours on a 0–24 scale.
         */
        constructor(
            morning: Float,
            evening: Float,
            duration: Float,
            timeZone: TimeZone,
            interval: Long = 30,
            timeUnit: TimeUnit = TimeUnit.SECONDS,
        ): this(
            morning = morning,
            evening = evening,
            duration = duration,
            interval = interval,
            timeUnit = timeUnit,
            hourOfTheDaySource = HourOfTheDaySource.System(
                calendarSource = CalendarSource.System(
                    timeZone = timeZone
                )
            )
        )

        /**
         * Ignores the camera. The factor depends only on the hour supplied by hourOfTheDaySource,
         * passed through computeBlend.
         */
        override fun resolveFactor(
            mapViewContextSource: () -> MapCamera?
        ): ExpiringValue.TimedCache<Float> =
            ExpiringValue.TimedCache(
                expirationMs = interval,
                timeUnit = timeUnit,
                source = (
                    hourOfTheDaySource.map { hourOfTheDay ->
                        computeBlend(
                            morning = morning,
                            evening = evening,
                            duration = duration,
                            hour = hourOfTheDay
                        )
                    }
                )
            )

        companion object TimeOfDayCompanion {
            // sign makes morning ramps count down (day approaching) and evening ramps count up
            // (night approaching).
            enum class DayPart(val sign: Float) {
                MORNING(-1F),
                EVENING(1F)
            }

            // Returns 0 before the ramp, a linear fraction of width times sign within it, and the
            // full sign after it.
            private fun computeRamp(center: Float, width: Float, dayPart: DayPart, hour: Float): Float =
                let {
                    // These bounds serve both day parts despite the name; abs lets width be given
                    // with either sign.
                    val morningRampStart = center - abs(width) / 2F
                    val morningRampEnd = center + abs(width) / 2F
                    // The start is exclusive and the end inclusive. With center 6 and width 2 the
                    // ramp runs from 5 to 7, and hour 6 gives sign × (6 - 5) / 2 = 0.5·sign.
                    when {
                        morningRampStart < hour && hour <= morningRampEnd ->
                            dayPart.sign * ((hour - morningRampStart) / width)
                        hour <= morningRampStart ->
                            0F
                        else ->
                            dayPart.sign * 1F
                    }
                }

            // Gives 1 at night, 0 by day and linear transitions between. For morning 6, evening
            // 18, duration 2 at hour 12, the ramps give +1 (evening at -6), -1 (morning at 6), 0
            // and 0, so the sum is 0. At hour 20 they give +1 - 1 + 1 + 0 = 1.
            fun computeBlend(morning: Float, evening: Float, duration: Float, hour: Float): Float =
                let {
                    // The extra ramps centred 24 hours before evening and 24 after morning carry
                    // transitions that cross midnight. With evening 23 and duration 4, hour 0 gets
                    // (0 + 3) / 4 = 0.75 from the ramp at -1, matching the 0.75 that hour 24 would
                    // get from the ramp at 23.
                    val dayStart = 0
                    val dayEnd = 24
                    (
                        computeRamp(
                            center = evening - (dayEnd - dayStart).toFloat(),
                            width = duration,
                            dayPart = DayPart.EVENING,
                            hour = hour
                        ) +
                        computeRamp(
                            center = morning,
                            width = duration,
                            dayPart = DayPart.MORNING,
                            hour = hour
                        ) +
                        computeRamp(
                            center = evening,
                            width = duration,
                            dayPart = DayPart.EVENING,
                            hour = hour
                        ) +
                        computeRamp(
                            center = morning + (dayEnd - dayStart).toFloat(),
                            width = duration,
                            dayPart = DayPart.MORNING,
                            hour = hour
                        )
                    )
                }

            @JvmField
            val CREATOR: Parcelable.Creator<TimeOfDay> = object: Parcelable.Creator<TimeOfDay> {
                // Calls the private Parcel constructor, which is reachable from the companion.
                override fun createFromParcel(parcel: android.os.Parcel): TimeOfDay = TimeOfDay(parcel)

                override fun newArray(size: Int): Array<TimeOfDay?> = arrayOfNulls(size)
            }
        }

        /**
         * Field order must mirror writeToParcel. The TimeUnit ordinal is looked up in values(),
         * and an out-of-range int throws.
         */
        private constructor(parcel: Parcel): this(
            morning = parcel.readFloat(),
            evening = parcel.readFloat(),
            duration = parcel.readFloat(),
            interval = parcel.readLong(),
            timeUnit = parcel.readInt()
                .let { enumOrdinal ->
                    TimeUnit.values()[enumOrdinal]
                },
            hourOfTheDaySource = parcel.readParcelable<Parcelable>(HourOfTheDaySource::class.java.classLoader) as HourOfTheDaySource,
        )

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
            parcel.writeFloat(morning)
            parcel.writeFloat(evening)
            parcel.writeFloat(duration)
            parcel.writeLong(interval)
            parcel.writeInt(timeUnit.ordinal)
            // hourOfTheDaySource is written as a nested parcelable, so its own class must be able
            // to rebuild itself.
            parcel.writeParcelable(hourOfTheDaySource, flags)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TimeOfDay

            if (morning != other.morning) return false
            if (evening != other.evening) return false
            if (duration != other.duration) return false
            if (interval != other.interval) return false
            if (timeUnit != other.timeUnit) return false
            // Equality of the hour source is whatever that type's equals provides.
            if (hourOfTheDaySource != other.hourOfTheDaySource) return false

            return true
        }

        /**
         * Combines fields in the same order as equals with the usual 31 multiplier, so equal
         * objects hash equally.
         */
        override fun hashCode(): Int {
            var result = morning.hashCode()
            result = 31 * result + evening.hashCode()
            result = 31 * result + duration.hashCode()
            result = 31 * result + interval.hashCode()
            result = 31 * result + timeUnit.hashCode()
            result = 31 * result + hourOfTheDaySource.hashCode()
            return result
        }

        override fun toString(): String =
            "TimeOfDay(morning=$morning, evening=$evening, duration=$duration, interval=$interval, timeUnit=$timeUnit, hourOfTheDaySource=$hourOfTheDaySource)"

    }

}
