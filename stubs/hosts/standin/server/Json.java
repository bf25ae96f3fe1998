// Part of the stand-in server (StandInServer) for the servers the app names: smarthome-api.example,
// iot-state-api.example, device-api.example, auth-api.example, server.example, (www.)devicecloud.example
// and api.openweathermap.org. No real service is rebuilt. Its JSON goes through Gson: objects become maps,
// arrays lists, numbers Long or Double.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

final class Json {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().disableHtmlEscaping().create();

    private Json() {}

    /** Throws a RuntimeException when the text is not JSON. */
    static Object parse(String text) {
        return GSON.fromJson(text, Object.class);
    }

    static String write(Object v) {
        return GSON.toJson(v);
    }
}
