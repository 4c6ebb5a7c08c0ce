// Stand-in for Zendesk Belvedere: receives the files picked in an activity result.
package com.zendesk.belvedere;

public abstract class BelvedereCallback<E> {

    public abstract void success(E result);
}
