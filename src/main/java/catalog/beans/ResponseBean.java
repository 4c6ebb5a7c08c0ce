/*
 * Gson target for a whole reply; either member stays null when its key is missing, so callers
 * check both before reading.
 */
package catalog.beans;

/**
 * Reply of every catalogue call: {"response":{...},"screen_data":{...}}.
 */
public class ResponseBean {
    public ResponseDetail response;
    public ScreenData screen_data;

    public ResponseDetail getResponse() {
        return response;
    }

    public ScreenData getScreen_data() {
        return screen_data;
    }
}
