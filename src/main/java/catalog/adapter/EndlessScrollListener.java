package catalog.adapter;

import com.dortevel.master.listener.EndlessRecyclerOnScrollListener;

/**
 * Asks for the next page when the list has been scrolled near its end: the same listener as the
 * framework's EndlessRecyclerOnScrollListener, under the name the catalogue screens use.
 */
public abstract class EndlessScrollListener extends EndlessRecyclerOnScrollListener {
}
