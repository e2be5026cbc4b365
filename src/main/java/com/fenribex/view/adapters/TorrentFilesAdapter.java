/*
 * Fills a list with one row per file of a single torrent download, reading the file array from the
 * download item on every call so the row count and contents follow whatever the item holds at that
 * moment. getView inflates a row only when no recycled view is given; the ViewHolder finds the
 * row's widgets and stores itself as the row's tag. updateView reads that tag back to refresh a
 * row that is already on screen without rebuilding it. A null file array gives an empty list.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.MainActivity;
import com.fenribex.download.TorrentDownloadItem;
import com.fenribex.download.core.TorrentFileDownload;
import com.fenribex.util.Utils;

public class TorrentFilesAdapter extends BaseAdapter
{
  private MainActivity activity;
  /**
   * Kept by reference and asked for its files on each call, so changes to the item appear on the
   * next redraw without a new adapter.
   */
  private TorrentDownloadItem downloadItem;

  public TorrentFilesAdapter(MainActivity activity, TorrentDownloadItem downloadItem)
  {
    super();
    this.activity = activity;
    this.downloadItem = downloadItem;
  }

  /**
   * Every widget is written on each call, with empty text when a value is null, so a recycled row
   * never keeps numbers from the file it showed before.
   */
  private void updateFileProgress(ViewHolder holder, TorrentFileDownload item)
  {
    holder.fileName.setText(item.getFileName());
    holder.downloadedSize.setText(item.getBytesDownloaded() != null ? Utils.formatProgress(activity, item.getBytesDownloaded(), item.getProgress(), false) : "");
    holder.fileSize.setText(item.getSize() != null ? Utils.formatSize(activity, item.getSize()) : "");

    holder.progressBar.setProgress(item.getProgress());
  }

  @Override
  public int getCount()
  {
    TorrentFileDownload[] torrentFiles = downloadItem.getTorrentFiles();
    return torrentFiles == null ? 0 : torrentFiles.length;
  }
  @Override
  public TorrentFileDownload getItem(int position)
  {
    TorrentFileDownload[] torrentFiles = downloadItem.getTorrentFiles();
    // The position is not range-checked, so callers must pass a position below getCount().
    return torrentFiles == null ? null : torrentFiles[position];
  }
  @Override
  public long getItemId(int position)
  {
    TorrentFileDownload[] torrentFiles = downloadItem.getTorrentFiles();

    if (torrentFiles == null)
      return 0;

    // The id is the file's order number rather than its position in the array.
    return torrentFiles[position].getOrderNumber();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    final TorrentFileDownload item = getItem(position);
    View view = convertView;
    final ViewHolder holder;

    if(view == null) {
      //By using setTag(), we're mapping the data to our view object.
      LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.torrent_files_item, parent, false);
      // The ViewHolder constructor also sets itself as the view's tag, which the else branch below
      // and updateView depend on.
      holder = new ViewHolder(view);

    } else {
      //By using getTag(), we can recover the data assigned to the convertView object.
      holder = (ViewHolder) view.getTag();
    }

    updateFileProgress(holder, item);

    return view;
  }

  /**
   * The view must be a row built by getView, since its tag is cast to ViewHolder without a check.
   */
  public void updateView(View view, TorrentFileDownload item)
  {
    ViewHolder holder = (ViewHolder) view.getTag();
    updateFileProgress(holder, item);
  }

  static class ViewHolder
  {
    TextView fileName;
    TextView downloadedSize;
    TextView fileSize;
    ProgressBar progressBar;

    public ViewHolder(View rootView)
    {
      initializeHolder(rootView);
      rootView.setTag(this);
    }
    public void initializeHolder(View rootView)
    {
      fileName = (TextView) rootView.findViewById(R.id.ti_file_name);
      downloadedSize = (TextView) rootView.findViewById(R.id.ti_downloaded_size);
      fileSize = (TextView) rootView.findViewById(R.id.ti_file_size);
      progressBar = (ProgressBar) rootView.findViewById(R.id.ti_progressbar);
    }
  }
}
