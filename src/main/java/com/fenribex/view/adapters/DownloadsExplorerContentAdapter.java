/*
 * Lists past downloads, both file and torrent, in a RecyclerView backed by a list the caller
 * passes in. getItemViewType chooses type 0 when Utils.fileExists reports the item's file present
 * and type 1 otherwise; each type inflates its own layout. configureViewHolder then applies normal
 * or greyed colours to match. Each holder receives four listener objects from the adapter. It
 * turns a click into its adapter position and calls the matching listener, which looks the item up
 * by position to open it, show its location, requeue it or delete it. Deleting removes the entry
 * from the shared list in place and notifies the RecyclerView.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.fenribex.R;
import com.fenribex.common.view.sections.TopAppSectionsSupport;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.FileDownload;
import com.fenribex.download.core.TorrentDownload;
import com.fenribex.misc.FileIcons;
import com.fenribex.util.FileUtils;
import com.fenribex.util.Utils;

import java.util.List;

public class DownloadsExplorerContentAdapter extends RecyclerView.Adapter {
    Context context;
    TopAppSectionsSupport sectionsSupport;
    /**
     * Holds FileDownload or TorrentDownload objects. It is shared with the caller, and
     * DeleteListenerImpl removes entries from it in place.
     */
    List items;

    public Object getItem(int position) {
        return items.get(position);
    }

    public DownloadsExplorerContentAdapter(Context context,TopAppSectionsSupport sectionsSupport, List items) {
        this.context = context;
        this.sectionsSupport = sectionsSupport;
        this.items = items;
    }

    @Override

    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = null;

        // getItemViewType returns only 0 or 1, so one case always applies. The listener fields are
        // set by field initializers before any holder is created.
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.downloads_explorer_list_item, parent, false);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.downloads_explorer_deleted_list_item, parent, false);
                break;
        }

        return new DownloadsExplorerViewHolder(itemView, popupMenuListener, deleteListener, downloadListener, openListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked each time the view type is asked for, so a file removed since the last bind
        // turns its row grey on the next rebind.
        if (Utils.fileExists(getItem(position))) return 0;
        else return 1;
    }

    private void configureViewHolder(Object value, DownloadsExplorerViewHolder downloadsExplorerViewHolder) {
        String title = null, description = null;
        int icon = -1;

        // For file downloads the icon follows the file name's extension and the description shows
        // the source URL. For torrents a fixed torrent icon and the torrent URL are shown.
        if (value instanceof FileDownload) {
            FileDownload item = (FileDownload) value;

            icon = FileIcons.getSmallIconIdForFileExt(FileUtils.getExtension(item.getFileName()));
            title = item.getFileName();
            description = item.getFileUrl();
        }

        if (value instanceof TorrentDownload) {
            TorrentDownload item = (TorrentDownload) value;

            icon = R.drawable.ic_filelist_file_torrent;
            title = item.getTorrentFileName();
            description = item.getTorrentUrl();
        }

        // The drawable is resolved through the holder's own context.
        Drawable iconDrawable = ContextCompat.getDrawable(downloadsExplorerViewHolder.icon.getContext(), icon);
        downloadsExplorerViewHolder.icon.setImageDrawable(iconDrawable);
        downloadsExplorerViewHolder.title.setText(title);
        downloadsExplorerViewHolder.description.setText(description);

        // Type 1, file not present: the icon gets a lighting filter, and the text, buttons and
        // background are greyed.
        if (downloadsExplorerViewHolder.getItemViewType() == 1) {
            downloadsExplorerViewHolder.icon.setColorFilter(new LightingColorFilter(0x777777, -0x777778));
            downloadsExplorerViewHolder.title.setTextColor(Color.parseColor("#959595"));
            downloadsExplorerViewHolder.description.setTextColor(Color.parseColor("#B6B6B6"));

            // The menu and delete buttons are null-checked, as findViewById gives null when a
            // layout lacks them.
            if (downloadsExplorerViewHolder.menuButton != null)
                downloadsExplorerViewHolder.menuButton.setColorFilter(Color.parseColor("#C2C2C2"));
            if (downloadsExplorerViewHolder.deleteButton != null)
                downloadsExplorerViewHolder.deleteButton.setColorFilter(Color.parseColor("#C2C2C2"));

            downloadsExplorerViewHolder.rootView.setBackgroundColor(Color.parseColor("#F3F3F3"));
        } else {
            downloadsExplorerViewHolder.icon.setColorFilter(null);
            downloadsExplorerViewHolder.title.setTextColor(Color.parseColor("#444445"));
            downloadsExplorerViewHolder.description.setTextColor(Color.parseColor("#999999"));

            if (downloadsExplorerViewHolder.menuButton != null)
                downloadsExplorerViewHolder.menuButton.setColorFilter(null);
            if (downloadsExplorerViewHolder.deleteButton != null)
                downloadsExplorerViewHolder.deleteButton.setColorFilter(null);

            downloadsExplorerViewHolder.rootView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object value = items.get(position);
        DownloadsExplorerViewHolder downloadsExplorerViewHolder = (DownloadsExplorerViewHolder) holder;
        configureViewHolder(value, downloadsExplorerViewHolder);
    }

    /**
     * Receives the position from the holder's getAdapterPosition and looks the item up in the
     * current list.
     */
    private PopupMenuListener popupMenuListener = new PopupMenuListener() {
        @Override
        public void onPopupMenuClicked(MenuItem item, int position) {
            Object selectedObject = getItem(position);

            switch (item.getItemId()) {
                case R.id.de_open:
                    Utils.openFile(context, sectionsSupport, selectedObject);
                    break;
                case R.id.de_open_location:
                    Utils.openFileLocation(context, sectionsSupport, selectedObject);
                    break;
            }
        }
    };

    /**
     * Puts the item back into the download queue, then shows a short toast whose text depends on
     * whether it is a torrent.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void download(int position) {
            Object selectedObject = getItem(position);

            DownloadFacade.requeueDownload(selectedObject);

            int textId;
            textId = selectedObject instanceof TorrentDownload ? R.string.msg_torrent_added_to_queue : R.string.msg_file_added_to_queue;
            Toast.makeText(context, context.getResources().getString(textId), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Unlike the two anonymous listeners above, these are static nested classes holding the
     * adapter explicitly.
     */
    private DeleteListener deleteListener = new DeleteListenerImpl(this);
    private OpenListener openListener = new OpenListenerImpl(this);

    /**
     * One holder class serves both layouts. Buttons missing from a layout stay null and get no
     * listener.
     */
    public static class DownloadsExplorerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public View rootView;

        public ImageView icon;
        public TextView title;
        public TextView description;
        public ImageView menuButton;

        public ImageView deleteButton;
        private Button downloadButton;

        private PopupMenuListener popupMenuListener;
        private DownloadListener downloadListener;
        private DeleteListener deleteListener;
        private OpenListener openListener;

        public DownloadsExplorerViewHolder(View itemView, PopupMenuListener popupMenuListener, DeleteListener deleteListener, DownloadListener downloadListener, OpenListener openListener) {
            super(itemView);
            this.rootView = itemView;

            this.popupMenuListener = popupMenuListener;
            this.downloadListener = downloadListener;
            this.deleteListener = deleteListener;
            this.openListener = openListener;

            icon = (ImageView) itemView.findViewById(R.id.de_icon);
            title = (TextView) itemView.findViewById(R.id.de_title);
            description = (TextView) itemView.findViewById(R.id.de_description);

            menuButton = (ImageView) itemView.findViewById(R.id.de_menu);
            downloadButton = (Button) itemView.findViewById(R.id.de_download);
            deleteButton = (ImageView) itemView.findViewById(R.id.de_delete);

            // The whole row and each button present share this holder as click listener. onClick
            // tells them apart by comparing view identity.
            itemView.setOnClickListener(this);

            if (menuButton != null) menuButton.setOnClickListener(this);
            if (downloadButton != null) downloadButton.setOnClickListener(this);
            if (deleteButton != null) deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                // The overflow menu reports its choice back to this holder through
                // onMenuItemClick.
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.de_overflow_menu_file, popup.getMenu());
                popup.setOnMenuItemClickListener(this);
                popup.show();
            } else if (v == deleteButton) {
                deleteListener.delete(getAdapterPosition());
            } else if (v == downloadButton) {
                downloadListener.download(getAdapterPosition());
            } else {
                // A row tap opens the item only for type 0. A greyed row ignores taps.
                if (getItemViewType() == 0) openListener.open(getAdapterPosition());
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the two open actions are forwarded and marked handled. Any other menu id
            // returns false, meaning not handled.
            switch (item.getItemId()) {
                case R.id.de_open:
                case R.id.de_open_location:
                    popupMenuListener.onPopupMenuClicked(item, getAdapterPosition());
                    return true;
            }

            return false;
        }
    }

    /**
     * Each callback gets only the adapter position, and the adapter resolves the item itself.
     */
    public interface PopupMenuListener {
        void onPopupMenuClicked(MenuItem item, int position);
    }

    public interface DownloadListener {
        void download(int position);
    }

    public interface DeleteListener {
        void delete(int position);
    }

    public interface OpenListener {
        void open(int position);
    }

    /**
     * Deletes the download's records (not its file) and drops the row.
     */
    static class DeleteListenerImpl implements DeleteListener {
        private final DownloadsExplorerContentAdapter adapter;

        DeleteListenerImpl(DownloadsExplorerContentAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void delete(int position) {
            // The row is removed only when DownloadFacade.delete returns true. The list entry is
            // removed before notifyItemRemoved so the count already matches. For example, with 5
            // items deleting position 2 leaves 4, and the old rows 3 and 4 move up.
            if (DownloadFacade.delete(adapter.getItem(position))) {
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
            }
        }
    }

    /**
     * Hands the downloaded file to the system viewer.
     */
    static class OpenListenerImpl implements OpenListener {
        private final DownloadsExplorerContentAdapter adapter;

        OpenListenerImpl(DownloadsExplorerContentAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void open(int position) {
            // Reads the package-private fields context and sectionsSupport directly.
            Utils.openFile(adapter.context, adapter.sectionsSupport, adapter.getItem(position));
        }
    }
}
