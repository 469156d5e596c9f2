/*
 * Finds the first range of a schedule at or after a given date-time and wraps it in a
 * DateTimeRange. It returns null when no schedule is given or no range remains. The third argument
 * chooses between a range already under way at the offset and the first one that starts strictly
 * after it.
 */
package cynelia.com.occasio.scream.functions.date_time

import activation.FunctionActivator
import cynelia.com.occasio.io.types.Type
import cynelia.com.occasio.io.types.data.individual.Bool
import cynelia.com.occasio.io.types.data.individual.DateTimeRange
import cynelia.com.occasio.io.types.data.individual.DateTimeType
import cynelia.com.occasio.io.types.data.individual.ScheduleType
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope
import io.attractions.scheduler.types.Bound

class NextDateTimeRangeInSchedule: Function {

    companion object {
        const val TYPE = "nextDateTimeRangeInSchedule"
    }

    override fun activateFunction() {
        FunctionActivator.activate(this)
    }

    override fun deactivateFunction() {
        FunctionActivator.deactivate(this)
    }

    override fun execute(arguments: IFunctionArguments, scope: VariableScope, updatables: IUpdatables): Type.Any<*>? {
        // A missing schedule makes the whole call return null, and the offset and flag are only
        // read when a schedule is present.
        arguments.getOptional<ScheduleType>(0)?.let { schedule ->
            val offset = arguments.get<DateTimeType>(1)
            val includeUpcoming = arguments.get<Bool>(2).value

            val iterator = schedule.schedule.rangesFrom(Bound(offset, true))

            val range = if (includeUpcoming) {
                // Get the current first range or the upcoming one:
                iterator.next()
            } else {
                // Get the upcoming first range:
                var range = iterator.next()
                // Skips every range whose start is at or before the offset, so a range starting
                // exactly at the offset is skipped too. For example, offset 10:00 with ranges
                // starting at 10:00 and 11:00 yields the 11:00 range. The null check ends the loop
                // when the iterator runs out.
                while (range != null && range.start().isLessThanOrEqualTo(offset)) {
                    range = iterator.next()
                }
                range
            }

            return range?.let { DateTimeRange(it) }
        }

        return null
    }

}
