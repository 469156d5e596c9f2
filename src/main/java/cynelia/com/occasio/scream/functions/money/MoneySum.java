/*
 * Adds up every Money value among the arguments, whether passed directly or held inside a
 * collection argument. Other arguments are skipped. The result is null when no Money is found.
 */
package cynelia.com.occasio.scream.functions.money;

import android.util.Log;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.data.individual.Money;
import cynelia.com.occasio.scream.functions.IFunctionArguments;
import cynelia.com.occasio.scream.functions.interfaces.Function;
import cynelia.com.occasio.update_notifications.IUpdatables;
import cynelia.com.occasio.variables_scope.VariableScope;

import java.util.Collection;
import java.util.Iterator;

import activation.FunctionActivator;

public class MoneySum implements Function {
    public static final String TAG = "MoneySum";

    public static final String TYPE = "moneySum";

    @Override
    public void activateFunction() {
        FunctionActivator.activate(this);
    }

    @Override
    public void deactivateFunction() {
        FunctionActivator.deactivate(this);
    }

    @Override
    public final Type.Any execute(IFunctionArguments fnArgs, final VariableScope variableScope, IUpdatables updatables) {
        // Starting at null means an argument list with no Money yields null, not a zero amount
        // with an unknown currency.
        Money result = null;

        Iterator<Type.Any> iterator = fnArgs.iterator();
        while (iterator.hasNext()) {
            Type.Any item = iterator.next();
            if (item instanceof Money) {
                result = sum(result, (Money)item);
            } else if (item instanceof cynelia.com.occasio.scream.schema.collections.Collection) {
                // A collection's values are summed on their own first, with non-Money entries
                // skipped, and the subtotal is then folded into the running result; collections
                // nested inside it are not searched.
                Money s = sum(((cynelia.com.occasio.scream.schema.collections.Collection)item).staticValues(updatables).getValues());
                result = sum(result, s);
            }
        }

        return result;
    }

    private static Money sum(Collection<? extends Type.Any> collection) {
        Money result = null;

        for (Type.Any item : collection) {
            if (item instanceof Money) {
                result = sum(result, (Money)item);
            }
        }

        return result;
    }

    private static Money sum(Money a, Money b) {
        // Null stands for "no amount yet": if either side is null the other is returned unchanged,
        // so sum(null, m) is m and sum(null, null) is null.
        if (a == null || b == null) {
            if (a != null) {
                return a;
            }
            if (b != null) {
                return b;
            }
            return null;
        } else {
            // Mismatched currencies are only logged. The amounts are still added and the first
            // operand's currency is kept, so 5 in currency A plus 3 in currency B gives 8 in A.
            if (!a.getCurrency().equals(b.getCurrency())) {
                Log.w(TAG, "incompatible currencies");
            }
            return new Money(a.getCurrency(), a.getAmount() + b.getAmount());
        }
    }
}
