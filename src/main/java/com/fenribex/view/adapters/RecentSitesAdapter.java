/*
 * Binds each recent WebHistory item to a browser_card with its title, domain and a thumbnail sized
 * by UIUtils.getThumbScreenShotDimension. Predefined sites get dp-based padding, fit-center
 * scaling and a cropped wide thumbnail plus a button image. Other sites get a 1-pixel inset and a
 * stretched wide thumbnail. Clicking a card loads its item in the BrowserTab given to the
 * constructor.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.common.image.ImageFacade;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.download.core.WebHistory;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.util.Dimension;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;
import com.fenribex.view.fragments.BrowserFragment;

import java.util.List;

/**
 * Cards for recent WebHistory entries. The list is read from WebHistoryManager in the constructor
 * and again on each notifyDataSetChanged.
 */
public class RecentSitesAdapter extends BaseAdapter {
	private Context context;
	private TopAppSectionsSupport sections;
	BrowserTab browserTab;
	private List<WebHistory> history;
	private Dimension thumbDimension;

	public RecentSitesAdapter(Context context, MainActivity mainActivity, BrowserTab browserTab) {
		this.context = context;
		this.sections = mainActivity;
		this.browserTab = browserTab;
		thumbDimension = UIUtils.getThumbScreenShotDimension(context);
		history = WebHistoryManager.INSTANCE.getLastHistory();
	}

	@Override
	public void notifyDataSetChanged() {
		history = WebHistoryManager.INSTANCE.getLastHistory();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public WebHistory getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the WebHistory item itself, not from its position.
		return history.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.browser_card, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.url = (TextView) convertView.findViewById(R.id.url);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WebHistory item = getItem(position);
		if (item != null) {
			holder.title.setText(item.getTitle());
			holder.url.setText(Utils.getDomainFromUrl(item.getUrl(), true));
			// Background, padding and scale type are set on every bind, because a reused card may
			// last have been bound in the other branch.
			UIUtils.setBackground(holder.thumb,
					ContextCompat.getDrawable(context, R.drawable.browser_card_thumb_bg));
			if (item.isPredefinedSite()) {
				// The item gives its thumbnail padding in dp, which is converted to pixels for
				// setPadding.
				int padding = (int) UIUtils.convertDpToPixel(item.getThumbnailButtonPadding(),
						context);
				holder.thumb.setPadding(padding, padding, padding, padding);
				holder.thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageFacade.loadAndCropFitBottomAndSetAsBg(holder.thumb, item.getThumbWide(),
						item.getThumbnailButtonUrl(), thumbDimension.getWidth(),
						thumbDimension.getHeight());
			} else {
				holder.thumb.setPadding(1, 1, 1, 1);
				holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageFacade.load(holder.thumb, item.getThumbWide(), thumbDimension.getWidth(),
						thumbDimension.getHeight());
			}
		} else {
			// For a null item, only the title is reset.
			holder.title.setText("");
		}
		// A new listener is set on each bind so that it captures this position's item. The cast
		// requires the tab to be a BrowserFragment.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BrowserFragment) browserTab).load(item);
			}
		});

		return convertView;
	}

	/**
	 * Views of one recent-site card, kept in the row's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView url;
		ImageView thumb;
	}
}
