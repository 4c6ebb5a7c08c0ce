/*
 * Empty implementation of AppRequest: the started, completed and failed callbacks all do nothing,
 * so a subclass overrides only the callbacks it needs.
 */
package catalog.io.listener;

import catalog.io.http.BaseTask;
import catalog.utils.Constants;

public class RequestListener implements AppRequest {

    @Override
    public <T> void onRequestStarted(BaseTask<T> t, Constants.RequestParam field) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> t, Constants.RequestParam field) {
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> t, Constants.RequestParam field) {
    }
}
