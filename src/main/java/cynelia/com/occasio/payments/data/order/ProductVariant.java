/*
 * Turns one selected row into a JSON object holding its SKU and a price in minor units with its
 * currency. When the row has children, it also adds a subVariants array built recursively.
 */
package cynelia.com.occasio.payments.data.order;

import cynelia.com.occasio.io.types.any.Struct;
import cynelia.com.occasio.io.types.data.individual.BaseNumber;
import cynelia.com.occasio.io.types.data.individual.Money;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.scream.schema.collections.StaticGenericCollection;
import cynelia.com.occasio.update_notifications.UpdatablesSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductVariant extends JSONObject {
  ProductVariant(Struct selectClause, String currency) {
    try {
      put("providerSKU", ((Text)selectClause.subscript("SKU", new UpdatablesSet())).getValue());
      Money price = (Money)selectClause.subscript("UnitPrice", new UpdatablesSet());
      // A child row with no UnitPrice gets a zero price in its parent's currency; top-level rows
      // pass a null currency, so no default applies to them.
      if (price == null && currency != null) {
        price = new Money(currency, 0.0);
      }
      long amount = price.getMinorUnits();
      String Currency = price.getCurrency();
      JSONObject priceJSON = new JSONObject();
      priceJSON.put("amount", amount);
      priceJSON.put("currency", Currency);
      put("price", priceJSON);

      StaticGenericCollection<Struct> subVariants =
        (StaticGenericCollection<Struct>)selectClause.subscript("Children", new UpdatablesSet());
      if (subVariants.getValues().size() != 0) {
        JSONArray subVariantsJSON = new JSONArray();
        for (Struct sel: subVariants.getValues()) {
          int quantity = ((BaseNumber)sel.subscript("Quantity", new UpdatablesSet())).intValue();
          for (int i = 0; i < quantity; ++i) {
            // Each child is repeated once per unit of its own Quantity and inherits this row's
            // currency; for example, a child with Quantity 2 adds two entries.
            subVariantsJSON.put(new ProductVariant(sel, Currency));
          }
        }
        put("subVariants", subVariantsJSON);
      }

    } catch (JSONException e) {
      // A JSON failure is logged and leaves the object partly filled rather than aborting the
      // order.
      Logger.logException(e);
    }
  }
}
