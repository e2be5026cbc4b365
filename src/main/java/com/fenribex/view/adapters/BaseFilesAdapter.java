/*
 * Drives a file list: each row shows a FileItem with an icon, its name and its modified date. In
 * dir chooser mode a blank "up" row is kept at index 0 and each row gets a radio button. getView
 * inflates a row or reuses one, keeps a ViewHolder in the row's tag, and updateValues fills it for
 * the item at that position. Clicks on a row or its radio go through the two listener classes back
 * to onItemClicked or onCheckBoxClicked. These read the item from the holder and pass it to the
 * subclass hooks openItem and selectItem, while isItemSelected decides the radio's checked state.
 */
package com.fenribex.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenribex.R;
import com.fenribex.files.FileItem;
import com.fenribex.misc.FileIcons;
import com.fenribex.storage.Storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilesAdapter extends BaseAdapter {

    // Placeholder entry standing for the parent directory ("up") row
    protected static final FileItem parentDirItem = new FileItem(null);

    /**
     * A single formatter with the default pattern for the current locale, shared by every adapter
     * instance, used for the date line.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat();

    private Context context;
    /**
     * The caller's list as passed in, not a copy; in dir chooser mode it may start with
     * parentDirItem.
     */
    private ArrayList items;
    /**
     * Fixed at construction; picks the row layout and decides whether rows have a radio button at
     * all.
     */
    private boolean dirChooserMode;

    public BaseFilesAdapter(Context context, ArrayList values, boolean dirChooser) {
        this.context = context;
        items = values;
        dirChooserMode = dirChooser;
    }

    public BaseFilesAdapter(Context context, boolean dirChooser) {
        this(context, new ArrayList(), dirChooser);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The holder sits on the row root, so the radio's direct parent must be the LinearLayout that
     * carries the tag. The up row is never passed to selectItem.
     */
    final void onCheckBoxClicked(View v) {
        ViewHolder vh = null;
        if (v.getId() == R.id.fl_check_box) {
            vh = (ViewHolder) ((LinearLayout)v.getParent()).getTag();
        }
        if (vh != null && vh.item != null && vh.item != parentDirItem)
            selectItem(vh.item);
    }

    /**
     * v is the row root whose tag getView set. Unlike the radio path, the up row is passed on
     * here, so openItem receives parentDirItem.
     */
    final void onItemClicked(View v) {
        ViewHolder vh = (ViewHolder) v.getTag();
        if (vh != null && vh.item != null)
            openItem(vh.item);
    }

    private void updateValues(ViewHolder vh, FileItem it, int position) {
        vh.item = it;
        if (it == parentDirItem) {
            vh.icon.setImageResource(R.drawable.ic_filelist_file_dir_up);
            vh.title.setText("");
            vh.description.setText("");
            // Rows are recycled, so this branch resets what the other branch sets. Otherwise a row
            // last used for a folder would keep its radio visible and checked.
            if (dirChooserMode) {
                vh.title.setEnabled(true);
                vh.description.setEnabled(true);
                vh.checkBox.setVisibility(View.GONE);
                vh.checkBox.setEnabled(false);
                vh.checkBox.setChecked(false);
            }
        }
        else {
            // A directory gets the SD card icon when Storage reports its path as an SD card root,
            // and the folder icon otherwise. A file gets an icon chosen by its extension.
            final int res = it.isDirectory() ? Storage.INSTANCE.isRootSDCardPath(it.getFile().getAbsolutePath()) ? R.drawable.ic_filelist_sdcard
                    : R.drawable.ic_filelist_folder : FileIcons.getSmallIconIdForFileExt(it.getExtension());

            vh.icon.setImageResource(res);
            vh.title.setText(it.getFileName());
            vh.description.setText(dateFormat.format(it.getLastModifiedDate()));

            if (dirChooserMode) {
                File f = it.getFile();
                boolean enabledToSelect = Storage.INSTANCE.isEnabledToSelect(f.getAbsolutePath());
                boolean enabledToWrite = Storage.INSTANCE.isEnabledToWrite(f.getAbsolutePath());
                // The text stays active if the path can be selected or written. The radio is
                // enabled only when the path is writable per Storage and the folder exists and
                // passes canWrite(). For example, a selectable, read-only folder shows normal text
                // with a disabled radio.
                vh.title.setEnabled(enabledToSelect || enabledToWrite);
                vh.description.setEnabled(enabledToSelect || enabledToWrite);
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.checkBox.setEnabled(enabledToWrite && f.exists() && f.isDirectory() && f.canWrite());
                // Asked again on every bind, so a recycled row never shows a stale selection.
                vh.checkBox.setChecked(isItemSelected(it));
            }

        }
    }

    public int getCount() {
        return items.size();
    }

    public FileItem getItem(int position) {
        return (FileItem)items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Hides the up row. [up, a, b] gives a subList view [a, b] that is backed by items, and an
     * empty list is returned as is.
     */
    public List getValues() {
        if (items.isEmpty()) return items;
        if (items.get(0) != parentDirItem) return items;
        return items.subList(1, getCount());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Listeners are attached once per inflated row, not on each bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(dirChooserMode ? R.layout.dir_chooser_item
                    : R.layout.file_list_item, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.fl_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.fl_title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.fl_description);

            if (dirChooserMode) {
                // Only chooser layouts have the radio. In the other mode checkBox stays null, and
                // updateValues touches it only when dirChooserMode is set.
                viewHolder.checkBox = (RadioButton) convertView.findViewById(R.id.fl_check_box);
                viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(this));
            }
            convertView.setOnClickListener(new ItemClickListener(this));
            convertView.setBackgroundResource(R.drawable.list_bg_color);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        updateValues(viewHolder, getItem(position), position);

        return convertView;
    }

    protected abstract void openItem(FileItem it);
    protected abstract void selectItem(FileItem it);
    protected abstract boolean isItemSelected(FileItem it);

    /**
     * In chooser mode this inserts the up row into the caller's own list. Passing the same list
     * again inserts another one. notifyDataSetChanged is not called here.
     */
    public void setValues(ArrayList values, boolean isDirChooser) {
        if (isDirChooser) values.add(0, parentDirItem);
        items = values;
    }

    /**
     * Views of one row and the item it shows, kept in the row's tag. checkBox is only set in dir
     * chooser mode.
     */
    static class ViewHolder {
        FileItem item;
        ImageView icon;
        TextView title;
        TextView description;
        RadioButton checkBox;
    }

    /**
     * Forwards radio clicks to the adapter through an explicit reference.
     */
    static class CheckBoxClickListener implements View.OnClickListener {
        private final BaseFilesAdapter adapter;

        CheckBoxClickListener(BaseFilesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.onCheckBoxClicked(v);
        }
    }

    /**
     * Forwards row clicks to the adapter the same way.
     */
    static class ItemClickListener implements View.OnClickListener {
        private final BaseFilesAdapter adapter;

        ItemClickListener(BaseFilesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            adapter.onItemClicked(v);
        }
    }
}
