/*
 * Sends a push notification with the given title and body to every device subscribed to the
 * testPhone topic. It does this by POSTing a JSON message to the Firebase Cloud Messaging legacy
 * HTTP send endpoint through a new Volley request queue. The request runs asynchronously; its
 * success or failure is only logged under the notification tag, and nothing is returned to the
 * caller.
 */
package com.raldarix.hinduweddinginvitation.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SendNotificationsToTestPhone {

    public static void sendNotificationTest(String title, String body, Context context) {
        JSONObject message = new JSONObject();
        try {
            JSONObject notification = new JSONObject();
            notification.put("title", title);
            notification.put("body", body);
            // The /topics/ prefix in the to field addresses a topic rather than a single device
            // token.
            message.put("to", "/topics/testPhone");
            message.put("notification", notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send", message,
                response -> Log.i("notification", response.toString()),
                error -> Log.i("notification", error.toString())) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "key=YOUR_SERVER_KEY");
                return headers;
            }
        };
        // A new request queue is created on every call.
        Volley.newRequestQueue(context).add(request);
    }
}
