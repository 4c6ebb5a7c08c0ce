/*
 * Backs a share-target chooser list: each row shows the icon and label that the PackageManager
 * resolves for one ResolveInfo in the given list.
 */
package catalog.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.instappy.riyaz.tv.R;

import java.util.ArrayList;

public class ShareIntentDialogAdapter extends ArrayAdapter {

	LayoutInflater mInflater;
	ArrayList mOptions;
	Context mContext;

	public ShareIntentDialogAdapter(Context context, ArrayList<ResolveInfo> options) {
		super(context, R.layout.share_selector, options);
		mOptions = options;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// reused. The icon and label are loaded from the PackageManager on each bind.
		View view = mInflater.inflate(R.layout.share_selector, parent, false);
		ImageView iconImage = (ImageView) view.findViewById(R.id.iv_icon);
		TextView iconTitle = (TextView) view.findViewById(R.id.tv_name);
		iconImage.setImageDrawable(((ResolveInfo) mOptions.get(position)).loadIcon(mContext.getPackageManager()));
		iconTitle.setText(((ResolveInfo) mOptions.get(position)).loadLabel(mContext.getPackageManager()));
		return view;
	}

}
