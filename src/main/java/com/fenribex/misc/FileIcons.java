/*
 * Maps a file extension to a drawable resource id for a file icon, in a big and a small variant.
 * Two static maps are filled once in the static initializer and afterwards only read by the two
 * lookup methods. Those methods lowercase the extension and fall back to a default drawable when
 * no entry exists. Both maps hold the same 49 extensions, so any extension with a big icon also
 * has a small one.
 */
package com.fenribex.misc;

import com.fenribex.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileIcons {

    /**
     * Keys are lowercase extensions without a dot, because lookups lowercase their argument first;
     * a key added with an uppercase letter, such as "Mp3", could never be found. Values are ids
     * from the generated R.drawable class.
     */
    private static final Map<String, Integer> bigIconIdsByExt = new HashMap<String, Integer>();
    /**
     * Small-icon counterpart of the map above, with the same keys and the same lowercase rule; an
     * extension added to only one of the two maps gets a specific icon in one size and the default
     * icon in the other.
     */
    private static final Map<String, Integer> smallIconIdsByExt = new HashMap<String, Integer>();

    /**
     * The extension is given without a dot and is lowercased with Locale.US before
     * lookup, so "PDF" finds the "pdf" entry. A null argument throws NullPointerException. Lookup
     * is exact, so "tiff" or "mpeg" gets the default icon.
     */
    public static int getBigIconIdForFileExt(String ext) {
        // Locale.US keeps lowercasing independent of the device language; under a Turkish default
        // locale, for example, "ISO" would lower to a dotless-i string and miss the "iso" key.
        Integer id = bigIconIdsByExt.get(ext.toLowerCase(Locale.US));
        // Worked example: "JPEG" becomes "jpeg" and returns ic_file_jpeg, while ".jpg" (with its
        // dot) or "" finds no key and returns ic_file_default.
        return (id != null) ? id.intValue() : R.drawable.ic_file_default;
    }

    /**
     * Same lookup as the big-icon method but against the small-icon map: the argument is
     * lowercased with Locale.US, a null argument throws NullPointerException, and a miss returns
     * ic_filelist_file_default.
     */
    public static int getSmallIconIdForFileExt(String ext) {
        Integer id = smallIconIdsByExt.get(ext.toLowerCase(Locale.US));
        // For example "Torrent" returns ic_filelist_file_torrent, and "tiff" returns the default
        // because only "tif" is listed.
        return (id != null) ? id.intValue() : R.drawable.ic_filelist_file_default;
    }

    static {
        // Runs once when the class is initialized, before either lookup method can run, so callers
        // see fully filled maps. Entries are kept in alphabetical order. "jpeg" and "jpg" are
        // separate keys with their own drawables.
        bigIconIdsByExt.put("3gp", R.drawable.ic_file_3gp);
        bigIconIdsByExt.put("ace", R.drawable.ic_file_ace);
        bigIconIdsByExt.put("ai", R.drawable.ic_file_ai);
        bigIconIdsByExt.put("aif", R.drawable.ic_file_aif);
        bigIconIdsByExt.put("apk", R.drawable.ic_file_apk);
        bigIconIdsByExt.put("asf", R.drawable.ic_file_asf);
        bigIconIdsByExt.put("avi", R.drawable.ic_file_avi);
        bigIconIdsByExt.put("bmp", R.drawable.ic_file_bmp);
        bigIconIdsByExt.put("cbr", R.drawable.ic_file_cbr);
        bigIconIdsByExt.put("dat", R.drawable.ic_file_dat);
        bigIconIdsByExt.put("dll", R.drawable.ic_file_dll);
        bigIconIdsByExt.put("dmg", R.drawable.ic_file_dmg);
        bigIconIdsByExt.put("doc", R.drawable.ic_file_doc);
        bigIconIdsByExt.put("dwg", R.drawable.ic_file_dwg);
        bigIconIdsByExt.put("eml", R.drawable.ic_file_eml);
        bigIconIdsByExt.put("exe", R.drawable.ic_file_exe);
        bigIconIdsByExt.put("flv", R.drawable.ic_file_flv);
        bigIconIdsByExt.put("gif", R.drawable.ic_file_gif);
        bigIconIdsByExt.put("hqx", R.drawable.ic_file_hqx);
        bigIconIdsByExt.put("html", R.drawable.ic_file_html);
        bigIconIdsByExt.put("iso", R.drawable.ic_file_iso);
        bigIconIdsByExt.put("jpeg", R.drawable.ic_file_jpeg);
        bigIconIdsByExt.put("jpg", R.drawable.ic_file_jpg);
        bigIconIdsByExt.put("lnk", R.drawable.ic_file_lnk);
        bigIconIdsByExt.put("log", R.drawable.ic_file_log);
        bigIconIdsByExt.put("m4b", R.drawable.ic_file_m4b);
        bigIconIdsByExt.put("mp2", R.drawable.ic_file_mp2);
        bigIconIdsByExt.put("mp3", R.drawable.ic_file_mp3);
        bigIconIdsByExt.put("mp4", R.drawable.ic_file_mp4);
        bigIconIdsByExt.put("msi", R.drawable.ic_file_msi);
        bigIconIdsByExt.put("mswmm", R.drawable.ic_file_mswmm);
        bigIconIdsByExt.put("pdf", R.drawable.ic_file_pdf);
        bigIconIdsByExt.put("png", R.drawable.ic_file_png);
        bigIconIdsByExt.put("pps", R.drawable.ic_file_pps);
        bigIconIdsByExt.put("psd", R.drawable.ic_file_psd);
        bigIconIdsByExt.put("pst", R.drawable.ic_file_pst);
        bigIconIdsByExt.put("pub", R.drawable.ic_file_pub);
        bigIconIdsByExt.put("qxd", R.drawable.ic_file_qxd);
        bigIconIdsByExt.put("rar", R.drawable.ic_file_rar);
        bigIconIdsByExt.put("rtf", R.drawable.ic_file_rtf);
        bigIconIdsByExt.put("ses", R.drawable.ic_file_ses);
        bigIconIdsByExt.put("swf", R.drawable.ic_file_swf);
        bigIconIdsByExt.put("tif", R.drawable.ic_file_tif);
        bigIconIdsByExt.put("torrent", R.drawable.ic_file_torrent);
        bigIconIdsByExt.put("txt", R.drawable.ic_file_txt);
        bigIconIdsByExt.put("wav", R.drawable.ic_file_wav);
        bigIconIdsByExt.put("wmv", R.drawable.ic_file_wmv);
        bigIconIdsByExt.put("xls", R.drawable.ic_file_xls);
        bigIconIdsByExt.put("zip", R.drawable.ic_file_zip);

        // The small-icon entries repeat the big-icon key list in the same order, each pointing at
        // the matching ic_filelist_file drawable.
        smallIconIdsByExt.put("3gp", R.drawable.ic_filelist_file_3gp);
        smallIconIdsByExt.put("ace", R.drawable.ic_filelist_file_ace);
        smallIconIdsByExt.put("ai", R.drawable.ic_filelist_file_ai);
        smallIconIdsByExt.put("aif", R.drawable.ic_filelist_file_aif);
        smallIconIdsByExt.put("apk", R.drawable.ic_filelist_file_apk);
        smallIconIdsByExt.put("asf", R.drawable.ic_filelist_file_asf);
        smallIconIdsByExt.put("avi", R.drawable.ic_filelist_file_avi);
        smallIconIdsByExt.put("bmp", R.drawable.ic_filelist_file_bmp);
        smallIconIdsByExt.put("cbr", R.drawable.ic_filelist_file_cbr);
        smallIconIdsByExt.put("dat", R.drawable.ic_filelist_file_dat);
        smallIconIdsByExt.put("dll", R.drawable.ic_filelist_file_dll);
        smallIconIdsByExt.put("dmg", R.drawable.ic_filelist_file_dmg);
        smallIconIdsByExt.put("doc", R.drawable.ic_filelist_file_doc);
        smallIconIdsByExt.put("dwg", R.drawable.ic_filelist_file_dwg);
        smallIconIdsByExt.put("eml", R.drawable.ic_filelist_file_eml);
        smallIconIdsByExt.put("exe", R.drawable.ic_filelist_file_exe);
        smallIconIdsByExt.put("flv", R.drawable.ic_filelist_file_flv);
        smallIconIdsByExt.put("gif", R.drawable.ic_filelist_file_gif);
        smallIconIdsByExt.put("hqx", R.drawable.ic_filelist_file_hqx);
        smallIconIdsByExt.put("html", R.drawable.ic_filelist_file_html);
        smallIconIdsByExt.put("iso", R.drawable.ic_filelist_file_iso);
        smallIconIdsByExt.put("jpeg", R.drawable.ic_filelist_file_jpeg);
        smallIconIdsByExt.put("jpg", R.drawable.ic_filelist_file_jpg);
        smallIconIdsByExt.put("lnk", R.drawable.ic_filelist_file_lnk);
        smallIconIdsByExt.put("log", R.drawable.ic_filelist_file_log);
        smallIconIdsByExt.put("m4b", R.drawable.ic_filelist_file_m4b);
        smallIconIdsByExt.put("mp2", R.drawable.ic_filelist_file_mp2);
        smallIconIdsByExt.put("mp3", R.drawable.ic_filelist_file_mp3);
        smallIconIdsByExt.put("mp4", R.drawable.ic_filelist_file_mp4);
        smallIconIdsByExt.put("msi", R.drawable.ic_filelist_file_msi);
        smallIconIdsByExt.put("mswmm", R.drawable.ic_filelist_file_mswmm);
        smallIconIdsByExt.put("pdf", R.drawable.ic_filelist_file_pdf);
        smallIconIdsByExt.put("png", R.drawable.ic_filelist_file_png);
        smallIconIdsByExt.put("pps", R.drawable.ic_filelist_file_pps);
        smallIconIdsByExt.put("psd", R.drawable.ic_filelist_file_psd);
        smallIconIdsByExt.put("pst", R.drawable.ic_filelist_file_pst);
        smallIconIdsByExt.put("pub", R.drawable.ic_filelist_file_pub);
        smallIconIdsByExt.put("qxd", R.drawable.ic_filelist_file_qxd);
        smallIconIdsByExt.put("rar", R.drawable.ic_filelist_file_rar);
        smallIconIdsByExt.put("rtf", R.drawable.ic_filelist_file_rtf);
        smallIconIdsByExt.put("ses", R.drawable.ic_filelist_file_ses);
        smallIconIdsByExt.put("swf", R.drawable.ic_filelist_file_swf);
        smallIconIdsByExt.put("tif", R.drawable.ic_filelist_file_tif);
        smallIconIdsByExt.put("torrent", R.drawable.ic_filelist_file_torrent);
        smallIconIdsByExt.put("txt", R.drawable.ic_filelist_file_txt);
        smallIconIdsByExt.put("wav", R.drawable.ic_filelist_file_wav);
        smallIconIdsByExt.put("wmv", R.drawable.ic_filelist_file_wmv);
        smallIconIdsByExt.put("xls", R.drawable.ic_filelist_file_xls);
        // A later put with a key already present would replace the earlier id, since HashMap keeps
        // one value per key.
        smallIconIdsByExt.put("zip", R.drawable.ic_filelist_file_zip);
    }

}
