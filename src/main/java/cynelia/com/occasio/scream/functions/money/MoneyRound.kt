/*
 * Rounds a money argument to a whole number of minor units in a direction given by an optional
 * second argument. It returns a new Money in the same currency. A missing argument list or a null
 * first argument gives null.
 */
package cynelia.com.occasio.scream.functions.money

import cynelia.com.occasio.io.types.data.individual.BaseText
import cynelia.com.occasio.io.types.data.individual.Enumeration
import cynelia.com.occasio.io.types.data.individual.Money
import cynelia.com.occasio.scream.exceptions.functions.UnexpectedArgumentIndex
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.utils.RoundingDirection
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * Object implementing the moneyRound function.
 *
 * # Parameters:
 * 0: value to round, `money`.
 * 1: optionally, the direction to round in, `enumeration`.
 */
class MoneyRound : Function {

	override fun activateFunction() {
		super.activateFunction()
	}

	override fun deactivateFunction() {
		super.deactivateFunction()
	}

	override fun execute(
		arguments: IFunctionArguments?,
		scope: VariableScope?,
		updatables: IUpdatables?
	): Money? {

		// The cast throws if argument 0 is present but is not Money.
		val money = arguments?.get(0) as Money? ?: return null
		// A missing second argument surfaces as UnexpectedArgumentIndex and is treated as no
		// direction, so null is passed to RoundingDirection.parse.
		val wantedRoundingDirection: BaseText<*>? = try {
			arguments?.get(1) as Enumeration?
		}
		catch (index: UnexpectedArgumentIndex) { null }

		val roundingDirection = RoundingDirection.parse(wantedRoundingDirection?.value)

		// Scales to minor units so rounding lands on whole minor units, then scales back. With a
		// factor of 100, 12.345 becomes 1234.5, rounds to 1234 or 1235 depending on direction, and
		// returns as 12.34 or 12.35.
		val roundedAmount = roundingDirection.round(money.amount * money.minorUnitFactor) / money.minorUnitFactor

		return Money(money.currency, roundedAmount)
	}

	companion object {
		const val TYPE: String = "moneyRound"
	}
}
