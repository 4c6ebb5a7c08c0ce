package catalog.io.listener;

import catalog.io.http.BaseTask;
import catalog.utils.Constants;

/**
 * Callbacks of a catalogue request: started, completed (response in the task), failed.
 */
public interface AppRequest {

    <T> void onRequestStarted(BaseTask<T> t, Constants.RequestParam field);

    <T> void onRequestCompleted(BaseTask<T> t, Constants.RequestParam field);

    <T> void onRequestFailed(BaseTask<T> t, Constants.RequestParam field);
}
