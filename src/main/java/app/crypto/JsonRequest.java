/*
 * Defines JSON content-type and charset constants, and a request body that encodes a JSON string
 * as UTF-8 bytes tagged with the charset-qualified content type; the enclosing class only passes
 * construction to its base.
 */
package app.crypto;

import app.xml.JsonResponseBase;

import org.json.JSONObject;

public class JsonRequest extends JsonResponseBase {
    public static final String JSON_ACCEPTED_CONTENT_TYPES = "application/json";
    protected static final String JSON_BODY_CONTENT_TYPE = "application/json; charset=UTF-8";
    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String PREFERRED_CONTENT_CHARSET = "UTF-8";

    public JsonRequest() {
    }

    public JsonRequest(String jsonString) {
        super(jsonString);
    }

    public static class JsonBody extends HttpClient.RequestBody {
        public JsonBody(String jsonString) {
            super(HttpClient.RequestBody.toBytes(jsonString, JsonRequest.PREFERRED_CONTENT_CHARSET), JsonRequest.JSON_BODY_CONTENT_TYPE);
        }

        @Override
        public String getText() {
            return super.getText();
        }

        /**
         * Puts a CRLF line break before the serialized object.
         */
        public static String toCrlfString(JSONObject jsonObject) {
            return "\r\n" + jsonObject.toString();
        }
    }
}
