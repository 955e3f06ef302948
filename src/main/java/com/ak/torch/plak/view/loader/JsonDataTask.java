/*
 * Runnable that takes the first object of the "data" array in a JSON response and hands it, with
 * the owning loader, to AdDataLoader.parseAk.
 */
package com.ak.torch.plak.view.loader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonDataTask implements Runnable {
    private AdDataLoader owner;
    private JSONObject json;

    JsonDataTask(AdDataLoader owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            JSONArray dataJosnArr = this.json.getJSONArray("data");

            // A missing "data" key or an empty array throws JSONException, which is printed, and
            // nothing is parsed.
            JSONObject dataJsonObj = dataJosnArr.getJSONObject(0);

            AdDataLoader.parseAk(owner, dataJsonObj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }
}
