/*
 * Checks the order strings that Order and UpgradeOrder build from Struct rows. Order gives one
 * variant per unit bought, with the children as sub-variants; UpgradeOrder gives one deliverable
 * per row; both write prices in minor units.
 */
package cynelia.com.occasio.payments.data.order;

import static org.junit.Assert.assertEquals;

import cynelia.com.occasio.io.types.Type;
import cynelia.com.occasio.io.types.any.Struct;
import cynelia.com.occasio.io.types.data.individual.Money;
import cynelia.com.occasio.io.types.data.individual.Number;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection;
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class OrderTest {

    /**
     * Takes keys and values in turn, each key a String and each value a Type.Any.
     */
    private static Struct row(Object... keysAndValues) {
        Map<String, Type.Any> members = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) members.put((String) keysAndValues[i], (Type.Any) keysAndValues[i + 1]);
        return new Struct(members);
    }

    @Test
    public void eachUnitBecomesAVariantWithChildrenPricedInItsCurrency() {
        // The child has no UnitPrice, so each sauce is priced at 0 EUR.
        Struct child = row("SKU", new Text("sauce"), "Quantity", new Number(2), "Children", new StaticGenericCollection<Struct>(List.of()));
        Struct burger = row("SKU", new Text("burger"), "Quantity", new Number(2), "UnitPrice", new Money("EUR", 12.5),
            "Children", new StaticGenericCollection<>(List.of(child)));
        // Quantity 0 gives no variant, so water is absent from the result and needs no Children.
        Struct water = row("SKU", new Text("water"), "Quantity", new Number(0), "UnitPrice", new Money("EUR", 1));
        String sauce = "{\"providerSKU\":\"sauce\",\"price\":{\"amount\":0,\"currency\":\"EUR\"}}";
        // 12.5 EUR becomes 1250. The sauce's quantity of 2 gives two sub-variants, and the
        // burger's quantity of 2 repeats the whole variant.
        String variant = "{\"providerSKU\":\"burger\",\"price\":{\"amount\":1250,\"currency\":\"EUR\"},\"subVariants\":["
            + sauce + "," + sauce + "]}";
        assertEquals("[" + variant + "," + variant + "]",
            new Order(new StaticDefinedCollection<>(List.of(burger, water))).getOrderString());
    }

    @Test
    public void upgradeSendsOneDeliverablePerRowWithAmountInMinorUnits() {
        Struct row = row("DeliverableId", new Number(4), "ProductVariantId", new Number(9), "UnitPrice", new Money("GBP", 12.5));
        // DeliverableId gives id, ProductVariantId gives the variant id, and 12.5 GBP becomes
        // 1250.
        assertEquals("[{\"id\":4,\"productVariant\":{\"id\":9,\"price\":{\"amount\":1250,\"currency\":\"GBP\"}}}]",
            new UpgradeOrder(new StaticDefinedCollection<>(List.of(row))).getOrderString());
    }
}
