package catalog.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import catalog.common.CatalogueGlobalSinglton;
import catalog.widget.CommonRetailFragment;

import com.instappy.riyaz.tv.R;

/**
 * Terms and conditions page: the terms text and the address of the full terms.
 */
public class TermsAndConditionFragment extends CommonRetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_privacy_fragment, container, false);
        ((TextView) view.findViewById(R.id.policyText)).setText(
                getString(R.string.terms_text, CatalogueGlobalSinglton.getInstance().tncUrl));
        return view;
    }

    /** A page of the terms pager: the title stays the pager's. */
    @Override
    public void refreshView() {
    }
}
