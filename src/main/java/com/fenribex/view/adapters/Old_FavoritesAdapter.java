/*
 * ListView adapter over a list of FavoriteSite rows, each inflated from favorite_sites_item with
 * an icon, title, description and delete button. getView creates or reuses a row, keeps a
 * ViewHolder in the row's tag and rebinds it through updateValues, which also records the shown
 * site in that holder. The click handlers find the holder again from the clicked view and pass its
 * site to the subclass's openSite or deleteSite. setShowDeleteButton and setValues only store
 * fields, and rows reflect them the next time getView binds them.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.common.image.ImageFacade;
import com.fenribex.download.core.FavoriteSite;

import java.util.List;

public abstract class Old_FavoritesAdapter extends BaseAdapter {
	private final Context context;
	private List values;
	private boolean showDeleteButton;

	public Old_FavoritesAdapter(Context context, List values) {
		this.context = context;
		this.values = values;
	}

	/**
	 * Only a click on the f_delete view finds a holder. Its parent is cast to LinearLayout and
	 * that parent's tag is read as the ViewHolder, so the button must be a direct child of the
	 * tagged row.
	 */
	final void deleteFromFavorites(View view) {
		ViewHolder viewHolder = null;
		if (view.getId() == R.id.f_delete) {
			viewHolder = (ViewHolder) ((LinearLayout) view.getParent())
					.getTag();
		}
		if (viewHolder != null && viewHolder.site != null) {
			deleteSite(viewHolder.site);
		}
	}

	/**
	 * A null description or title is shown as empty text.
	 */
	private CharSequence getDescription(FavoriteSite favoriteSite) {
		if (favoriteSite.getDescription() != null) {
			return favoriteSite.getDescription();
		} else {
			return "";
		}

	}

	private CharSequence getTitle(FavoriteSite favoriteSite) {
		if (favoriteSite.getTitle() != null) {
			return favoriteSite.getTitle();
		} else {
			return "";
		}
	}

	/**
	 * A click on the row itself carries the holder in the row's own tag. For the icon, title or
	 * description, the holder is two parents up, through a RelativeLayout and then a LinearLayout.
	 */
	private void openSite(View view) {
		ViewHolder viewHolder = null;
		if (view.getId() != R.id.f_icon && view.getId() != R.id.f_title
				&& view.getId() != R.id.f_description) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = (ViewHolder) ((LinearLayout) ((RelativeLayout) view
					.getParent()).getParent()).getTag();
		}
		if (viewHolder != null && viewHolder.site != null) {
			// Calls the abstract openSite(FavoriteSite), not this method, because the argument
			// type selects that overload.
			openSite(viewHolder.site);
		}
	}

	private void updateValues(ViewHolder holder, FavoriteSite favoriteSite) {
		holder.site = favoriteSite;
		String icon = null;
		// Prefers the favicon, then the thumbnail. With neither, the image is cleared so that a
		// recycled row does not keep the previous site's icon.
		if (!TextUtils.isEmpty(favoriteSite.getFavIcon())) {
			icon = favoriteSite.getFavIcon();
		} else if (!TextUtils.isEmpty(favoriteSite.getThumb())) {
			icon = favoriteSite.getThumb();
		}
		if (icon != null) {
			ImageFacade.circleAndLoad(holder.icon, icon);
		} else {
			holder.icon.setImageDrawable(null);
		}
		holder.title.setText(getTitle(favoriteSite));
		holder.description.setText(getDescription(favoriteSite));
		if (showDeleteButton) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
	}

	protected abstract void deleteSite(FavoriteSite site);

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public FavoriteSite getItem(int position) {
		return (FavoriteSite) values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves and do not identify which site a row shows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Listeners and the background are set only when a row is first inflated. A reused row
		// keeps them, and because they read the site from the holder at click time, they act on
		// whatever updateValues last bound.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.favorite_sites_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.icon = (ImageView) convertView.findViewById(R.id.f_icon);
			holder.title = (TextView) convertView.findViewById(R.id.f_title);
			holder.description = (TextView) convertView.findViewById(R.id.f_description);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.f_delete);
			if (holder.deleteButton != null) {
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						deleteFromFavorites(view);
					}
				});
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					openSite(view);
				}
			});
			convertView.setBackgroundResource(R.drawable.list_bg_color);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateValues(holder, getItem(position));
		return convertView;
	}

	protected abstract void openSite(FavoriteSite site);

	public void setShowDeleteButton(boolean showDeleteButton) {
		this.showDeleteButton = showDeleteButton;
	}

	public void setValues(List values) {
		this.values = values;
	}

	/**
	 * Views of one favorite_sites_item row and the site it shows, kept in the row's tag.
	 */
	static class ViewHolder {
		FavoriteSite site;
		ImageView icon;
		TextView title;
		TextView description;
		ImageView deleteButton;
	}
}
