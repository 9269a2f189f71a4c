/*
 * Holds JSON text in the form made by `HomeController.parseProductUri`. On every load it lists the
 * products matching its category and id, each shown as its name and price, under its screen value
 * as the title.
 */
package com.zalmefen.connect.productssection;

import com.zalmefen.connect.common.ListScreenFragment;
import com.zalmefen.connect.homecontrolers.HomeController;

import org.json.JSONObject;

/** The products that a parsed link asks for (a category, an id, or all), under the link's screen name. */
public class ProductsFragment extends ListScreenFragment {

    /**
     * Kept in a field; `setCategory` swaps it and reloads.
     */
    private String request;

    public static ProductsFragment newInstance(String json) {
        ProductsFragment fragment = new ProductsFragment();
        fragment.request = json;
        return fragment;
    }

    public void setCategory(String json) {
        request = json;
        reload();
    }

    public void refresh() {
        reload();
    }

    @Override
    protected void load() {
        JSONObject ask = new JSONObject();
        try {
            // Null or invalid JSON leaves an empty request, which lists every product under the
            // title Products.
            if (request != null) {
                ask = new JSONObject(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `optString` with a null default keeps absent keys null, so `find` skips them as filters.
        show(ask.optString("screen", "Products"), HomeController.labels(HomeController.find("products",
                "category", ask.optString("category", null), "id", ask.optString("id", null)), "price"));
    }
}
