/*
 * Lists the open browser tabs held by a TopAppSectionsSupport as tab_card views, each with a
 * title, domain, generated screenshot thumbnail and close button. The count and the items are read
 * from sections on every call, so the adapter keeps no tab list of its own. Clicking a card shows
 * that tab. Clicking close closes the tab, calls notifyDataSetChanged, and then calls the
 * refreshViewControls hook, which is empty here.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.common.image.ImageFacade;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.util.Dimension;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;

public class TabsAdapter extends BaseAdapter {
	private Context context;
	private Dimension thumbDimension;
	TopAppSectionsSupport sections;

	public TabsAdapter(Context context, TopAppSectionsSupport sections) {
		this.context = context;
		this.sections = sections;
		thumbDimension = UIUtils.getThumbScreenShotDimension(context);
	}

	@Override
	public int getCount() {
		return sections.getBrowserTabsCount();
	}

	@Override
	public BrowserTab getItem(int position) {
		return sections.getBrowserTab(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply the positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.tab_card, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.url = (TextView) convertView.findViewById(R.id.url);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.closeButton = (ImageButton) convertView.findViewById(R.id.btnClose);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final BrowserTab browserTab = getItem(position);
		if (browserTab != null) {
			String title = browserTab.getCustomTitle();
			// A tab with an empty custom title shows the default current-tab text.
			holder.title.setText(TextUtils.isEmpty(title) ? context
					.getString(R.string.msg_current_tab_default_text) : title);
			holder.url.setText(Utils.getDomainFromUrl(browserTab.getUrl()));
			ImageFacade.generateScreenShotAndLoad(holder.thumb, browserTab,
					thumbDimension.getWidth(), thumbDimension.getHeight());
		} else {
			holder.title.setText(context.getString(R.string.msg_current_tab_default_text));
		}
		// With only one tab left, the close button is made INVISIBLE, which keeps its layout space
		// and does not receive clicks, so the last tab cannot be closed from here.
		holder.closeButton.setVisibility(getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
		// Both listeners capture this bind's final position and are replaced on every bind, so a
		// reused card acts on the tab it currently shows.
		holder.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sections.closeBrowserTab(position);
				notifyDataSetChanged();
				refreshViewControls();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sections.showBrowserTab(position);
			}
		});
		return convertView;
	}

	/**
	 * Called after a tab is closed and the data set change is notified. It does nothing here, and
	 * subclasses may override it.
	 */
	protected void refreshViewControls() {
	}

	/**
	 * Views of one tab card, kept in the row's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView url;
		ImageView thumb;
		ImageButton closeButton;
	}
}
