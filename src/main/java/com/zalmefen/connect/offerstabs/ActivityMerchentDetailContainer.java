/*
 * Started with a copy of another intent redirected to this class, so the link's data comes along
 * with it. It finds the offers whose merchant_id matches the link's id parameter and whose
 * merchant matches its merchant parameter, then lists them with their categories.
 */
package com.zalmefen.connect.offerstabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.homecontrolers.HomeController;
import com.zalmefen.vodentertainer.R;

import org.json.JSONObject;

import java.util.List;

/** The merchant a link names by its id or merchant parameter, with that merchant's offers. */
public class ActivityMerchentDetailContainer extends AppCompatActivity {

    public static void start(Context context, Intent intent) {
        // Copying the intent keeps its data and extras; only the target class changes.
        context.startActivity(new Intent(intent).setClass(context, ActivityMerchentDetailContainer.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        Uri data = getIntent().getData();
        // The intent must carry a link, since its data is read without a null check.
        String id = data.getQueryParameter("id");
        String merchant = data.getQueryParameter("merchant");
        // A missing parameter is null and does not filter, so a link with neither one lists every
        // offer. The title is the first offer's merchant or, when nothing matches, the id, falling
        // back to the merchant parameter.
        List<JSONObject> offers = HomeController.find("offers", "merchant_id", id, "merchant", merchant);
        ((TextView) findViewById(R.id.tv_title)).setText(offers.isEmpty() ? (id != null ? id : merchant) : offers.get(0).optString("merchant"));
        ((ListView) findViewById(R.id.lv_items)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                HomeController.labels(offers, "category")));
    }
}
