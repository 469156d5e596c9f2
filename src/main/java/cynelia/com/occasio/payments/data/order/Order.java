/*
 * Builds a JSON array of product variants from the selected rows, adding one entry per unit of
 * each row's Quantity, so a row with Quantity 3 yields three identical entries; getOrderString
 * returns the serialised array.
 */
package cynelia.com.occasio.payments.data.order;

import cynelia.com.occasio.io.types.any.Struct;
import cynelia.com.occasio.io.types.data.individual.BaseNumber;
import cynelia.com.occasio.scream.schema.collections.StaticDefinedCollection;
import cynelia.com.occasio.update_notifications.UpdatablesSet;

import org.json.JSONArray;

public class Order {
  private JSONArray productVariants = new JSONArray();

  public Order(StaticDefinedCollection<Struct> select) {
    for (Struct sel: select.getValues()) {
      int quantity = ((BaseNumber)sel.subscript("Quantity", new UpdatablesSet())).intValue();
      for (int i = 0; i < quantity; ++i) {
        productVariants.put(new ProductVariant(sel, null));
      }
    }
  }

  public String getOrderString() {
    return productVariants.toString();
  }
}
