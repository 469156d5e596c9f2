/*
 * Unwraps the amount of a money argument into a plain Number, dropping its currency. A null
 * argument list or a null first argument yields null instead of a Number.
 */
package cynelia.com.occasio.scream.functions.money

import cynelia.com.occasio.io.types.data.individual.Money
import cynelia.com.occasio.io.types.data.individual.Number
import cynelia.com.occasio.scream.functions.IFunctionArguments
import cynelia.com.occasio.scream.functions.interfaces.Function
import cynelia.com.occasio.update_notifications.IUpdatables
import cynelia.com.occasio.variables_scope.VariableScope

/**
 * Object implementing the moneyValue function.
 *
 * # Parameters:
 * 0: Monetary value: `money`
 */
class MoneyValue : Function {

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
	): Number? {

		// The cast throws if argument 0 is present but is not Money, so only null or Money reaches
		// the check below.
		val money = arguments?.get(0) as Money?

		return if (money != null) Number(money.amount) else null
	}

	companion object {
		const val TAG: String = "MoneyValue"
		const val TYPE: String = "moneyValue"
	}
}
