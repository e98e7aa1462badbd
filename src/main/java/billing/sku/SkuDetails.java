/*
 * Holds one store product's listing. The constructor keeps the sku and raw JSON, then pulls id,
 * type, price, title and description out of it, each empty when the key is missing.
 */
package billing.sku;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    String title;
    String type;
    String productId;
    String description;
    String sku;
    String json;
    String price;

    /**
     * Malformed JSON throws JSONException from the JSONObject constructor, so no half-filled
     * object is returned.
     */
    public SkuDetails(final String s, final String j) throws JSONException {
        sku = s;
        json = j;
        final JSONObject jo = new JSONObject(json);
        productId = jo.optString("productId");
        type = jo.optString("type");
        price = jo.optString("price");
        title = jo.optString("title");
        description = jo.optString("description");
    }


    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
