/*
 * Callbacks for a Facebook login and a Facebook share: each flow reports a cancel, a success with
 * its result, or an error with its FacebookException.
 */
package catalog.listener;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

public interface FacebookResponseUpdate {

    public void onlogincancel();

    public void onloginsuccess(LoginResult loginResult);

    public void onloginerror(FacebookException e);

    public void onsharecancel();

    public void onsharesuccess(Sharer.Result result);

    public void onshareerror(FacebookException e);
}
