/*
 * Puts the member ID stored in the session into a JSON request body under whatever key the caller
 * names.
 */
package B0;

import com.google.gson.JsonObject;

import y0.UserSession;

public class JsonRequestHelper {

    public static void addMemberId(UserSession session, JsonObject body, String key) { body.addProperty(key, session.getMemberId()); }
}
