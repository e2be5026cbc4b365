/*
 * Supplies the navigation drawer's fixed list of seven sections, each built once in the
 * constructor from a drawable and a string resource. getView inflates a row or reuses a recycled
 * one through a ViewHolder kept in the row's tag, then binds icon, title and an optional counter
 * badge. Only the active-downloads and torrents rows get a counter, refreshed from DownloadFacade
 * each time the row is bound. Every other row keeps the -1 sentinel, which hides its badge.
 */
package com.fenribex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.download.DownloadFacade;

public class NavigationMenuListAdapter extends BaseAdapter {

	/**
	 * Cached in the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView counter;
		private NavigationMenuListAdapter adapter;

		ViewHolder(NavigationMenuListAdapter aAdapter) {
			adapter = aAdapter;
		}
	}

	/**
	 * One drawer entry. A counter below zero hides the badge and zero or more shows it.
	 */
	static class Item {

		int iconRes;
		String title;
		int counter;
		private NavigationMenuListAdapter adapter;

		public Item(NavigationMenuListAdapter aAdapter, int iconRes, String title) {
			adapter = aAdapter;
			this.iconRes = iconRes;
			this.title = title;
			// -1 keeps the badge hidden until getView assigns a real count.
			counter = -1;
		}
	}

	private Item items[] = null;
	private Context context = null;

	public NavigationMenuListAdapter(Context ctx) {
		context = ctx;
		// The array order fixes each section's position and its item id, so reordering entries
		// changes what a click at a given position opens.
		items = new Item[] {
				new Item(this, R.drawable.ic_nav_browser, ctx.getString(R.string.title_section_start_page)),
				new Item(this, R.drawable.ic_nav_favorites, ctx.getString(R.string.title_section_favorites_list)),
				new Item(this, R.drawable.ic_nav_downloads_explorer,
						ctx.getString(R.string.title_section_downloads_explorer)),
				new Item(this, R.drawable.ic_nav_downloads, ctx.getString(R.string.title_section_active_downloads)),
				new Item(this, R.drawable.ic_nav_torrents, ctx.getString(R.string.title_section_torrents)),
				new Item(this, R.drawable.ic_nav_files, ctx.getString(R.string.title_section_files_list)),
				new Item(this, R.drawable.ic_nav_settings, ctx.getString(R.string.title_section_settings)) };
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Item getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which stays stable because the array never changes after
		// construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);

		View itemView = null;

		ViewHolder holder;

		// No recycled row is available, so a new one is inflated and its holder is stored in the
		// tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder(this);
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = inflater.inflate(R.layout.navigation_item, parent, false);
			holder.icon = (ImageView) itemView.findViewById(R.id.icon);
			holder.title = (TextView) itemView.findViewById(R.id.title);
			holder.counter = (TextView) itemView.findViewById(R.id.counter);

			itemView.setBackgroundResource(R.drawable.list_bg_color);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			itemView = convertView;
		}

		// The null checks let a layout that lacks an icon, title or counter view still bind
		// without failing.
		if (holder.icon != null) {
			if (item.iconRes != 0) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(item.iconRes);
			} else {
				holder.icon.setVisibility(View.GONE);
			}
		}

		if (holder.title != null) {
			holder.title.setText(item.title);
		}

		if (holder.counter != null) {
			// The row is recognised by its icon resource, and the fresh count is stored in the
			// item so it lasts until the next bind.
			if (item.iconRes == R.drawable.ic_nav_downloads) {
				holder.counter.setBackgroundResource(R.drawable.badge_downloads);
				item.counter = DownloadFacade.getFilesArray().size();
			}

			if (item.iconRes == R.drawable.ic_nav_torrents) {
				holder.counter.setBackgroundResource(R.drawable.badge_torrents);
				item.counter = DownloadFacade.getTorrentsArray().size();
			}

			// For example, 3 active downloads shows "3" and 0 shows "0". Only rows that never
			// received a count stay at -1 and hide the badge.
			if (item.counter >= 0) {
				holder.counter.setVisibility(View.VISIBLE);
				holder.counter.setText(String.valueOf(item.counter));
			} else {
				holder.counter.setVisibility(View.GONE);
			}
		}

		return itemView;
	}
}
