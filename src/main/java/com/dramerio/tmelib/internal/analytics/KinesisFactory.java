/*
 * Keeps one shared factory holding the application context, a client id saved per install, a
 * Cognito credentials provider and a KinesisRecorder. setup() must run before buildEvent or
 * submitEvents. buildEvent puts together a JSON event from the event name, a GMT time, client ids,
 * app fields, device locale and platform, and the given attributes. submitEvents flushes the
 * recorder on a background thread.
 */
package com.dramerio.tmelib.internal.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.TmeLib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KinesisFactory {

    /**
     * Null until setup() runs; buildEvent reads its fields without a null check, so calling
     * buildEvent before setup throws a NullPointerException that its catch does not handle.
     */
    protected static KinesisFactory instance;

    protected CognitoCachingCredentialsProvider credentialsProvider;
    protected KinesisRecorder recorder;

    protected Context context;
    protected String clientId;
    /**
     * Set back to 0 after a submit succeeds.
     */
    protected int eventCount;


    /**
     * Called by the Application: the client id is made once per install and kept; the identity
     * pool, region and stream are settings of the library.
     */
    public static void setup(Context context) {

        KinesisFactory factory = new KinesisFactory();
        // The application context is kept rather than the caller's, so the shared factory does not
        // hold on to an activity.
        factory.context = context.getApplicationContext();

        SharedPreferences preferences = context.getSharedPreferences("tme-kinesis", Context.MODE_PRIVATE);
        factory.clientId = preferences.getString("client-id", null);
        if (factory.clientId == null) {
            factory.clientId = UUID.randomUUID().toString();
            preferences.edit().putString("client-id", factory.clientId).apply();
        }

        // An unknown region name makes fromName throw, and because instance is assigned last,
        // setup then leaves no factory in place.
        Regions region = Regions.fromName(context.getString(R.string.tme_kinesis_region));
        factory.credentialsProvider = new CognitoCachingCredentialsProvider(factory.context,
                context.getString(R.string.tme_kinesis_identity_pool_id), region);
        factory.recorder = new KinesisRecorder(context.getDir("kinesis", Context.MODE_PRIVATE),
                region, factory.credentialsProvider);

        instance = factory;
    }

    public static KinesisFactory getInstance() throws Exception {

        // Unlike submitEvents, which only logs, this throws when setup has not run.
        if (instance == null)
            throw new Exception("You should initialize Kinesis Factory before sending events. Add KinesisFactory setup into your Application class");

        return instance;
    }

    public KinesisRecorder getRecorder() {

        return recorder;
    }

    public static JSONObject buildEvent(String eventName, Map<String, String> attributes) {

        return buildEvent(eventName, attributes, true);
    }

    public static JSONObject buildEvent(String eventName,
                                        Map<String, String> attributes,
                                        boolean includeClient) {

        try {
            // Collects the log line; for example name "click" with attributes {provider=x} logs
            // "click( provider=x)", with entries in the map's own order.
            String loggedAttributes = eventName + "(";

            JSONObject event = new JSONObject();
            event.put("name", eventName);

            // The device's local offset, such as +0200, which is sent as the locale's tz.
            SimpleDateFormat offsetFormat = new SimpleDateFormat("Z");
            String gmtOffset = offsetFormat.format(new Date());

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
            // The time is formatted in GMT, so its offset suffix is +0000 and the local offset
            // travels only in tz.
            format.setTimeZone(TimeZone.getTimeZone("gmt"));
            String dateString = format.format(new Date());

            event.put("time", dateString);

            // The two-argument overload passes true; false leaves the client object out.
            if (includeClient) {
                JSONObject client = new JSONObject();
                client.put("cognito_id", instance.credentialsProvider.getCachedIdentityId());
                client.put("client_id", instance.clientId);

                event.put("client", client);
            }

            JSONObject app = new JSONObject();
            app.put("package", instance.context.getPackageName());
            app.put("version", TmeLib.getConfig().buildVersion);
            app.put("template", TmeLib.getConfig().projectIdentifier);

            event.put("app", app);

            DisplayMetrics displayMetrics = instance.context.getResources().getDisplayMetrics();

            // Height first, for example 1920x1080 for a portrait phone.
            String size = displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;

            TelephonyManager telephonyManager = (TelephonyManager)
                    instance.context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = telephonyManager.getNetworkCountryIso();

            JSONObject device = new JSONObject();
            JSONObject locale = new JSONObject();
            locale.put("code", Locale.getDefault().toString());
            locale.put("country", countryCodeValue);
            locale.put("language", Locale.getDefault().getLanguage());
            locale.put("tz", gmtOffset);

            device.put("locale", locale);
            device.put("make", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("size", size);

            JSONObject platform = new JSONObject();
            platform.put("name", "ANDROID");
            platform.put("version", Build.VERSION.RELEASE);

            device.put("platform", platform);

            event.put("device", device);

            JSONObject attributesJson = new JSONObject();
            // A null map leaves the attributes key out entirely, while an empty map sends an empty
            // object.
            if (attributes != null) {
                for (Map.Entry<String, String> entry : attributes.entrySet()) {

                    String attribute = entry.getKey();
                    String value = entry.getValue();

                    attributesJson.put(attribute, value);
                    loggedAttributes += " " + attribute + "=" + value;
                }

                event.put("attributes", attributesJson);
            }

            Log.i("KINESIS", loggedAttributes + ")");

            return event;

        } catch (JSONException e) {

            // A JSON failure is only printed, and the method then returns null.
            e.printStackTrace();
        }

        return null;
    }

    public static void submitEvents() {

        if (instance == null) {

            Log.d("KINESIS", "You should initialize Kinesis Factory before sending events. Add KinesisFactory setup into your Application class");
            return;
        }


        // submitAllRecords sends over the network, so it runs in an AsyncTask off the main thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    instance.getRecorder().submitAllRecords();
                    // Reached only when the submit does not throw; after an AmazonClientException
                    // the count is left as it was.
                    instance.eventCount = 0;

                } catch (AmazonClientException ace) {
                    Log.d("KINESIS", ace.getMessage());

                    ace.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
