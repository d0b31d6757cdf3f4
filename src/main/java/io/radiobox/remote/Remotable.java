/*
 * Callback receiving either a JSON result tagged with its origin, or an error code.
 */
package io.radiobox.remote;

import org.json.JSONObject;

public interface Remotable {

    void responsed(String origin, JSONObject result);

    void failed(String errorCode, JSONObject error);
}
