package catalog.listener;

import com.facebook.FacebookException;
import com.facebook.login.g;
import com.facebook.share.b_2;

/**
 * Callbacks for Facebook login and share results: one each for cancel, success and error.
 */
public interface FacebookResponseUpdate {

    public void onlogincancel();

    public void onloginsuccess(g loginResult);

    public void onloginerror(FacebookException e);

    public void onsharecancel();

    public void onsharesuccess(b_2.a_2 aresult);

    public void onshareerror(FacebookException e);
}
