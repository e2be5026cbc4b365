/*
 * Shared instance that passes browsing-history reads and writes to DbHelper and keeps one JPEG
 * favicon file per entry, storing its path in the entity. Updates by URL look the entry up by
 * original URL, change it and write it back; when no entry is found, nothing happens. Deleting an
 * entry also deletes its favicon file. trackVisited saves the entry before saving its favicon,
 * because the favicon file name is built from the saved entry's id.
 */
package com.fenribex.history;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.db.DbHelper;
import com.fenribex.util.FileUtils;
import com.fenribex.util.IOUtils;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.Date;
import java.util.List;

public class BrowsingHistoryManager {

    public static final BrowsingHistoryManager INSTANCE = new BrowsingHistoryManager();
    
    /**
     * Delete favIcon file for a given BrowsingHistoryEntity.
     * @param bh
     */
    private void removeFavIcon(BrowsingHistoryEntity bh) {
        // A null or empty path means no favicon was stored; the result of delete is ignored.
        if (!TextUtils.isEmpty(bh.getFavIcon())) {
        	File f = new File(bh.getFavIcon());
        	if (f.exists()) {
        		f.delete();
        	}
        }
    }
    
	private void setFavIcon(BrowsingHistoryEntity browsingHistory, Bitmap bmp) {
		// A null bitmap leaves any earlier favicon path in the entity unchanged.
		if (bmp == null) {
			return;
		}
        // The name comes from the id, for example id 42 gives "thumb_bh42", so the entity must
        // already have been saved.
        File targetFile = FileUtils.getOrCreateThumbnailFile("thumb_bh" + browsingHistory.getId(), "favIcon", "jpg");
        if (targetFile != null) {
			// The path is set only when the JPEG write succeeds, so a failed write keeps the
			// previous value.
			if (IOUtils.saveBitmapAsJPEG(targetFile, bmp)) {
				Logger.i("mg", "Saved favIcon to " + targetFile.getAbsolutePath());
				browsingHistory.setFavIcon(targetFile.getAbsolutePath());
			}
        }
	}

   public void clearHistory() {
		DbHelper.getInstance().deleteAllBrowsingHistory();
    }

    public void delete(BrowsingHistoryEntity bh) {
        if (bh == null) {
            return;
        }
        DbHelper.getInstance().deleteBrowsingHistory(bh);
        Logger.i("mg", "Deleted browsing history: " + bh.getId());
        // The file is removed after the row, using the path still held by the in-memory entity.
        removeFavIcon(bh);
    }

	public List find(String query) {
		// The query is passed to DbHelper.find with a fixed 10 as the second argument.
		return DbHelper.getInstance().find(query, 10);
	}

	public long getBrowsingHistoryCount() {
		return DbHelper.getInstance().getBrowsingHistoryCount();
	}

	public BrowsingHistoryEntity getFirstBrowsingHistory() {
        return DbHelper.getInstance().getFirstBrowsingHistory();
	}

    public List getFullBrowsingHistory() {
        return DbHelper.getInstance().getFullBrowsingHistory();
    }

	public BrowsingHistoryEntity getLastBrowsingHistory() {
		return DbHelper.getInstance().getLastBrowsingHistory();
	}

	public List getLastBrowsingHistory(Date from, Date to) {
        return DbHelper.getInstance().getBrowsingHistory(from, to);
    }

    public void setDescription(String origUrl, String description) {
        BrowsingHistoryEntity bh = DbHelper.getInstance().getBrowsingHistory(origUrl);
        if (bh != null) {
            bh.setDescription(description);
            DbHelper.getInstance().updateBrowsingHistory(bh);
        }
    }

	public void setFavIcon(String origUrl, Bitmap bmp) {
        // The row is updated even when bmp is null and nothing changed.
        BrowsingHistoryEntity bh = DbHelper.getInstance().getBrowsingHistory(origUrl);
        if (bh != null) {
			setFavIcon(bh, bmp);
            DbHelper.getInstance().updateBrowsingHistory(bh);
        }
	}

    public void setTitle(String origUrl, String title) {
        BrowsingHistoryEntity bh = DbHelper.getInstance().getBrowsingHistory(origUrl);
        if (bh != null) {
            bh.setTitle(title);
            DbHelper.getInstance().updateBrowsingHistory(bh);
        }
    }

    public void trackVisited(String origUrl, String title, String description, 
			Bitmap favIcon) {
		// The returned entity carries the id that setFavIcon uses for the file name, and the
		// second update stores the favicon path.
		BrowsingHistoryEntity browsingHistory = DbHelper.getInstance().saveBrowsingHistory(origUrl, title, description);
		Logger.i("mg","Saved new browser history: " + origUrl);
		setFavIcon(browsingHistory, favIcon);
		DbHelper.getInstance().updateBrowsingHistory(browsingHistory);
    }

}
