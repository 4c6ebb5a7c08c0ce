package catalog.beans;

/**
 * The "response" part of a reply: result "success" or not, the error text, a new auth token.
 */
public class ResponseDetail {
    public String result;
    public String errorMsg;
    public String auth_token;
}
