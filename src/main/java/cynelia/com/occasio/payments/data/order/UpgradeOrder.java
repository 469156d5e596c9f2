/*
 * Builds a JSON array of deliverables from the selected rows, one entry per row, each pairing a
 * deliverable id with a product variant id and that variant's unit price.
 */
package cynelia.com.occasio.payments.data.order;

import cynelia.com.occasio.io.types.any.Struct;
import cynelia.com.occasio.io.types.data.individual.BaseNumber;
import cynelia.com.occasio.io.types.data.individual.Money;
import cynelia.com.occasio.logging.Logger;
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection;
import cynelia.com.occasio.update_notifications.UpdatablesSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeOrder {
  private JSONArray deliverables = new JSONArray();

  public UpgradeOrder(StaticDefinedCollection<Struct> select) {
    for (Struct sel: select.getValues()) {
      JSONObject deliverable = new JSONObject();
      try {
        int deliverableId = ((BaseNumber)sel.subscript("DeliverableId", new UpdatablesSet())).intValue();
        int productVariantId = ((BaseNumber)sel.subscript("ProductVariantId", new UpdatablesSet())).intValue();
        Money price = (Money)sel.subscript("UnitPrice", new UpdatablesSet());

        deliverable.put("id", deliverableId);
        JSONObject productVariant = new JSONObject();
        productVariant.put("id", productVariantId);
        JSONObject priceJSON = new JSONObject();
        // The amount is multiplied by 100 as a double, so a price of 2.5 is sent as 250.0;
        // ProductVariant uses getMinorUnits instead.
        priceJSON.put("amount", price.getAmount() * 100.0);
        priceJSON.put("currency", price.getCurrency());
        productVariant.put("price", priceJSON);
        deliverable.put("productVariant", productVariant);
      } catch (JSONException e) {
        Logger.logException(e);
      }
      // Added even when a JSON error stopped it being filled, so the array keeps one entry per
      // selected row.
      deliverables.put(deliverable);
    }
  }

  public String getOrderString() {
    return deliverables.toString();
  }
}
